package br.com.gertec.gedi.enums;

/**
 * Cipher mode of EncryptData, with the DUKPT variants.
 */
public enum GEDI_KMS_e_EncMode {
    ECB,
    CBC,
    /**
     * ECB and CBC each come plain and in five DUKPT variants, P1 to P5.
     */
    ECB_3DUKPT_P1,
    ECB_3DUKPT_P2,
    ECB_3DUKPT_P3,
    ECB_3DUKPT_P4,
    ECB_3DUKPT_P5,
    CBC_3DUKPT_P1,
    CBC_3DUKPT_P2,
    CBC_3DUKPT_P3,
    CBC_3DUKPT_P4,
    CBC_3DUKPT_P5
}
