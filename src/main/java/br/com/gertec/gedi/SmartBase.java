package br.com.gertec.gedi;

/**
 * Base of the chip card modules (ISMART).
 */
public abstract class SmartBase implements ISMART {
}
