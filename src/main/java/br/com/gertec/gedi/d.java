package br.com.gertec.gedi;

/**
 * Base of the crypto modules (ICRYPT).
 */
public abstract class d implements ICRYPT {
}
