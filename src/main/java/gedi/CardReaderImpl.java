/*
 * Runs card-reader operations on an NFC reader looked up through DeviceHolder's service manager on
 * each call. Each operation becomes a readBlock, transceive or transceiveWithType request.
 * pollCard parses the reader's tag-length-value response into the shared polling store and sets
 * the initialized flag. getUid, getCardInfo and authenticate read that state and return 1 until a
 * poll has succeeded, so pollCard must run first. Every method reports an int code: 0 for success,
 * negative constants for bad arguments or a missing service or reader, and small positive values
 * for state or size problems.
 */
package gedi;

import android.content.Context;
import android.os.RemoteException;

public class CardReaderImpl implements PosDeviceApi
{
    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static CardReaderImpl instance = null;

    /**
     * Holds the tags from the latest poll; cleared at the start of each pollCard and read by
     * getUid, getCardInfo and authenticate.
     */
    private Iso14443PollingInfo store = new Iso14443PollingInfo();

    /**
     * Set true once pollCard has parsed all eight tags, and false when readBlock returns nonzero.
     */
    private boolean initialized = false;

    private CardReaderImpl()
    {
    }

    /**
     * The class lock keeps two threads from each creating an instance on the first call.
     */
    protected static CardReaderImpl getInstance(Context ctx)
    {
        synchronized(CardReaderImpl.class)
        {
            if (instance == null)
            {
                // initialize, not initialized yet
                instance = new CardReaderImpl();
            }
            // return our unique instance
            return instance;
        }
    }

    /**
     * Turns the poll's flags value into the status byte given back to the caller: 18 to 0x37, 19
     * to 0x47, 21 to 0x87, 17 to 0x57, and 16 or 0 to 0x07. Any other value passes through as its
     * low byte, so 300 becomes 0x2C.
     */
    private static byte mapError(int retError)
    {
        if (retError == 18)
            return (byte)0x37;
        else if (retError == 19)
            return (byte)0x47;
        else if (retError == 21)
            return (byte)0x87;
        else if (retError == 17)
            return (byte)0x57;
        else if( (retError == 16)
                || (retError == 0) )
            return (byte)0x07;
        else
            return (byte)(retError & 0xFF);
    }

    /**
     * Reads one poll response, stores its tags and reports a one-byte status in recvData[0] with
     * recvDataLen[0] set to 1. A malformed response still returns 0, with status 1 or 3 in the
     * byte.
     */
    @Override
    public int pollCard(byte tech_type, int mode, int timeout, byte[] recvData, int[] recvDataLen, String accelFile) throws RemoteException {
        // Both output arrays need at least one element, because the status byte and its length are
        // written at index 0.
        if ((recvData == null) || (recvData.length < 1))
            return -536805375;

        if ((recvDataLen == null) || (recvDataLen.length < 1))
            return -536805375;

        // A missing service manager returns -536674303 and a missing reader -536674300; the other
        // methods below use the same lookup and codes.
        ServiceManager m_DeviceInst = DeviceHolder.getServiceManager();
        if (m_DeviceInst == null)
            return -536674303;

        NfcReader nfcReader = NfcReader.Stub.asInterface(m_DeviceInst.getNfcReaderBinder());
        if(nfcReader == null)
            return -536674300;

        // len[0] goes in as the buffer's capacity; after the read, the parse treats it as the
        // response length.
        byte buffer[] = new byte[1024];
        int[] len = new int[1];
        len[0] = buffer.length;

        // Clearing first keeps tags from an earlier poll from surviving a shorter response.
        store.reset();
        int ret = nfcReader.readBlock(timeout, buffer, len);
        if (ret == 0) {

            // response is a sequence of tags 1..8, each as [tag][length][value]
            int pos=0;
            // Tags must appear in order 1 to 8, each as tag, length, value, and pos moves past the
            // two header bytes plus the value. For example 01 02 44 00 stores ATQA 44 00 and moves
            // pos from 0 to 4, where tag 2 must start.
            for (int tag=1; tag < 9; tag++) {

                // A byte that is not the expected tag ends the poll with status 3 and return value
                // 0.
                if (buffer[pos] == tag) {
                    int tagLen = buffer[pos+1] & 0xFF;
                    // A zero-length tag stores nothing, so that field stays as reset.
                    if (tagLen != 0) {
                        byte temp[] = new byte[tagLen];
                        System.arraycopy(buffer, pos+2, temp, 0, tagLen);

                        switch(buffer[pos]) {
                            case 0x01:
                                store.setAtqa(temp);
                                break;
                            case 0x02:
                                store.setSak(temp);
                                break;
                            case 0x03:
                                store.setUid(temp);
                                break;
                            case 0x04:
                                store.setAts(temp);
                                break;
                            case 0x05:
                                store.setAtqb(temp);
                                break;
                            case 0x06:
                                store.setPupi(temp);
                                break;
                            case 0x07:
                                store.setAttribResp(temp);
                                break;
                            case 0x08:
                                // Only the first value byte is kept as flags.
                                store.setFlags(temp[0]);
                                break;
                            default:
                                recvDataLen[0] = 1;
                                recvData[0] = 1;
                                return 0;
                        }

                        pos+=tagLen;
                    }

                    pos+=2;
                    // If pos runs past the last response byte before tag 8, the call returns 18.
                    // For example, with len 10 and pos at 11 after tag 3, it returns 18.
                    if ((pos > (len[0]-1)) && (tag != 8)) {
                        return 18;
                    }
                }
                else {
                    recvDataLen[0] = 1;
                    recvData[0] = 3;
                    return 0;
                }
            }

            // Reached only after all eight tags were found in order.
            initialized = true;

            // Flags of zero make the reader reset; a failed reset returns its code and leaves
            // recvData untouched.
            int flags = store.getFlags();
            if (flags == 0) {
                ret = nfcReader.reset();
                if (ret != 0) {
                    return ret;
                }
            }

            recvData[0] = mapError(flags);
            recvDataLen[0] = 1;
        }
        else {
            // Reader code 20 becomes status 4 and 89 becomes status 3, both returned as success.
            // Any other code is returned as is, with status 1.
            recvDataLen[0] = 1;
            if(ret == 20) {
                ret = 0;
                recvData[0] = 4;
            }
            else if(ret == 89) {
                ret = 0;
                recvData[0] = 3;
            }
            else
                recvData[0] = 1;

            initialized = false;
        }

        return ret;
    }

    /**
     * Copies the UID stored by the last successful poll into versionInfo and puts its length in
     * versionInfoLen[0].
     */
    @Override
    public int getUid(byte[] versionInfo, int[] versionInfoLen) throws RemoteException {

        if ((versionInfo == null) || (versionInfo.length < 1))
            return -536805375;

        if ((versionInfoLen == null) || (versionInfoLen.length < 1))
            return -536805375;

        // 1 means no successful poll, 2 no UID, 7 buffer too small.
        if (initialized == false)
            return 1;

        byte uid[] = store.getUid();
        if (uid == null)
            return 2;

        if (versionInfo.length < uid.length)
            return 7;

        System.arraycopy(uid, 0, versionInfo, 0, uid.length);
        versionInfoLen[0] = uid.length;

        return 0;
    }

    /**
     * Builds the length-prefixed block of ATQA, SAK and ATS from the last poll and copies it into
     * capabilities.
     */
    @Override
    public int getCardInfo(byte[] capabilities, int[] capabilitiesLen) throws RemoteException {

        if ((capabilities == null) || (capabilities.length < 1))
            return -536805375;

        if ((capabilitiesLen == null) || (capabilitiesLen.length < 1))
            return -536805375;

        if (initialized == false)
            return 1;

        // A poll that ended with flags 0 leaves no card info, which gives -101.
        if (store.getFlags() == 0)
            return -101;

        // layout: [length][0][0] then ATQA (0x41), SAK (0x42), ATS (0x43) as tag-length-value
        byte buff[] = new byte[512];
        // Index 0 is kept for the total length, which is written only after all tags are in place.
        int ndx = 1;
        buff[ndx++] = (byte)'\0';
        buff[ndx++] = (byte)'\0';
        try {
            byte atqa[] = store.getAtqa();
            if (atqa != null) {
                if (atqa.length == 2) {
                    buff[ndx++] = (byte) 0x41;
                    buff[ndx++] = (byte) 2;
                    System.arraycopy(atqa, 0, buff, ndx, atqa.length);
                    ndx += atqa.length;
                } else {
                    // A stored ATQA other than 2 bytes, or a SAK other than 1 byte, stops the
                    // build with 5.
                    return 5;
                }
            } else {
                buff[ndx++] = (byte) 0x41;
                buff[ndx++] = (byte) 2;
            }

            byte sak[] = store.getSak();
            if (sak != null) {
                if (sak.length == 1) {
                    buff[ndx++] = (byte)0x42;
                    buff[ndx++] = (byte)1;
                    System.arraycopy(sak, 0, buff, ndx, sak.length);
                    ndx += sak.length;
                }
                else {
                    return 5;
                }
            }
            else {
                buff[ndx++] = (byte)0x42;
                buff[ndx++] = (byte)1;
            }

            byte ats[] = store.getAts();
            if (ats != null) {
                buff[ndx++] = (byte)0x43;
                // The ATS length is written as one byte.
                buff[ndx++] = (byte)(ats.length & 0xFF);

                System.arraycopy(ats, 0, buff, ndx, ats.length);
                ndx += ats.length;
            }
            else {
                buff[ndx++] = (byte)0x43;
                buff[ndx++] = (byte)0;
            }

            // Nothing is copied unless the whole block fits; otherwise the code is 7.
            if (capabilities.length < ndx)
                return 7;

            // The leading byte counts everything after it. With a 2-byte ATQA, 1-byte SAK and
            // 5-byte ATS, ndx ends at 17, so buff[0] is 16 and capabilitiesLen[0] is 17.
            buff[0] = (byte)((ndx - 1) & 0xFF);
            System.arraycopy(buff, 0, capabilities, 0, ndx);
            capabilitiesLen[0] = ndx;

            return 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 2;
    }

    @Override
    public int exchangeData(byte[] dataIn, int dataInLen, byte[] dataOut, int[] dataOutLen) throws RemoteException {

        dataOutLen[0] =1;
        return 0;
    }

    /**
     * Sends an authentication request for one block and returns only the reader's transceive code;
     * the reply bytes are not handed back.
     */
    @Override
    public int authenticate(int cardSlot, byte[] scrData, int scrDataLen, int daddr, byte[] desData, int desDataLen) throws RemoteException {

        if ((scrData == null) || (scrData.length < scrDataLen))
            return -536805375;

        if ((scrDataLen != 6))
            return -536805375;

        ServiceManager m_DeviceInst = DeviceHolder.getServiceManager();
        if (m_DeviceInst == null)
            return -536674303;

        NfcReader nfcReader = NfcReader.Stub.asInterface(m_DeviceInst.getNfcReaderBinder());
        if(nfcReader == null)
            return -536674300;

        if (initialized == false)
            return 1;

        byte buff[];
        byte uid[];
        // A non-empty desData supplies up to 16 UID bytes in place of the UID stored by the poll.
        if ((desData == null) || (desData.length < 1)) {
            uid = store.getUid();
        }
        else {
            if ((desDataLen > desData.length) || (desDataLen > 16))
                return -536805375;

            uid = new byte[desDataLen];
            System.arraycopy(desData, 0, uid, 0, desDataLen);
        }

        if (uid == null)
            return 2;

        buff = new byte[128];
        // Frame layout: a command byte chosen by whether cardSlot is 66, the six scrData bytes,
        // the low byte of daddr, the UID length, then the UID. With a 4-byte UID, 13 bytes are
        // sent.
        if (cardSlot != 66)
            buff[0] = (byte)'`';
        else
            buff[0] = (byte)'a';
        System.arraycopy(scrData, 0, buff, 1, scrDataLen);
        buff[7] = (byte)(daddr & 0xFF);
        buff[8] = (byte)(uid.length & 0xFF);
        System.arraycopy(uid, 0, buff, 9, uid.length);

        byte[] RecvData = new byte[128];
        int[] RecvDataLen = new int[1];
        int ret = nfcReader.transceiveWithType(0, buff, 9+uid.length, RecvData, RecvDataLen);

        return ret;
    }

    /**
     * Sends the low byte of index as a type 1 request; the reader's reply goes straight into data
     * and dataLen.
     */
    @Override
    public int readInfo(int index, byte[] data, int[] dataLen) throws RemoteException {
        int Len = data.length;
        ServiceManager m_DeviceInst = DeviceHolder.getServiceManager();
        if (m_DeviceInst == null)
            return -536674303;

        NfcReader nfcReader = NfcReader.Stub.asInterface(m_DeviceInst.getNfcReaderBinder());
        if(nfcReader == null)
            return -536674300;

        byte[] buff = new byte[1];
        buff[0] = (byte)(index & 0xFF);
        return nfcReader.transceiveWithType(1, buff, 1, data, dataLen);
    }

    /**
     * Sends the low byte of index followed by info as a type 2 request, and returns only the
     * reader's code.
     */
    @Override
    public int writeInfo(int index, int length, byte[] info) throws RemoteException {

        ServiceManager m_DeviceInst = DeviceHolder.getServiceManager();
        if (m_DeviceInst == null)
            return -536674303;

        NfcReader nfcReader = NfcReader.Stub.asInterface(m_DeviceInst.getNfcReaderBinder());
        if(nfcReader == null)
            return -536674300;

        // The index, then the data: 64 bytes at least, more when the data needs them.
        byte[] buff = new byte[Math.max(64, 1 + info.length)];
        buff[0] = (byte)(index & 0xFF);
        System.arraycopy(info, 0, buff, 1, info.length);
        byte[] RecvData = new byte[128];
        int[] RecvDataLen = new int[1];
        return nfcReader.transceiveWithType(2, buff, 1 + info.length, RecvData, RecvDataLen);
    }

    /**
     * When param1 and param3 differ, sends param1 as type 6 and then param3 as type 7, stopping if
     * the first fails. When they are equal, sends a 5-byte frame whose type is chosen by
     * attribute.
     */
    @Override
    public int valueOperation(int attribute, int param1, int param2, int param3) throws RemoteException {
        byte[] data = new byte[128];

        ServiceManager m_DeviceInst = DeviceHolder.getServiceManager();
        if (m_DeviceInst == null)
            return -536674303;

        NfcReader nfcReader = NfcReader.Stub.asInterface(m_DeviceInst.getNfcReaderBinder());
        if(nfcReader == null)
            return -536674300;

        byte[] RecvData = new byte[128];
        int[] RecvDataLen = new int[1];

        int ret;
        if (param1 != param3) {
            data[0] = (byte)(param1 & 0xFF);
            ret = nfcReader.transceiveWithType(6, data, 1, RecvData, RecvDataLen);
            if (ret != 0)
                return ret;

            data[0] = (byte)(param3 & 0xFF);
            ret = nfcReader.transceiveWithType(7, data, 1, RecvData, RecvDataLen);
        }
        else {
            // param1's low byte comes first, then param2 little-endian, so 0x01020304 is sent as
            // 04 03 02 01.
            data[0] = (byte)(param1 & 0xFF);
            data[1] = (byte)(param2 & 0xFF);
            data[2] = (byte)((param2 >>8) & 0xFF);
            data[3] = (byte)((param2 >>16) & 0xFF);
            data[4] = (byte)((param2 >>24) & 0xFF);

            // Attribute 43 sends type 4 and 45 sends type 5; any other value returns -536805375
            // without sending.
            if (attribute == 43)
            {
                ret = nfcReader.transceiveWithType(4, data, 5, RecvData, RecvDataLen);
            }
            else if (attribute == 45)
            {
                ret = nfcReader.transceiveWithType(5, data, 5, RecvData, RecvDataLen);
            }
            else return -536805375;
        }

        return ret;
    }

    /**
     * Sends the same type 1 request as readInfo.
     */
    @Override
    public int queryInfo(int index, byte[] data, int[] dataLen) throws RemoteException {
        int Len = data.length;

        ServiceManager m_DeviceInst = DeviceHolder.getServiceManager();
        if (m_DeviceInst == null)
            return -536674303;

        NfcReader nfcReader = NfcReader.Stub.asInterface(m_DeviceInst.getNfcReaderBinder());
        if(nfcReader == null)
            return -536674300;

        byte[] buff = new byte[1];
        buff[0] = (byte)(index & 0xFF);
        return nfcReader.transceiveWithType(1, buff, 1, data, dataLen);
    }

    /**
     * Same request as writeInfo, but built in a fixed 64-byte buffer.
     */
    @Override
    public int sendCommand(int index, byte[] info) throws RemoteException {

        ServiceManager m_DeviceInst = DeviceHolder.getServiceManager();
        if (m_DeviceInst == null)
            return -536674303;

        NfcReader nfcReader = NfcReader.Stub.asInterface(m_DeviceInst.getNfcReaderBinder());
        if(nfcReader == null)
            return -536674300;

        // info must be at most 63 bytes to fit after the index byte.
        byte[] buff = new byte[64];
        buff[0] = (byte)(index & 0xFF);
        System.arraycopy(info, 0, buff, 1, info.length);
        byte[] RecvData = new byte[128];
        int[] RecvDataLen = new int[1];
        return nfcReader.transceiveWithType(2, buff, 1 + info.length, RecvData, RecvDataLen);
    }

    /**
     * Passes the order bytes unchanged to the reader as a raw exchange and fills out and outLen
     * with the reply.
     */
    @Override
    public int sendApdu(int cardsort, byte[] order, int orderLen, byte[] out, int[] outLen) throws RemoteException {

        if ((order == null) || (order.length < 1))
            return -536805375;

        if ((out == null) || (out.length < 1))
            return -536805375;

        if ((outLen == null) || (outLen.length < 1))
            return -536805375;

        ServiceManager m_DeviceInst = DeviceHolder.getServiceManager();
        if (m_DeviceInst == null)
            return -536674303;

        // Only the PICC mode reaches the reader; any other cardsort returns -536805375.
        if (cardsort == CardOperation.CARD_MODE_PICC.getValue()) {
            NfcReader nfcReader = NfcReader.Stub.asInterface(m_DeviceInst.getNfcReaderBinder());
            if (nfcReader == null)
                return -536674300;

            return nfcReader.transceive(order, orderLen, out, outLen);
        }
        return -536805375;
    }

    /**
     * Type 1 request like readInfo, with argument checks and RemoteException handled inside.
     */
    @Override
    public int fetchInfo(int index, byte[] out, int[] outLen) throws RemoteException {

        if ((out == null) || (out.length < 1))
            return -536805375;

        if ((outLen == null) || (outLen.length < 1))
            return -536805375;

        // Returned unchanged if transceiveWithType throws RemoteException, which is printed rather
        // than passed on; here a missing reader also gives -536674303.
        int ret = -536674302;
        byte buff[] = new byte[512];
        buff[0] = (byte)(index & 0xFF);
        try {
            ServiceManager m_DeviceInst = DeviceHolder.getServiceManager();
            if (m_DeviceInst == null)
                return -536674303;

            NfcReader nfcReader = NfcReader.Stub.asInterface(m_DeviceInst.getNfcReaderBinder());
            if(nfcReader == null)
                return -536674303;

            ret = nfcReader.transceiveWithType(1, buff, 1, out, outLen);
        }
        catch (RemoteException re)
        {
            re.printStackTrace();
        }

        return ret;
    }

}
