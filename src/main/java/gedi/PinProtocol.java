/*
 * Gives named int codes for encryption algorithms, cipher and padding modes, PIN entry commands
 * and results, key types and callback identifiers, each read through getCode. Codes repeat both
 * across and within groups, so a code alone does not identify a constant, and the enum offers no
 * lookup from a code back to a name.
 */
package gedi;

public enum PinProtocol {
//AlgorithmConst
    ALGORITHM_DES(1),
    ALGORITHM_3DES(2),
    ALGORITHM_AES(4),
    //IM 加密方式
    IM_KEY_DES(3),
    /**
     * The IM_KEY numbering differs from the ALGORITHM one, with 3DES as 0 here but 2 above, so the
     * two groups are not interchangeable.
     */
    IM_KEY_3DES(0),
    IM_KEY_AES(1),
    IM_KEY_SM4(2),
    //算法本地数据
    GETMAC_DES(1),
    GETMAC_3DES(2),
    GETMAC_AES(4),
    GETMAC_SM4(16),
    //算法加解密数据
    EnDecrypt_DES(1),
    EnDecrypt_3DES(2),
    EnDecrypt_AES(4),
    EnDecrypt_SM4(16),
    ENCRYPT_MODE(0),
    DECRYPT_MODE(1),
    ENCRYPT_MODE_ECB(1),
    ENCRYPT_MODE_CBC(2),
    PDD_MODE_NONE(0),//PIN预处理方式，无
    PDD_MODE_9797(1),
    PDD_MODE_2(2),
    //命令状态
    PIN_CMD_PREPARE(1),//准备输密。
    PIN_PREPARE_ONLINE(1),//联机PIN
    PIN_PREPARE_OFFLINE(2),//脱机PIN
    PIN_PREPARE_APassword(17),//预输密码
    PIN_PREPARE_BPAssword(18),
    PIN_PREPARE_APAsswordNew(33),//新密码
    PIN_PREPARE_BPAsswordNew(34),
    PIN_CMD_UPDATE(2),//刷新输密状态命令。
    PIN_CMD_QUIT(3),//通知退出输密。
    /**
     * Quit results are zero for success and negative for each kind of failure.
     */
    PIN_QUIT_SUCCESS(0),//输密成功。
    PIN_QUIT_ERROR(-10),//输密错误。
    PIN_QUIT_BYPASS(-11),//旁路。
    PIN_QUIT_TIMEOUT(-5),//输密超时。
    PIN_QUIT_CANCEL(-4),//用户取消输密。
    PIN_QUIT_ERRORPAN(-14),//主账号错误
    //返回数据数据。
    PIN_QUIT_NOUPLOAD(0),
    PIN_QUIT_PAINUPLOAD(1),
    PIN_QUIT_PINBLOCKUPLOAD(2),
    // 密钥更新
    PMK_UPADATE_KEYTYPE(1),
    PMK_UPDATE_KEYINDEX(1),
    PMK_UPDATE_KEYLEN(16),
    //密钥请求类型
    KEY_REQUEST_TLK(1),
    KEY_REQUEST_TMK(3),
    KEY_REQUEST_IPEK(4),
    KEY_REQUEST_KBPK(5),
    KEY_REQUEST_PEK(8),
    KEY_REQUEST_DEK(9),
    KEY_REQUEST_DDEK(25),
    KEY_REQUEST_MAK(10),
    KEY_REQUEST_DMAK(26),
    //密钥保护类型
    KEY_PROTECT_ZERO(0),
    KEY_PROTECT_TLK(1),
    KEY_PROTECT_TMK(3),

    /**
     * Callback codes run consecutively from 2817 to 2825, and PINN jumps to 2830.
     */
    CALLBACK_NOTIFY(2817),
    CALLBACK_PIN(2818),
    CALLBACK_AMOUNT(2819),
    CALLBACK_APPREF(2820),
    CALLBACK_ONLINE(2821),
    CALLBACK_ADVICE(2822),
    CALLBACK_PINRESULT(2823),
    CALLBACK_UNKNOWNTLV(2824),
    CALLBACK_VERIFYUSERIDCARD(2825),
    CALLBACK_PINN(2830);


    private int code;
    PinProtocol(int code){
        this.code = code;
    }

    public int getCode(){
        return this.code;
    }
}
