package br.com.gertec.gedi.structs;

import br.com.gertec.gedi.enums.GEDI_CL_e_MF_KeyType;

/**
 * A Mifare sector key: which key it is and its bytes.
 */
public class GEDI_CL_st_MF_Key {
    public GEDI_CL_e_MF_KeyType eType;
    /**
     * The raw key bytes, used with the key type above.
     */
    public byte[] abValue;
}
