package br.com.gertec.gedi.enums;

/**
 * Direction of ICRYPT.crypt.
 */
public enum GEDI_CRYPT_e_Op {
    /**
     * ICRYPT.crypt takes the same key and data either way; only this value sets the direction.
     */
    ENCRYPTION,
    DECRYPTION
}
