/*
 * Implements the GEDI key-management base class on top of a remote key store client and an
 * on-screen keypad. It stores and checks keys, lists them, reads check values and KSNs, encrypts
 * data and captures PINs. Keys are addressed by eight-character names that buildKeyName writes and
 * parseKeyName reads back. A PIN capture first sets the shared control settings, pinDigitCount and
 * returnCode, either through CapturePINBlock or through configurePinInput followed by
 * getEncryptedPinBlock; startPinInputForKeyType then hands off to the store, which calls
 * pinCallback while the PIN is typed. The callback draws the keypad, forwards changes in the digit
 * count as key presses, and on quit leaves returnCode, pinBlock and pinLength for the caller to
 * read once the store call returns.
 */
package gedi;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import br.com.gertec.Logger;
import br.com.gertec.gedi.KbdData;
import br.com.gertec.gedi.KmsBase;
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
import java.util.Locale;

import static gedi.CommandType.ALGORITHM_3DES;
import static gedi.CommandType.ALGORITHM_AES;
import static gedi.CommandType.ALGORITHM_DES;
import static gedi.CommandType.CALLBACK_PIN;
import static gedi.CommandType.PIN_CMD_PREPARE;
import static gedi.CommandType.PIN_CMD_QUIT;
import static gedi.CommandType.PIN_CMD_UPDATE;
import static gedi.CommandType.PIN_QUIT_BYPASS;
import static gedi.CommandType.PIN_QUIT_CANCEL;
import static gedi.CommandType.PIN_QUIT_ERROR;
import static gedi.CommandType.PIN_QUIT_ERRORPAN;
import static gedi.CommandType.PIN_QUIT_NOUPLOAD;
import static gedi.CommandType.PIN_QUIT_PAINUPLOAD;
import static gedi.CommandType.PIN_QUIT_PINBLOCKUPLOAD;
import static gedi.CommandType.PIN_QUIT_SUCCESS;
import static gedi.CommandType.PIN_QUIT_TIMEOUT;

/**
 * One capture's state lives in instance fields shared by the capture methods and the callback, so
 * a second capture started on the same instance before the first returns would reset returnCode
 * and pinDigitCount under the first.
 */
class KmsPinPad extends KmsBase {
    private static final Logger logger = Logger.getLogger(KmsPinPad.class.getName());

    /**
     * Key store client behind every key, PIN-entry and data call here; callers treat an int result
     * of 0 as success and anything else as a failure code.
     */
    private GediClient kms;
    private KeyboardModule keyboard;
    /**
     * Local random source and cipher that getClearPin uses to make its temporary key and to
     * decrypt the captured block.
     */
    private final RandomGenerator crypto;
    /**
     * Outcome written by the callback's quit event. Capture entry points reset it to 12200 and the
     * callback sets it to 0 only when an encrypted PIN block is uploaded, so any other quit leaves
     * a non-zero value for the caller.
     */
    private volatile int returnCode;
    /**
     * Receives the uploaded block from offset 4 of the quit event data; it holds at most 16 bytes.
     */
    private volatile byte[] pinBlock = new byte[16];
    /**
     * Byte count of the uploaded block; startPinInputForKeyType zeroes it so a run that never
     * uploads copies nothing.
     */
    private volatile int pinLength;
    /**
     * Digit count from the last update event, compared with each new count to decide which key
     * presses to forward.
     */
    private int pinDigitCount;
    /**
     * Keypad layout fetched for the latest prepare event.
     */
    private volatile KbdData kbdData;
    /**
     * Current capture settings. CapturePINBlock replaces this with the caller's object, and
     * configurePinInput writes into whatever object is held at the time.
     */
    private GEDI_KMS_st_Control control = new GEDI_KMS_st_Control();

    /**
     * Key under which getClearPin encrypts its random key before loading it into the store.
     */
    static final byte[] defaultKey = HexUtils.hexToBytes("11223344556677881122334455667788");

    KmsPinPad(GediClient kms, KeyboardModule keyboard, RandomGenerator crypto) {
        this.kms = kms;
        this.keyboard = keyboard;
        this.crypto = crypto;
    }

    /**
     * Reads the key's current KSN into the caller's buffer, then advances the stored counter, so
     * the buffer holds the KSN as it was before the increment. Non-zero store results become code
     * 12200; other non-GEDI exceptions are wrapped with code 0.
     */
    private void getAndIncreaseKsn(String packageName, byte[] ksn) throws GediException {
        int ret;
        try {
            if (0 != (ret = kms.getKsn(packageName, ksn))) {
                throw new GediException(12200, String.format("[GetKSN] Error. Ret: %d", ret));
            }
            if (0 != (ret = kms.increaseKsn(packageName))) {
                throw new GediException(12200, String.format("[GetKSN] Error. Ret: %d", ret));
            }
        } catch (GediException g) {
            throw g;
        } catch (Exception e) {
            logger.error("[getAndIncreaseKSN]", e);
            throw new GediException(0, "[getAndIncreaseKSN]", e);
        }
    }

    /**
     * Resolves the key name, algorithm, entry mode and block mode, then picks the DUKPT or
     * fixed-key path. The DUKPT path reports failures only through its return value, while the
     * fixed-key path throws GediException for them.
     */
    private int startPinInputForKeyType(int timeout, GEDI_KMS_e_KEYTYPE keyType, int uiKeyIndex, byte[] abSK,
                                        int minLen, int maxLen, int blockType, String pan,
                                        byte[] abEncPINBlock, byte[] outKSN) throws GediException {
        // Always the PIN purpose, e.g. TDES index 7 gives "3DP00007".
        String packageName = buildKeyName(keyType, GEDI_KMS_e_KEYPURPOSE.PIN, uiKeyIndex);
        int keyAlgo = algorithmOf(keyType);
        // Bit 0x80 is always set; bit 0x01 is added when the current control allows an empty PIN.
        int mode = 0x80 | (control.boNullPIN ? 0x01 : 0);
        // Throws NOT_SUPPORTED before any entry starts if the block type is not one of the four
        // mapped ISO formats.
        int blockMode = pinBlockTypeOf(blockType);
        // Cleared before entry so a stale length from an earlier capture is never used for the
        // copy.
        pinLength = 0;

        if (keyType == GEDI_KMS_e_KEYTYPE.DUKPT_TDES) {
            return startPinInputDukpt(timeout, packageName, mode, abSK, minLen, maxLen, blockMode,
                    pan, abEncPINBlock, outKSN);
        } else {
            return startPinInput(timeout, packageName, mode, keyAlgo, abSK, minLen, maxLen, blockMode,
                    pan, abEncPINBlock);
        }
    }

    /**
     * Runs PIN entry under a fixed (non-DUKPT) key and copies the uploaded block into
     * abEncPINBlock. Store errors are mapped and thrown; on a normal return the result is whatever
     * the callback left in returnCode.
     */
    private int startPinInput(int timeout, String packageName, int mode, int keyAlgo, byte[] abSK,
                              int minLen, int maxLen, int blockMode, String pan, byte[] abEncPINBlock) throws GediException {
        int ret = 0;

        try {
            byte[] pinData = new byte[8];
            logger.debug(">>>startPinInput");
            try {
                // The key must exist as a PEK under this name. A RemoteException from the check is
                // only printed, and entry still goes ahead.
                if (0 != (ret = kms.checkKeyExists(packageName, CommandType.KEY_REQUEST_PEK.getValue()))) {
                    throw new GediException(12200, String.format("[startPinInput] Error. checkKeyExist:%s; Ret:%d", packageName, ret));
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // The PAN goes in as its character count plus its UTF-8 bytes; a null pan raises an
            // exception that becomes code 12200.
            if (0 != (ret = kms.startPinInput(timeout, packageName, mode, minLen, maxLen, blockMode,
                    pinData, pan.length(), pan.getBytes("UTF-8"), pinCallback))) {
                logger.debug(String.format("<<<startPinInput ret=%d", ret));

                // Store result 5 is kept, 211 becomes 12212, and any other failure is replaced by
                // the callback's returnCode, e.g. 12214 after a cancel.
                if (ret == 5) {
                    ret = 5;
                } else if (ret == 211) {
                    ret = 12212;
                } else {
                    ret = returnCode;
                }

                // The keypad is reset before throwing, as it is on the normal path below.
                keyboard.resetKey();
                throw new GediException(ret, String.format("[startPinInput] Error. Package:%s; Ret:%d", packageName, ret));
            }
            // Copies pinLength bytes, which is 0 unless a block was uploaded, so a normal return
            // without upload leaves abEncPINBlock untouched.
            System.arraycopy(pinBlock, 0, abEncPINBlock, 0, pinLength);
            logger.debug("[startPinInput] done with array copy.");
            // Non-zero unless the quit event uploaded a block, even though the store call itself
            // returned 0.
            ret = returnCode;
        } catch (GediException g) {
            throw g;
        } catch (Exception e) {
            logger.error("[startPinInput] error: " + e);
            e.printStackTrace();
            throw new GediException(12200, String.format("[startPinInput] Error. Package:%s; Ret:%d", packageName, 12200));
        }

        keyboard.resetKey();
        return ret;
    }

    /**
     * DUKPT version of PIN entry. It copies the block only when both the store call and the
     * callback report 0, then fetches and advances the KSN, and it returns codes instead of
     * throwing.
     */
    private int startPinInputDukpt(int timeout, String packageName, int mode, byte[] abSK, int minLen,
                                   int maxLen, int blockMode, String pan, byte[] abEncPINBlock, byte[] outKSN) {
        try {
            byte pinData[] = new byte[8];
            logger.info("[startPinInputDUKPT]");
            int ret = kms.startPinInputForIpek(timeout, packageName, mode, minLen, maxLen, blockMode, pinData,
                    pan.length(), pan.getBytes("UTF-8"), pinCallback);
            // The keypad is reset right after entry, on success and failure alike.
            keyboard.resetKey();
            logger.info("[startPinInputForIPEK] ret={}", ret);
            if (0 == ret && 0 == returnCode) {
                System.arraycopy(pinBlock, 0, abEncPINBlock, 0, pinLength);
            } else {
                logger.error("[startPinInputDUKPT] apiRet={}; ret={}", ret, returnCode);
                // A store result of 5 is returned as is; any other failure returns the callback's
                // code.
                if (ret == 5) {
                    return 5;
                }
                return returnCode;
            }

            // Runs only after a successful block, so each captured block consumes one KSN step; a
            // KSN failure lands in the catch below and returns 12200.
            getAndIncreaseKsn(packageName, outKSN);
        } catch (Exception e) {
            logger.error("[startPinInputDUKPT] Error.", e);
            e.printStackTrace();
            return 12200;
        }
        return 0;
    }

    /**
     * Callback the store invokes during entry. srcData[0] selects prepare, update or quit, and
     * quit carries the outcome in srcData[1] and srcData[2]. Events other than the PIN event
     * return -1; PIN events return 0 after acting.
     */
    private ICallbackListener2 pinCallback = new ICallbackListener2.Stub() {
        @Override
        public int onCardData(int eventCode, byte[] srcData, byte[] dstData, int[] dstDataLen) throws RemoteException {
            logger.info("[Pin Input Callback]");

            if (eventCode != CALLBACK_PIN.getValue())
                return -1;

            // Prepare: draw the keypad and return its layout data to the store in dstData.
            if (srcData[0] == PIN_CMD_PREPARE.getValue()) {
                try {
                    // A failure here is only logged, so the callback still returns 0 with whatever
                    // length dstDataLen holds.
                    generatePinPrepareData(srcData, dstData, dstDataLen);
                    logger.info("[Pin Input Callback] prepare resultLen={}; result={}", dstDataLen[0],
                            HexUtils2.bytesToHexLimited(dstData, dstDataLen[0]));
                } catch (Exception e) {
                    logger.error("[Pin Input Callback] PIN_CMD_PREPARE error. " + e.toString());
                }
            } else if (srcData[0] == PIN_CMD_UPDATE.getValue()) {
                logger.info("PIN_CMD_UPDATE");
                // Update and quit both answer with a single zero byte.
                dstData[0] = 0;
                dstDataLen[0] = 1;
                // srcData[1] is the number of digits entered so far.
                int data = srcData[1];

                // Growth sends one ASTERISK press however many digits were added, e.g. 2 to 3 or 2
                // to 4 both send one.
                if (data > pinDigitCount) {
                    if (control.cb != null)
                        control.cb.onKeyPress(GEDI_KBD_e_Key.ASTERISK);
                } else {
                    // A smaller or equal count sends one CLEAR per digit removed, e.g. 4 to 1
                    // sends three CLEARs and an unchanged count sends none.
                    for (int i = 0; i < (pinDigitCount - data); i++) {
                        if (control.cb != null)
                            control.cb.onKeyPress(GEDI_KBD_e_Key.CLEAR);

                    }
                }
                pinDigitCount = data;
            } else if (srcData[0] == (byte) PIN_CMD_QUIT.getValue()) {
                logger.info("PIN_CMD_QUIT");
                dstData[0] = 0;
                dstDataLen[0] = 1;
                // Starts from the failure value; only the branches below that set another value
                // change what the caller sees.
                returnCode = 12200;
                if (srcData[1] == (byte) PIN_QUIT_SUCCESS.getValue()) {
                    if (srcData[2] == (byte) PIN_QUIT_NOUPLOAD.getValue()) {
                        logger.debug("[Pin Input Callback] PIN quit noupload.");
                    } else if (srcData[2] == (byte) PIN_QUIT_PAINUPLOAD.getValue()) {
                        // Plain upload: srcData[3] is the PIN length and the digits start at
                        // offset 4; returnCode stays 12200 on this path.
                        byte pinLen = srcData[3];
                        Log.e("PINPad", "Plain pinlen is " + pinLen);
                        byte[] pinData = new byte[pinLen + 1];
                        pinData[0] = srcData[1];
                        System.arraycopy(srcData, 4, pinData, 1, pinLen);
                        String pin = new String(pinData);
                    } else if (srcData[2] == (byte) PIN_QUIT_PINBLOCKUPLOAD.getValue()) {
                        // Encrypted upload: length at offset 3, block from offset 4; this is the
                        // only place returnCode becomes 0.
                        pinLength = srcData[3];
                        System.arraycopy(srcData, 4, pinBlock, 0, pinLength);
                        logger.debug("Encrypt pinlen is " + pinLength);
                        returnCode = 0;
                    }
                } else if (srcData[1] == (byte) PIN_QUIT_CANCEL.getValue()) {
                    logger.debug("PIN quit cancel.");
                    // The cancel is passed on to the caller's key handler before the code is set.
                    if (control.cb != null) control.cb.onKeyPress(GEDI_KBD_e_Key.CANCEL);
                    returnCode = 12214;
                } else if (srcData[1] == (byte) PIN_QUIT_BYPASS.getValue()) {
                    logger.debug("PIN quit bypass.");
                    // 12215 is the code that both CapturePINBlock and getClearPin's callers treat
                    // as an empty PIN rather than an error.
                    returnCode = 12215;
                } else if (srcData[1] == (byte) PIN_QUIT_ERROR.getValue()) {
                    // Error, error-PAN and unrecognised quits leave returnCode at 12200.
                    logger.debug("PIN quit error.");
                } else if (srcData[1] == (byte) PIN_QUIT_TIMEOUT.getValue()) {
                    logger.debug("[Pin Input Callback] PIN quit timeout.");
                    // Matches the store's own timeout result of 5, so a timeout gives the same
                    // code whichever side reports it.
                    returnCode = 5;
                } else if (srcData[1] == (byte) PIN_QUIT_ERRORPAN.getValue()) {
                    logger.debug("PIN quit error pan.");
                } else {
                    logger.debug("PIN quit else.");
                }
            }
            logger.info("[Callback] exit.");
            return 0;
        }
    };

    /**
     * Captures a PIN in the clear. It loads a fresh random AES key as the PIN key "A0PCLEAR", runs
     * entry with that key, then decrypts the block locally and writes the digits as ASCII into
     * szPIN with their count in pinLen[0]. Returns 0 on success, 5, 12214 or 12215 from entry, or
     * 12200 on an exception.
     */
    private int getClearPin(int timeout, int minLen, int maxLen, boolean boNullPIN,
                            byte[] szPIN, int[] pinLen) {
        logger.debug("[getClearPIN]");
        logger.debug("[getClearPIN] timeout: {}", timeout);
        logger.debug("[getClearPIN] minPINLen: {}", minLen);
        logger.debug("[getClearPIN] maxPINLen: {}", maxLen);
        logger.debug("[getClearPIN] nullPIN: {}", boNullPIN);
        logger.debug("[getClearPIN] pinLen: {}", (int) pinLen[0]);

        int ret = 0;
        try {
            byte[] encPin = new byte[8];
            // Same mode bits as startPinInputForKeyType, taken from the parameter instead of
            // control.
            int mode = 0x80 | (boNullPIN ? 0x01 : 0);
            // A fixed PAN of eleven zero characters, since no card PAN exists for a clear capture.
            final String pan = "00000000000";
            // A random AES key is loaded as a temporary PIN key so the captured block can be decrypted here.
            byte[] key = crypto.RNG(16);
            // The random key is sent encrypted under defaultKey, and the key store is told it is
            // protected by the TMK.
            byte[] outputBytes = crypto.crypt(GEDI_CRYPT_e_Op.ENCRYPTION, defaultKey, key);

            int keyAlgo = algorithmOf(GEDI_KMS_e_KEYTYPE.AES);
            kms.updateClearPinKey(CommandType.KEY_REQUEST_PEK.getValue(), keyAlgo, CommandType.KEY_PROTECT_TMK.getValue(),
                    new byte[8], outputBytes, false, 0, new byte[255], "A0PCLEAR", 0);

            // Block mode 4 is what pinBlockTypeOf gives for ISO_4. Unlike startPinInput, success
            // here also needs returnCode to be 0.
            if (0 != (ret = kms.startPinInput(timeout, "A0PCLEAR", mode, minLen, maxLen,
                    4,
                    encPin, pan.length(), pan.getBytes("UTF-8"),
                    pinCallback)) || (0 != returnCode)) {
                logger.debug(String.format("<<<startPinInput ret=%d", ret));
                if (ret == 5) {
                    ret = 5;
                } else {
                    ret = returnCode;
                }
                keyboard.resetKey();
                return ret;
            }

            // The block is decrypted with the temporary key, and that result is decrypted again
            // with the same key to reach the plain block.
            byte key2[] = crypto.crypt(GEDI_CRYPT_e_Op.DECRYPTION, key, pinBlock);
            byte pinPlain[] = crypto.crypt(GEDI_CRYPT_e_Op.DECRYPTION, key, key2);
            // The low nibble of the first plain byte is the PIN length, e.g. a plain block
            // starting 0x44 0x12 0x34 gives length 4.
            pinLen[0] = (pinPlain[0] & 0x0f);
            byte[] TmpPIN;
            // In hex that block reads "441234…"; skipping the first two characters and taking four
            // yields the ASCII digits "1234". szPIN must hold at least pinLen bytes, or the copy
            // throws and 12200 is returned.
            TmpPIN = HexUtils.bytesToHex(pinPlain).getBytes("UTF-8");
            System.arraycopy(TmpPIN, 2, szPIN, 0, pinLen[0]);

        } catch (GediException g) {
            g.printStackTrace();
            // A GediException's own code is returned rather than thrown.
            ret = g.getErrorCode().getValue();
        } catch (Exception e) {
            e.printStackTrace();
            ret = 12200;
        }

        keyboard.resetKey();
        logger.debug("[getClearPIN] *** DONE ***");
        return ret;
    }

    /**
     * Maps a key type to the store's algorithm number: both DUKPT types use 3DES, and types with
     * no mapping such as RSA give -1.
     */
    static int algorithmOf(GEDI_KMS_e_KEYTYPE keyType) {
        switch (keyType) {
            case DES:
                return ALGORITHM_DES.getValue();
            case TDES:
            case DUKPT_TDES:
            case DUKPT_DES:
                return ALGORITHM_3DES.getValue();
            case AES:
                return ALGORITHM_AES.getValue();
            default:
                return -1;
        }
    }

    /**
     * Builds a key name as prefix, purpose letter, "0" and a four-digit index, e.g. AES, DATA, 12
     * gives "A0D00012". Indexes of 10000 or more print more digits, and the name is then longer
     * than the eight characters parseKeyName accepts.
     */
    static String buildKeyName(GEDI_KMS_e_KEYTYPE algo, GEDI_KMS_e_KEYPURPOSE purpose, int uiKeyIndex) {
        String packageName = "";

        switch (algo) {
            case DES:
                packageName += "DS";
                break;
            case TDES:
                packageName += "3D";
                break;
            case DUKPT_TDES:
                packageName += "DK";
                break;
            case DUKPT_DES:
                packageName += "DD";
                break;
            case AES:
                packageName += "A0";
                break;
            case RSA:
                packageName += "RS";
                break;
            // A type without a prefix, such as KBPK, contributes nothing and leaves the name
            // shorter.
            default:
        }

        switch (purpose) {
            case PIN:
                packageName += "P";
                break;
            case AUTH:
                packageName += "A";
                break;
            case SRED:
                packageName += "S";
                break;
            case DATA:
                packageName += "D";
                break;
            case KEK:
                packageName += "K";
                break;
        }

        packageName += "0" + String.format(Locale.getDefault(), "%04d", uiKeyIndex);
        return packageName;
    }

    /**
     * Name used for KBPK keys instead of buildKeyName, e.g. index 3 gives "TRK00003".
     */
    private String buildTrackKeyName(int uiKeyIndex) {
        String packageName = "TRK0" + String.format(Locale.getDefault(), "%04d", uiKeyIndex);

        return packageName;
    }

    /**
     * Inverse of buildKeyName for eight-character names. Returns null for any other length, an
     * unknown prefix (including "RS" and "TR"), an unknown purpose letter or a non-numeric index.
     */
    static GEDI_KMS_st_SaveKey parseKeyName(String packageName) {
        GEDI_KMS_st_SaveKey ret = new GEDI_KMS_st_SaveKey();

        if (packageName.length() != 8) {
            return null;
        }

        String algo = packageName.substring(0, 2);
        String index;

        switch (algo) {
            case "DS":
                ret.eKeyType = GEDI_KMS_e_KEYTYPE.DES;
                break;
            case "3D":
                ret.eKeyType = GEDI_KMS_e_KEYTYPE.TDES;
                break;
            case "DK":
                ret.eKeyType = GEDI_KMS_e_KEYTYPE.DUKPT_TDES;
                break;
            case "DD":
                ret.eKeyType = GEDI_KMS_e_KEYTYPE.DUKPT_DES;
                break;
            case "A0":
                ret.eKeyType = GEDI_KMS_e_KEYTYPE.AES;
                break;
            default:
                return null;
        }
        // Only the third character is read as the purpose, and "S" is not among the accepted
        // letters, so SRED names parse to null.
        index = packageName.substring(2, 3);

        switch (index) {
            case "P":
                ret.eKeyPurpose = GEDI_KMS_e_KEYPURPOSE.PIN;
                break;
            case "A":
                ret.eKeyPurpose = GEDI_KMS_e_KEYPURPOSE.AUTH;
                break;
            case "D":
                ret.eKeyPurpose = GEDI_KMS_e_KEYPURPOSE.DATA;
                break;
            case "K":
                ret.eKeyPurpose = GEDI_KMS_e_KEYPURPOSE.KEK;
                break;
            default:
                return null;
        }
        try {
            // Characters 4 to 7 are the index; character 3, the "0" buildKeyName inserts, is
            // skipped.
            ret.uiKeyIndex = Integer.parseInt(packageName.substring(4, 8));
        } catch (Exception e) {
            return null;
        }
        return ret;
    }

    /**
     * Maps the API block type to the store's block mode; any type other than ISO_0, ISO_1, ISO_3
     * or ISO_4 is refused with NOT_SUPPORTED.
     */
    private int pinBlockTypeOf(int blockType) throws GediException {
        switch (GEDI_KMS_e_BLOCKTYPE.valueOf(blockType)) {
            case ISO_0:
                return 0;
            case ISO_1:
                return 1;
            case ISO_3:
                return 3;
            case ISO_4:
                return 4;
            default:
                throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "Pinblock not supported: " + blockType);
        }
    }

    /**
     * Answers the prepare event: it fetches the current keypad, asks the store to build the layout
     * data into dstData from the digit order in srcData, and sets the reply length.
     */
    private void generatePinPrepareData(byte[] srcData, byte[] dstData, int[] dstDataLen) throws GediException {
        logger.info("[generatePINPrepareData]");

        kbdData = keyboard.getKeypad();

        // With no keypad, or with any button missing, the reply length is 1 and dstData is left
        // unfilled.
        if (kbdData == null) {
            dstDataLen[0] = 1;
            logger.error("[generatePINPrepareData] KBDData is null.");
            return;
        }

        if (kbdData.hasNullButton()) {
            dstDataLen[0] = 1;
            logger.error("[generatePINPrepareData] 1 or more buttons is null.");
            return;
        }

        try {
            // Bytes 4..13 of the request hold the digit shown on each keypad position as ASCII.
            kms.showKeypad(dstData,
                    kbdData.getButton(srcData[4] - '0'),
                    kbdData.getButton(srcData[5] - '0'),
                    kbdData.getButton(srcData[6] - '0'),
                    kbdData.getButton(srcData[7] - '0'),
                    kbdData.getButton(srcData[8] - '0'),
                    kbdData.getButton(srcData[9] - '0'),
                    kbdData.getButton(srcData[10] - '0'),
                    kbdData.getButton(srcData[11] - '0'),
                    kbdData.getButton(srcData[12] - '0'),
                    kbdData.getButton(srcData[13] - '0'),
                    kbdData.cancelButton,
                    kbdData.enterButton,
                    kbdData.clearButton,
                    kbdData.activity);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GediException(GEDI_e_Ret.KMS_ERROR, "[generatePINPrepareData] error.", e);
        }

        // The layout reply is always reported as 105 bytes.
        dstDataLen[0] = 105;
        logger.info("[generatePINPrepareData] resultLen={}; result={}", dstDataLen[0],
                HexUtils2.bytesToHexLimited(dstData, dstDataLen[0]));
    }

    /**
     * Erases the key store; a non-zero result or any exception becomes KMS_ERROR.
     */
    @Override
    public void reset() throws GediException {
        int ret;
        try {
            if (0 != (ret = kms.erasePed())) {
                throw new GediException(GEDI_e_Ret.KMS_ERROR, String.format("[Reset] ret=%d", ret));
            }
        } catch (GediException g) {
            throw g;
        } catch (Exception e) {
            e.printStackTrace();
            throw new GediException(GEDI_e_Ret.KMS_ERROR, "[Reset] Error.", e);
        }
    }

    /**
     * Stores a key given in plain form: DUKPT_TDES goes in as an IPEK with its KSN counter reset,
     * and TDES or AES go in as a TMK or KBPK by purpose. RSA, DES and DUKPT_DES are refused.
     */
    @Override
    public void savePlainKey(GEDI_KMS_st_SaveKey pstKeyData) throws GediException {
        try {
            int keyAlgo = algorithmOf(pstKeyData.eKeyType);
            String packageName = buildKeyName(pstKeyData.eKeyType, pstKeyData.eKeyPurpose, pstKeyData.uiKeyIndex);
            byte[] zero = new byte[255];
            byte[] ksn = new byte[] {};
            CommandType type;


            try {
                // Indexes above 250 are refused; the exception is wrapped as KMS_ERROR by the
                // catch below.
                if (pstKeyData.uiKeyIndex > 250) {
                    throw new GediException(GEDI_e_Ret.KMS_INVALID_INDEX, "[SavePlainKey] Key Index not supported: " + pstKeyData.uiKeyIndex);
                }
            } catch (Exception e) {
                throw new GediException(GEDI_e_Ret.KMS_ERROR, "[SavePlainKey] Error.", e);
            }

            if (pstKeyData.eKeyType == GEDI_KMS_e_KEYTYPE.RSA ||
                    pstKeyData.eKeyType == GEDI_KMS_e_KEYTYPE.DUKPT_DES ||
                    pstKeyData.eKeyType == GEDI_KMS_e_KEYTYPE.DES) {
                throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[SavePlainKey] Key not supported: " + pstKeyData.eKeyType);
            } else if (pstKeyData.eKeyType == GEDI_KMS_e_KEYTYPE.DUKPT_TDES) {
                // ksn aliases pstKeyData.abKSN, so the counter reset below changes the caller's
                // array, and that changed array is what gets stored.
                ksn = pstKeyData.abKSN;
                // A KSN of three bytes or fewer is refused, since the reset touches the last three
                // bytes.
                if (ksn == null || 3 >= ksn.length) {
                    throw new GediException(GEDI_e_Ret.NULL_PARAMETER, "[SavePlainKey] KSN invalid parameter");
                }
                // Clear the transaction counter part of the KSN and start it at 1.
                for (int i = ksn.length - 1; i >= pstKeyData.abKSN.length - 3; i--) {
                    if (pstKeyData.abKSN.length - 3 == i) {
                        ksn[i] &= 0xF0;
                    } else {
                        ksn[i] &= 0x00;
                    }
                }
                ksn[pstKeyData.abKSN.length - 1] = (byte) 0x01;
                kms.updateKeyWithAlgorithm(CommandType.KEY_REQUEST_IPEK.getValue(), keyAlgo,
                        CommandType.KEY_PROTECT_ZERO.getValue(), null, pstKeyData.abKey, false,
                        0x00, new byte[1], packageName, 0x00, pstKeyData.abKSN.length, pstKeyData.abKSN);
            } else {
                // Working-key purposes are stored as TMK entries and KEK as KBPK.
                switch (pstKeyData.eKeyPurpose) {
                    case PIN:
                    case AUTH:
                    case SRED:
                    case DATA:
                        type = CommandType.KEY_REQUEST_TMK;
                        break;
                    case KEK:
                        type = CommandType.KEY_REQUEST_KBPK;
                        break;
                    default:
                        throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[SavePlainKey] Key Purpose not supported: " + pstKeyData.eKeyPurpose);
                }
                kms.updateKeyWithAlgorithm(type.getValue(), keyAlgo, CommandType.KEY_PROTECT_ZERO.getValue(), null,
                        pstKeyData.abKey, false, 0x00, zero, packageName, 0x00, 0x00, new byte[]{});
            }
        } catch (GediException g) {
            throw g;
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.KMS_ERROR, "[SavePlainKey] Error.", e);
        }
    }

    /**
     * Reports whether a key exists. KBPK keys are looked up by track name; other types by
     * buildKeyName name under the IPEK, TMK or KBPK store type. RSA, DES and DUKPT_DES raise
     * NOT_SUPPORTED.
     */
    @Override
    public boolean KeyPresenceTest(GEDI_KMS_e_KEYTYPE eKeyType, GEDI_KMS_e_KEYPURPOSE eKeyPurpose, int uiKeyIndex) throws GediException {
        String packageName = buildKeyName(eKeyType, eKeyPurpose, uiKeyIndex);
        int ret;

        if (uiKeyIndex > 250) {
            throw new GediException(GEDI_e_Ret.KMS_INVALID_INDEX, "[KeyPresenceTest] Key Index not supported: " + uiKeyIndex);
        }
        try {
            if (eKeyType == GEDI_KMS_e_KEYTYPE.RSA ||
                    eKeyType == GEDI_KMS_e_KEYTYPE.DUKPT_DES ||
                    eKeyType == GEDI_KMS_e_KEYTYPE.DES) {
                throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[KeyPresenceTest] Key not supported: " + eKeyType);
            }
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[KeyPresenceTest] Key not supported: " + eKeyType);
        }

        // For KBPK, a result of 0 means present and any other result means absent, with no
        // retries.
        if (eKeyType == GEDI_KMS_e_KEYTYPE.KBPK) {
            try {
                packageName = buildTrackKeyName(uiKeyIndex);
                ret = kms.checkKeyExists(packageName, CommandType.KEY_REQUEST_KBPK.getValue());

            } catch (Exception e) {
                throw new GediException(GEDI_e_Ret.NOT_AVAILABLE, "[KeyPresenceTest] KBPK not exist: " + uiKeyIndex);
            }

            if (ret == 0) {
                return true;
            } else if (ret != 0) {
                return false;
            }
        }

        // Repeats the lookup until the store gives a final answer.
        boolean loop = true;
        boolean result = false;
        while (loop) {
            try {
                logger.debug("[KeyPresenceTest] start check...");
                if (eKeyType == GEDI_KMS_e_KEYTYPE.DUKPT_TDES) {
                    ret = kms.checkKeyExists(packageName, CommandType.KEY_REQUEST_IPEK.getValue());
                } else {
                    CommandType type;
                    switch (eKeyPurpose) {
                        case PIN:
                        case AUTH:
                        case SRED:
                        case DATA:
                            type = CommandType.KEY_REQUEST_TMK;
                            break;
                        case KEK:
                            type = CommandType.KEY_REQUEST_KBPK;
                            break;
                        default:
                            throw new GediException(12200, "[KCVGet] Key Purpose not exist");
                    }
                    ret = kms.checkKeyExists(packageName, type.getValue());
                }

                // 0 means present; 1, -1 and 22 end the loop with false; 5 and 6 repeat the lookup
                // at once with no delay or limit.
                switch (ret) {
                    case 0:
                        result = true;
                        loop = false;
                        break;
                    case 1:
                        result = false;
                        loop = false;
                        break;
                    case -1:
                    case 22:
                        loop = false;
                        break;
                    case 5:
                    case 6:
                        break;
                    // Any other result throws, and the catch below rewraps it as a 12200
                    // exception.
                    default:
                        if (ret != 0 && ret != -1 && ret != 5 && ret != 6
                                && ret != 22 && ret != 1)
                            throw new GediException(12200, "[KeyPresenceTest] Unknown return value: " + ret);
                        break;
                }
            } catch (Exception e) {
                logger.error("[KeyPresenceTest] Exception.", e);
                throw new GediException(12200, "[KeyPresenceTest] Exception.", e);
            }
        }

        return result;
    }

    /**
     * Returns the first three bytes of the key's check value. It uses the same index limit,
     * refused types and name and store-type choice as KeyPresenceTest, except that KBPK uses the
     * track name.
     */
    @Override
    public byte[] KCVGet(GEDI_KMS_e_KEYTYPE eKeyType, GEDI_KMS_e_KEYPURPOSE eKeyPurpose, int uiKeyIndex) throws GediException {
        byte szData[] = new byte[64];
        byte KCV[] = new byte[3];
        int ret = 0;
        String packageName = buildKeyName(eKeyType, eKeyPurpose, uiKeyIndex);

        try {
            if (uiKeyIndex > 250) {
                throw new GediException(GEDI_e_Ret.KMS_INVALID_INDEX, "[KCVGet] Key Index not supported: " + uiKeyIndex);
            }
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.KMS_ERROR, "[KCVGet] Error.", e);
        }
        if (eKeyType == GEDI_KMS_e_KEYTYPE.RSA ||
                eKeyType == GEDI_KMS_e_KEYTYPE.DUKPT_DES ||
                eKeyType == GEDI_KMS_e_KEYTYPE.DES) {
            throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[KCVGet] Key not supported: " + eKeyType);
        }

        CommandType type;
        try {
            if (eKeyType == GEDI_KMS_e_KEYTYPE.DUKPT_TDES) {
                type = CommandType.KEY_REQUEST_IPEK;
            } else if (eKeyType == GEDI_KMS_e_KEYTYPE.KBPK) {
                packageName = buildTrackKeyName(uiKeyIndex);
                type = CommandType.KEY_REQUEST_KBPK;
            } else {
                switch (eKeyPurpose) {
                    case PIN:
                    case AUTH:
                    case SRED:
                    case DATA:
                        type = CommandType.KEY_REQUEST_TMK;
                        break;
                    case KEK:
                        type = CommandType.KEY_REQUEST_KBPK;
                        break;
                    default:
                        throw new GediException(12200, "[KCVGet] Key Purpose not exist");
                }
            }
            // The store writes up to 64 bytes; the length output is not read.
            if (0 != (ret = kms.getKeyKcv(packageName, type.getValue(), 0, szData, new int[1]))) {
                throw new GediException(12200, "[KCVGet] Native ret=" + ret);
            }
            System.arraycopy(szData, 0, KCV, 0, 3);

        } catch (GediException g) {
            g.printStackTrace();
            throw g;
        } catch (RuntimeException r) {
            r.printStackTrace();
            throw new GediException(11, "[KCVGet] Error.", r);
        } catch (Exception e) {
            e.printStackTrace();
            throw new GediException(12200, "[KCVGet] error.", e);
        }

        logger.debug("[KCVGet] Key:{}; Ret:{}", packageName, ret);

        return KCV;
    }

    /**
     * Reads the DUKPT key's current 10-byte KSN without advancing it, unlike the capture and
     * encrypt paths.
     */
    @Override
    public byte[] DUKPTKSNGet(GEDI_KMS_e_KEYTYPE eKeyType, GEDI_KMS_e_KEYPURPOSE eKeyPurpose,
                              int uiKeyIndex) throws GediException {
        String packageName;
        byte ksn[] = new byte[10];
        int ret;
        try {
            packageName = buildKeyName(eKeyType, eKeyPurpose, uiKeyIndex);

            ret = kms.getKsn(packageName, ksn);
        } catch (Exception e) {
            throw new GediException(12200, "[DUKPTKSNGet] Error.", e);
        }

        if (0 != ret)
            throw new GediException(12200, String.format("[GetKSN] Error. Ret: %d", ret));

        return ksn;
    }

    @Override
    protected byte[] getControlData(GEDI_KMS_st_Control pstControlData) throws GediException {
        return new byte[0];
    }

    /**
     * Captures either a clear PIN into pstControl.acClearPIN, or one encrypted block for each
     * entry in lstPINBlock. The caller's control object becomes the shared control, and the digit
     * count and return code are reset first.
     */
    @Override
    public GEDI_KMS_st_CapturePINBlockInfo CapturePINBlock(
            GEDI_KMS_st_Control pstControlData, boolean isClear, GEDI_KMS_st_Data pstData,
            List<GEDI_KMS_st_PINBlock> lstPINBlock) throws GediException {
        GEDI_KMS_st_CapturePINBlockInfo info = new GEDI_KMS_st_CapturePINBlockInfo(pstControlData, pstData, lstPINBlock);
        GEDI_KMS_st_Control ctrl = pstControlData;
        control = ctrl;
        pinDigitCount = 0;
        returnCode = 12200;

        // Only ECB is accepted, whichever path is taken.
        if (pstData.eMode != GEDI_KMS_e_EncMode.ECB) {
            throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "Mode not supported: " + pstData.eMode);
        }

        // Timeouts arrive in milliseconds: a global timeout of 30000 gives 30 seconds, and values
        // under 1000 fall back to the event timeout.
        int timeout = control.uiGlobalTimeout / 1000;
        if (timeout <= 0) {
            timeout = control.uiEventTimeout / 1000;
        }

        int ret;
        if (isClear) {
            byte[] abOutput = new byte[12];
            int[] outLen = new int[1];

            ret = getClearPin(timeout, control.uiMinPINLen, control.uiMaxPINLen, control.boNullPIN, abOutput, outLen);

            if (ret == 0) {
                // The 12-byte buffer is cut to the reported length; a bypass (12215) gives an
                // empty string, and other codes throw.
                info.pstControl.acClearPIN = new String(abOutput).substring(0, outLen[0]);
            } else if (ret == 12215) {
                info.pstControl.acClearPIN = "";
            } else {
                throw new GediException(ret, "[CapturePINBlock]");
            }
        } else {
            // In encrypted mode an empty or null list fails with code 4.
            if (lstPINBlock == null || lstPINBlock.isEmpty()) {
                throw new GediException(4);
            }
            // Each block runs a separate PIN entry on the keypad.
            for (GEDI_KMS_st_PINBlock blk : lstPINBlock) {
                byte[] ksn = new byte[10];
                byte[] out;

                // AES blocks need 16 bytes and the other key types 8.
                if (pstData.eKeyType == GEDI_KMS_e_KEYTYPE.AES) {
                    out = new byte[16];
                } else {
                    out = new byte[8];
                }

                ret = startPinInputForKeyType(timeout, pstData.eKeyType, pstData.uiKeyIndex,
                        pstData.abSK, control.uiMinPINLen, control.uiMaxPINLen, blk.eBlockType.getValue(),
                        blk.szPan, out, ksn);

                // pstData's KSN and output are overwritten on each pass, so after the loop they
                // hold the last block's result.
                if (0 == ret) {
                    pstData.abKSN = ksn;
                    pstData.abOutput = out;
                    blk.abEncPINBlock = out;
                } else if (ret == 12215) {
                    pstData.abKSN = null;
                    pstData.abOutput = null;
                    blk.abEncPINBlock = null;
                } else
                    throw new GediException(ret, "[CapturePINBlock] ret=" + ret);
            }

        }

        return info;
    }

    /**
     * Lists stored keys by querying TMK, PEK and IPEK names in that order and keeping those
     * parseKeyName accepts. A negative store result fails the call; empty slots and unparseable
     * names are skipped, and nothing is removed if a name appears in more than one list.
     */
    @Override
    public List<GEDI_KMS_st_SaveKey> KeyMapGet() throws GediException {
        List<GEDI_KMS_st_SaveKey> list = new ArrayList<>();
        final int MAX_COUNT = 20;
        int ret;
        // Each query fills a fresh 20-slot array, and only those 20 slots are read.
        String[] lstId = new String[20];
        GEDI_KMS_st_SaveKey ik;

        try {
            //Obtain tmk keys.
            if (0 > (ret = kms.listKeys(CommandType.KEY_REQUEST_TMK.getValue(), lstId))) {
                throw new GediException(12200, "[KeyMapGet] getKeysName(TMK) returns: " + ret);
            }
            //Load TMK name.
            for (int i = 0; i < MAX_COUNT; i++) {
                if (TextUtils.isEmpty(lstId[i]))
                    continue;
                ik = parseKeyName(lstId[i]);
                if (ik != null) {
                    list.add(ik);
                }
            }

            //Obtain pek keys.
            lstId = new String[MAX_COUNT];
            if (0 > (ret = kms.listKeys(CommandType.KEY_REQUEST_PEK.getValue(), lstId))) {
                throw new GediException(12200, "[KeyMapGet] getKeysName(PEK) returns: " + ret);
            }
            //Load PEK name.
            for (int i = 0; i < MAX_COUNT; i++) {
                if (TextUtils.isEmpty(lstId[i]))
                    continue;
                ik = parseKeyName(lstId[i]);
                if (ik != null) {
                    list.add(ik);
                }
            }

            //Obtain ipek keys.
            lstId = new String[MAX_COUNT];
            if (0 > (ret = kms.listKeys(CommandType.KEY_REQUEST_IPEK.getValue(), lstId))) {
                throw new GediException(12200, "[KeyMapGet] getKeysName(IPEK) returns: " + ret);
            }
            //Load IPEK name.
            for (int i = 0; i < MAX_COUNT; i++) {
                if (TextUtils.isEmpty(lstId[i]))
                    continue;
                ik = parseKeyName(lstId[i]);
                if (ik != null) {
                    list.add(ik);
                }
            }
        } catch (RuntimeException r) {
            r.printStackTrace();
            throw new GediException(11, "[KeyMapGet] Error.", r);
        } catch (Exception e) {
            e.printStackTrace();
            throw new GediException(12200, "[KeyMapGet] Error.", e);
        }

        return list;
    }

    /**
     * Sets the shared control for a following getEncryptedPinBlock and resets the digit count and
     * return code. For a clear capture it runs getClearPin at once with maxTimeout; otherwise it
     * returns 0 without starting entry.
     */
    @Override
    public int configurePinInput(int timeout, int maxTimeout, int minLen, int maxLen,
                                 boolean boNullPIN, GEDI_KMS_st_Control.Callbacks cb,
                                 boolean isClear, byte[] szPIN, int[] pinLen) {
        GEDI_KMS_st_Control ctrl = control;
        ctrl.uiEventTimeout = maxTimeout;
        ctrl.uiGlobalTimeout = timeout;
        ctrl.uiMinPINLen = minLen;
        ctrl.uiMaxPINLen = maxLen;
        ctrl.boNullPIN = boNullPIN;
        ctrl.cb = cb;
        pinDigitCount = 0;
        returnCode = 12200;

        if (isClear) {
            // Timeouts are in milliseconds, so 60000 becomes 60 seconds.
            return getClearPin(maxTimeout / 1000, minLen, maxLen, boNullPIN, szPIN, pinLen);
        } else {
            return 0;
        }
    }

    /**
     * Runs one encrypted capture with the settings left by configurePinInput, so that call must
     * come first. algo is converted to a key type and mode is the block type, and failures are
     * returned as codes instead of thrown.
     */
    @Override
    public int getEncryptedPinBlock(int algo, int uiKeyIndex, byte[] abSK, int mode, String szPan,
                                    byte[] abOutput, byte[] abKSN) {
        try {
            // Only the event timeout is used here, in seconds, whereas CapturePINBlock prefers the
            // global timeout.
            int timeout = control.uiEventTimeout / 1000;
            GEDI_KMS_e_KEYTYPE eKeyType = GEDI_KMS_e_KEYTYPE.valueOf(algo);

            return startPinInputForKeyType(timeout, eKeyType, uiKeyIndex, abSK,
                    control.uiMinPINLen, control.uiMaxPINLen, mode, szPan, abOutput,
                    abKSN);
        } catch (GediException g) {
            g.printStackTrace();
            return g.getErrorCode().getValue();
        }
    }

    /** The key store's mode for a DUKPT key's data: 2 for CBC, 1 for ECB, each with its DUKPT variants. */
    static int modeOf(GEDI_KMS_st_Data pstData) throws GediException {
        int mode;
        switch (pstData.eMode) {
            case CBC:
            case CBC_3DUKPT_P1:
            case CBC_3DUKPT_P2:
            case CBC_3DUKPT_P3:
            case CBC_3DUKPT_P4:
            case CBC_3DUKPT_P5:
                mode = 2;
                break;
            case ECB:
            case ECB_3DUKPT_P1:
            case ECB_3DUKPT_P2:
            case ECB_3DUKPT_P3:
            case ECB_3DUKPT_P4:
            case ECB_3DUKPT_P5:
                mode = 1;
                break;
            default:
                throw new GediException(GEDI_e_Ret.KMS_INVALID_MODE, "Mode not supported: " + pstData.eMode);
        }
        return mode;
    }

    /**
     * Encrypts or decrypts pstData.abInput with the DATA-purpose key named by its type and index,
     * fills abOutput and, for DUKPT, abKSN, and returns the same object. RSA is refused, and
     * pstData.abICV must be non-null because its length is always sent.
     */
    @Override
    public GEDI_KMS_st_Data EncryptData(GEDI_KMS_st_Data pstData) throws GediException {
        logger.debug("[EncryptData] START.");
        String packageName;
        int ret;
        int keyAlgo;
        int mode;

        // Despite the method name, any operation other than ENCRYPT selects direction 1, which
        // decrypts.
        boolean dektype = (pstData.eOperation == GEDI_KMS_e_OP.ENCRYPT);

        try {
            packageName = buildKeyName(pstData.eKeyType, GEDI_KMS_e_KEYPURPOSE.DATA, pstData.uiKeyIndex);
            keyAlgo = algorithmOf(pstData.eKeyType);
            // The output buffer is sized to the input, and the result is trimmed to the length the
            // store reports.
            byte[] out = new byte[pstData.abInput.length];
            int[] outLen = new int[1];

            if (pstData.eKeyType == GEDI_KMS_e_KEYTYPE.RSA) {
                throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[EncryptData] Key not supported: " + pstData.eKeyType);
            } else if (pstData.eKeyType == GEDI_KMS_e_KEYTYPE.DUKPT_TDES) {
                // The DUKPT path accepts the CBC and ECB DUKPT variants, mapped through modeOf.
                mode = modeOf(pstData);
                kms.dataEnDecryptForIpek(keyAlgo, dektype ? 0 : 1, packageName, mode,
                        pstData.abICV.length, pstData.abICV,
                        pstData.abInput.length, pstData.abInput, 0, out, outLen);

                // The KSN is read after the operation and then advanced, so every DUKPT call
                // consumes one counter step.
                pstData.abKSN = new byte[10];
                getAndIncreaseKsn(packageName, pstData.abKSN);
                pstData.abOutput = new byte[outLen[0]];
                System.arraycopy(out, 0, pstData.abOutput, 0, pstData.abOutput.length);
            } else {
                // Fixed keys need a session key in abSK, and only plain CBC or ECB is accepted.
                if (pstData.abSK == null) {
                    throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "pstData.abSK is null");
                }
                switch (pstData.eMode) {
                    case CBC:
                        mode = 2;
                        break;
                    case ECB:
                        mode = 1;
                        break;
                    default:
                        throw new GediException(GEDI_e_Ret.KMS_INVALID_MODE, "Mode not supported: " + pstData.eMode);
                }
                logger.debug("[EncryptData] encrypt data begin...");
                kms.dataEnDecryptEx(keyAlgo, dektype ? 0 : 1, packageName, mode,
                        pstData.abICV.length, pstData.abICV,
                        pstData.abInput.length, pstData.abInput, 0, pstData.abSK, out, outLen);
                pstData.abOutput = new byte[outLen[0]];
                System.arraycopy(out, 0, pstData.abOutput, 0, pstData.abOutput.length);
            }
        } catch (GediException g) {
            throw g;
        } catch (Exception e) {
            e.printStackTrace();
            throw new GediException(12200, "[EncryptData] Error.", e);
        }

        // Returns the caller's own object with the output fields filled in.
        return pstData;
    }
}
