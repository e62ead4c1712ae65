/*
 * Implements the KmsBase key-management operations over GediService, which holds keys in named
 * groups, and relays PIN-entry events from a key service through a binder listener. The
 * constructor registers that listener. During PIN capture the service sends PREPARE, UPDATE and
 * QUIT requests: the listener answers with the keypad layout, forwards key events to control.cb,
 * and stores the quit outcome and any uploaded PIN block in the volatile fields. Most key methods
 * follow one pattern: reject indices above 255, select a group by name from the key purpose, map
 * purpose and type to numeric group and algorithm codes, call GediService, and turn a non-zero
 * return into a GediException. Four inherited operations are not offered and always throw
 * NOT_AVAILABLE.
 */
package gedi;

import android.os.RemoteException;

import br.com.gertec.gedi.enums.GEDI_KBD_e_Key;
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

import java.util.List;

class AbecsKeyManager extends br.com.gertec.gedi.KmsBase {
    /**
     * Native key service that every key operation and the keypad layout write go through.
     */
    private GediService kmsNative;
    /**
     * Source of the on-screen keypad that each PREPARE request reads.
     */
    private GediKeyboard keyProvider;

    /**
     * Outcome of the last PIN capture, set only by QUIT handling: 0 after an uploaded PIN block,
     * 12214 on cancel, 12215 on bypass, 5 on timeout, 12200 otherwise. It is volatile because the
     * listener writes it on the thread that delivers the callback, while other threads may read
     * it.
     */
    private volatile int returnCode;
    /**
     * Holds the PIN block bytes from a QUIT upload; pinBlockLength says how many of its 16 bytes
     * are valid.
     */
    private volatile byte[] pinBlock = new byte[16];
    private volatile int pinBlockLength;
    /**
     * Digit count from the previous UPDATE request. The listener compares each new count with it
     * to decide which key events to send.
     */
    private int pressCount;
    /**
     * Keypad fetched by the latest PREPARE request.
     */
    private volatile br.com.gertec.gedi.KbdData keyInfo;
    /**
     * Its cb field receives the key events. While cb is null, the events are dropped.
     */
    private GEDI_KMS_st_Control control = new GEDI_KMS_st_Control();

    AbecsKeyManager(GediService kmsNative, GediKeyboard keyProvider, RandomGenerator2 random) {
        ICallbackListener pinListener = new ICallbackListener.Stub() {
            @Override
            public int onResult(int type, byte[] request, byte[] response, int[] responseLength) throws RemoteException {
                // Only PIN callbacks are handled. Any other type gets -1, and response is left
                // untouched.
                if (type != PinProtocol.CALLBACK_PIN.getCode()) {
                    return -1;
                } else {
                    // request[0] carries the command code, and the branches below compare it with
                    // the PinProtocol command codes.
                    if (request[0] == PinProtocol.PIN_CMD_PREPARE.getCode()) {
                        try {
                            // Exceptions are swallowed, so a failed PREPARE still returns 0.
                            // responseLength then keeps whatever value the caller passed in.
                            AbecsKeyManager.this.buildPinBlock(request, response, responseLength);
                        } catch (Exception ignored) {
                        }
                    } else if (request[0] == PinProtocol.PIN_CMD_UPDATE.getCode()) {
                        // Each UPDATE is answered with a single zero byte, whatever digit count it
                        // carries.
                        response[0] = 0;
                        responseLength[0] = 1;

                        byte digitCount;
                        // request[1] is the number of digits entered so far. A rise by any amount
                        // sends one ASTERISK event. For example, pressCount 2 and a new count of 3
                        // give one ASTERISK, and a jump from 2 to 4 also gives just one.
                        if ((digitCount = request[1]) > AbecsKeyManager.this.pressCount) {
                            if (AbecsKeyManager.this.control.cb != null) {
                                AbecsKeyManager.this.control.cb.onKeyPress(GEDI_KBD_e_Key.ASTERISK);
                            }
                        } else {
                            // A drop sends one CLEAR per removed digit. For example, pressCount 4
                            // and a new count of 1 give three CLEAR events, and an equal count
                            // sends none.
                            for(int n = 0; n < AbecsKeyManager.this.pressCount - digitCount; ++n) {
                                if (AbecsKeyManager.this.control.cb != null) {
                                    AbecsKeyManager.this.control.cb.onKeyPress(GEDI_KBD_e_Key.CLEAR);
                                }
                            }
                        }

                        // Stored so the next UPDATE is compared against this count.
                        AbecsKeyManager.this.pressCount = digitCount;
                    } else if (request[0] == (byte) PinProtocol.PIN_CMD_QUIT.getCode()) {
                        response[0] = 0;
                        responseLength[0] = 1;
                        // 12200 is the default outcome. The branches below overwrite it for the
                        // quit reasons they recognise, while the error reason and unrecognised
                        // reasons keep it.
                        AbecsKeyManager.this.returnCode = 12200;
                        // Layout of a QUIT request: request[1] is the quit reason, request[2] the
                        // upload kind, request[3] the payload length, and the payload starts at
                        // request[4].
                        if (request[1] == (byte) PinProtocol.PIN_QUIT_SUCCESS.getCode()) {
                            if (request[2] != (byte) PinProtocol.PIN_QUIT_NOUPLOAD.getCode()) {
                                if (request[2] == (byte) PinProtocol.PIN_QUIT_PAINUPLOAD.getCode()) {
                                    byte uploadLength;
                                    byte[] upload;
                                    (upload = new byte[(uploadLength = request[3]) + 1])[0] = request[1];
                                    System.arraycopy(request, 4, upload, 1, uploadLength);
                                    new String(upload);
                                } else if (request[2] == (byte) PinProtocol.PIN_QUIT_PINBLOCKUPLOAD.getCode()) {
                                    // For example, request[3] = 8 copies request[4..11] into
                                    // pinBlock[0..7]. returnCode becomes 0 only after this copy,
                                    // so a success with no upload keeps 12200.
                                    AbecsKeyManager.this.pinBlockLength = request[3];
                                    System.arraycopy(request, 4, AbecsKeyManager.this.pinBlock, 0, AbecsKeyManager.this.pinBlockLength);
                                    AbecsKeyManager.this.returnCode = 0;
                                }
                            }
                        } else if (request[1] == (byte) PinProtocol.PIN_QUIT_CANCEL.getCode()) {
                            // A cancel is also reported to the callbacks as a CANCEL key press
                            // before the code is set.
                            if (AbecsKeyManager.this.control.cb != null) {
                                AbecsKeyManager.this.control.cb.onKeyPress(GEDI_KBD_e_Key.CANCEL);
                            }

                            AbecsKeyManager.this.returnCode = 12214;
                        } else if (request[1] == (byte) PinProtocol.PIN_QUIT_BYPASS.getCode()) {
                            AbecsKeyManager.this.returnCode = 12215;
                        } else if (request[1] != (byte) PinProtocol.PIN_QUIT_ERROR.getCode()) {
                            if (request[1] == (byte) PinProtocol.PIN_QUIT_TIMEOUT.getCode()) {
                                AbecsKeyManager.this.returnCode = 5;
                            } else {
                                byte quitCode = request[1];
                                PinProtocol.PIN_QUIT_ERRORPAN.getCode();
                            }
                        }
                    }

                    // Every PIN-type request returns 0, including one with an unrecognised
                    // command.
                    return 0;
                }
            }
        };
        // The services are stored after the listener is built. The listener reaches them through
        // AbecsKeyManager.this only when it is called.
        this.kmsNative = kmsNative;
        this.keyProvider = keyProvider;
        try {
            // The key service calls back through this listener while it captures a PIN.
            DeviceHolder.getServiceManager().registerListener(null, pinListener.asBinder());
        } catch (Exception e) {
            // A registration failure is only printed, and the constructor still completes.
            e.printStackTrace();
        }
    }

    /**
     * Fills the response for a PREPARE request. With no keypad, or when a keypad button is missing,
     * the response is one byte long. Otherwise GediService.writeKeyRegions writes 105 bytes.
     */
    private void buildPinBlock(byte[] request, byte[] response, int[] responseLength) {
        // Fetched fresh on every PREPARE rather than reused from an earlier request.
        this.keyInfo = this.keyProvider.getKeypad();
        if (this.keyInfo == null) {
            responseLength[0] = 1;
        } else if (this.keyInfo.hasNullButton()) {
            responseLength[0] = 1;
        } else {
            // request[4..13] are ASCII digit characters that give the key order. Subtracting 48
            // ('0') turns each one into a button index: '3' (51) becomes getButton(3). The ten
            // buttons are passed in request order, followed by the cancel, enter and clear buttons
            // and the activity, and writeKeyRegions fills response from them.
            this.kmsNative.writeKeyRegions(response, this.keyInfo.getButton(request[4] - 48), this.keyInfo.getButton(request[5] - 48), this.keyInfo.getButton(request[6] - 48), this.keyInfo.getButton(request[7] - 48), this.keyInfo.getButton(request[8] - 48), this.keyInfo.getButton(request[9] - 48), this.keyInfo.getButton(request[10] - 48), this.keyInfo.getButton(request[11] - 48), this.keyInfo.getButton(request[12] - 48), this.keyInfo.getButton(request[13] - 48), this.keyInfo.cancelButton, this.keyInfo.enterButton, this.keyInfo.clearButton, this.keyInfo.activity);
            responseLength[0] = 105;
        }
    }

    @Override
    public void reset() throws GediException {
        try {
            // ret starts with the resetKeys result.
            int ret = this.kmsNative.resetKeys();
            // Each group that selects with 0 overwrites ret with its getKeyCount result. The
            // groups are tried in the order PIN, DAT, KEK, AUTH, SRED, so the last one that
            // selects decides whether the method throws.
            if (this.kmsNative.selectGroup("ABECS_KEY_GROUP_PIN") == 0) {
                ret = this.kmsNative.getKeyCount();
            }

            if (this.kmsNative.selectGroup("ABECS_KEY_GROUP_DAT") == 0) {
                ret = this.kmsNative.getKeyCount();
            }

            if (this.kmsNative.selectGroup("ABECS_KEY_GROUP_KEK") == 0) {
                ret = this.kmsNative.getKeyCount();
            }

            if (this.kmsNative.selectGroup("ABECS_KEY_GROUP_AUTH") == 0) {
                ret = this.kmsNative.getKeyCount();
            }

            if (this.kmsNative.selectGroup("ABECS_KEY_GROUP_SRED") == 0) {
                ret = this.kmsNative.getKeyCount();
            }

            // ret can still hold the resetKeys value when no group query returns 0.
            if (ret != 0) {
                throw new GediException(GEDI_e_Ret.KMS_ERROR, "[Reset] ret=" + ret);
            }
        } catch (GediException e) {
            // A GediException raised above passes through unchanged. Any other exception is
            // printed and wrapped as KMS_ERROR with the original as cause.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new GediException(GEDI_e_Ret.KMS_ERROR, "[Reset] Error.", e);
        }
    }

    @Override
    public void savePlainKey(GEDI_KMS_st_SaveKey key) throws GediException {
        int ret = 0;
        // kcv receives the check value from saveKey, and output is filled by saveDukptKey. Neither
        // is returned to the caller.
        byte[] kcv = new byte[3];
        ByteHolder output = new ByteHolder();
        try {
            // The index is bounded only from above. The GediException thrown here is caught by the
            // handler just below, so callers receive KMS_ERROR, with the KMS_INVALID_INDEX
            // exception as its cause.
            if (key.uiKeyIndex > 255) {
                throw new GediException(GEDI_e_Ret.KMS_INVALID_INDEX, "[SavePlainKey] Key Index not supported: " + key.uiKeyIndex);
            }
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.KMS_ERROR, "[SavePlainKey] Error.", e);
        }

        try {
            GEDI_KMS_e_KEYPURPOSE keyPurpose;
            // The group is chosen by name from the purpose. A purpose outside these five selects
            // no group.
            if ((keyPurpose = key.eKeyPurpose) == GEDI_KMS_e_KEYPURPOSE.PIN) {
                this.kmsNative.selectGroup("ABECS_KEY_GROUP_PIN");
            } else if (keyPurpose == GEDI_KMS_e_KEYPURPOSE.DATA) {
                this.kmsNative.selectGroup("ABECS_KEY_GROUP_DAT");
            } else if (keyPurpose == GEDI_KMS_e_KEYPURPOSE.KEK) {
                this.kmsNative.selectGroup("ABECS_KEY_GROUP_KEK");
            } else if (keyPurpose == GEDI_KMS_e_KEYPURPOSE.AUTH) {
                this.kmsNative.selectGroup("ABECS_KEY_GROUP_AUTH");
            } else if (keyPurpose == GEDI_KMS_e_KEYPURPOSE.SRED) {
                this.kmsNative.selectGroup("ABECS_KEY_GROUP_SRED");
            }
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.KMS_ERROR, "[SavePlainKey] Error.", e);
        }

        GEDI_KMS_e_KEYTYPE keyType;
        try {
            // DES and DUKPT_DES are rejected before any save. Both handlers rethrow NOT_SUPPORTED
            // with the same message.
            if ((keyType = key.eKeyType) == GEDI_KMS_e_KEYTYPE.DUKPT_DES || keyType == GEDI_KMS_e_KEYTYPE.DES) {
                throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[SavePlainKey] Key Type not supported: " + key.eKeyType);
            }
        } catch (GediException e) {
            throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[SavePlainKey] Key Type not supported: " + key.eKeyType);
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[SavePlainKey] Key Type not supported: " + key.eKeyType);
        }

        try {
            // Non-DUKPT types are stored through saveKey, while DUKPT_TDES and DUKPT_AES go
            // through saveDukptKey.
            if (keyType != GEDI_KMS_e_KEYTYPE.DUKPT_TDES && keyType != GEDI_KMS_e_KEYTYPE.DUKPT_AES) {
                int keyCode;
                int keyGroup;
                byte[] keyData;
                switch(keyType) {
                    case AES:
                        // The AES code comes from the key length: 24 bytes give 5, 32 bytes give
                        // 6, and any other length, such as 16, gives 4.
                        if ((keyData = key.abKey).length == 24) {
                            keyCode = 5;
                        } else if (keyData.length == 32) {
                            keyCode = 6;
                        } else {
                            keyCode = 4;
                        }
                        break;
                    case RSA:
                        keyCode = 8;
                        break;
                    case TDES:
                        keyCode = 2;
                        break;
                    default:
                        throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[SavePlainKey] Key not supported: " + key.eKeyType);
                }

                // PIN, AUTH, DATA and SRED keys share group 2, and KEK keys go to group 9.
                switch(key.eKeyPurpose) {
                    case PIN:
                    case AUTH:
                    case DATA:
                    case SRED:
                        keyGroup = 2;
                        break;
                    case KEK:
                        keyGroup = 9;
                        break;
                    default:
                        throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[SavePlainKey] Key not supported: " + key.eKeyType);
                }

                // The full abKey and its length are passed, and the three-byte kcv buffer receives
                // the check value.
                if ((ret = this.kmsNative.saveKey(keyGroup, key.uiKeyIndex, keyCode, 0, 0, key.abKey, key.abKey.length, kcv)) != 0) {
                    throw new GediException(GEDI_e_Ret.KMS_ERROR, "[SavePlainKey] Key Error: " + key.eKeyType);
                }
            } else {
                int keyCode;
                switch(keyType) {
                    case DUKPT_AES:
                        // Uses the same length mapping as plain AES: 24 bytes give 5, 32 give 6,
                        // and anything else gives 4.
                        if (key.abKey.length == 24) {
                            keyCode = 5;
                        } else if (key.abKey.length == 32) {
                            keyCode = 6;
                        } else {
                            keyCode = 4;
                        }
                        break;
                    case DUKPT_TDES:
                        keyCode = 2;
                        break;
                    default:
                        throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[SavePlainKey] Key not supported: " + key.eKeyType);
                }

                // DUKPT keys are always saved in group 1 together with abKSN, whatever their
                // purpose.
                if ((ret = this.kmsNative.saveDukptKey(1, key.uiKeyIndex, keyCode, 0, 0, key.abKey, key.abKSN, output)) != 0) {
                    throw new GediException(GEDI_e_Ret.KMS_ERROR, "[SavePlainKey] Key Error: " + key.eKeyType);
                }
            }
        } catch (GediException e) {
            // Every GediException raised in this block, including NOT_SUPPORTED from the switches,
            // is replaced by KMS_ERROR carrying ret. For example, saveKey returning 7 gives
            // "[SavePlainKey] Error: 7", while a rejection raised before any native call reports
            // 0.
            throw new GediException(GEDI_e_Ret.KMS_ERROR, "[SavePlainKey] Error: " + ret);
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.KMS_ERROR, "[SavePlainKey] Error.", e);
        }
    }

    @Override
    public boolean KeyPresenceTest(GEDI_KMS_e_KEYTYPE keyType, GEDI_KMS_e_KEYPURPOSE keyPurpose, int index) throws GediException {
        // Indices above 255 take the else branch at the end of the method.
        if (index <= 255) {
            try {
                // KBPK is answered by isKbpkPresent alone, before any group is selected.
                if (keyType == GEDI_KMS_e_KEYTYPE.KBPK) {
                    return this.kmsNative.isKbpkPresent(index);
                }
            } catch (Exception e) {
                throw new GediException(GEDI_e_Ret.NOT_AVAILABLE, "[KeyPresenceTest] KBPK not exist: " + index);
            }

            try {
                if (keyPurpose == GEDI_KMS_e_KEYPURPOSE.PIN) {
                    this.kmsNative.selectGroup("ABECS_KEY_GROUP_PIN");
                } else if (keyPurpose == GEDI_KMS_e_KEYPURPOSE.DATA) {
                    this.kmsNative.selectGroup("ABECS_KEY_GROUP_DAT");
                } else if (keyPurpose == GEDI_KMS_e_KEYPURPOSE.KEK) {
                    this.kmsNative.selectGroup("ABECS_KEY_GROUP_KEK");
                } else if (keyPurpose == GEDI_KMS_e_KEYPURPOSE.AUTH) {
                    this.kmsNative.selectGroup("ABECS_KEY_GROUP_AUTH");
                } else if (keyPurpose == GEDI_KMS_e_KEYPURPOSE.SRED) {
                    this.kmsNative.selectGroup("ABECS_KEY_GROUP_SRED");
                }
            } catch (Exception e) {
                throw new GediException(12200, "[KeyPresenceTest] Exception.", e);
            }

            // Each handler in this method catches the GediException thrown inside its own try, so
            // the exception's code and message are set by the handler.
            try {
                if (keyType == GEDI_KMS_e_KEYTYPE.DUKPT_DES || keyType == GEDI_KMS_e_KEYTYPE.DES) {
                    throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[KeyPresenceTest] Key not supported: " + keyType);
                }
            } catch (Exception e) {
                throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[KeyPresenceTest] Key not supported: " + keyType);
            }

            try {
                // DUKPT keys are queried in group 1. A status of 0 means present and 113 means
                // absent.
                if (keyType == GEDI_KMS_e_KEYTYPE.DUKPT_TDES || keyType == GEDI_KMS_e_KEYTYPE.DUKPT_AES) {
                    int first;
                    switch(keyType) {
                        case DUKPT_AES:
                            first = this.kmsNative.keyStatus(1, 4, index);
                            int second = this.kmsNative.keyStatus(1, 5, index);
                            int third = this.kmsNative.keyStatus(1, 6, index);
                            // All three statuses are read before this test. DUKPT_AES counts as
                            // present if any of codes 4, 5 and 6 reports 0, and absent only if all
                            // three report 113. A mix such as 113, 113, 7 throws.
                            if (!(first == 0 | second == 0 | third == 0)) {
                                if (first == 113 && second == 113 && third == 113) {
                                    return false;
                                }

                                // This throw and the others inside the try are caught by the
                                // handler at the end of the block. They are rewrapped with code
                                // 12200 and the "Exception." message, so callers see that code
                                // rather than NOT_AVAILABLE or NOT_SUPPORTED.
                                throw new GediException(GEDI_e_Ret.NOT_AVAILABLE, "[KeyPresenceTest] Key not exist: " + keyType + keyPurpose + index);
                            }

                            return true;
                        case DUKPT_TDES:
                            first = this.kmsNative.keyStatus(1, 2, index);
                            if (first == 0) {
                                return true;
                            }

                            if (first == 113) {
                                return false;
                            }

                            throw new GediException(GEDI_e_Ret.NOT_AVAILABLE, "[KeyPresenceTest] Key not exist: " + keyType + keyPurpose + index);
                        default:
                            throw new GediException(12200, "[KeyPresenceTest] Unknown return value: ");
                    }
                } else {
                    int keyGroup;
                    // Uses the same purpose-to-group mapping as savePlainKey: group 9 for KEK and
                    // group 2 for the rest.
                    switch(keyPurpose) {
                        case PIN:
                        case AUTH:
                        case DATA:
                        case SRED:
                            keyGroup = 2;
                            break;
                        case KEK:
                            keyGroup = 9;
                            break;
                        default:
                            throw new GediException(GEDI_e_Ret.NOT_AVAILABLE, "[KeyPresenceTest] Key not exist: " + keyType + keyPurpose + index);
                    }

                    // AES is checked under codes 4, 5 and 6 within the group. For example,
                    // statuses 113, 0 and 113 return true, because the second status is 0.
                    if (keyType == GEDI_KMS_e_KEYTYPE.AES) {
                        int first = this.kmsNative.keyStatus(keyGroup, 4, index);
                        int second = this.kmsNative.keyStatus(keyGroup, 5, index);
                        int third = this.kmsNative.keyStatus(keyGroup, 6, index);
                        if (first == 0) {
                            return true;
                        }

                        if (second == 0) {
                            return true;
                        }

                        if (third == 0) {
                            return true;
                        }

                        if (first == 113 && second == 113 && third == 113) {
                            return false;
                        }

                        throw new GediException(GEDI_e_Ret.NOT_AVAILABLE, "[KeyPresenceTest] Key not exist: " + keyType + keyPurpose + index);
                    }

                    // Only RSA (8) and TDES (2) remain valid here. KBPK has already returned and
                    // DES has been rejected, so any other type is NOT_SUPPORTED.
                    int keyCode;
                    switch(keyType) {
                        case RSA:
                            keyCode = 8;
                            break;
                        case TDES:
                            keyCode = 2;
                            break;
                        default:
                            throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[KeyPresenceTest] Key not supported: " + keyType);
                    }

                    int ret;
                    // Status 0 means present and 113 means absent. Any other value becomes an
                    // error that reports it.
                    if ((ret = this.kmsNative.keyStatus(keyGroup, keyCode, index)) == 0) {
                        return true;
                    }

                    if (ret == 113) {
                        return false;
                    }

                    throw new GediException(12200, "[KeyPresenceTest] Unknown return value: " + ret);
                }
            } catch (Exception e) {
                throw new GediException(12200, "[KeyPresenceTest] Exception.", e);
            }
        } else {
            try {
                // The KMS_INVALID_INDEX exception is caught at once and wrapped as KMS_ERROR.
                throw new GediException(GEDI_e_Ret.KMS_INVALID_INDEX, "[KeyPresenceTest] Key Index not supported: " + index);
            } catch (Exception e) {
                throw new GediException(GEDI_e_Ret.KMS_ERROR, "[KeyPresenceTest] Error.", e);
            }
        }
    }

    @Override
    public byte[] KCVGet(GEDI_KMS_e_KEYTYPE keyType, GEDI_KMS_e_KEYPURPOSE keyPurpose, int index) throws GediException {
        // Only the first three bytes of the native result are copied into kcv, so output must hold
        // at least three bytes on success.
        byte[] kcv = new byte[3];
        ByteHolder output = new ByteHolder();
        if (index <= 255) {
            try {
                if (keyType == GEDI_KMS_e_KEYTYPE.KBPK) {
                    int ret;
                    // KBPK check values are read from group 9, before any group is selected.
                    if ((ret = this.kmsNative.getKcv(9, index, output)) != 0) {
                        throw new GediException(12200, "[KCVGet] Native ret=" + ret);
                    }

                    System.arraycopy(output.getData(), 0, kcv, 0, 3);
                    return kcv;
                }
            } catch (GediException e) {
                e.printStackTrace();
                throw e;
            } catch (Exception e) {
                throw new GediException(GEDI_e_Ret.NOT_AVAILABLE, "[KeyPresenceTest] KBPK not exist: " + index);
            }

            try {
                if (keyPurpose == GEDI_KMS_e_KEYPURPOSE.PIN) {
                    this.kmsNative.selectGroup("ABECS_KEY_GROUP_PIN");
                } else if (keyPurpose == GEDI_KMS_e_KEYPURPOSE.DATA) {
                    this.kmsNative.selectGroup("ABECS_KEY_GROUP_DAT");
                } else if (keyPurpose == GEDI_KMS_e_KEYPURPOSE.KEK) {
                    this.kmsNative.selectGroup("ABECS_KEY_GROUP_KEK");
                } else if (keyPurpose == GEDI_KMS_e_KEYPURPOSE.AUTH) {
                    this.kmsNative.selectGroup("ABECS_KEY_GROUP_AUTH");
                } else if (keyPurpose == GEDI_KMS_e_KEYPURPOSE.SRED) {
                    this.kmsNative.selectGroup("ABECS_KEY_GROUP_SRED");
                }

                // DUKPT_TDES, DUKPT_DES and DUKPT_AES skip this block and are read from group 1
                // below. Unlike the other methods, DUKPT_DES is not rejected here.
                if (keyType != GEDI_KMS_e_KEYTYPE.DUKPT_TDES && keyType != GEDI_KMS_e_KEYTYPE.DUKPT_DES && keyType != GEDI_KMS_e_KEYTYPE.DUKPT_AES) {
                    int keyGroup;
                    switch(keyPurpose) {
                        case PIN:
                        case AUTH:
                        case DATA:
                        case SRED:
                            keyGroup = 2;
                            break;
                        case KEK:
                            keyGroup = 9;
                            break;
                        default:
                            throw new GediException(GEDI_e_Ret.NOT_AVAILABLE, "[KeyPresenceTest] Key not exist: " + keyType + keyPurpose + index);
                    }

                    // AES keys are read through getAesKcv. Every other type is read
                    // through getKcv.
                    int ret = keyType == GEDI_KMS_e_KEYTYPE.AES ? this.kmsNative.getAesKcv(keyGroup, index, 1, output) : this.kmsNative.getKcv(keyGroup, index, output);
                    if (ret == 0) {
                        System.arraycopy(output.getData(), 0, kcv, 0, 3);
                        return kcv;
                    }

                    throw new GediException(12200, "[KCVGet] Native ret=" + ret);
                }

                // DUKPT check values are read from group 1, whatever the purpose.
                int ret;
                if ((ret = this.kmsNative.getKcv(1, index, output)) != 0) {
                    throw new GediException(12200, "[KCVGet] Native ret=" + ret);
                }

                System.arraycopy(output.getData(), 0, kcv, 0, 3);
                return kcv;
            } catch (GediException e) {
                e.printStackTrace();
                throw e;
            } catch (RuntimeException e) {
                e.printStackTrace();
                throw new GediException(11, "[KCVGet] Error.", e);
            } catch (Exception e) {
                e.printStackTrace();
                throw new GediException(12200, "[KCVGet] error.", e);
            }
        } else {
            try {
                throw new GediException(GEDI_e_Ret.KMS_INVALID_INDEX, "[KCVGet] Key Index not supported: " + index);
            } catch (Exception e) {
                // The KMS_INVALID_INDEX exception is caught at once and wrapped as KMS_ERROR.
                throw new GediException(GEDI_e_Ret.KMS_ERROR, "[KCVGet] Error.", e);
            }
        }
    }

    @Override
    public byte[] DUKPTKSNGet(GEDI_KMS_e_KEYTYPE keyType, GEDI_KMS_e_KEYPURPOSE keyPurpose, int index) throws GediException {
        ByteHolder output = new ByteHolder();
        if (index <= 255) {
            int ret;
            byte[] ksn;
            try {
                if (keyPurpose == GEDI_KMS_e_KEYPURPOSE.PIN) {
                    this.kmsNative.selectGroup("ABECS_KEY_GROUP_PIN");
                } else if (keyPurpose == GEDI_KMS_e_KEYPURPOSE.DATA) {
                    this.kmsNative.selectGroup("ABECS_KEY_GROUP_DAT");
                } else if (keyPurpose == GEDI_KMS_e_KEYPURPOSE.KEK) {
                    this.kmsNative.selectGroup("ABECS_KEY_GROUP_KEK");
                } else if (keyPurpose == GEDI_KMS_e_KEYPURPOSE.AUTH) {
                    this.kmsNative.selectGroup("ABECS_KEY_GROUP_AUTH");
                } else if (keyPurpose == GEDI_KMS_e_KEYPURPOSE.SRED) {
                    this.kmsNative.selectGroup("ABECS_KEY_GROUP_SRED");
                }

                // The KSN is read from group 1 at the given index. keyType does not affect the
                // lookup, and the returned array is output.getData() as it stands.
                ret = this.kmsNative.getKsn(1, index, output);
                ksn = output.getData();
            } catch (Exception e) {
                throw new GediException(12200, "[DUKPTKSNGet] Error.", e);
            }

            // This check runs outside the try, so a non-zero ret raises "[GetKSN] Error. Ret: n"
            // directly instead of the wrapped "[DUKPTKSNGet] Error.".
            if (ret != 0) {
                throw new GediException(12200, "[GetKSN] Error. Ret: " + ret);
            } else {
                return ksn;
            }
        } else {
            try {
                throw new GediException(GEDI_e_Ret.KMS_INVALID_INDEX, "[DUKPTKSNGet] Key Index not supported: " + index);
            } catch (Exception e) {
                throw new GediException(GEDI_e_Ret.KMS_ERROR, "[DUKPTKSNGet] Error.", e);
            }
        }
    }

    @Override
    protected byte[] getControlData(GEDI_KMS_st_Control control) throws GediException {
        // Returns an empty array for any control.
        return new byte[0];
    }

    @Override
    public GEDI_KMS_st_CapturePINBlockInfo CapturePINBlock(GEDI_KMS_st_Control control, boolean isNew, GEDI_KMS_st_Data data, List<GEDI_KMS_st_PINBlock> pinBlocks) throws GediException {
        // Not offered by this manager: it always throws NOT_AVAILABLE.
        throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
    }

    @Override
    public List<GEDI_KMS_st_SaveKey> KeyMapGet() throws GediException {
        // Always throws NOT_AVAILABLE.
        throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
    }

    @Override
    public int configurePinInput(int first, int second, int third, int fourth, boolean firstFlag, GEDI_KMS_st_Control.Callbacks callbacks, boolean secondFlag, byte[] buffer, int[] length) throws GediException {
        // Always throws NOT_AVAILABLE, whatever the arguments.
        throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
    }

    @Override
    public int getEncryptedPinBlock(int first, int second, byte[] input, int third, String text, byte[] firstOutput, byte[] secondOutput) throws GediException {
        // Always throws NOT_AVAILABLE, whatever the arguments.
        throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
    }

    @Override
    public GEDI_KMS_st_Data EncryptData(GEDI_KMS_st_Data data) throws GediException {
        ByteHolder output = new ByteHolder();
        ByteHolder ksn = new ByteHolder();

        try {
            // The DAT group is always selected, whatever the key purpose. RSA is rejected right
            // after.
            this.kmsNative.selectGroup("ABECS_KEY_GROUP_DAT");
            GEDI_KMS_e_KEYTYPE keyType;
            if ((keyType = data.eKeyType) == GEDI_KMS_e_KEYTYPE.RSA) {
                throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[EncryptData] Key not supported: " + data.eKeyType);
            }

            byte[] iv;
            int ivLength;
            int cipherMode;
            int ret = 0;
            // DUKPT_TDES uses group 1 and algorithm 2, and the mode flag equals the cipher mode.
            // The CBC family gives 2 with abICV as the IV, and the ECB family gives 1 with no IV.
            // The P1 to P5 variants map the same way as their base mode.
            if (keyType == GEDI_KMS_e_KEYTYPE.DUKPT_TDES) {
                int modeFlag;
                switch(data.eMode) {
                    case CBC:
                    case CBC_3DUKPT_P1:
                    case CBC_3DUKPT_P2:
                    case CBC_3DUKPT_P3:
                    case CBC_3DUKPT_P4:
                    case CBC_3DUKPT_P5:
                        cipherMode = 2;
                        iv = data.abICV;
                        ivLength = iv.length;
                        modeFlag = 2;
                        break;
                    case ECB:
                    case ECB_3DUKPT_P1:
                    case ECB_3DUKPT_P2:
                    case ECB_3DUKPT_P3:
                    case ECB_3DUKPT_P4:
                    case ECB_3DUKPT_P5:
                        cipherMode = 1;
                        iv = null;
                        ivLength = 0;
                        modeFlag = 1;
                        break;
                    default:
                        throw new GediException(GEDI_e_Ret.KMS_INVALID_MODE, "Mode not supported: " + data.eMode);
                }

                GEDI_KMS_e_OP operation;
                if ((operation = data.eOperation) == GEDI_KMS_e_OP.ENCRYPT) {
                    // The DUKPT overload takes no session key, only the mode flag.
                    ret = this.kmsNative.encrypt(1, data.uiKeyIndex, 2, cipherMode, iv, ivLength, data.abInput, data.abInput.length, modeFlag, output);
                } else if (operation == GEDI_KMS_e_OP.DECRYPT) {
                    ret = this.kmsNative.decrypt(1, data.uiKeyIndex, 2, cipherMode, iv, ivLength, data.abInput, data.abInput.length, modeFlag, output);
                }
                if (ret != 0) {
                    throw new GediException(GEDI_e_Ret.KMS_ERROR, "[EncryptData] Native ret=" + ret);
                }

                // After a successful operation, the current KSN is read into abKSN and
                // advanceKsn is then called on the same index. Both steps run for decryption too.
                this.kmsNative.getKsn(1, data.uiKeyIndex, ksn);
                data.abKSN = ksn.getData();
                this.kmsNative.advanceKsn(1, data.uiKeyIndex);
            } else {
                // Every non-DUKPT type needs abSK, which is passed to the native call along with
                // group 2 and flag 1.
                if (data.abSK == null) {
                    throw new GediException(GEDI_e_Ret.KMS_ERROR, "[EncryptData]: abSK is not present " + data.abSK);
                }

                // AES gives 4, TDES 2 and DES 1. AES always uses 4 here, while savePlainKey stores
                // 24- and 32-byte AES keys under 5 and 6. DUKPT_AES and any other type are
                // NOT_SUPPORTED.
                int algorithm;
                switch(keyType) {
                    case AES:
                        algorithm = 4;
                        break;
                    case RSA:
                        algorithm = 8;
                        break;
                    case TDES:
                        algorithm = 2;
                        break;
                    case DES:
                        algorithm = 1;
                        break;
                    default:
                        throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[EncryptData] Key not supported: " + data.eKeyType);
                }

                // Only plain CBC and ECB are accepted on this path. The DUKPT P-variants raise
                // KMS_INVALID_MODE.
                switch(data.eMode) {
                    case CBC:
                        cipherMode = 2;
                        iv = data.abICV;
                        ivLength = iv.length;
                        break;
                    case ECB:
                        cipherMode = 1;
                        iv = null;
                        ivLength = 0;
                        break;
                    default:
                        throw new GediException(GEDI_e_Ret.KMS_INVALID_MODE, "Mode not supported: " + data.eMode);
                }

                GEDI_KMS_e_OP operation;
                if ((operation = data.eOperation) == GEDI_KMS_e_OP.ENCRYPT) {
                    ret = this.kmsNative.encrypt(2, data.uiKeyIndex, algorithm, cipherMode, iv, ivLength, data.abInput, data.abInput.length, 1, data.abSK, output);
                } else if (operation == GEDI_KMS_e_OP.DECRYPT) {
                    ret = this.kmsNative.decrypt(2, data.uiKeyIndex, algorithm, cipherMode, iv, ivLength, data.abInput, data.abInput.length, 1, data.abSK, output);
                }
                if (ret != 0) {
                    throw new GediException(GEDI_e_Ret.KMS_ERROR, "[EncryptData] Native ret=" + ret);
                }
            }

            // abOutput takes the native result, and data is returned with it.
            data.abOutput = output.getData();
            byte[] result = output.getData();
            byte[] abOutput = data.abOutput;
            System.arraycopy(result, 0, abOutput, 0, abOutput.length);
            return data;
        } catch (GediException e) {
            // GediExceptions raised above pass through unchanged. Anything else is printed and
            // wrapped with code 12200.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new GediException(12200, "[EncryptData] Error.", e);
        }
    }
}
