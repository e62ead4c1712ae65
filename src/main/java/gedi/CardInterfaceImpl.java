/*
 * Wraps a remote contactless card reader in a singleton whose card operations all start the same
 * way. Each pings the system service and rebinds every remote handle if the ping throws. It then
 * checks that the device project supports the named feature and that the package manager service
 * grants permission, and only then calls the reader. Results go back through caller-supplied
 * output arrays, while the return value carries a result code. Two operations send commands
 * through the shell monitor and block on a latch until its callback fills the shared response
 * fields.
 */
package gedi;

import android.content.Context;
import android.os.RemoteException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CardInterfaceImpl implements RfCardInterface
{
    /**
     * Set by getInstance before the holder class loads, so the constructor sees the service;
     * hasPermission reads the context's package name on every check.
     */
    private static Context appContext;
    private static AidlDeviceService deviceService;
    /**
     * Cleared at the start of each readCard; the polling loop in readCard keeps running while it
     * is false.
     */
    private boolean readFinished = false;
    RfCardAidl cardReader;
    AidlShellMonitor shellMonitor;
    PmService pmService;
    SystemService systemService;
    /**
     * Written by the shell monitor callbacks in getM0SignData and getMifareType, and read only
     * after their latch wait, so both operations share these two fields.
     */
    byte[] responseData;
    int responseCode;

  
    private CardInterfaceImpl() {
        // Starts at -1, which matches neither the success value 0 nor 147, so a reply that never
        // arrives cannot read as success.
        this.responseCode = -1;
        

        try {
            // A RemoteException here leaves this and the later handles null; the first ping on a
            // null systemService then throws, so checkAndReBind rebinds before any card call.
            this.systemService = SystemService.Stub.asInterface(deviceService.getSystemService());
            this.cardReader = RfCardAidl.RfCardStub.asInterface(deviceService.getRfCardReader());
            this.pmService = PmService.PmStub.asInterface(deviceService.getPM());
            this.shellMonitor = AidlShellMonitor.Stub.asInterface(deviceService.getShellMonitor());
 
        }catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The JVM builds instance when InstanceHolder is first loaded, which happens inside
     * getInstance after the static context and service have been stored.
     */
    public static class InstanceHolder
    {
        public static CardInterfaceImpl instance = new CardInterfaceImpl();
    }
    
    /**
     * Every call replaces the stored context and service, but the constructor runs only once, so
     * handles already held are not refreshed from a later service argument.
     */
    public static CardInterfaceImpl getInstance(final Context context, final AidlDeviceService service) {
        DalLog.log("DAL_LIB_CL","getInstance ==");
        CardInterfaceImpl.appContext = context;
        CardInterfaceImpl.deviceService = service;
        return InstanceHolder.instance;
    }

    // Reconnects to the device service, up to three attempts one second apart.
    private void reBind() {
        DalLog.log("DAL_LIB_CL", "checkIfNeed reBind");
        int tryTimes = 0;
        while (tryTimes < 3) {
            try {
                // The binder is looked up by name rather than reused from the stored service, and
                // on success the static deviceService is replaced with the new proxy.
                CardInterfaceImpl.deviceService = AidlDeviceService.Stub.asInterface(ServiceLocator.lookupBinder(ServiceLocator.serviceName));
                this.systemService = SystemService.Stub.asInterface(CardInterfaceImpl.deviceService.getSystemService());
                this.cardReader = RfCardAidl.RfCardStub.asInterface(CardInterfaceImpl.deviceService.getRfCardReader());
                this.pmService = PmService.PmStub.asInterface(CardInterfaceImpl.deviceService.getPM());
                this.shellMonitor = AidlShellMonitor.Stub.asInterface(CardInterfaceImpl.deviceService.getShellMonitor());
                DalLog.log("DAL_LIB_CL", "reBindIfneed return");
                // Leaves after the first attempt in which all four handles were obtained; an
                // exception on any of them restarts all four on the next try.
                break;
            }
            catch (Exception e) {
                e.printStackTrace();
                DalLog.log("DAL_LIB_CL", "reBindIfneed e is " + e);
                // Only failures count, so at most three lookups are made; after three failures the
                // old handles stay and the caller goes on without an error.
                ++tryTimes;
                DalLog.log("DAL_LIB_CL", "reBindIfneed tryTimes=" + tryTimes);
                try {
                    Thread.sleep(1000L);
                }
                catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Any exception from ping counts as broken, including a NullPointerException when
     * systemService was never obtained.
     */
    private boolean isConnectionBroken() {
        try {
            this.systemService.ping();
            return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            DalLog.log("DAL_LIB_CL", "checkIfNeed e is " + e);
            return true;
        }
    }

    /**
     * Returns normally whether or not the rebind succeeded; a still-broken link surfaces as an
     * exception from the next remote call.
     */
    private void checkAndReBind() {
        if (this.isConnectionBroken()) {
            this.reBind();
        }
    }

    /**
     * The feature check runs before the permission check, and either failure becomes a
     * RemoteException carrying that table's message; every caller passes the fixed string
     * "customer" as packageName.
     */
    private void checkPermissionOrThrow(final String reqFuction, final String packageName) throws RemoteException {
        if (!FeatureSupportTable.isSupported(this.getProjectName(), reqFuction)) {
            throw new RemoteException(FeatureSupportTable.getUnsupportedMessage());
        }
        if (!this.hasPermission(packageName)) {
            throw new RemoteException(DalLog.getNoPermissionMessage());
        }
    }

    private String getProjectName() throws RemoteException {
        return this.systemService.getProperty("ro.device.project", "Z3909");
    }

    /**
     * Asks the package manager service whether this app's own package may use the given package
     * name; a false answer is logged and returned, not thrown.
     */
    private boolean hasPermission(final String packageName) throws RemoteException {
        if (!this.pmService.checkPermission(CardInterfaceImpl.appContext.getPackageName(), packageName)) {
            DalLog.log("DAL_LIB_CL", "no Permission");
            return false;
        }
        return true;
    }
    
    /**
     * Polls until the card is ready and the reader reports success, then writes one byte for the
     * reported card type and sets outLen[0] to 1; typeOption, cardMode and packageName only reach
     * the log.
     */
    @Override
    public int readCard(final byte typeOption, final int cardMode, final int timeout, final byte[] outData, final int[] outLen, final String packageName) throws RemoteException {
        this.checkAndReBind();
        this.checkPermissionOrThrow("readCard", "customer");
        boolean readFlag = false;
        this.readFinished = false;
        DalLog.log("DAL_LIB_CL","readCard==cardType ==" + typeOption + "cardMode"+cardMode + "timeOut"+timeout + "packageName"+packageName);
        final long start = System.currentTimeMillis();
        while (!this.readFinished) {
            // timeout is in milliseconds since start; with 3000 the branch fires on the first pass
            // after 3001 ms, writes 3 and still returns SUCCESS, so callers tell a timeout apart
            // by the byte.
            if (System.currentTimeMillis() - start > timeout) {
                outData[0] = 3;
                outLen[0] = 1;
                this.cardReader.checkCardPresent();
                return ResultCode.SUCCESS.getCode();
            }
            try {
                readFlag = this.cardReader.checkCardReady();
                DalLog.log("DAL_LIB_CL","flag ==" + readFlag);
                if (!readFlag) {
                    // A false check re-polls at once with no pause, until the timeout branch ends
                    // the loop.
                    continue;
                }
                readFlag = this.cardReader.checkReader();
                DalLog.log("DAL_LIB_CL","bResult ==" + readFlag);
                if (!readFlag) {
                    continue;
                }
                final int cardType = this.cardReader.getCardType();
                DalLog.log("DAL_LIB_CL","type ==" + cardType);
                // Paired type codes map to the same output byte; for example a type of 80 or 81
                // yields 87, and any type not listed yields 1.
                switch (cardType) {
                    case 32:
                    case 130: {
                        outData[0] = 55;
                        outLen[0] = 1;
                        break;
                    }
                    case 80:
                    case 81: {
                        outData[0] = 87;
                        outLen[0] = 1;
                        break;
                    }
                    case 64:
                    case 131: {
                        outData[0] = 71;
                        outLen[0] = 1;
                        break;
                    }
                    case 1:
                    case 2:
                    case 3: {
                        outData[0] = 7;
                        outLen[0] = 1;
                        break;
                    }
                    case 112: {
                        // -121 is 0x87 held in a signed byte.
                        outData[0] = -121;
                        outLen[0] = 1;
                        break;
                    }
                    case 255: {
                        outData[0] = 39;
                        outLen[0] = 1;
                        break;
                    }
                    default: {
                        outData[0] = 1;
                        outLen[0] = 1;
                        break;
                    }
                }
                return ResultCode.SUCCESS.getCode();
            }
            catch (RemoteException e) {
                outData[0] = 1;
                outLen[0] = 1;
                this.cardReader.checkCardPresent();
                e.printStackTrace();
                return ResultCode.Fail.getCode();
            }
        }
        this.readFinished = true;
        final byte[] ret = new byte[outLen[0]];
        System.arraycopy(outData, 0, ret, 0, outLen[0]);
        DalLog.log("DAL_LIB_CL","outData ==" + HexUtils.bytesToHex(ret));
        return ResultCode.SUCCESS.getCode();
    }
    
   @Override
   public int getCardSerialNumber(final byte[] outData, final int[] outLen) throws RemoteException {
        this.checkAndReBind();
        this.checkPermissionOrThrow("getCardSNFunction", "customer");
        // Copies every ATR byte except the last; a 5-byte ATR gives outLen[0] = 4, so outData must
        // hold at least atr.length - 1 bytes.
        final byte[] atr = this.cardReader.getAtr();
        if (atr != null) {
            outLen[0] = atr.length - 1;
            System.arraycopy(atr, 0, outData, 0, outLen[0]);
            final byte[] ret = new byte[outLen[0]];
            System.arraycopy(outData, 0, ret, 0, outLen[0]);
            DalLog.log("DAL_LIB_CL","outData ==" + HexUtils.bytesToHex(ret));
            return ResultCode.SUCCESS.getCode();
        }
        return ResultCode.Fail.getCode();
    }
    

    
    // Builds a length-prefixed TLV record describing the card in the field.
    @Override
    public int readContactlessInfo(final byte[] data, final int[] len) throws RemoteException {
        this.checkAndReBind();
        this.checkPermissionOrThrow("readContactlessInfo", "customer");
        final byte[] atr = this.cardReader.getAtr();
        final byte[] atrLen = new byte[1];
        if (atr == null) {
            return ResultCode.Fail.getCode();
        }
        // The UID is fetched for the type read here, and the type is read again below to pick the
        // record layout.
        final byte[] Block = this.cardReader.getUid(this.cardReader.getCardType());
        final byte[] blockLength = new byte[1];
        if (Block == null) {
            return ResultCode.Fail.getCode();
        }
        blockLength[0] = (byte)Block.length;
        String atrBlock = "";
        final int cardType = this.cardReader.getCardType();
        if (cardType == 1) {
            final byte[] answer = this.cardReader.getAts();
            if (answer == null) {
                return ResultCode.Fail.getCode();
            }
            final byte[] atrdata = new byte[atr.length - 1];
            System.arraycopy(atr, 0, atrdata, 0, atrdata.length);
            atrLen[0] = (byte)atrdata.length;
            final byte[] pro = { atr[atr.length - 1] };
            // Tags 41 to 44 carry the ATS, the last ATR byte, the UID with its length, and the ATR
            // without its last byte with that length, after a two-byte 0000 prefix.
            atrBlock = "00004102" + HexUtils.bytesToHexString(answer) + "4201" + HexUtils.bytesToHexString(pro) + "43" + HexUtils.bytesToHexString(blockLength) + HexUtils.bytesToHexString(Block) + "44" + HexUtils.bytesToHexString(atrLen) + HexUtils.bytesToHexString(atrdata);
        }
        else if (cardType == 2) {
            // Needs an ATR of at least four bytes, since its first four bytes are copied.
            final byte[] sak = new byte[4];
            System.arraycopy(atr, 0, sak, 0, 4);
            final byte[] atqaLen = { 4 };
            final byte[] atqa = new byte[atr.length + 1];
            atqa[0] = 80;
            System.arraycopy(atr, 0, atqa, 1, atr.length);
            atrLen[0] = (byte)atqa.length;
            // Tag 51 holds 0x50 followed by the whole ATR, tag 52 the first four ATR bytes with a
            // fixed length of 4, and tag 53 the UID with its length.
            atrBlock = "000051" + HexUtils.bytesToHexString(atrLen) + HexUtils.bytesToHexString(atqa) + "52" + HexUtils.bytesToHexString(atqaLen) + HexUtils.bytesToHexString(sak) + "53" + HexUtils.bytesToHexString(blockLength) + HexUtils.bytesToHexString(Block);
        }
        // With a 4-byte ATR and 4-byte UID on type 2 the hex gives 2+7+6+6 = 21 bytes, so ret is
        // 22 bytes, ret[0] = 21 and len[0] = 22.
        final byte[] ret = new byte[HexUtils.hexToBytes(atrBlock).length + 1];
        ret[0] = (byte)HexUtils.hexToBytes(atrBlock).length;
        System.arraycopy(HexUtils.hexToBytes(atrBlock), 0, ret, 1, ret[0]);
        // The whole length-prefixed record, prefix included, is copied to data, which must hold
        // ret.length bytes.
        System.arraycopy(ret, 0, data, 0, ret.length);
        len[0] = ret.length;
        DalLog.log("DAL_LIB_CL","outData ==" + HexUtils.bytesToHex(data) + "length ==" + len[0]);
        return ResultCode.SUCCESS.getCode();
    }
    

    @Override
    public int authenticateM0Key(final byte[] secKey, final int keyLen, final byte[] out_data, final int[] out_datalen) throws RemoteException {
        this.checkAndReBind();
        this.checkPermissionOrThrow("m0CardKeyAuth", "customer");
        final int cardType = this.cardReader.getCardType();
        final byte[] block = this.cardReader.getUid(cardType);
        if (block == null) {
            return ResultCode.Fail.getCode();
        }
        int result;
        // A UID longer than four bytes is cut to the four bytes ending just before its last one;
        // for 7 bytes that is indexes 2 to 5.
        if (block.length > 4) {
            final byte[] buf8 = new byte[4];
            System.arraycopy(block, block.length - 5, buf8, 0, 4);
            result = this.cardReader.authenticate(0, (byte)1, secKey, buf8);
        }
        else {
            result = this.cardReader.authenticate(0, (byte)1, secKey, block);
        }
        // A zero from the reader is mapped to SUCCESS; any other value is returned as the reader
        // gave it.
        if (result == 0) {
            return ResultCode.SUCCESS.getCode();
        }
        return result;
    }
    

    
    @Override
    public int authenticateM1Key(final int keyMode, final byte[] secKey, final int secKeyLen, final int blockIndex, final byte[] cardSerial, final int serialLen) throws RemoteException {
        this.checkAndReBind();
        DalLog.log("DAL_LIB_CL","m1CardKeyAuth==keyType ="+keyMode
        		+"key=***"
        		+"keyLen="+secKeyLen
        		+"blockNum="+blockIndex
        		+"sn="+new String(cardSerial)
        		+"snLen ="+serialLen);
        this.checkPermissionOrThrow("m1CardKeyAuth", "customer");
        final int cardType = this.cardReader.getCardType();
        final byte[] block = this.cardReader.getUid(cardType);
        // Copies exactly secKeyLen bytes, so secKey must be at least that long.
        final byte[] buf6 = new byte[secKeyLen];
        final byte[] buf7 = new byte[4];
        System.arraycopy(secKey, 0, buf6, 0, secKeyLen);
        // A 4-byte serial is used whole and a longer one gives the four bytes ending before its
        // last byte (indexes 2 to 5 for 7 bytes); a shorter one leaves buf7 all zeros.
        if (serialLen == 4) {
            System.arraycopy(cardSerial, 0, buf7, 0, serialLen);
        }
        else if (serialLen > 4) {
            System.arraycopy(cardSerial, serialLen - 5, buf7, 0, 4);
        }
        DalLog.log("DAL_LIB_CL",HexUtils.bytesToHexString(buf7));
        // keyMode 10 selects 0 and 11 selects 1, with any other mode falling back to 0; the
        // reader's code is returned without mapping to a ResultCode.
        return this.cardReader.authenticate(
        		(keyMode == 10) ? 0 : ((keyMode == 11)?((byte)1):((byte)0)) , 
        		(byte)blockIndex, 
        		buf6, 
        		buf7);
    }
    @Override
    public int readM1BlockData(final int blockNum, final byte[] out_data, final int[] out_datalen) throws RemoteException {
        this.checkAndReBind();
        DalLog.log("DAL_LIB_CL","m1CardReadBlockData==blocknum ="+blockNum);
        this.checkPermissionOrThrow("m1CardReadBlockData", "customer");
        // A block is read as 16 bytes, so out_data must hold at least 16.
        final byte[] tag = new byte[16];
        if (this.cardReader.readBlock((byte)blockNum, tag) == 0) {
            out_datalen[0] = 16;
            System.arraycopy(tag, 0, out_data, 0, out_datalen[0]);
            return ResultCode.SUCCESS.getCode();
        }
        return ResultCode.Fail.getCode();
    }
    
 @Override
 public int writeM1BlockData(final int blockNum, final int inLen, final byte[] in_data) throws RemoteException {
        this.checkAndReBind();
        DalLog.log("DAL_LIB_CL","m1CardWriteBlockData==blockNum ="+blockNum +"dataLen="+inLen + "inData="+new String(in_data));
        this.checkPermissionOrThrow("m1CardWriteBlockData", "customer");
        // in_data goes to the reader unchanged, and its return code is passed back as is.
        return this.cardReader.writeBlock((byte)blockNum, in_data);
    }
    
    @Override
    public int m1ValueOperation(final int mode, final int blockNum, final int value, final int cacheBlockNum) throws RemoteException {
        this.checkAndReBind();
        DalLog.log("DAL_LIB_CL",
        		"m1CardValueOperation==operType ="+mode
        		+"operBlockNum="+blockNum
        		+"operAmount="+value
        		+"operWriteNum"+cacheBlockNum);
        this.checkPermissionOrThrow("m1CardValueOperation", "customer");
  
        int ret = -1;
        // 0x2B ('+') increments and 0x2D ('-') decrements; any other mode leaves ret at -1 and
        // returns Fail.
        if (mode==0x2B) {
            ret = this.cardReader.increment((byte)blockNum, HexUtils.intToBytes(value));
        }
        else if (mode==0x2D) {
            ret = this.cardReader.decrement((byte)blockNum, HexUtils.intToBytes(value));
        }
        if (ret == 0) {
            return ResultCode.SUCCESS.getCode();
        }
        return ResultCode.Fail.getCode();
    }
    

    // Adds ('+') or subtracts the value byte by byte over the 16-byte block, then writes it back.
    @Override
    public int ultralightValueOperation(final int mode, final int blockNum, final int value, final int cacheBlockNum) throws RemoteException {
        this.checkAndReBind();
        this.checkPermissionOrThrow("ultralightCardValueOperation", "customer");
        final byte[] buff = new byte[16];
        int ret = this.cardReader.readBlock((byte)blockNum, buff);
        if (ret == 0) {
            int carry = 0;
            for (int i = 0; i < 16; ++i) {
                int tmp2 = 0;
                if (i < 4) {
                    if (mode == 43) {
                        // Byte i of value is taken from bit 8*i upward, so the low byte of value
                        // meets buff[0]; only the first four bytes get value bytes and the rest
                        // only absorb carry.
                        tmp2 = (buff[i] & 0xFF) + (value >> i * 8 & 0xFF) + carry;
                    }
                    else {
                        tmp2 = (buff[i] & 0xFF) - (value >> i * 8 & 0xFF) - carry;
                    }
                }
                else if (mode == 43) {
                    tmp2 = (buff[i] & 0xFF) + carry;
                }
                else {
                    tmp2 = (buff[i] & 0xFF) - carry;
                }
                // Adding 1 to buff[0] = 0xFF gives 256, stores 0 and carries 1 into buff[1];
                // subtracting 1 from 0 gives -1, stores 0xFF and borrows 1. Any mode other than 43
                // subtracts.
                carry = ((tmp2 > 255 || tmp2 < 0) ? 1 : 0);
                buff[i] = (byte)tmp2;
            }
            ret = this.cardReader.writeBlock((byte)blockNum, buff);
        }
        if (ret != 0) {
            return ResultCode.Fail.getCode();
        }
        return ResultCode.SUCCESS.getCode();
    }
    

    @Override
    public int readNfcTagBlock(final int tagType, final byte[] out_data, final int[] out_datalen) throws RemoteException {
        this.checkAndReBind();
        DalLog.log("DAL_LIB_CL","NFCTagReadBlock==tagId ="+tagType);
        this.checkPermissionOrThrow("NFCTagReadBlock", "customer");
        final byte[] tag = new byte[0x10];
        // tagType is used directly as the block number for the 16-byte read.
        if (this.cardReader.readBlock((byte)tagType, tag) == 0) {
            out_datalen[0] = 16;
            System.arraycopy(tag, 0, out_data, 0, out_datalen[0]);
            return ResultCode.SUCCESS.getCode();
        }
        return ResultCode.Fail.getCode();
    }
    

    @Override
    public int writeNfcTagBlock(final int tagType, final byte[] in_data) throws RemoteException {
        this.checkAndReBind();
        DalLog.log("DAL_LIB_CL","NFCTagWriteBlock==tagId ="+tagType);
        this.checkPermissionOrThrow("NFCTagWriteBlock", "customer");
        // Only block numbers 0 to 16 are forwarded to the reader; others fail without a reader
        // call.
        if (tagType >= 0 && tagType <= 16) {
            return this.cardReader.writeBlock((byte)tagType, in_data);
        }
        return ResultCode.Fail.getCode();
    }

    @Override
    public int getM0SignData(final int mode, final byte[] signData, final int[] dataLen) throws RemoteException {
        this.checkAndReBind();
        this.checkPermissionOrThrow("m0GetSignData", "customer");
        final int cardType = this.cardReader.getCardType();
        final byte[] answer = this.cardReader.getUid(cardType);
        final byte[] sign = new byte[] { 60, 0 };
        final CountDownLatch latch = new CountDownLatch(1);
        // Fixed command bytes go to the shell monitor, and the reply arrives on a binder thread
        // that stores it in the shared fields before releasing the latch.
        this.shellMonitor.execute(6, (byte)102, (byte)5, (byte)2, sign, new InstructionSendDataCallback.Stub() {
            @Override
            public void onInstructionData(final byte ret, final byte[] reply) throws RemoteException {
                CardInterfaceImpl.this.responseCode = ret;
                CardInterfaceImpl.this.responseData = reply;
                if (latch != null) {
                    latch.countDown();
                }
            }
        });
        try {
            // A device that never answers fails the call after 5 s.
            if (!latch.await(5, TimeUnit.SECONDS)) {
                return ResultCode.Fail.getCode();
            }
        }
        catch (InterruptedException e) {
            // After an interrupt the wait ends early and the stored response fields are read as
            // they stand.
            e.printStackTrace();
        }
        if (this.responseCode == 0) {
            // On a zero status the whole reply is copied, so signData must hold
            // responseData.length bytes.
            dataLen[0] = this.responseData.length;
            System.arraycopy(this.responseData, 0, signData, 0, this.responseData.length);
            return ResultCode.SUCCESS.getCode();
        }
        return ResultCode.Fail.getCode();
    }
    

    @Override
    public int sendClApdu(final int cardType, final byte[] apdu, final int apduLen, final byte[] out_data, final int[] out_datalen) throws RemoteException {
        this.checkAndReBind();
        DalLog.log("DAL_LIB_CL","CLSendAPDU==cardMode ="+cardType
        		+"inData="+new String(apdu)
        		+"inLen="+apduLen);
        this.checkPermissionOrThrow("CLSendAPDU", "customer");
        final int t = this.cardReader.getCardType();
        // A card whose UID cannot be read fails before any APDU is sent; cardType itself only
        // reaches the log.
        if (this.cardReader.getUid(t) == null) {
            return ResultCode.Fail.getCode();
        }
        final byte[] apduRet = this.cardReader.transceiveApdu(apdu);
        if (apduRet == null) {
            return ResultCode.Fail.getCode();
        }
        // out_data must hold the full reply, whose length is reported in out_datalen[0].
        out_datalen[0] = apduRet.length;
        DalLog.log("DAL_LIB_CL","apduRet"+HexUtils.bytesToHexString(apduRet));
        System.arraycopy(apduRet, 0, out_data, 0, apduRet.length);
        DalLog.log("DAL_LIB_CL","outData"+HexUtils.bytesToHexString(out_data));
        return ResultCode.SUCCESS.getCode();
    }
    
    @Override
    public MifareType getMifareType() throws RemoteException {
        this.checkAndReBind();
        this.checkPermissionOrThrow("getMifareType", "customer");
        // Sent with the same latch and shared-field wait as getM0SignData.
        final byte[] cmd = { 0, 17, 3 };
        final CountDownLatch latch = new CountDownLatch(1);
        this.shellMonitor.execute(6, (byte)102, (byte)3, (byte)3, cmd, new InstructionSendDataCallback.Stub() {
            @Override
            public void onInstructionData(final byte ret, final byte[] reply) throws RemoteException {
                CardInterfaceImpl.this.responseCode = ret;
                CardInterfaceImpl.this.responseData = reply;
                if (latch != null) {
                    latch.countDown();
                }
            }
        });
        try {
            // A device that never answers gives UNKNOWN after 5 s.
            if (!latch.await(5, TimeUnit.SECONDS)) {
                return MifareType.UNKNOWN;
            }
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The status arrives as a signed byte; compare it unsigned.
        if (147 == (this.responseCode & 0xFF)) {
            return MifareType.MULTI_CRAD;
        }
        if (this.responseCode == 0) {
            if (this.responseData == null) {
                return MifareType.UNKNOWN;
            }
            // Reply bytes 65, 66 and 67 are reported as UNKNOWN, bytes 0 to 7 map in order to the
            // constants below, and any other byte also falls through to UNKNOWN.
            if (this.responseData[0] == 65 || this.responseData[0] == 66 || this.responseData[0] == 67) {
                return MifareType.UNKNOWN;
            }
            if (this.responseData[0] == 0) {
                return MifareType.CLASSIC_1K;
            }
            if (this.responseData[0] == 1) {
                return MifareType.CLASSIC_4K;
            }
            if (this.responseData[0] == 2) {
                return MifareType.ULTRALIGHT;
            }
            if (this.responseData[0] == 3) {
                return MifareType.ULTRALIGHT_C;
            }
            if (this.responseData[0] == 4) {
                return MifareType.ULTRALIGHT_EV1;
            }
            if (this.responseData[0] == 5) {
                return MifareType.MINI;
            }
            if (this.responseData[0] == 6) {
                return MifareType.DESFIRE;
            }
            if (this.responseData[0] == 7) {
                return MifareType.PLUS;
            }
        }
        return MifareType.UNKNOWN;
    }
}
