package br.com.gertec.gedi;

/**
 * Base of the magnetic stripe modules (IMSR).
 */
public abstract class MsrBase implements IMSR {
}
