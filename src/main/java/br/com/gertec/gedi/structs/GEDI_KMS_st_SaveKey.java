package br.com.gertec.gedi.structs;

import br.com.gertec.gedi.enums.GEDI_KMS_e_KEYPURPOSE;
import br.com.gertec.gedi.enums.GEDI_KMS_e_KEYTYPE;

/**
 * A key to store, or one listed by KeyMapGet: its type, purpose, index, value and, for DUKPT, its
 * KSN.
 */
public class GEDI_KMS_st_SaveKey {
    public GEDI_KMS_e_KEYTYPE eKeyType;
    public GEDI_KMS_e_KEYPURPOSE eKeyPurpose;
    public int uiKeyIndex;
    public byte[] abKey;
    /**
     * Set for DUKPT keys; the other key types carry no KSN.
     */
    public byte[] abKSN;
}
