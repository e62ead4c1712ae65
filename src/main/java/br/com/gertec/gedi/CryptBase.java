package br.com.gertec.gedi;

/**
 * Base of the crypto modules (ICRYPT).
 */
public abstract class CryptBase implements ICRYPT {
}
