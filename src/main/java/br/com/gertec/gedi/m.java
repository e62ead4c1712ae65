package br.com.gertec.gedi;

/**
 * Base of the chip card modules (ISMART).
 */
public abstract class m implements ISMART {
}
