/*
 * Adapts a contactless card reader service to the ClBase card API. ISO_Polling asks the reader to
 * poll, and for a supported poll type getPollingInfo queries the UID and card info, parses a type
 * A or type B response and stores the poll type in the static cardType. The MF_ methods
 * (authenticate, block read and write, increment, decrement, restore) then branch on that stored
 * type to pick a reader call, so a successful ISO_Polling has to come before them. PowerOff resets
 * cardType to 0 and closes the reader. Reader failures become GediException with numeric or enum
 * codes, except in readCardInfo, which returns codes.
 */
package gedi;

import android.content.Context;
import android.os.RemoteException;

import br.com.gertec.Logger;
import br.com.gertec.gedi.enums.GEDI_CL_e_ISO_Type;
import br.com.gertec.gedi.enums.GEDI_CL_e_MF_KeyType;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.structs.GEDI_CL_st_ISO_PollingInfo;
import br.com.gertec.gedi.structs.GEDI_CL_st_MF_Key;
import br.com.gertec.gedi.structs.GEDI_CL_st_ResetEMVInfo;

import java.util.Arrays;

public class ContactlessCardImpl extends br.com.gertec.gedi.ClBase {
    private static final Logger log = Logger.getLogger(ContactlessCardImpl.class.getName());
    /**
     * Poll type recorded by the last getPollingInfo whose two reader queries succeeded, and 0
     * after PowerOff. It is static, so every instance of this class shares one value, and the MF_
     * methods read it to choose their branch.
     */
    private static int cardType = 0;
    private GediService reader;

    /**
     * The context argument is not kept; only the reader service is stored.
     */
    ContactlessCardImpl(GediService reader, Context context) {
        this.reader = reader;
    }

    /**
     * Builds polling info from two reader queries. The UID from getUid replaces any UID parsed
     * from the query data. peType is then set from readType, overriding what the parsers chose.
     */
    private GEDI_CL_st_ISO_PollingInfo getPollingInfo(int readType) throws GediException {
        GEDI_CL_st_ISO_PollingInfo isoPollingInfo = new GEDI_CL_st_ISO_PollingInfo();
        // Buffer for the UID from getUid, whose length arrives in lenInfo[0]. Both reader queries
        // must finish without exception before cardType changes.
        byte[] info = new byte[100];
        int[] lenInfo = new int[1];
        try {
            this.reader.getUid(info, lenInfo);
        } catch (Exception e) {
            e.printStackTrace();
            throw new GediException(GEDI_e_Ret.CL_ERROR, "[getPollingInfo] getCardSNFunction error.", e);
        }
        byte[] uInfo = new byte[256];
        int[] tempLen = new int[1];
        int uRet;
        try {
            uRet = this.reader.getCardInfo(uInfo, tempLen);
        } catch (Exception e) {
            e.printStackTrace();
            throw new GediException(GEDI_e_Ret.CL_ERROR, "[getPollingInfo] readContactlessInfo error.", e);
        }
        // Set even when uRet is nonzero, so later MF_ calls branch on this poll type whatever the
        // card-info result was.
        cardType = readType;
        log.debug("[getPollingInfo] captured info: " + DeviceUtil.bytesToHex(Arrays.copyOf(uInfo, tempLen[0])));
        if (uRet == 0) {
            // uInfo[0] holds a length; as a signed byte, values above 127 are negative and skip
            // parsing. Example: uInfo[0] = 20 copies uInfo[3..22] into temp, so temp[0] is the
            // selector byte at uInfo[3] that picks the parser.
            if (3 < uInfo[0]) {
                byte[] temp = new byte[uInfo[0]];
                System.arraycopy(uInfo, 3, temp, 0, temp.length);
                if (uInfo[3] == 65) {
                    isoPollingInfo = parseTypeA(temp);
                } else if (uInfo[3] == 81) {
                    isoPollingInfo = parseTypeB(temp);
                }
            }
            // Applied only when uRet is 0; a zero UID length keeps whatever UID the parser found,
            // or leaves it unset.
            if (lenInfo[0] > 0) {
                int uidLen = Math.min(lenInfo[0], info.length);
                isoPollingInfo.abUID = new byte[uidLen];
                System.arraycopy(info, 0, isoPollingInfo.abUID, 0, uidLen);
            }
        } else {
            // A nonzero card-info result discards everything read, returning a fresh struct that
            // only gets peType below.
            isoPollingInfo = new GEDI_CL_st_ISO_PollingInfo();
        }
        // Trace: readType 55 gives A_3, 71 gives A_4, 87 and 135 give A_3. For 7 the card-info
        // result decides: 0 gives A_4, -101 gives B, anything else ERR. Any other readType gives
        // ERR.
        if (readType != 7) {
            if (readType != 55) {
                if (readType != 71) {
                    if (readType == 87 || readType == 135) {
                        isoPollingInfo.peType = GEDI_CL_e_ISO_Type.A_3;
                    } else {
                        isoPollingInfo.peType = GEDI_CL_e_ISO_Type.ERR;
                    }
                } else {
                    isoPollingInfo.peType = GEDI_CL_e_ISO_Type.A_4;
                }
            } else {
                isoPollingInfo.peType = GEDI_CL_e_ISO_Type.A_3;
            }
        } else if (uRet == 0) {
            isoPollingInfo.peType = GEDI_CL_e_ISO_Type.A_4;
        } else if (uRet == -101) {
            isoPollingInfo.peType = GEDI_CL_e_ISO_Type.B;
        } else {
            isoPollingInfo.peType = GEDI_CL_e_ISO_Type.ERR;
        }
        return isoPollingInfo;
    }

    /**
     * Reads a type A response: ATQA from bytes 2 and 3 stored swapped (abATQA[0] = resp[3]), SAK
     * at 6, ATS length at 8 with the ATS from 9, then one skipped byte, a UID length and the UID.
     * Example: ATS length 5 puts the ATS in resp[9..13], the UID length at resp[15] and the UID
     * from resp[16]. Each bounds check returns the fields parsed so far.
     */
    private GEDI_CL_st_ISO_PollingInfo parseTypeA(byte[] resp) {
        GEDI_CL_st_ISO_PollingInfo pollingInfo = new GEDI_CL_st_ISO_PollingInfo();
        pollingInfo.peType = GEDI_CL_e_ISO_Type.A_4;
        // Under 9 bytes there is no ATS length byte, so only peType is set.
        if (resp.length < 9) {
            return pollingInfo;
        }
        pollingInfo.abATQA = new byte[2];
        pollingInfo.abATQA[1] = resp[2];
        pollingInfo.abATQA[0] = resp[3];
        pollingInfo.bSAK = resp[6];
        int attsSize = resp[8] & 0xFF;
        if (9 + attsSize > resp.length) {
            return pollingInfo;
        }
        pollingInfo.abATS = new byte[attsSize];
        System.arraycopy(resp, 9, pollingInfo.abATS, 0, attsSize);
        // The extra 1 skips the byte between the ATS and the UID length.
        int p = 9 + attsSize + 1;
        if (p >= resp.length) {
            return pollingInfo;
        }
        int uidSize = resp[p] & 0xFF;
        if (p + 1 + uidSize > resp.length) {
            return pollingInfo;
        }
        pollingInfo.abUID = new byte[uidSize];
        System.arraycopy(resp, p + 1, pollingInfo.abUID, 0, uidSize);
        return pollingInfo;
    }

    /**
     * Reads a type B response: ATQB length at resp[1] and the ATQB from resp[2], two skipped
     * bytes, a 4-byte PUPI, one skipped byte, then a length-prefixed ATTRIB response. Example:
     * ATQB length 11 fills resp[2..12], the PUPI comes from resp[15..18] and the ATTRIB length is
     * read at resp[20]. A short buffer stops after the last complete field.
     */
    private GEDI_CL_st_ISO_PollingInfo parseTypeB(byte[] resp) {
        GEDI_CL_st_ISO_PollingInfo pollingInfo = new GEDI_CL_st_ISO_PollingInfo();
        pollingInfo.peType = GEDI_CL_e_ISO_Type.B;
        if (resp.length < 2) {
            return pollingInfo;
        }
        int attsSize = resp[1] & 0xFF;
        if (2 + attsSize > resp.length) {
            return pollingInfo;
        }
        pollingInfo.abATQB = new byte[attsSize];
        System.arraycopy(resp, 2, pollingInfo.abATQB, 0, attsSize);
        int p = 2 + attsSize + 1 + 1;
        if (p + 4 > resp.length) {
            return pollingInfo;
        }
        pollingInfo.abPUPI = new byte[4];
        System.arraycopy(resp, p, pollingInfo.abPUPI, 0, 4);
        int p2 = p + 4 + 1;
        if (p2 >= resp.length) {
            return pollingInfo;
        }
        int respSize = resp[p2] & 0xFF;
        if (p2 + 1 + respSize > resp.length) {
            return pollingInfo;
        }
        pollingInfo.abATTRIBResp = new byte[respSize];
        System.arraycopy(resp, p2 + 1, pollingInfo.abATTRIBResp, 0, respSize);
        return pollingInfo;
    }

    /**
     * Checks a 16-byte value-block layout: bytes 0-3 equal bytes 8-11 and are the bitwise inverse
     * of bytes 4-7, and byte 12 equals byte 14 while bytes 13 and 15 are its inverse. Example:
     * value 01 00 00 00 needs FE FF FF FF at 4-7, and byte 05 at 12 needs FA at 13 and 15. Input
     * shorter than 16 bytes throws ArrayIndexOutOfBoundsException.
     */
    private boolean isValueBlock(byte[] blockData) {
        byte[] b1 = new byte[4];
        byte[] b2 = new byte[4];
        byte[] b3 = new byte[4];
        System.arraycopy(blockData, 0, b1, 0, 4);
        System.arraycopy(blockData, 8, b3, 0, 4);
        if (!Arrays.equals(b1, b3)) {
            return false;
        }
        System.arraycopy(blockData, 4, b2, 0, 4);
        for (int x = 0; x < b2.length; x++) {
            // XOR with -1 flips every bit, turning the stored inverse back into the value so it
            // can be compared with b1.
            b2[x] = (byte) (b2[x] ^ -1);
        }
        if (!Arrays.equals(b1, b2)) {
            return false;
        }
        byte aux = blockData[12];
        if (aux != blockData[14]) {
            return false;
        }
        byte inverseAux = (byte) (blockData[13] ^ -1);
        if (aux != inverseAux) {
            return false;
        }
        byte inverseAux2 = (byte) (blockData[15] ^ -1);
        return aux == inverseAux2;
    }

    /**
     * Does nothing, so cardType and the reader state stay as they are.
     */
    @Override // br.com.gertec.gedi.ClBase
    public void PowerOn() throws GediException {
    }

    @Override // br.com.gertec.gedi.ClBase
    public void PowerOff() throws GediException {
        try {
            // Cleared before closing, so MF_ calls after PowerOff no longer take a card-specific
            // branch even if closing fails.
            cardType = 0;
            int ret = this.reader.slotCommand(CardOperation.CARD_NMODE_PICC.getValue(), CardOperation.CARD_READ_CLOSE.getValue());
            if (ret != 0) {
                // Caught by the catch below and rethrown wrapped, still with code 11600.
                throw new GediException(11600, "[PowerOff] openCloseCardReader ret=" + ret);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new GediException(11600, "[PowerOff] Error.", e);
        }
    }

    @Override // br.com.gertec.gedi.ClBase
    public byte[] SendAPDU(byte[] apdu) throws GediException {
        try {
            // 270-byte response buffer, trimmed to the reported length. The nonzero-result
            // exception below is caught by the same catch and rethrown with code 11400, so callers
            // see 11400 for every failure here.
            byte[] resultData = new byte[270];
            int[] resultLen = new int[1];
            int ret = this.reader.sendApdu(CardOperation.CARD_MODE_PICC.getValue(), apdu, apdu.length, resultData, resultLen);
            if (ret != 0) {
                throw new GediException(11600, "[SendAPDU] sendAPDU ret=" + ret);
            }
            byte[] retData = new byte[resultLen[0]];
            System.arraycopy(resultData, 0, retData, 0, resultLen[0]);
            return retData;
        } catch (Exception e) {
            e.printStackTrace();
            throw new GediException(11400, "[SendAPDU] Error.", e);
        }
    }

    @Override // br.com.gertec.gedi.ClBase
    public GEDI_CL_st_ISO_PollingInfo ISO_Polling(int tTime) throws GediException {
        byte[] rData = new byte[1024];
        int[] rLen = new int[1];
        try {
            int ret = this.reader.pollCard((byte) CardOperation.CARD_TYPE_NORMAL.getValue(), CardOperation.CARD_MODE_PICC.getValue(), tTime, rData, rLen, "Gedi");
            if (ret != 0) {
                throw new GediException(GEDI_e_Ret.CL_ERROR, "[ISO_Polling] readCard returned " + ret);
            }
            // Trace: type 1 throws 11600, 39 throws 11602 for a collision, 7, 55, 71, 87 and 135
            // go to getPollingInfo, and any other type throws 11601.
            int pollType = rData[0] & 255;
            if (pollType != 1) {
                if (pollType != 7) {
                    if (pollType == 39) {
                        throw new GediException(11602, "[ISO_Polling] collision.");
                    } else if (pollType != 55 && pollType != 71 && pollType != 87 && pollType != 135) {
                        throw new GediException(11601, "[ISO_Polling] generic error.");
                    }
                }
                return getPollingInfo(rData[0] & 255);
            }
            throw new GediException(11600, "[ISO_Polling] error.");
        } catch (GediException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new GediException(11600, "[ISO_Polling] Error.", e);
        }
    }

    @Override // br.com.gertec.gedi.ClBase
    public int readCardInfo(byte[] rData, int[] rLen) {
        // Reports results as return codes instead of exceptions: 11600 when the reader returns
        // nonzero, 11400 on any exception, 0 on success. rData must hold len[0] bytes or arraycopy
        // throws and 11400 comes back; either output array may be null to skip it.
        byte[] data = new byte[1024];
        int[] len = new int[1];
        try {
            if (this.reader.getCardInfo(data, len) != 0) {
                return 11600;
            }
            if (rData != null) {
                System.arraycopy(data, 0, rData, 0, len[0]);
            }
            if (rLen == null) {
                return 0;
            }
            rLen[0] = len[0];
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 11400;
        }
    }

    @Override // br.com.gertec.gedi.ClBase
    public GEDI_CL_st_ResetEMVInfo ResetEMV() throws GediException {
        // abATR is filled with the raw card-info bytes, the same data getPollingInfo parses. The
        // nonzero-result exception is caught below and rewrapped, so all failures reach the caller
        // as 11400.
        GEDI_CL_st_ResetEMVInfo resetEMVInfo = new GEDI_CL_st_ResetEMVInfo();
        try {
            byte[] out = new byte[1024];
            int[] len = new int[1];
            int ret = this.reader.getCardInfo(out, len);
            if (ret != 0) {
                throw new GediException(11600, "[ResetEMV] readContactlessInfo ret=" + ret);
            }
            resetEMVInfo.abATR = new byte[len[0]];
            System.arraycopy(out, 0, resetEMVInfo.abATR, 0, len[0]);
            return resetEMVInfo;
        } catch (Exception e) {
            e.printStackTrace();
            throw new GediException(11400, "[ResetEMV] Error.", e);
        }
    }

    @Override // br.com.gertec.gedi.ClBase
    public void MF_Authentication(int block, GEDI_CL_st_MF_Key stMifareKey, byte[] key) throws GediException {
        // Only poll types 55, 71 and 87 are handled; for any other cardType the method returns
        // without error and without contacting the card.
        int ret = -1;
        int type = cardType;
        if (type == 55 || type == 71) {
            // KEY_A maps to 65 and any other key type to 66 as the reader's key selector.
            int sectorKeyType = stMifareKey.eType.equals(GEDI_CL_e_MF_KeyType.KEY_A) ? 65 : 66;
            try {
                byte[] abValue = stMifareKey.abValue;
                // A nonzero result throws 11611 inside the try, but only RemoteException is
                // caught, so it reaches the caller unchanged.
                ret = this.reader.authenticate(sectorKeyType, block, abValue.length, abValue, key.length, key);
                if (ret != 0) {
                    throw new GediException(11611, "m1CardKeyAuth: " + ret);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new GediException(11600, "m1CardKeyAuth:" + e.toString());
            }
        } else if (type == 87) {
            // For type 87 the key value is sent as a raw exchange, tried at most twice and
            // stopping at the first zero result.
            byte[] keyValue = stMifareKey.abValue;
            byte[] rData = new byte[100];
            int[] rLen = new int[1];
            int maxAttempts = 2;
            int attempt = 0;
            int authRet = -1;
            boolean isKeyOk = true;
            while (isKeyOk & (attempt < maxAttempts)) {
                try {
                    authRet = this.reader.exchangeData(keyValue, keyValue.length, rData, rLen);
                    if (authRet == 0) {
                        isKeyOk = false;
                    }
                    attempt++;
                } catch (RemoteException e) {
                    e.printStackTrace();
                    throw new GediException(GEDI_e_Ret.SYS_ERROR, "M0CardKeyAuth: " + e);
                }
            }
            // Success here is judged by rLen[0] being nonzero rather than by authRet.
            if (rLen[0] != 0) {
                return;
            }
            throw new GediException(GEDI_e_Ret.CL_MF_AUTHENTICATE, "M0CardKeyAuth: " + authRet);
        }
    }

    @Override // br.com.gertec.gedi.ClBase
    public byte[] MF_SignatureGet(int initMode) throws GediException {
        // 64-byte buffer; signatureLen[0] sets how much of it is returned.
        byte[] signature = new byte[64];
        int[] signatureLen = new int[1];
        boolean retry = true;
        int numRetries = 0;
        // Retries a nonzero result up to 15 times. If every attempt fails, it still returns
        // signatureLen bytes, which may be empty, instead of throwing.
        while (retry && numRetries < 15) {
            try {
                int ret = this.reader.readInfo(initMode, signature, signatureLen);
                if (ret != 0) {
                    retry = true;
                    numRetries++;
                    log.error("[MF_SignatureGet] Error, retVal: " + ret + ", numRetries: " + numRetries);
                } else {
                    retry = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "[MF_SignatureGet] SDK exception:" + e);
            }
        }
        return Arrays.copyOf(signature, signatureLen[0]);
    }

    @Override // br.com.gertec.gedi.ClBase
    public byte[] MF_BlockRead(int block) throws GediException {
        int ret = -1;
        // out starts as the 16-byte buffer for the type 87 read; the 7, 55 and 71 paths replace it
        // with the trimmed dataIn, which is empty when the reader reports length 0.
        byte[] out = new byte[16];
        byte[] dataIn = new byte[1024];
        int[] dataInLen = new int[1];
        int[] dataOutLen = new int[1];
        int type = cardType;
        // Type 7 shares the read call with 55 and 71.
        if (type != 7) {
            if (type == 55 || type == 71) {
                try {
                    int readRet = this.reader.fetchInfo(block, dataIn, dataInLen);
                    // Caught by the catch-all below and rethrown with the exception message
                    // prefix, keeping CL_MF_ERROR.
                    if (readRet != 0) {
                        throw new GediException(GEDI_e_Ret.CL_MF_ERROR, String.valueOf(readRet));
                    }
                    out = Arrays.copyOfRange(dataIn, 0, dataInLen[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "m1CardReadBlockData exception: ", e);
                }
            } else if (type != 87) {
                throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "Card not supported " + ret);
            } else {
                try {
                    int readRet = this.reader.queryInfo(block, out, dataOutLen);
                    if (readRet != 0) {
                        throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "NFCTagReadBlock ret: " + readRet);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "NFCTagReadBlock exception: ", e);
                }
                // Type 87 returns null on a zero-length read, whereas the other paths return an
                // empty array.
                if (dataOutLen[0] == 0) {
                    return null;
                }
                return Arrays.copyOfRange(out, 0, dataOutLen[0]);
            }
        } else {
            try {
                int readRet = this.reader.fetchInfo(block, dataIn, dataInLen);
                // Only RemoteException is caught on this path, so this exception reaches the
                // caller directly.
                if (readRet != 0) {
                    throw new GediException(GEDI_e_Ret.CL_MF_ERROR, String.valueOf(readRet));
                }
                out = Arrays.copyOfRange(dataIn, 0, dataInLen[0]);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "m1CardReadBlockData exception: ", e);
            }
        }
        return out;
    }

    @Override // br.com.gertec.gedi.ClBase
    public void MF_BlockWrite(int block, byte[] ibData) throws GediException {
        int ret = -1;
        // Writes only for poll types 55, 71 and 87; for any other cardType it returns without
        // writing and without error.
        int type = cardType;
        if (type == 55 || type == 71) {
            try {
                ret = this.reader.writeInfo(block, ibData.length, ibData);
                // Only RemoteException is caught, so this exception with the reader result reaches
                // the caller unchanged.
                if (ret != 0) {
                    throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "m1CardReadBlockData:" + ret);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "m1CardReadBlockData: " + ret);
            }
        } else if (type == 87) {
            try {
                // The block number and data go to the reader as given; the catch-all below rewraps
                // the nonzero-result exception with its text in the message.
                int writeRet = this.reader.sendCommand(block, ibData);
                if (writeRet != 0) {
                    throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "NFCTagWriteBlock ret: " + writeRet);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "NFCTagWriteBlock exception: " + e.toString(), e);
            }
        }
    }

    @Override // br.com.gertec.gedi.ClBase
    public void MF_Increment(int block, int value) throws GediException {
        int type = cardType;
        // Acts only for types 55 and 71; other cardTypes return silently. The block number is
        // passed both as the target and as the last argument of operation code 43.
        if (type == 55 || type == 71) {
            int ret = -1;
            try {
                ret = this.reader.valueOperation(43, block, value, block);
                if (ret != 0) {
                    throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "m1CardValueOperation: " + ret);
                }
            } catch (RemoteException e) {
                throw new GediException(GEDI_e_Ret.CL_MF_ERROR, e.toString());
            }
        }
    }

    @Override // br.com.gertec.gedi.ClBase
    public void MF_Decrement(int block, int value) throws GediException {
        int type = cardType;
        // Same as MF_Increment apart from operation code 45.
        if (type == 55 || type == 71) {
            int ret = -1;
            try {
                ret = this.reader.valueOperation(45, block, value, block);
                if (ret != 0) {
                    throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "m1CardValueOperation: " + ret);
                }
            } catch (RemoteException e) {
                throw new GediException(GEDI_e_Ret.CL_MF_ERROR, e.toString());
            }
        }
    }

    @Override // br.com.gertec.gedi.ClBase
    public void MF_Restore(int srcBlock, int dstBlock) throws GediException {
        int type = cardType;
        // Copies by reading the source block, checking it with isValueBlock and writing all of it
        // to dstBlock. A read returning fewer than 16 bytes makes isValueBlock throw
        // ArrayIndexOutOfBoundsException.
        if (type == 55 || type == 71) {
            byte[] originBlockData = MF_BlockRead(srcBlock);
            if (!isValueBlock(originBlockData)) {
                throw new GediException(11610, "Origin block not formatted as value block.");
            }
            MF_BlockWrite(dstBlock, originBlockData);
        } else if (type != 87) {
            if (type == 135) {
                throw new GediException(11610, "Not yet supported.");
            }
        } else {
            throw new GediException(11610, "Not supported.");
        }
    }

    @Override // br.com.gertec.gedi.ClBase
    public void MF_Transfer(int block) throws GediException {
        // Always fails with 11600, whatever the card type.
        throw new GediException(11600);
    }
}
