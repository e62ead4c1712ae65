package br.com.gertec.gedi.enums;

/**
 * Mifare sector key: A or B.
 */
public enum GEDI_CL_e_MF_KeyType {
    /**
     * Each Mifare Classic sector holds both keys, A and B.
     */
    KEY_A,
    KEY_B
}
