/*
 * Implements GEDI key management and PIN capture on GediBridge. A key is addressed by a name from
 * KmsPinPad.buildKeyName plus a store type from storeTypeOf. Failed calls become GediException,
 * usually with code 12200. For PIN capture, startPinInputForKeyType and clearPin reset pinLength,
 * pinDigitCount and returnCode, then call doPinEntry with pinCallback. The callback stores the
 * block and result code, and the caller reads them after doPinEntry returns. The control struct is
 * shared: configurePinInput fills it, CapturePINBlock replaces it, and the callback and
 * getEncryptedPinBlock read its callbacks, lengths and timeouts.
 */
package gedi;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Button;

import br.com.gertec.Logger;
import br.com.gertec.gedi.enums.GEDI_CRYPT_e_Op;
import br.com.gertec.gedi.enums.GEDI_KBD_e_Key;
import br.com.gertec.gedi.enums.GEDI_KMS_e_BLOCKTYPE;
import br.com.gertec.gedi.enums.GEDI_KMS_e_EncMode;
import br.com.gertec.gedi.enums.GEDI_KMS_e_KEYPURPOSE;
import br.com.gertec.gedi.enums.GEDI_KMS_e_KEYTYPE;
import br.com.gertec.gedi.enums.GEDI_KMS_e_OP;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.structs.GEDI_KMS_st_CapturePINBlockInfo;
import br.com.gertec.gedi.structs.GEDI_KMS_st_Control;
import br.com.gertec.gedi.structs.GEDI_KMS_st_Data;
import br.com.gertec.gedi.structs.GEDI_KMS_st_PINBlock;
import br.com.gertec.gedi.structs.GEDI_KMS_st_SaveKey;

import java.util.ArrayList;
import java.util.List;

/**
 * The key and PIN module of GediApp, after its siblings KmsPinPad and AbecsKeyManager: keys live
 * in the terminal's key store under names such as "3DP00001" (type, purpose, index), reached
 * through GediBridge, and the PIN is typed on the app's keypad (KeyboardModule), whose buttons the
 * PIN pad is told of when it asks.
 */
class KmsPinPadImpl extends br.com.gertec.gedi.KmsBase {
    private static final Logger logger = Logger.getLogger(KmsPinPadImpl.class.getName());

    private GediBridge kms;
    private KeyboardModule keyboard;
    private CryptoModule crypto;
    /**
     * The callback sets this only on a quit event. Each entry starts it at 12200, so an entry with
     * no recognised quit reports 12200.
     */
    private volatile int returnCode;
    /**
     * Receives the PIN block from a successful quit event: pinLength bytes copied from src[4].
     * Sixteen bytes fit an AES block.
     */
    private volatile byte[] pinBlock = new byte[16];
    private volatile int pinLength;
    /**
     * Digits reported so far, kept so that changes in the count become key-press events.
     */
    private int pinDigitCount;
    /**
     * A default until CapturePINBlock replaces it with the caller's struct; configurePinInput
     * writes into whichever one is current.
     */
    private GEDI_KMS_st_Control control = new GEDI_KMS_st_Control();

    KmsPinPadImpl(GediBridge kms, KeyboardModule keyboard, CryptoModule crypto, Context context) {
        this.kms = kms;
        this.keyboard = keyboard;
        this.crypto = crypto;
    }

    /** The key store's type for a key: IPEK for DUKPT, KBPK for KEK, TMK for the rest. */
    private int storeTypeOf(GEDI_KMS_e_KEYTYPE keyType, GEDI_KMS_e_KEYPURPOSE purpose) {
        // DUKPT_TDES maps to IPEK whatever the purpose; only non-DUKPT keys look at KEK.
        if (keyType == GEDI_KMS_e_KEYTYPE.DUKPT_TDES) {
            return CommandType.KEY_REQUEST_IPEK.getValue();
        }
        return purpose == GEDI_KMS_e_KEYPURPOSE.KEK ? CommandType.KEY_REQUEST_KBPK.getValue() : CommandType.KEY_REQUEST_TMK.getValue();
    }

    private void checkKey(GEDI_KMS_e_KEYTYPE keyType, int uiKeyIndex, String method) throws GediException {
        // 250 is accepted and 251 is rejected.
        if (uiKeyIndex > 250) {
            throw new GediException(GEDI_e_Ret.KMS_INVALID_INDEX, "[" + method + "] Key Index not supported: " + uiKeyIndex);
        }
        // Keys of these types are refused, while types such as DUKPT_TDES and AES pass on.
        if (keyType == GEDI_KMS_e_KEYTYPE.RSA || keyType == GEDI_KMS_e_KEYTYPE.DUKPT_DES || keyType == GEDI_KMS_e_KEYTYPE.DES
                || keyType == GEDI_KMS_e_KEYTYPE.DUKPT_AES || keyType == GEDI_KMS_e_KEYTYPE.KBPK) {
            throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[" + method + "] Key not supported: " + keyType);
        }
    }

    private void getAndIncreaseKsn(String name, byte[] ksn) throws GediException {
        int ret;
        try {
            // The || short-circuits, so increaseKsn runs only after a successful getKsn, and ret
            // holds whichever call failed. ksn therefore holds the value from before the
            // increment.
            if (0 != (ret = kms.getKsn(name, ksn)) || 0 != (ret = kms.increaseKsn(name))) {
                throw new GediException(12200, String.format("[GetKSN] Error. Ret: %d", ret));
            }
        } catch (RemoteException e) {
            throw new GediException(12200, "[getAndIncreaseKSN]", e);
        }
    }

    @Override
    public void reset() throws GediException {
        int ret;
        try {
            // Erases the key store. A thrown exception and a nonzero return both become KMS_ERROR.
            ret = kms.erasePED();
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.KMS_ERROR, "[Reset] Error.", e);
        }
        if (ret != 0) {
            throw new GediException(GEDI_e_Ret.KMS_ERROR, String.format("[Reset] ret=%d", ret));
        }
    }

    @Override
    public void savePlainKey(GEDI_KMS_st_SaveKey pstKeyData) throws GediException {
        checkKey(pstKeyData.eKeyType, pstKeyData.uiKeyIndex, "SavePlainKey");
        // The name and store type are computed once and shared by both branches.
        String name = KmsPinPad.buildKeyName(pstKeyData.eKeyType, pstKeyData.eKeyPurpose, pstKeyData.uiKeyIndex);
        int type = storeTypeOf(pstKeyData.eKeyType, pstKeyData.eKeyPurpose);
        try {
            if (pstKeyData.eKeyType == GEDI_KMS_e_KEYTYPE.DUKPT_TDES) {
                byte[] ksn = pstKeyData.abKSN;
                // The last three bytes are rewritten, so the KSN needs more than three, for
                // example ten.
                if (ksn == null || 3 >= ksn.length) {
                    throw new GediException(GEDI_e_Ret.NULL_PARAMETER, "[SavePlainKey] KSN invalid parameter");
                }
                // Clear the transaction counter part of the KSN and start it at 1, as KmsPinPad does.
                ksn[ksn.length - 3] &= 0xE0;
                // The caller's array is changed in place. For example, trailing bytes AB CD EF
                // become A0 00 01: 0xAB & 0xE0 keeps the top three bits.
                ksn[ksn.length - 2] = 0;
                ksn[ksn.length - 1] = 1;
                // The key is written with KEY_PROTECT_ZERO and no certificate data. The IKSN is
                // then injected under the same name and index.
                kms.updateKeyWithAlgorithm(type, KmsPinPad.algorithmOf(pstKeyData.eKeyType), CommandType.KEY_PROTECT_ZERO.getValue(), null,
                        pstKeyData.abKey, false, 0, new byte[1], name, 0);
                kms.injectIksn(name, pstKeyData.uiKeyIndex, ksn);
            } else {
                kms.updateKeyWithAlgorithm(type, KmsPinPad.algorithmOf(pstKeyData.eKeyType), CommandType.KEY_PROTECT_ZERO.getValue(), null,
                        pstKeyData.abKey, false, 0, new byte[255], name, 0);
            }
        } catch (GediException g) {
            throw g;
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.KMS_ERROR, "[SavePlainKey] Error.", e);
        }
    }

    @Override
    public boolean KeyPresenceTest(GEDI_KMS_e_KEYTYPE eKeyType, GEDI_KMS_e_KEYPURPOSE eKeyPurpose, int uiKeyIndex) throws GediException {
        checkKey(eKeyType, uiKeyIndex, "KeyPresenceTest");
        int ret;
        try {
            // 0 means present and 1 means absent.
            ret = kms.checkKeyExist(KmsPinPad.buildKeyName(eKeyType, eKeyPurpose, uiKeyIndex), storeTypeOf(eKeyType, eKeyPurpose));
        } catch (Exception e) {
            throw new GediException(12200, "[KeyPresenceTest] Exception.", e);
        }
        // 0 is present and 1 absent; anything else is an error of the key store.
        if (ret != 0 && ret != 1) {
            throw new GediException(12200, "[KeyPresenceTest] Unknown return value: " + ret);
        }
        return ret == 0;
    }

    @Override
    public byte[] KCVGet(GEDI_KMS_e_KEYTYPE eKeyType, GEDI_KMS_e_KEYPURPOSE eKeyPurpose, int uiKeyIndex) throws GediException {
        checkKey(eKeyType, uiKeyIndex, "KCVGet");
        // The store fills up to 64 bytes for key index 0, and only the first 3 are returned as the
        // KCV.
        byte[] data = new byte[64];
        int ret;
        try {
            ret = kms.getKeyKcv(KmsPinPad.buildKeyName(eKeyType, eKeyPurpose, uiKeyIndex), storeTypeOf(eKeyType, eKeyPurpose), 0, data, new int[1]);
        } catch (Exception e) {
            throw new GediException(12200, "[KCVGet] error.", e);
        }
        if (ret != 0) {
            throw new GediException(12200, "[KCVGet] Native ret=" + ret);
        }
        return java.util.Arrays.copyOf(data, 3);
    }

    @Override
    public byte[] DUKPTKSNGet(GEDI_KMS_e_KEYTYPE eKeyType, GEDI_KMS_e_KEYPURPOSE eKeyPurpose, int uiKeyIndex) throws GediException {
        // Unlike the other key calls this one skips checkKey, and it does not increment the KSN.
        // Reading it here leaves the counter unchanged.
        byte[] ksn = new byte[10];
        int ret;
        try {
            ret = kms.getKsn(KmsPinPad.buildKeyName(eKeyType, eKeyPurpose, uiKeyIndex), ksn);
        } catch (Exception e) {
            throw new GediException(12200, "[DUKPTKSNGet] Error.", e);
        }
        if (0 != ret) {
            throw new GediException(12200, String.format("[GetKSN] Error. Ret: %d", ret));
        }
        return ksn;
    }

    @Override
    protected byte[] getControlData(GEDI_KMS_st_Control pstControlData) throws GediException {
        // Always empty; this module supplies no control data.
        return new byte[0];
    }

    /**
     * The PIN pad's calls during entry: it asks for the keypad (the digit of each position in
     * bytes 4 to 13), reports the digit count, and ends with the PIN block.
     */
    private final IPinEntryCallback pinCallback = new IPinEntryCallback.Stub() {
        @Override
        public int onResult(int eventCode, byte[] src, byte[] dst, int[] dstLen) {
            // Events other than CALLBACK_PIN get -1 and change nothing.
            if (eventCode != CommandType.CALLBACK_PIN.getValue()) {
                return -1;
            }
            if (src[0] == CommandType.PIN_CMD_PREPARE.getValue()) {
                br.com.gertec.gedi.KbdData keypad = keyboard.getKeypad();
                // The reply length defaults to 1 and becomes 105 only when the bridge builds the
                // keypad data into dst.
                dstLen[0] = 1;
                if (keypad == null || keypad.hasNullButton()) {
                    logger.error("[Pin Input Callback] the keypad is not set.");
                    return 0;
                }
                Button[] digits = new Button[10];
                for (int i = 0; i < 10; i++) {
                    // Each ASCII digit selects a button. If src[4] is '7', digits[0] is keypad
                    // button 7.
                    digits[i] = keypad.getButton(src[4 + i] - '0');
                }
                if (kms.buildPinBlockWithRetry(dst, digits[0], digits[1], digits[2], digits[3], digits[4], digits[5], digits[6],
                        digits[7], digits[8], digits[9], keypad.clearButton, keypad.cancelButton, keypad.enterButton, keypad.activity) == 0) {
                    dstLen[0] = 105;
                }
            } else if (src[0] == CommandType.PIN_CMD_UPDATE.getValue()) {
                dst[0] = 0;
                dstLen[0] = 1;
                // count is the PIN pad's digit total. Going from 2 to 4 sends two ASTERISK
                // presses; dropping from 4 to 0 sends one CLEAR.
                int count = src[1];
                if (control.cb != null) {
                    for (int i = pinDigitCount; i < count; i++) {
                        control.cb.onKeyPress(GEDI_KBD_e_Key.ASTERISK);
                    }
                    if (count < pinDigitCount) {
                        control.cb.onKeyPress(GEDI_KBD_e_Key.CLEAR);
                    }
                }
                pinDigitCount = count;
            } else if (src[0] == CommandType.PIN_CMD_QUIT.getValue()) {
                dst[0] = 0;
                dstLen[0] = 1;
                // This is the default for quit reasons not matched below.
                returnCode = 12200;
                if (src[1] == CommandType.PIN_QUIT_SUCCESS.getValue() && src[2] == CommandType.PIN_QUIT_PINBLOCKUPLOAD.getValue()) {
                    // src[3] gives the block length, and the block bytes follow from src[4].
                    pinLength = src[3];
                    System.arraycopy(src, 4, pinBlock, 0, pinLength);
                    returnCode = 0;
                } else if (src[1] == (byte) CommandType.PIN_QUIT_CANCEL.getValue()) {
                    if (control.cb != null) {
                        control.cb.onKeyPress(GEDI_KBD_e_Key.CANCEL);
                    }
                    // Cancel gives 12214, bypass 12215 and timeout 5. CapturePINBlock treats 12215
                    // as an empty PIN rather than an error.
                    returnCode = 12214;
                } else if (src[1] == (byte) CommandType.PIN_QUIT_BYPASS.getValue()) {
                    returnCode = 12215;
                } else if (src[1] == (byte) CommandType.PIN_QUIT_TIMEOUT.getValue()) {
                    returnCode = 5;
                }
            }
            return 0;
        }
    };

    private int startPinInputForKeyType(int timeout, GEDI_KMS_e_KEYTYPE keyType, int uiKeyIndex, int minLen, int maxLen,
                                        int blockType, String pan, byte[] abEncPINBlock, byte[] outKSN) throws GediException {
        String name = KmsPinPad.buildKeyName(keyType, GEDI_KMS_e_KEYPURPOSE.PIN, uiKeyIndex);
        // Bit 0x80 is always set, and 0x01 is added when a null PIN is allowed, so boNullPIN gives
        // 0x81.
        int mode = 0x80 | (control.boNullPIN ? 0x01 : 0);
        int blockMode = GEDI_KMS_e_BLOCKTYPE.valueOf(blockType).getValue();
        // Cleared before each entry so a previous entry's block, count or code cannot carry over.
        pinLength = 0;
        pinDigitCount = 0;
        returnCode = 12200;
        int ret;
        try {
            byte[] pinData = new byte[8];
            // DUKPT keys go straight to entry. Other keys must already exist, or KMS_INVALID_KEY
            // is thrown.
            if (keyType == GEDI_KMS_e_KEYTYPE.DUKPT_TDES) {
                // panLen is the character count of the PAN, and the bytes are its UTF-8 encoding.
                ret = kms.doPinEntryWithCallback(timeout, name, mode, minLen, maxLen, blockMode, pinData, pan.length(), pan.getBytes("UTF-8"), pinCallback);
            } else {
                if (0 != (ret = kms.checkKeyExist(name, storeTypeOf(keyType, GEDI_KMS_e_KEYPURPOSE.PIN)))) {
                    throw new GediException(GEDI_e_Ret.KMS_INVALID_KEY, String.format("[startPinInput] Error. checkKeyExist:%s; Ret:%d", name, ret));
                }
                ret = kms.doPinEntry(timeout, name, mode, minLen, maxLen, blockMode, pinData, pan.length(), pan.getBytes("UTF-8"), pinCallback);
            }
        } catch (GediException g) {
            throw g;
        } catch (Exception e) {
            logger.error("[startPinInput] error: " + e);
            // Other failures are returned as 12200 instead of being thrown.
            return 12200;
        }
        if (ret != 0) {
            // A bridge return of 5 is passed on as timeout. Any other nonzero return reports the
            // callback's code, such as 12214 after a cancel.
            return ret == 5 ? 5 : returnCode;
        }
        // Copies pinLength bytes into the caller's buffer, which CapturePINBlock sizes at 8 or 16.
        System.arraycopy(pinBlock, 0, abEncPINBlock, 0, pinLength);
        // For DUKPT the KSN is read after entry and then advanced.
        if (keyType == GEDI_KMS_e_KEYTYPE.DUKPT_TDES) {
            getAndIncreaseKsn(name, outKSN);
        }
        return 0;
    }

    /**
     * The PIN typed in clear, after KmsPinPad.getClearPin: a random AES working key, loaded through
     * updateClearPinWK enciphered under KmsPinPad.defaultKey, takes the PIN into an ISO 9564 format 4
     * block, which the crypto module deciphers. Returns 0 with the digits in pin[0], or the failure's
     * code.
     */
    private int clearPin(int timeout, String[] pin) {
        // The same working-key name is loaded again on every call.
        String name = "A0PCLEAR";
        // Eleven zero digits.
        String pan = "00000000000";
        pinLength = 0;
        pinDigitCount = 0;
        returnCode = 12200;
        try {
            // A fresh 16-byte key for every clear-PIN entry.
            byte[] key = crypto.RNG(16);
            kms.updateClearPinWK(CommandType.KEY_REQUEST_PEK.getValue(), KmsPinPad.algorithmOf(GEDI_KMS_e_KEYTYPE.AES),
                    CommandType.KEY_PROTECT_TMK.getValue(), new byte[8], crypto.crypt(GEDI_CRYPT_e_Op.ENCRYPTION, KmsPinPad.defaultKey, key),
                    false, 0, new byte[255], name, 0);
            int ret = kms.doPinEntry(timeout, name, 0x80 | (control.boNullPIN ? 0x01 : 0), control.uiMinPINLen, control.uiMaxPINLen,
                    GEDI_KMS_e_BLOCKTYPE.ISO_4.getValue(), new byte[8], pan.length(), pan.getBytes("UTF-8"), pinCallback);
            // Both must succeed: the bridge return and the code set by the quit event.
            if (ret != 0 || returnCode != 0) {
                return ret == 5 ? 5 : returnCode;
            }
            // The PAN field of a PAN of zeros is zero, so the block is the PIN field (4, length,
            // digits) enciphered twice.
            String field = HexUtils.bytesToHex(crypto.crypt(GEDI_CRYPT_e_Op.DECRYPTION, key,
                    crypto.crypt(GEDI_CRYPT_e_Op.DECRYPTION, key, pinBlock)));
            // Character 1 of the hex field is the length nibble. For "451234" + "5..." the length
            // is 5 and the PIN is "12345".
            pin[0] = field.substring(2, 2 + Character.digit(field.charAt(1), 16));
            return 0;
        } catch (Exception e) {
            logger.error("[getClearPIN] error: " + e);
            // Any failure, including a bad block, gives 12200.
            return 12200;
        }
    }

    @Override
    public GEDI_KMS_st_CapturePINBlockInfo CapturePINBlock(GEDI_KMS_st_Control pstControlData, boolean isClear,
            GEDI_KMS_st_Data pstData, List<GEDI_KMS_st_PINBlock> lstPINBlock) throws GediException {
        GEDI_KMS_st_CapturePINBlockInfo info = new GEDI_KMS_st_CapturePINBlockInfo(pstControlData, pstData, lstPINBlock);
        // The caller's struct becomes the shared control that the callback and later calls read.
        control = pstControlData;
        // Milliseconds become seconds. A global timeout of 30000 gives 30, while 500 gives 0 and
        // falls back to the event timeout.
        int timeout = control.uiGlobalTimeout / 1000;
        if (timeout <= 0) {
            timeout = control.uiEventTimeout / 1000;
        }
        if (isClear) {
            // A bypass gives an empty PIN, as KmsPinPad does; other failures are thrown.
            String[] pin = {""};
            int ret = clearPin(timeout, pin);
            // Bypass is allowed and leaves the PIN as "".
            if (ret != 0 && ret != 12215) {
                throw new GediException(ret, "[CapturePINBlock] clear PIN ret=" + ret);
            }
            info.pstControl.acClearPIN = pin[0];
            return info;
        }
        if (pstData.eMode != GEDI_KMS_e_EncMode.ECB) {
            throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "Mode not supported: " + pstData.eMode);
        }
        if (lstPINBlock == null || lstPINBlock.isEmpty()) {
            // A null or empty list is rejected with code 4.
            throw new GediException(4);
        }
        // There is one PIN entry per block. pstData's KSN and output are overwritten on each pass,
        // so after the loop they hold the last block's results.
        for (GEDI_KMS_st_PINBlock blk : lstPINBlock) {
            byte[] ksn = new byte[10];
            // An AES PIN block is 16 bytes; the other key types use 8.
            byte[] out = new byte[pstData.eKeyType == GEDI_KMS_e_KEYTYPE.AES ? 16 : 8];
            int ret = startPinInputForKeyType(timeout, pstData.eKeyType, pstData.uiKeyIndex, control.uiMinPINLen,
                    control.uiMaxPINLen, blk.eBlockType.getValue(), blk.szPan, out, ksn);
            if (ret == 0) {
                pstData.abKSN = ksn;
                pstData.abOutput = out;
                blk.abEncPINBlock = out;
            } else if (ret == 12215) {
                // Bypass leaves this block and pstData with no output and no KSN.
                pstData.abKSN = null;
                pstData.abOutput = null;
                blk.abEncPINBlock = null;
            } else {
                throw new GediException(ret, "[CapturePINBlock] ret=" + ret);
            }
        }
        return info;
    }

    @Override
    public int configurePinInput(int timeout, int maxTimeout, int minLen, int maxLen, boolean boNullPIN,
                 GEDI_KMS_st_Control.Callbacks cb, boolean isClear, byte[] szPIN, int[] pinLen) {
        // Note the crossing: maxTimeout becomes the event timeout and timeout becomes the global
        // one.
        control.uiEventTimeout = maxTimeout;
        control.uiGlobalTimeout = timeout;
        control.uiMinPINLen = minLen;
        control.uiMaxPINLen = maxLen;
        control.boNullPIN = boNullPIN;
        control.cb = cb;
        // Without clear mode the call only stores the settings.
        if (!isClear) {
            return 0;
        }
        String[] pin = {""};
        int ret = clearPin(maxTimeout / 1000, pin);
        // On failure pin stays "", so pinLen[0] is 0. szPIN must be large enough for the digits.
        byte[] digits = pin[0].getBytes();
        System.arraycopy(digits, 0, szPIN, 0, digits.length);
        pinLen[0] = digits.length;
        return ret;
    }

    @Override
    public int getEncryptedPinBlock(int algo, int uiKeyIndex, byte[] abSK, int mode, String szPan, byte[] abOutput, byte[] abKSN) {
        try {
            // Uses the event timeout in seconds and the lengths from the current control; algo is
            // mapped to a key type by valueOf.
            return startPinInputForKeyType(control.uiEventTimeout / 1000, GEDI_KMS_e_KEYTYPE.valueOf(algo), uiKeyIndex,
                    control.uiMinPINLen, control.uiMaxPINLen, mode, szPan, abOutput, abKSN);
        } catch (GediException g) {
            // Errors come back as the exception's code rather than being thrown.
            return g.getErrorCode().getValue();
        }
    }

    @Override
    public List<GEDI_KMS_st_SaveKey> KeyMapGet() throws GediException {
        List<GEDI_KMS_st_SaveKey> list = new ArrayList<>();
        // Only TMK, PEK and IPEK names are listed.
        int[] types = {CommandType.KEY_REQUEST_TMK.getValue(), CommandType.KEY_REQUEST_PEK.getValue(), CommandType.KEY_REQUEST_IPEK.getValue()};
        try {
            for (int type : types) {
                // At most 20 names per type. A negative return is an error. Empty entries and
                // names that parseKeyName returns null for are skipped.
                String[] names = new String[20];
                int ret = kms.getKeyNames(type, names);
                if (ret < 0) {
                    throw new GediException(12200, "[KeyMapGet] getKeysName(" + type + ") returns: " + ret);
                }
                for (String name : names) {
                    GEDI_KMS_st_SaveKey key = TextUtils.isEmpty(name) ? null : KmsPinPad.parseKeyName(name);
                    if (key != null) {
                        list.add(key);
                    }
                }
            }
        } catch (GediException g) {
            throw g;
        } catch (Exception e) {
            throw new GediException(12200, "[KeyMapGet] Error.", e);
        }
        return list;
    }

    @Override
    public GEDI_KMS_st_Data EncryptData(GEDI_KMS_st_Data pstData) throws GediException {
        // Only RSA is refused here, and checkKey is not applied.
        if (pstData.eKeyType == GEDI_KMS_e_KEYTYPE.RSA) {
            throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[EncryptData] Key not supported: " + pstData.eKeyType);
        }
        int mode = KmsPinPad.modeOf(pstData);
        String name = KmsPinPad.buildKeyName(pstData.eKeyType, GEDI_KMS_e_KEYPURPOSE.DATA, pstData.uiKeyIndex);
        // A null ICV is sent as an empty array of length 0.
        byte[] iv = pstData.abICV == null ? new byte[0] : pstData.abICV;
        // Sized to the input, then cut to the length the store reports.
        byte[] out = new byte[pstData.abInput.length];
        int[] outLen = new int[1];
        try {
            // Operation 0 encrypts and 1 decrypts, using the key with the DATA purpose.
            kms.dataEnDecryptEx(KmsPinPad.algorithmOf(pstData.eKeyType), pstData.eOperation == GEDI_KMS_e_OP.ENCRYPT ? 0 : 1,
                    name, mode, iv.length, iv, pstData.abInput.length, pstData.abInput, 0, out, outLen);
        } catch (GediException g) {
            throw g;
        } catch (Exception e) {
            throw new GediException(12200, "[EncryptData] Error.", e);
        }
        pstData.abOutput = java.util.Arrays.copyOf(out, outLen[0]);
        // For DUKPT, each operation returns the current KSN and then advances it.
        if (pstData.eKeyType == GEDI_KMS_e_KEYTYPE.DUKPT_TDES) {
            pstData.abKSN = new byte[10];
            getAndIncreaseKsn(name, pstData.abKSN);
        }
        return pstData;
    }
}
