/*
 * Names the integer codes used for key algorithms, MAC and cipher modes, padding, PIN entry
 * commands and results, key requests and callbacks. Many constants share a value, so a getValue
 * result cannot be mapped back to a single constant.
 */
package gedi;

public enum CommandType {
    ALGORITHM_DES(1),
    ALGORITHM_3DES(2),
    ALGORITHM_SM4(3),
    ALGORITHM_AES(4),

    /**
     * Key-import codes follow a different numbering from the ALGORITHM group: here DES is 3 and
     * SM4 is 2.
     */
    IM_KEY_DES(3),
    IM_KEY_3DES(0),
    IM_KEY_AES(1),
    IM_KEY_SM4(2),

    GETMAC_DES(1),
    GETMAC_3DES(2),
    GETMAC_AES(4),
    GETMAC_SM4(16),
    EnDecrypt_DES(1),
    EnDecrypt_3DES(2),
    EnDecrypt_AES(4),
    EnDecrypt_SM4(16),
    ENCRYPT_MODE(0),
    DECRYPT_MODE(1),
    ENCRYPT_MODE_ECB(1),

    ENCRYPT_MODE_CBC(2),
    PDD_MODE_NONE(0),
    PDD_MODE_9797(1),
    PDD_MODE_2(2),
    PIN_CMD_PREPARE(1),
    PIN_PREPARE_ONLINE(1),
    PIN_PREPARE_OFFLINE(2),
    PIN_PREPARE_APassword(0x11),
    PIN_PREPARE_BPAssword(0x12),
    PIN_PREPARE_APAsswordNew(0x21),
    PIN_PREPARE_BPAsswordNew(0x22),
    PIN_CMD_UPDATE(2),
    PIN_CMD_QUIT(3),
    /**
     * Quit results are zero or negative, while the upload constants below reuse the values 0 to 2.
     */
    PIN_QUIT_SUCCESS(0),
    PIN_QUIT_ERROR(-10),
    PIN_QUIT_BYPASS(-11),
    PIN_QUIT_TIMEOUT(-5),
    PIN_QUIT_CANCEL(-4),
    PIN_QUIT_ERRORPAN(-14),
    PIN_QUIT_ERR_LEN(-15),
    PIN_QUIT_NOUPLOAD(0),
    PIN_QUIT_PAINUPLOAD(1),
    PIN_QUIT_PINBLOCKUPLOAD(2),
    PMK_UPADATE_KEYTYPE(1),
    PMK_UPDATE_KEYINDEX(1),
    PMK_UPDATE_KEYLEN(0x10),


    KEY_REQUEST_TLK(1),
    KEY_REQUEST_TMK(3),
    KEY_REQUEST_IPEK( 04 ),
    KEY_REQUEST_KBPK( 05 ),
    KEY_REQUEST_TR31_KBPK( 06 ),
    KEY_REQUEST_PEK( 8 ),
    KEY_REQUEST_DEK( 9 ),


    KEY_REQUEST_DDEK( 25 ),
    KEY_REQUEST_MAK( 10 ),
    KEY_REQUEST_DMAK( 26 ),
    KEY_PROTECT_ZERO( 00 ),
    KEY_PROTECT_TLK( 01 ),
    KEY_PROTECT_TMK( 03 ),



    /**
     * Callback codes all share the high byte 0x0b and differ only in the low byte.
     */
    CALLBACK_NOTIFY(0x0b01),
    CALLBACK_PIN(0x0b02),
    CALLBACK_AMOUNT(0x0b03),
    CALLBACK_APPREF(0x0b04),
    CALLBACK_ONLINE(0x0b05),
    CALLBACK_ADVICE(0x0b06),
    CALLBACK_PINRESULT(0x0b07),
    CALLBACK_UNKNOWNTLV(0x0b08),
    CALLBACK_VERIFYUSERIDCARD(0x0b09),
    CALLBACK_PINN(0x0b0e),
    ;
    private int value = 0;
    private CommandType(int value) {
     this.value = value;
    }
    public int getValue() {
     return value;
    }

}
