/*
 * Connects the GEDI contactless card interface to a GediClient driver and turns the driver's int
 * status codes into GediException errors. ISO_Polling reads a card and checks the first response
 * byte. For the five accepted codes, getPollingInfo combines the serial number and the contactless
 * info into a polling record, and stores the code in the static cardType. The Mifare methods for
 * authentication, block read and write, value operations and restore choose their driver calls
 * from that cardType, so a poll must come before them, and PowerOff clears it. The parsing helpers
 * check bounds before they copy length-prefixed fields.
 */
package gedi;

import android.content.Context;
import android.os.RemoteException;

import br.com.gertec.Logger;
import br.com.gertec.gedi.enums.GEDI_CL_e_ISO_Type;
import br.com.gertec.gedi.enums.GEDI_CL_e_MF_KeyType;
import br.com.gertec.gedi.enums.GEDI_CL_e_MF_Type;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.structs.GEDI_CL_st_ISO_PollingInfo;
import br.com.gertec.gedi.structs.GEDI_CL_st_MF_Key;
import br.com.gertec.gedi.structs.GEDI_CL_st_ResetEMVInfo;

import java.util.Arrays;

/**
 * The public methods all override the base class. Their driver calls report an int status where 0
 * means success. Other statuses become a GediException, except in readCardInfo, which returns a
 * code instead.
 */
public class ContactlessCardReader extends br.com.gertec.gedi.ClBase {
    private static final Logger logger = Logger.getLogger(ContactlessCardReader.class.getName());
    /**
     * The only route to the hardware used by this class; the constructor sets it.
     */
    private GediClient driver;
    /**
     * Static, so every instance shares one value. getPollingInfo writes the last polling code here
     * and PowerOff resets it to 0. With 0, MF_BlockRead, MF_BlockWrite, MF_Increment, MF_Decrement
     * and MF_Restore throw "Card not supported", and MF_Authentication returns without doing
     * anything.
     */
    private static int cardType = 0x00;

    /**
     * Only the driver is kept; the context argument is not stored.
     */
    ContactlessCardReader(GediClient driver, Context context) {
        this.driver = driver;
    }

    /**
     * Reads the card serial number and the contactless information from the driver
     * and builds the polling information for the given polling result code.
     * @throws GediException If communication error.
     */
    private GEDI_CL_st_ISO_PollingInfo getPollingInfo(int pollingError) throws GediException{
        int apiResponse;
        GEDI_CL_st_ISO_PollingInfo polling = new GEDI_CL_st_ISO_PollingInfo();
        logger.debug("[getPollingInfo] start");

        // The driver fills these buffers and writes the lengths into the one-element arrays, which
        // act as out-parameters.
        byte[] bSN = new byte[100];
        int[] sizeSN = new int[1];
        try {
            // This result is overwritten by readContactlessInfo below, so only that status
            // decides the branches that follow.
            apiResponse = driver.getCardSerialNumber(bSN, sizeSN);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("[getPollingInfo] getCardSNFunction() error: " + e);
            throw new GediException(GEDI_e_Ret.CL_ERROR,
                    "[getPollingInfo] getCardSNFunction error.", e);
        }

        byte[] dataBuf = new byte[256];
        int[] dataBufLen = new int[1];
        try {
            // From here apiResponse holds the readContactlessInfo status, which also picks peType for
            // code 0x07 (0 gives A_4, -101 gives B).
            apiResponse = driver.readContactlessInfo(dataBuf, dataBufLen);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("[getPollingInfo] readContactlessInfo() error: " + e);
            throw new GediException(GEDI_e_Ret.CL_ERROR,
                    "[getPollingInfo] readContactlessInfo error.", e);
        }

        // This is stored after both driver reads return, even when readContactlessInfo returned a
        // nonzero status. If either read throws, the method leaves first and cardType keeps its
        // earlier value.
        cardType = pollingError;
        logger.debug("[getPollingInfo] captured info: " +
                HexUtils2.bytesToHex(Arrays.copyOf(dataBuf, dataBufLen[0])));

        if(apiResponse == 0){
            // The first byte is read as a signed byte, so 0x80 and above becomes negative and
            // takes the short-info branch. At most 127 bytes are copied from offset 3, which stays
            // inside the 256-byte buffer.
            int len = dataBuf[0];

            if(len > 3){
                byte[] data = new byte[len];
                // data[0] is dataBuf[3], the marker byte tested next, so the parsers count their
                // offsets from it. For example, ATQA at data[2..3] is dataBuf[5..6].
                System.arraycopy(dataBuf, 3, data, 0, data.length);

                // A marker that matches neither test leaves polling as an empty, non-null record;
                // peType is still set below.
                if (dataBuf[3] == 0x41) {
                    polling = parseTypeAPollingInfo(data);
                } else if (dataBuf[3] == 0x51) {
                    polling = parseTypeBPollingInfo(data);
                }

            } else {
                // For short or absent contactless info, the UID comes from the serial number buffer
                // instead, using its reported size.
                polling.abUID = new byte[sizeSN[0]];
                // arraycopy requires sizeSN[0] to be at most 100, the size of bSN.
                System.arraycopy(bSN, 0, polling.abUID, 0, sizeSN[0]);
            }

        } else {
            // On a failed readContactlessInfo, every field stays at its default except peType, which is
            // set below.
            polling = new GEDI_CL_st_ISO_PollingInfo();
        }

        // The peType set here replaces the one set by the parsers. For example, code 0x37 with a
        // Type A parse returns A_3, not the parser's A_4.
        if(pollingError == 0x07){
            logger.debug("[IsoPolling]: NON-CONTACT IC");

            // Only code 0x07 depends on the readContactlessInfo status; the other codes set peType
            // from the code alone, even after a failed read.
            if(apiResponse == 0){
                polling.peType = GEDI_CL_e_ISO_Type.A_4;
            } else if(apiResponse == -101){
                polling.peType = GEDI_CL_e_ISO_Type.B;
            } else {
                polling.peType = GEDI_CL_e_ISO_Type.ERR;
            }
        } else if(pollingError == 0x37){
            logger.debug("[IsoPolling]: M1-S50");
            polling.peType = GEDI_CL_e_ISO_Type.A_3;

        } else if(pollingError == 0x47){
            logger.debug("[IsoPolling]: M1-S70");
            polling.peType = GEDI_CL_e_ISO_Type.A_4;

        } else if(pollingError == 0x57){
            logger.debug("[IsoPolling]: MIFARE ULTRALIGHT");
            polling.peType = GEDI_CL_e_ISO_Type.A_3;

        } else if(pollingError == 0x87){
            logger.debug("[IsoPolling]: MIFARE DESFIRE");
            polling.peType = GEDI_CL_e_ISO_Type.A_3;
        } else {
            polling.peType = GEDI_CL_e_ISO_Type.ERR;
        }

        return polling;
    }


    /**
     * Helper method to interpret Type A polling.
     *
     * @param data Byte data containing the card's polling information.
     * @return Type A polling information.
     */
    private GEDI_CL_st_ISO_PollingInfo parseTypeAPollingInfo(byte[] data){
        int pos;
        GEDI_CL_st_ISO_PollingInfo polling = new GEDI_CL_st_ISO_PollingInfo();
        // This is a first value only; getPollingInfo overwrites peType from the polling code.
        polling.peType = GEDI_CL_e_ISO_Type.A_4;

        // One check covers the fixed fields: ATQA at indices 2-3, SAK at 6 and the ATS length byte
        // at 8. Indices 0, 1, 4, 5 and 7 are not read.
        requireAvailable(data, 9);
        polling.abATQA = new byte[2];
        polling.abATQA[0] = data[2];
        polling.abATQA[1] = data[3];
        polling.bSAK = data[6];

        pos = 8;
        polling.abATS = readLengthPrefixed(data, pos);


        // Steps over the ATS length byte, the ATS and one more byte to reach the UID length.
        // Example: a 5-byte ATS gives pos = 8 + 5 + 1 + 1 = 15, so the UID length is data[15] and
        // the UID starts at data[16].
        pos += (polling.abATS.length + 1 + 1);
        polling.abUID = readLengthPrefixed(data, pos);

        return polling;
    }

    /**
     * Ensures the polling data holds at least the given number of bytes.
     */
    private static void requireAvailable(byte[] data, int end) {
        // end is exclusive, so end == data.length passes and a negative end fails. The unchecked
        // exception reaches ISO_Polling's generic catch, which reports it as GediException 11600.
        if (end < 0 || end > data.length) {
            throw new IllegalArgumentException("Polling data truncated: need " + end
                    + " bytes, have " + data.length);
        }
    }

    /**
     * Reads a field preceded by a one byte length at the given position.
     */
    private static byte[] readLengthPrefixed(byte[] data, int pos) {
        // This first check makes sure the length byte itself exists before it is read.
        requireAvailable(data, pos + 1);
        // The mask keeps the length in 0..255. Example: data[pos] = 3 needs pos + 4 bytes and
        // returns data[pos+1..pos+3]; a length of 0 returns an empty array.
        int len = data[pos] & 0xFF;
        requireAvailable(data, pos + 1 + len);
        return Arrays.copyOfRange(data, pos + 1, pos + 1 + len);
    }

    /**
     * Helper method to interpret Type B polling.
     *
     * @param data Byte data containing the card's polling information.
     * @return Type B polling information.
     */
    private GEDI_CL_st_ISO_PollingInfo parseTypeBPollingInfo(byte[] data){
        GEDI_CL_st_ISO_PollingInfo polling = new GEDI_CL_st_ISO_PollingInfo();
        polling.peType = GEDI_CL_e_ISO_Type.B;
        int pos;

        // Index 0 holds the marker byte, so the ATQB length byte is at index 1.
        pos = 1;
        polling.abATQB = readLengthPrefixed(data, pos);

        // Steps over the ATQB length byte, the ATQB and two more bytes to reach the 4-byte PUPI.
        // Example: an 11-byte ATQB gives pos = 1 + 11 + 3 = 15, so the PUPI is data[15..18].
        pos += (polling.abATQB.length + 1 + 1 + 1);
        requireAvailable(data, pos + 4);
        polling.abPUPI = new byte[4];
        System.arraycopy(data, pos, polling.abPUPI, 0, 4);

        // Steps over the PUPI and one more byte. With the example above, the ATTRIB response
        // length byte is at data[20].
        pos += (4 + 1);
        polling.abATTRIBResp = readLengthPrefixed(data, pos);

        return polling;
    }

    /**
     * Helper method to check if a mifare classic block is a valued one
     *
     * @param block 16 byte block size
     * @return true if the block has valid content, false otherwise
     */
    private boolean isValueBlock(byte[] block) {
        // Needs a block of at least 16 bytes, or the copies and indexing throw. Accepted layout:
        // value in bytes 0-3, its bitwise complement in 4-7, an exact copy in 8-11, and an address
        // byte at 12 and 14 with its complement at 13 and 15.
        byte[] value = new byte[4];
        byte[] value_inverted = new byte[4];
        byte[] value_backup = new byte[4];
        System.arraycopy(block, 0, value, 0, 4);
        System.arraycopy(block, 8, value_backup, 0, 4);
        if (!Arrays.equals(value, value_backup)) {
            return false;
        }

        System.arraycopy(block, 4, value_inverted, 0, 4);
        // invert the bytes
        for (int i=0; i<4;i++){
            // XOR with all ones flips every bit, so this array matches value only if bytes 4-7 are
            // the complement of bytes 0-3. Example: a value byte 0x05 needs 0xFA in the matching
            // position.
            value_inverted[i] ^= 0xFFFFFFFF;
        }

        if (!Arrays.equals(value, value_inverted)) {
            return false;
        }

        // checking the address byte against its copy
        if (block[12] != block[14]) {
            return false;
        }
        // checking the inverted copies of the address byte
        if (block[12] != ~block[13]) {
            return false;
        }
        if (block[12] != ~block[15]) {
            return false;
        }

        return true;
    }

    /**
     * Maps the Mifare type reported by the driver to the GEDI Mifare type.
     * @param value Mifare type reported by the driver
     * @return the matching GEDI Mifare type
     */
    private GEDI_CL_e_MF_Type toMifareType(MifareType value) throws GediException {
        // Each driver value maps to the GEDI value of the same name. A null value makes the enum
        // switch throw NullPointerException; getMifareType catches that and any exception thrown
        // below and rethrows with CL_MF_ERROR.
        switch (value) {
            case CLASSIC_1K:
                return GEDI_CL_e_MF_Type.CLASSIC_1K;
            case CLASSIC_4K:
                return GEDI_CL_e_MF_Type.CLASSIC_4K;
            case ULTRALIGHT:
                return GEDI_CL_e_MF_Type.ULTRALIGHT;
            case ULTRALIGHT_C:
                return GEDI_CL_e_MF_Type.ULTRALIGHT_C;
            case ULTRALIGHT_EV1:
                return GEDI_CL_e_MF_Type.ULTRALIGHT_EV1;
            case MINI:
                return GEDI_CL_e_MF_Type.MINI;
            case DESFIRE:
                return GEDI_CL_e_MF_Type.DESFIRE;
            case PLUS:
                return GEDI_CL_e_MF_Type.PLUS;
            case UNKNOWN:
                return GEDI_CL_e_MF_Type.UNKNOWN;
        }

        throw new GediException(GEDI_e_Ret.CL_ERROR, "Invalid mifare type" + value);
    }


    @Override
    public void PowerOn() throws GediException {
        int apiResponse;

        try {
            // Opens the reader in PICC mode. The GediException for a nonzero status is caught by
            // the catch below and wrapped again, so callers always get 11600 with "[PowerOn]
            // Error." and the first exception as its cause.
            apiResponse = driver.openCloseCardReader(
                    CardOperation.CARD_NMODE_PICC.getValue(),
                    CardOperation.CARD_READ_OPEN.getValue());

            logger.debug("[PowerOn] openCloseCardReader: " + apiResponse);

            if(apiResponse != 0){
                throw new GediException(11600,
                        "[PowerOn] openCloseCardReader ret=" + apiResponse);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new GediException(11600,"[PowerOn] Error.", e);
        }

    }

    @Override
    public void PowerOff() throws GediException {
        int apiResponse;

        try {
            // Cleared before the close call, so even a failed close leaves no card type, and later
            // Mifare calls take their no-card paths.
            cardType = 0;

            apiResponse = driver.openCloseCardReader(
                    CardOperation.CARD_NMODE_PICC.getValue(),
                    CardOperation.CARD_READ_CLOSE.getValue());

            logger.debug("[PowerOff] openCloseCardReader: " + apiResponse);

            if(apiResponse != 0){
                throw new GediException(11600,
                        "[PowerOff] openCloseCardReader ret=" + apiResponse);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new GediException(11600,"[PowerOff] Error.", e);
        }

    }

    @Override
    public byte[] SendAPDU(byte[] abSBuf) throws GediException {
        int apiResponse;

        try {
            logger.debug("[SendAPDU] abSBuf={}", HexUtils2.bytesToHex(abSBuf));
            // The response can use at most this 270-byte buffer; outApduLen[0] gives how much of
            // it the driver filled.
            byte[] outApdu = new byte[270];
            int[] outApduLen = new int[1];

            apiResponse = driver.sendClApdu(
                    CardOperation.CARD_MODE_PICC.getValue(),
                    abSBuf,
                    abSBuf.length,
                    outApdu,
                    outApduLen);

            if(apiResponse != 0){
                logger.error("[SendAPDU] error. Return: " + apiResponse);
                throw new GediException(11600,
                        "[SendAPDU] sendAPDU ret=" + apiResponse);
            }

            byte[] data = new byte[outApduLen[0]];
            System.arraycopy(outApdu, 0, data, 0, data.length);

            logger.debug("[SendAPDU] ret={}", HexUtils2.bytesToHex(data));

            return data;

        } catch (Exception e) {
            // The 11600 thrown above for a nonzero status also lands here, so every failure
            // reaches the caller as 11400, with the driver status only in the cause's message.
            e.printStackTrace();
            throw new GediException(11400, "[SendAPDU] Error.", e);
        }
    }

    @Override
    public GEDI_CL_st_ISO_PollingInfo ISO_Polling(int i) throws GediException {
        int retVal;
        byte[] pResp = new byte[1024];
        int[] pnRespLen = new int[1];

        try {
            // i is passed to readCard unchanged. The response goes into a 1024-byte buffer, but
            // only its first byte is read here.
            retVal = driver.readCard((byte) CardOperation.CARD_TYPE_NORMAL.getValue(),
                    CardOperation.CARD_MODE_PICC.getValue(),
                    i, pResp, pnRespLen, "Gedi");

            if(retVal != 0){
                // Status -101 maps to POWER_NO_BATTERY; any other nonzero status maps to CL_ERROR.
                if(retVal == -101) {
                    throw new GediException(GEDI_e_Ret.POWER_NO_BATTERY, "[ISO_Polling] readCard returned " + retVal);
                }
                throw new GediException(GEDI_e_Ret.CL_ERROR, "[ISO_Polling] readCard returned " + retVal);
            }


            // The mask turns the byte into 0..255, so codes such as 0x87 compare as positive ints
            // instead of -121.
            int pollingError = pResp[0] & 0xFF;

            // Only the five listed codes go on to getPollingInfo. 0x01 gives 11600, 0x27 gives
            // 11602, and any other code gives 11601.
            if(pollingError == 0x01){
                throw new GediException(11600, "[ISO_Polling] error.");
            }
            else if(pollingError == 0x07 || pollingError == 0x37 ||
                    pollingError == 0x47 || pollingError == 0x57 ||
                    pollingError == 0x87){
                // supported card types go on to getPollingInfo
            }
            else if(pollingError == 0x27) {
                throw new GediException(11602, "[ISO_Polling] collision.");
            }
            else {
                throw new GediException(11601, "[ISO_Polling] generic error.");
            }

            return getPollingInfo(pResp[0] & 0xFF);

        } catch (GediException e) {
            // Rethrown unchanged so the specific codes and messages above reach the caller,
            // instead of the next catch wrapping them as 11600.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new GediException(11600, "[ISO_Polling] Error.", e);

        }
    }

    @Override
    public int readCardInfo(byte[] pCardSN, int[] pnCardSNLen) {
        int nRet = 0;
        byte[] cardSn = new byte[1024]; int[] cardSnLen = new int[1];

        try {
            nRet = driver.readContactlessInfo(cardSn, cardSnLen);
            // A nonzero driver status returns 11600 and leaves both outputs untouched. pCardSN
            // must hold cardSnLen[0] bytes, or arraycopy throws and the catch returns 11400. Null
            // outputs are skipped.
            if(nRet != 0){
                nRet = 11600;

            } else {
                if(pCardSN != null)
                    System.arraycopy(cardSn, 0, pCardSN, 0, cardSnLen[0]);

                if(pnCardSNLen != null)
                    pnCardSNLen[0] = cardSnLen[0];
                nRet = 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
            nRet = 11400;
        }

        return nRet;
    }

    @Override
    public GEDI_CL_st_ResetEMVInfo ResetEMV() throws GediException {
        GEDI_CL_st_ResetEMVInfo info = new GEDI_CL_st_ResetEMVInfo();
        byte[] dataBuf = new byte[1024];
        int[] dataBufLen = new int[1];
        int apiResponse;

        try {
            // Reads the same contactless info that polling uses. The GediException for a nonzero
            // status is caught below along with everything else, so callers see 11400 with it as
            // the cause.
            apiResponse = driver.readContactlessInfo(dataBuf, dataBufLen);

            if(apiResponse != 0){
                throw new GediException(11600,
                        "[ResetEMV] readContactlessInfo ret=" + apiResponse);
            }

            // The ATR is the raw readContactlessInfo output, with no parsing.
            info.abATR = new byte[dataBufLen[0]];
            System.arraycopy(dataBuf, 0, info.abATR, 0, dataBufLen[0]);


            return info;

        } catch (Exception e) {
            e.printStackTrace();
            throw new GediException(11400, "[ResetEMV] Error.", e);
        }
    }

    @Override
    public void MF_Authentication(int i, GEDI_CL_st_MF_Key gediMfKey, byte[] bytes) throws GediException {
        int nRet = -1;
        // Driven by cardType from the last poll. Codes 0x07 and 0x87, or 0 after PowerOff, match
        // no case, and the method returns without authenticating or throwing.
        switch (cardType) {
            case 0x57:
                // Ultralight type of authentication
                int maxTries = 2;
                // The key bytes are sent at their full length, with no size check here.
                byte[] key					= gediMfKey.abValue;
                byte[] outKey				= new byte[100];
                int[] outKeyLen			    = new int[1];

                int retry = maxTries - 1;
                // retry is never changed, so the condition reduces to tryIndex < maxTries: at most
                // two driver calls, ending early on the first status 0. A RemoteException ends the
                // attempts at once with SYS_ERROR.
                for( int tryIndex = 0; ( tryIndex < maxTries & retry == maxTries - 1) != false; tryIndex++ )
                {
                    try {
                        nRet = driver.authenticateM0Key(key, key.length, outKey, outKeyLen);

                    } catch (RemoteException e) {
                        e.printStackTrace();
                        throw new GediException(GEDI_e_Ret.SYS_ERROR, "M0CardKeyAuth: " + e);
                    }

                    // stop retrying on success
                    if(nRet == 0 ) {
                        break;
                    }
                }

                // a returned PACK means the password was accepted
                if(outKeyLen[0] != 0) {
                    logger.debug("OK. PACK: " + String.format("%02x", outKey[0]));
                } else {
                    logger.debug("password verification failed.");
                    // Failure is decided by an empty PACK length alone; nRet from the last call
                    // appears only in the message.
                    throw new GediException(GEDI_e_Ret.CL_MF_AUTHENTICATE, "M0CardKeyAuth: " + nRet);
                }

                break;

            case 0x47:
            case 0x37:
                // The key type is sent as CardInterfaceImpl reads it: 10 for key A, 11 for key B.
                int nKeyType = 'A';

                // The initial 'A' is always replaced: KEY_A gives 10, and every other eType gives
                // 11.
                if(gediMfKey.eType.equals(GEDI_CL_e_MF_KeyType.KEY_A)){
                    nKeyType = 10;
                } else {
                    nKeyType = 11;
                }

                try {
                    byte[] abValue =gediMfKey.abValue;

                    // i and both array lengths go to the driver along with the arrays. A nonzero
                    // status becomes 11611; a RemoteException becomes 11600 with its text but not
                    // as the cause.
                    nRet = driver.authenticateM1Key(nKeyType, i, abValue.length, abValue,
                            bytes.length, bytes);

                    if(nRet != 0){
                        throw new GediException(11611,
                                "m1CardKeyAuth: " + nRet);

                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    throw new GediException(11600, "m1CardKeyAuth:" + e.toString());
                }
                break;
        }
    }

    @Override
    public byte[] MF_SignatureGet(int i) throws GediException {
        // After 15 failed calls the loop ends and the last call's error is thrown.
        int nTries = 0;

        byte[] cardSN = new byte[64];
        int[] cardSNLen = new int[1];

        boolean bCallAgain = true;
        int nRetVal = -1;

        // The loop ends on the first status 0 or after 15 failed calls, whichever comes first.
        while (bCallAgain && nTries < 15) {

            bCallAgain = false;
            try {

                nRetVal = driver.getM0SignData(i, cardSN, cardSNLen);

                if (nRetVal != 0) {
                    bCallAgain = true;
                    nTries++;
                    logger.error("[MF_SignatureGet] Error, retVal: " + nRetVal + ", numRetries: " + nTries);
                }

            } catch (Exception e) {
                // A driver exception stops the loop at once, with no further retries.
                e.printStackTrace();
                throw new GediException(GEDI_e_Ret.CL_MF_ERROR,
                        "[MF_SignatureGet] SDK exception:" + e);
            }
        }
        if (nRetVal != 0) {
            throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "[MF_SignatureGet] Error, retVal: " + nRetVal);
        }

        // Only cardSNLen[0] bytes of the 64-byte buffer are returned.
        return Arrays.copyOf(cardSN, cardSNLen[0]);
    }

    @Override
    public byte[] MF_BlockRead(int nAddress) throws GediException {
        int nRet = -1;
        byte[] buf = new byte[128];
        byte[] pBuffer = new byte[100];
        int[] pMFDataLen = new int[1];
        // Codes 0x07, 0x37 and 0x47 all use readM1BlockData. In the 0x07 branch only
        // RemoteException is caught, so the status GediException escapes unchanged. The 0x37/0x47
        // branch catches Exception, so its status error is wrapped again with the same
        // CL_MF_ERROR.
        switch (cardType){
            case 0x07:
                try {
                    int retval = driver.readM1BlockData(nAddress, pBuffer, pMFDataLen);

                    if(retval != 0) {
                        throw new GediException(GEDI_e_Ret.CL_MF_ERROR, String.valueOf(retval));
                    } else {
                        // Copies only the reported length from the 100-byte buffer; a length of 0
                        // returns an empty array.
                        return Arrays.copyOfRange(pBuffer, 0, pMFDataLen[0]);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "m1CardReadBlockData exception: ", e);
                }

            case 0x37:
            case 0x47:
                try {
                    int ret = driver.readM1BlockData(nAddress, pBuffer, pMFDataLen);

                    if(ret != 0) {
                        throw new GediException(GEDI_e_Ret.CL_MF_ERROR, String.valueOf(ret));
                    } else {
                        return Arrays.copyOfRange(pBuffer, 0, pMFDataLen[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "m1CardReadBlockData exception: ", e);
                }

            case 0x57:
                try {
                    int ret = driver.readNfcTagBlock(nAddress, buf, pMFDataLen);
                    if(ret != 0) {
                        throw new GediException(GEDI_e_Ret.CL_MF_ERROR,
                                "NFCTagReadBlock ret: " + ret);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new GediException(GEDI_e_Ret.CL_MF_ERROR,
                            "NFCTagReadBlock exception: ", e);
                }

                // An empty read returns null here, whereas the M1 branches return an empty array.
                if(pMFDataLen[0] == 0) {
                    return null;
                } else {
                    return Arrays.copyOfRange(buf, 0, pMFDataLen[0]);
                }

            case 0x87:
                // not yet supported
            default:
                throw new GediException(GEDI_e_Ret.CL_MF_ERROR,
                        "Card not supported " + nRet);
        }
    }

    @Override
    public void MF_BlockWrite(int i, byte[] bytes) throws GediException {
        int nRet = -1;
        // Card types other than 0x57, 0x37 and 0x47 (0x07, 0x87, or none polled) fail, as in
        // MF_BlockRead.
        switch(cardType) {
            case 0x57:
                try{
                    // The bytes are passed as given, with no length check here. Any failure,
                    // including the status error above, is wrapped again as CL_MF_ERROR.
                    nRet = driver.writeNfcTagBlock(i, bytes);
                    if(nRet != 0) {
                        throw new GediException(GEDI_e_Ret.CL_MF_ERROR,
                                "NFCTagWriteBlock ret: " + nRet);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    throw new GediException(GEDI_e_Ret.CL_MF_ERROR,
                            "NFCTagWriteBlock exception: " + e.toString(), e);

                }

                break;

            case 0x47:
            case 0x37:
                try{
                    // This branch catches only RemoteException, so the GediException for a nonzero
                    // status reaches the caller unchanged.
                    nRet = driver.writeM1BlockData(i, bytes.length, bytes);

                    if(nRet != 0) {
                        throw new GediException(GEDI_e_Ret.CL_MF_ERROR,
                                "m1CardReadBlockData:" + nRet);

                    } else {
                        logger.debug("m1CardReadBlockData success.");
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                    throw new GediException(GEDI_e_Ret.CL_MF_ERROR,
                            "m1CardReadBlockData: " + nRet);
                }
                break;
            default:
                throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "Card not supported " + cardType);
        }
    }

    @Override
    public void MF_Increment(int i, int i1) throws GediException {
        int retVal;
        switch (cardType) {
            case 0x57:
                // The Ultralight and M1 branches pass the same operation value, 0x2B; MF_Decrement
                // uses 0x2D in both.
                int MF_ULTRALIGHT_VALUE_SECTOR_INC = 0x2B;
                try{
                    // i is passed both as the source block and as the last argument. Types other
                    // than 0x57, 0x37 and 0x47 fail as in MF_BlockWrite.
                    retVal = driver.ultralightValueOperation(MF_ULTRALIGHT_VALUE_SECTOR_INC, i, i1, i);
                    if(retVal != 0) {
                        throw new GediException(GEDI_e_Ret.CL_MF_ERROR,
                                "ultralightCardValueOperation: " + retVal);

                    } else {
                        logger.debug("ultralightCardValueOperation success.");
                    }
                }catch (RemoteException e){
                    throw new GediException(GEDI_e_Ret.CL_MF_ERROR, e.toString());
                }
                break;

            case 0x47:
            case 0x37:
                int MF_ALGO_INC_VALUE_VALUE_BLOCK = 0x2B;

                try{
                    // i1 is passed unchanged as the third argument. A RemoteException keeps only
                    // its text, not the cause.
                    retVal = driver.m1ValueOperation(MF_ALGO_INC_VALUE_VALUE_BLOCK, i, i1, i);
                    if(retVal != 0) {
                        throw new GediException(GEDI_e_Ret.CL_MF_ERROR,
                                "m1CardValueOperation: " + retVal);

                    } else {
                        logger.debug("m1CardValueOperation success.");
                    }
                }catch (RemoteException e){
                    throw new GediException(GEDI_e_Ret.CL_MF_ERROR, e.toString());
                }


                break;
            default:
                throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "Card not supported " + cardType);
        }
    }

    @Override
    public void MF_Decrement(int i, int i1) throws GediException {
        int retVal;
        switch (cardType) {
            case 0x57:
                // Mirrors MF_Increment with 0x2D in place of 0x2B, including passing i as both the
                // second and the last argument.
                int MF_ULTRALIGHT_VALUE_SECTOR_DEC = 0x2D;
                try{
                    retVal = driver.ultralightValueOperation(MF_ULTRALIGHT_VALUE_SECTOR_DEC, i, i1, i);
                    if(retVal != 0) {
                        throw new GediException(GEDI_e_Ret.CL_MF_ERROR,
                                "ultralightCardValueOperation: " + retVal);

                    } else {
                        logger.debug("ultralightCardValueOperation success.");
                    }
                }catch (RemoteException e){
                    throw new GediException(GEDI_e_Ret.CL_MF_ERROR, e.toString());

                }
                break;
            case 0x47:
            case 0x37:
                int MF_ALGO_DEC_VALUE_VALUE_BLOCK = 0x2D;
                try{
                    retVal = driver.m1ValueOperation(MF_ALGO_DEC_VALUE_VALUE_BLOCK, i, i1, i);
                    if(retVal != 0) {
                        throw new GediException(GEDI_e_Ret.CL_MF_ERROR,
                                "m1CardValueOperation: " + retVal);

                    } else {
                        logger.debug("m1CardValueOperation success.");
                    }
                }catch (RemoteException e){
                    throw new GediException(GEDI_e_Ret.CL_MF_ERROR, e.toString());
                }

                break;
            default:
                throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "Card not supported " + cardType);
        }
    }

    @Override
    public void MF_Restore(int i, int i1) throws GediException {
        byte[] value;

        switch (cardType) {
            case 0x57:
                // Codes 0x57 and 0x87 are refused with 11610 before any read or write.
                throw new GediException(11610,"Not supported.");

            case 0x87:
                throw new GediException(11610,"Not yet supported.");

            case 0x47:
            case 0x37:
                // The raw 16 bytes are copied to block i1 only after the value-block format check
                // passes. Other card types fail as in MF_BlockWrite.
                value = MF_BlockRead(i);
                // isValueBlock reads up to byte 15, so a read shorter than 16 bytes makes it throw
                // an index exception rather than a GediException. MF_BlockRead and MF_BlockWrite
                // dispatch on the same cardType, so both take their M1 branches here.
                if(isValueBlock(value)) {
                    MF_BlockWrite(i1, value);
                } else {
                    throw new GediException(11610,"Origin block not formatted as value block.");
                }
                break;
            default:
                throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "Card not supported " + cardType);
        }
    }

    @Override
    public void MF_Transfer(int i) throws GediException {
        // Always throws 11600 and makes no driver call.
        throw new GediException(11600);
    }

    @Override
    public GEDI_CL_e_MF_Type getMifareType() throws GediException {
        try {
            // Any failure, including CL_ERROR from toMifareType, is rethrown as CL_MF_ERROR
            // carrying only the first exception's text.
            return this.toMifareType(driver.getMifareType());

        } catch (Exception e){
            throw new GediException(GEDI_e_Ret.CL_MF_ERROR, e.toString());
        }
    }
}
