/*
 * Offers key management and data cryptography by sending requests through binders that it takes
 * from a device service provider: system properties, a shell-command runner, a key manager, a
 * pinpad and a permission checker. Each public method first calls rebindIfNeeded, which pings the
 * system binder and looks the binders up again if the ping fails, then calls checkPermission,
 * which checks the feature table and then the caller's role. Most methods then split an
 * 8-character key name into algorithm (chars 0–1), purpose (char 2) and an index (chars 4–7), and
 * parseKeyIndex maps these to a device slot. Raw device frames go through commandService.execute
 * with a callback that writes the shared resultCode/resultData fields and opens a CountDownLatch,
 * so each such call blocks its thread until the reply arrives. getInstance must set the static
 * context and provider before the first use, because the constructor reads the static
 * serviceProvider.
 */
package gedi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Button;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * One instance per process, built lazily by InstanceHolder; its binder fields are replaced in
 * place by rebind when the system binder stops answering.
 */
public class KmsService implements SecurityService {
    private static final String TAG = "DAL_LIB_KMS";

    // System services
    SystemService systemProps;
    /**
     * Runs the raw device instructions; fetchKeyByType, fetchKeyByIndex, loadKeyData and
     * encryptDataBlock each send one frame through execute and wait for its reply.
     */
    AidlShellMonitor commandService;
    /**
     * Stays null when ro.sp.support is set to anything other than "true"; getKeyKcv, showKeypad
     * and both PIN-input methods call it.
     */
    PinpadService pinpad;
    /**
     * Used for erasePed and for reading or advancing the DUKPT KSN in getKsn and increaseKsn.
     */
    DukptServiceStub dukptService;
    /**
     * Consulted by hasPermission with the package name of the stored context.
     */
    PmService permissionChecker;
    /**
     * Overwritten by every getInstance call; hasPermission reads its package name for the role
     * check.
     */
    private static Context context;
    // System services
    private static AidlDeviceService serviceProvider;

    // 创建私有构造方法,防止手动创建该类
    private KmsService(){
        // If any getter throws RemoteException, the binders after it stay null; a null systemProps
        // makes the first needsRebind ping throw, and rebind then fills every field again.
        try {
            systemProps = SystemService.Stub
                    .asInterface(serviceProvider.getSystemService());
            commandService = AidlShellMonitor.Stub.asInterface(serviceProvider.getShellMonitor());
            dukptService = DukptServiceStub.Stub.asInterface(serviceProvider.getKeyManager());

            // The pinpad binder is fetched only when this property is "true", or is unset, since
            // the default is "true". Otherwise pinpad stays null.
            if(systemProps.getProperty("ro.sp.support","true").equals("true")){
                pinpad = PinpadService.Stub.asInterface(serviceProvider.getPinPad(0));
            }
            permissionChecker = PmService.PmStub.asInterface(serviceProvider.getPM());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holder idiom: the JVM creates instance once, on first access to InstanceHolder.instance,
     * which getInstance does only after it has stored the provider the constructor needs.
     */
    public static class InstanceHolder{
        public static KmsService instance = new KmsService();
    }

    /**
     * Stores both arguments on each call, but the constructor runs only on the first one, so
     * binders taken from a later provider appear only after rebind looks the service up again.
     */
    public static KmsService getInstance(Context context,AidlDeviceService serviceProvider){
        DalLog.log(TAG,"getInstance ==");
       KmsService.context = context;
        KmsService.serviceProvider = serviceProvider;

        return InstanceHolder.instance;
    }

    /**
     * Makes up to three attempts. Each attempt looks the device service up by name through
     * ServiceLocator rather than reusing the stored provider, then refetches every binder; the
     * first attempt that completes returns at once. If all three fail, the method returns quietly
     * after about three seconds and leaves whatever fields the last attempt managed to assign.
     */
    private void rebind(){
        DalLog.log(TAG,"checkIfNeed reBind");
        int tryTimes = 0;
        while (tryTimes < 3) {
            try {
                // Replaces the static provider too, so later getInstance-free calls use the
                // freshly looked-up service.
                serviceProvider = AidlDeviceService.Stub.asInterface(ServiceLocator.lookupBinder(ServiceLocator.serviceName));
                systemProps = SystemService.Stub
                        .asInterface(serviceProvider.getSystemService());
                commandService = AidlShellMonitor.Stub.asInterface(serviceProvider.getShellMonitor());
                dukptService = DukptServiceStub.Stub.asInterface(serviceProvider.getKeyManager());

                if(systemProps.getProperty("ro.sp.support","true").equals("true")){
                    pinpad = PinpadService.Stub.asInterface(serviceProvider.getPinPad(0));
                }
                permissionChecker = PmService.PmStub.asInterface(serviceProvider.getPM());
                DalLog.log(TAG,"reBindIfneed return");
                return;
            } catch (Exception e) {
                e.printStackTrace();
                DalLog.log(TAG,"reBindIfneed e is " + e);
            }
            // The counter rises before the sleep, so the pause of one second also follows the
            // third failure before the loop exits.
            tryTimes++;
            DalLog.log(TAG,"reBindIfneed tryTimes=" + tryTimes);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any exception from ping counts as a dead link, including the NullPointerException thrown
     * when systemProps was never set.
     */
    private boolean needsRebind() {
        try {
            systemProps.ping();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            DalLog.log(TAG,"checkIfNeed e is " + e);
            return true;
        }
    }

    private void rebindIfNeeded() {
        if (needsRebind()) rebind();
    }


    // 将内部密钥索引按用途转换回应用层的密钥序号
    private String indexToKeyName(String keyPurpose,int keyIndex) {
        String str = null;
        if (keyIndex == 0 && "P".equals(keyPurpose)) {
            str = "C";
        } else if ("P".equals(keyPurpose)) {
            str = String.valueOf(keyIndex-1);
        } else if ("D".equals(keyPurpose)) {
            str = String.valueOf(keyIndex - 51);
        } else if ("K".equals(keyPurpose)) {
            str = String.valueOf(keyIndex - 101);
        } else if ("S".equals(keyPurpose)) {
            str = String.valueOf(keyIndex - 151);
        } else if ("A".equals(keyPurpose)) {
            str = String.valueOf(keyIndex - 201);
        }

        return str;
    }

    /**
     * The pattern allows zero digits, so the empty string counts as numeric. Callers pass the last
     * 4 characters of a name already checked to be 8 long, so they never pass an empty string.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        if (!pattern.matcher(str).matches()) {
            return false;
        }
        return true;
    }

    // 将应用层的密钥序号按用途转换为内部密钥索引，无法识别时返回-1
    private int parseKeyIndex(String keyPurpose,String keyIndex) {
        // Any index text containing "EAR", as in "LEAR" from a name ending "CLEAR", maps to slot 0
        // whatever the purpose. Numeric text is offset by purpose: "0003" with K gives 104. An
        // unknown purpose or non-numeric text leaves -1, which every caller treats as failure.
        // Frames carry the slot as one byte, so only results up to 255 reach the device unchanged.
        int ret = -1;
        if ( keyIndex.contains("EAR")) {
            ret = 0;
        }else if (isNumeric(keyIndex)) {
            if ("P".equals(keyPurpose)) {
                ret = Integer.parseInt(keyIndex) + 1;
            } else if ("D".equals(keyPurpose)) {
                ret = Integer.parseInt(keyIndex) + 51;
            } else if ("K".equals(keyPurpose)) {
                ret = Integer.parseInt(keyIndex) + 101;
            }else if ("S".equals(keyPurpose)) {
                ret = Integer.parseInt(keyIndex) + 151;
            }else if ("A".equals(keyPurpose)) {
                ret = Integer.parseInt(keyIndex) + 201;
            }
        }
        return ret;
    }

    // 将算法和用途编码为一个字节的密钥标签
    private byte[] encodeAlgoPurpose(String keyAlgo, String keyPurpose){

        // Builds two hex digits, the algorithm digit (DS 0 … TR 6) followed by the purpose digit
        // (P 0 … A 4), and turns them into the one-byte tag stored with a key. For example "3D"
        // with "K" gives "12", which becomes 0x12. An unrecognised algorithm or purpose appends
        // nothing, so the string then has fewer than two digits.
        StringBuffer stringBuffter = new StringBuffer();

        if("DS".equals(keyAlgo)) {
            stringBuffter.append(0);
        }
        if("3D".equals(keyAlgo)) {
            stringBuffter.append(1);
        }
        if("DD".equals(keyAlgo)) {
            stringBuffter.append(2);
        }
        if("DK".equals(keyAlgo)) {
            stringBuffter.append(3);
        }
        if("A0".equals(keyAlgo)) {
            stringBuffter.append(4);
        }
        if("RS".equals(keyAlgo)) {
            stringBuffter.append(5);
        }
        if("TR".equals(keyAlgo)) {
            stringBuffter.append(6);
        }
        if("P".equals(keyPurpose)) {
            stringBuffter.append(0);
        }
        if("D".equals(keyPurpose)) {
            stringBuffter.append(1);
        }
        if("K".equals(keyPurpose)) {
            stringBuffter.append(2);
        }
        if("S".equals(keyPurpose)) {
            stringBuffter.append(3);
        }
        if("A".equals(keyPurpose)) {
            stringBuffter.append(4);
        }
        DalLog.log(TAG," stringBuffter" + stringBuffter.toString());
        byte[] tag = HexUtils.hexToBytes(stringBuffter.toString());
        return tag;
    }

    /**
     * Reads the first two hex characters back into names, so "12" becomes "3DK". keyTag must have
     * at least two characters, or substring throws. Digits with no mapping add nothing, so the
     * result can be shorter than three characters or empty; listKeys treats an empty result as an
     * unknown key.
     */
    private String decodeAlgoPurpose(String keyTag){

        StringBuffer getAlgoAndPurpose = new StringBuffer();

        String value1 = keyTag.substring(0,1);
        String value2 = keyTag.substring(1,2);
        DalLog.log(TAG," value1" + value1 + " value2" + value2);
        if("0".equals(value1)){
            getAlgoAndPurpose.append("DS");
        }
        if("1".equals(value1)){
            getAlgoAndPurpose.append("3D");
        }
        if("2".equals(value1)){
            getAlgoAndPurpose.append("DD");
        }
        if("3".equals(value1)){
            getAlgoAndPurpose.append("DK");
        }
        if("4".equals(value1)){
            getAlgoAndPurpose.append("A0");
        }
        if("5".equals(value1)){
            getAlgoAndPurpose.append("RS");
        }
        if("6".equals(value1)){
            getAlgoAndPurpose.append("TR");
        }
        if("0".equals(value2)){
            getAlgoAndPurpose.append("P");
        }
        if("1".equals(value2)){
            getAlgoAndPurpose.append("D");
        }
        if("2".equals(value2)){
            getAlgoAndPurpose.append("K");
        }
        if("3".equals(value2)){
            getAlgoAndPurpose.append("S");
        }
        if("4".equals(value2)){
            getAlgoAndPurpose.append("A");
        }
        DalLog.log(TAG," getAlgoAndPurpose" + getAlgoAndPurpose.toString());
        return getAlgoAndPurpose.toString();
    }

    /**
     * Shared by every frame-sending method. Each method sets resultCode to -1 before it sends, the
     * binder callback overwrites both fields, and the caller reads them after its latch opens.
     */
    private byte resultCode;
    private byte[] resultData;

    /**
     * Asks the device for every key of one type. The reply data is returned whatever the result
     * code, and listKeys reads it as pairs of slot byte and tag byte.
     */
    private byte[] fetchKeyByType(final int keyType) throws RemoteException {
        DalLog.log(TAG,  "keyType " + keyType);
        byte[] data = new byte[6];

        data[0] = (byte) 0x07;
        data[1] = (byte) 0x01;
        data[2] = (byte) keyType;
        data[3] = (byte) 0x00;
        data[4] = (byte) 0x01;
        data[5] = (byte) 0x00;

        CountDownLatch signal = null;
        // The final alias is what the anonymous callback captures. signal refers to the same latch
        // and is what this thread awaits.
        final CountDownLatch ready = signal = new CountDownLatch(1);

        resultCode = -1;
        // The fourth argument is the frame length, 6 here, matching data.length.
        commandService.execute(0x06,(byte) 0xE1,(byte) 0x20,(byte) 0x06,data,new InstructionSendDataCallback.Stub() {
            @Override
            public void onInstructionData(byte code, byte[] data) throws RemoteException {
                resultCode = code;
                resultData = data;
                if (ready != null) {
                    ready.countDown();
                }
            }
        });

        try {
            // No timeout: the thread waits until onInstructionData runs. An interrupt only prints
            // the trace, and the method then returns whatever resultData holds at that moment.
            signal.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return resultData;
    }

    /**
     * Queries one slot of one key type. checkKeyExists, getKsn and increaseKsn take the first
     * reply byte as the key's tag and treat replies of 4 bytes or fewer as no key.
     */
    private byte[] fetchKeyByIndex(final int keyType, final int keyIndex) throws RemoteException {
        DalLog.log(TAG,  "keyType " + keyType + " keyIndex: " + keyIndex);
        byte[] data = new byte[4];

        data[0] = (byte) 0x04;
        data[1] = (byte) 0x01;
        data[2] = (byte) keyType;
        data[3] = (byte) keyIndex;

        CountDownLatch signal = null;
        final CountDownLatch ready = signal = new CountDownLatch(1);
        resultCode = -1;
        commandService.execute(0x06,(byte) 0xE1,(byte) 0x20,(byte) 0x04,data,new InstructionSendDataCallback.Stub() {
            @Override
            public void onInstructionData(byte code, byte[] data) throws RemoteException {
                resultCode = code;
                resultData = data;
                if (ready != null) {
                    ready.countDown();
                }
            }
        });

        try {
            signal.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return resultData;
    }

    /**
     * Splits the name as the public methods do, skipping char 3, and checks the index. It returns
     * null for a bad index; otherwise it returns the one-byte algorithm/purpose tag used as the
     * key label. keyType only appears in the log.
     */
    private byte[] fetchKeyByName(final int keyType, String name) throws RemoteException {

        String keyAlgo = name.substring(0, 2);
        String keyPurpose = name.substring(2, 3);
        byte[] keyTag;
        DalLog.log(TAG,  "keyPurpose " + keyPurpose);
        final int keyIndex = parseKeyIndex(keyPurpose,name.substring(4));
        if(keyIndex == -1) {
            DalLog.log(TAG,  "keyIndex error");
            return null;
        }
        DalLog.log(TAG,  "keyType " + keyType + " keyIndex: " + keyIndex + " keyAlgo" + keyAlgo + "keyPurpose" + keyPurpose);

        keyTag = encodeAlgoPurpose(keyAlgo,keyPurpose);

        return keyTag;
    }

    /**
     * Returns the device result code, where 0 means loaded, or 1 when keyData is null. Frame
     * layout: type, index, length, the key bytes, algorithm, protect key type (0xFF in clear),
     * protect index, 0x00, 0x08, label, then 0xFF fill. For a 16-byte key the frame is 40 bytes
     * and the label starts at offset 24.
     */
    private int loadKeyData(final String name,final int keyType, final int keyIndex, final int keyAlgo, final int outerKeyType, final int outerKeyIndex, final byte[] keyData) throws RemoteException {
        DalLog.log(TAG,  "keyType " + keyType + " keyIndex: " + keyIndex + " algType" + keyAlgo + " keyData: ***" + " protectKeyType " + outerKeyType + " protectKeyIndex " + outerKeyIndex);
        if (keyData == null) {
            return 1;
        }

        // 3 header bytes, the key, 5 parameter bytes and 16 bytes for label and fill: for a
        // 16-byte key, 3+16+5+16 = 40.
        final byte[] data = new byte[keyData.length + 16 + 8];
        // The pre-fill makes every label byte after the one-byte tag 0xFF without a separate loop.
        Arrays.fill(data, (byte) 0xFF);

        // key type
        data[0] = (byte) keyType;
        // key index
        data[1] = (byte) keyIndex;
        // key length
        data[2] = (byte) keyData.length;
        // key data
        System.arraycopy(keyData, 0, data, 3, keyData.length);
        // key alg and other params
        data[keyData.length + 3] = (byte) keyAlgo;
        data[keyData.length + 4] =  (byte) outerKeyType;
        //protect key index
        data[keyData.length + 5] = (byte) outerKeyIndex;
        data[keyData.length + 6] =  (byte) 0x00;
        data[keyData.length + 7] = (byte) 0x08;

        // key label
        byte[] tag_byte = fetchKeyByName(keyType,name);

        // updateKeyWithAlgorithm has already checked the index with parseKeyIndex, so
        // fetchKeyByName returns a tag rather than null here.
        System.arraycopy(tag_byte, 0, data, keyData.length + 8, tag_byte.length);

        CountDownLatch signal = null;
        final CountDownLatch ready = signal = new CountDownLatch(1);
        resultCode = -1;
        // The length goes in as one byte; with a 16-byte key that is 40.
        commandService.execute(0x06, (byte) 0xA1, (byte) 0x0E, (byte) data.length, data, new InstructionSendDataCallback.Stub() {
            @Override
            public void onInstructionData(byte code, byte[] data) throws RemoteException {
                resultCode = code;
                resultData = data;
                if (ready != null) {
                    ready.countDown();
                }
            }
        });
        try {
            signal.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        // -1 means the wait ended before the callback ran; the caller treats every nonzero value
        // as a failed load.
        return resultCode;
    }

    /**
     * Largest chunk sent to the device in one encryptDataBlock frame by processDataBlocks and
     * dataEnDecryptForIpek.
     */
    int blockSize = 128;

    // 按blockSize分块计算，每块的结果作为下一块的iv
    private byte[] processDataBlocks(int keyType, int mode, int alg, int ALGMode, byte[] data, byte[] iv, int protectKeyType) throws RemoteException {
        // The loop runs data.length/128 + 1 times. For 300 bytes, calLoopCount is 2 and the chunks
        // are 128, 128 and 44. For exactly 256 bytes, the third pass computes 256 - 256 = 0 and
        // sends an empty chunk. Empty input sends one empty chunk.
        byte[] dataTemp = new byte[0];
        byte[] ivTemp;

        int calLoopCount = data.length / blockSize;
        int i = 0;
        ivTemp = iv;
        while (i <= calLoopCount) {
            int calNumber = blockSize;
            if (i == 0 && data.length < calNumber) {//只有一块并且数据长度小于块大小
                calNumber = data.length;
            }else if(calNumber* (i+1) > data.length){//最后一块不足块大小时取余下的长度
                calNumber = data.length - calNumber * i;
            }

            byte[] blockData = new byte[calNumber];
            System.arraycopy(data, (i * blockSize), blockData, 0, blockData.length);
            int keyAlgo ;
            // Sends algorithm 0 for AES and SM4 (16-byte blocks) and 1 for DES/3DES.
            // encryptDataBlock uses this to size the IV at 16 or 8 bytes.
            if(ALGMode == CommandType.GETMAC_AES.getValue() || ALGMode == CommandType.GETMAC_SM4.getValue()){
                keyAlgo = 0;
            }else {
                keyAlgo = 1;
            }
            DalLog.log(TAG, "dataTemp " + HexUtils.bytesToHexString(blockData));
            // Each chunk goes under the TMK key type. The keyType argument is used as the slot,
            // and alg as the device mode byte. The caller's iv goes with the first chunk, and each
            // later chunk gets the chained ivTemp; if the caller passed no iv, every chunk goes
            // without one.
            byte[] calDataTemp = encryptDataBlock(KeyType2.KEY_TYPE_TMK.getValue(), keyType, keyAlgo, alg, protectKeyType, iv==null? null : ivTemp, blockData,0);
            // Only the length: decrypting a session key gives the clear key here.
            DalLog.log(TAG, "calDataTemp length " + (calDataTemp == null ? 0 : calDataTemp.length));
            // In encryption mode the next IV is the last cipher block of this chunk's output.
            if (mode == CommandType.ENCRYPT_MODE.getValue()) {
                ivTemp = extractMacBlock(calDataTemp,ALGMode);
            } else {//解密时数据是密文经过算法解密后与上次的密文进行异或运算，计算当前明文的主要决定因素
                ivTemp = extractMacBlock(blockData,ALGMode);
            }

            // Grows the result by copying the old bytes and the new chunk into a fresh array, so
            // the output keeps chunk order.
            byte[] _byte = new byte[dataTemp.length];
            System.arraycopy(dataTemp, 0, _byte, 0, _byte.length);
            // If a chunk fails, the whole result is null.
            if (null != calDataTemp) {
                dataTemp = new byte[calDataTemp.length + dataTemp.length];
                System.arraycopy(_byte, 0, dataTemp, 0, _byte.length);
                System.arraycopy(calDataTemp, 0, dataTemp, (dataTemp.length - calDataTemp.length), calDataTemp.length);
            }else {
                return null;
            }
            i++;
        }
        DalLog.log(TAG, "calData length " + dataTemp.length);
        return dataTemp;
    }

    /**
     * Returns the last 8 bytes for DES/3DES or the last 16 for AES and SM4. It returns null when
     * the data is shorter or the type is anything else, and null then makes later chunks go
     * without an IV.
     */
    private byte[] extractMacBlock(byte[] data,int alg) {
        if(data == null){
            return null;
        }

        byte[] iv = null;
        if (alg == CommandType.GETMAC_3DES.getValue() || alg == CommandType.GETMAC_DES.getValue()) {
            if (data.length >= 8) {
                iv = new byte[8];
                System.arraycopy(data, data.length - 8, iv, 0, 8);
            }
        } else if (alg == CommandType.GETMAC_AES.getValue() || alg == CommandType.GETMAC_SM4.getValue()) {
            if (data.length >= 16) {
                iv = new byte[16];
                System.arraycopy(data, data.length - 16, iv, 0, 16);
            }
        }

        return iv;
    }

    /**
     * Frame layout: key type, slot, mode, IV (16 bytes, 8 for DES/3DES, or none), data length,
     * data, usage. For DES with an IV and a 128-byte chunk, that is 3+8+1+128+1 = 141 bytes. It
     * returns the reply only when the code is 0 and data came back; otherwise it returns null.
     */
    private byte[] encryptDataBlock(int keyType, int index, int algType, int mode, int padMode, byte[] initVector, byte[] keyData, int usage) throws RemoteException {
        DalLog.log(TAG,  "keyType " + keyType + " keyIndex: " + index + " algMode" + mode + " initVector: " + HexFormatter.toHex(initVector) + " keyData " + HexFormatter.toHex(keyData) + " keyUsage " + usage);

        if (keyData == null) {
            return null;
        }
        DalLog.log(TAG,   "padding=" + HexFormatter.toHex(keyData));
        // algType 1 selects DES/3DES; every other value keeps the 16-byte AES/SM4 size.
        int ivLength = 16; //AES时候的块大小
        if (algType == 1){//DES/3DES
            ivLength = 8;
        }
        byte[] versionsTemp = new byte[ivLength];
        Arrays.fill(versionsTemp, (byte) 0);
        int dataLength = 0;
        // The caller's IV is copied into a zeroed buffer: a shorter IV is right-padded with zeros,
        // and a longer one is cut to ivLength.
        if (initVector != null) {
            if (initVector.length > versionsTemp.length){
                dataLength = versionsTemp.length;
            }else {
                dataLength = initVector.length;
            }
            System.arraycopy(initVector,0,versionsTemp, 0, dataLength);
        } else {
            // 没有iv时不发送iv字段
            ivLength = 0;
        }

        final byte[] data = new byte[3+ivLength + 1 + 1 + keyData.length];
        data[0] = (byte)keyType;
        data[1] = (byte)index;
        data[2] = (byte)mode;
        System.arraycopy(versionsTemp, 0, data, 3, ivLength);
        // The data length takes one byte, so chunks of up to 128 bytes from the block loops fit.
        data[3+ivLength] = (byte) keyData.length;
        System.arraycopy(keyData, 0, data, 3 + ivLength +1, keyData.length);
        data[3 + ivLength +1 + keyData.length] = (byte) usage;

        CountDownLatch signal = null;
        final CountDownLatch ready = signal = new CountDownLatch(1);

        resultCode = -1;
        // Also cleared so that a reply with no data cannot leave bytes from an earlier command in
        // place.
        resultData = null;
        commandService.execute(0x06, (byte) 0x62, (byte) 0x24, (byte) data.length, data, new InstructionSendDataCallback.Stub() {
            @Override
            public void onInstructionData(byte code, byte[] outData) throws RemoteException {
                resultCode = code;
                resultData = outData;
                if (ready != null) {
                    ready.countDown();
                }
            }
        });
        try {
            signal.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        DalLog.log(TAG, "mResultData length " + (resultData == null ? 0 : resultData.length));
        if (resultCode == 0 && resultData != null) {
            return resultData;
        }
        return null;
    }

    //应用层keyFilter到设备keytype的转换
    private KeyType2 keyTypeFor(String type, int keyType) {
        if (keyType == 1) {
            return KeyType2.KEY_TYPE_SPECIAL;
        }

        if (keyType == CommandType.KEY_REQUEST_TMK.getValue()) {
            return KeyType2.KEY_TYPE_TMK;
        }

        if (keyType == CommandType.KEY_REQUEST_IPEK.getValue()) {
            if (type != null && type.equals("A0")) {
                return KeyType2.KEY_TYPE_DUKPT_AES_IPEK;
            }
            return KeyType2.KEY_TYPE_DUKPT_DES_IPEK;
        }

        if (keyType == CommandType.KEY_REQUEST_KBPK.getValue() || keyType == CommandType.KEY_REQUEST_TR31_KBPK.getValue()) {
            return KeyType2.KEY_TYPE_PROCESS_KEY;
        }

        if (keyType == CommandType.KEY_REQUEST_PEK.getValue()) {
            return KeyType2.KEY_TYPE_PEK;
        }

        if (keyType == 9) {
            return KeyType2.KEY_TYPE_TEK;
        }

        if (keyType == 25) {
            return KeyType2.KEY_TYPE_TMK;
        }

        if (keyType == 10) {
            return KeyType2.KEY_TYPE_FIXED_MAK;
        }

        if (keyType == 26) {
            return KeyType2.KEY_TYPE_DAM_KEY;
        }

        return KeyType2.KEY_TYPE_NULL;
    }

    /**
     * The checks are in bytes: DS and DD need 8, 3D and DK need 16 or 24, and A0 needs 16, 24 or
     * 32. Any other prefix, such as RS or TR, passes unchecked. This runs before the 8-character
     * name check, so a name under 2 characters throws here.
     */
    private boolean isValidKeyLength(String packageName, byte[] userKey) {
        String algorithm = packageName.substring(0, 2);
        if (algorithm.equals("DS")) {// DES KEY should be 16 hexString
            if (userKey.length != 8) {
                return false;
            }
        } else if (algorithm.equals("3D")) {// 3DES-single KEY should be 32 or 48 hexString
            if (userKey.length == 16 || userKey.length == 24) {
            } else {
                return false;
            }
        } else if (algorithm.equals("DD")) {// 3DES-double KEY should be 16 hexString
            if (userKey.length != 8) {
                return false;
            }
        } else if (algorithm.equals("DK")) {// 3DES-three KEY should be 32 or 48 hexString
            if (userKey.length == 16 || userKey.length == 24) {
            } else {
                return false;
            }
        } else if (algorithm.equals("A0")) {// AES KEY should be 32, 48 or 64 hexString
            if (userKey.length != 16 && userKey.length != 24 && userKey.length != 32) {
                return false;
            }
        }
        return true;
    }

    /**
     * Both failures reach the caller as a RemoteException rather than a result code, and the
     * feature check runs first, so an unsupported function reports that even for a caller without
     * the role.
     */
    private void checkPermission(String function,String role) throws RemoteException  {
        if (!FeatureSupportTable.isSupported(getProjectName(),function))
            throw new RemoteException (FeatureSupportTable.getUnsupportedMessage());

        if (!hasPermission(role))
            throw new RemoteException (DalLog.getNoPermissionMessage());
    }

    /**
     * The property's default is used when ro.device.project is unset.
     */
    private String getProjectName() throws RemoteException {
        return systemProps.getProperty("ro.device.project","Z3909");
    }

    /**
     * When DalLog.isPermissionCheckEnabled returns false, every caller passes whatever role is
     * asked.
     */
    private boolean hasPermission(String role) throws RemoteException {

        if(!DalLog.isPermissionCheckEnabled()){
            return true;
        }

        if (!permissionChecker.checkPermission(context.getPackageName(), role)) {
            DalLog.log(TAG,  "no Permission");
            return false;
        }

        return true;
    }

    /**
     * Erases the PED through dukptService and needs the factory role. A
     * nonzero device result is reported as Fail.
     */
    @Override
    public int erasePed() throws RemoteException {
        rebindIfNeeded();
        DalLog.log(TAG, "erasePED ==============");

        checkPermission("erasePED","factory");

        int ret = dukptService.erasePed();

        if(ret == 0){
            return ResultCode.SUCCESS.getValue();
        }else{
            return ResultCode.Fail.getValue();
        }

    }

    /**
     * Confirms that the slot named by packageName holds a key whose stored algorithm and purpose
     * equal the name's. For example, "3DK00001" gives slot 102, and a reply starting 0x12 decodes
     * to "3DK", which matches.
     */
    @Override
    public int checkKeyExists(String packageName, int keyFilter) throws RemoteException {
        rebindIfNeeded();

        checkPermission("checkKeyExist","customer");

        DalLog.log(TAG, "checkKeyExist packageName" + packageName + " keyFilter" + keyFilter);

        // Names must be exactly 8 characters: algorithm, purpose, one character that is not read,
        // then 4 index characters.
        if("".equals(packageName) || packageName.length() != 8){
            return ResultCode.Fail.getValue();
        }

        String keyAlogAndPurpose;
        String keyAlgo = packageName.substring(0,2);
        String keyPurpose = packageName.substring(2,3);

        // A data-key filter with purpose K is looked up under the TMK type instead.
        if(keyFilter == CommandType.KEY_REQUEST_DDEK.getValue() ){//判断是是否是DATA KEY
            if("K".equals(keyPurpose)){
                keyFilter = CommandType.KEY_REQUEST_TMK.getValue();
            }
        }

        DalLog.log(TAG,  "keyPurpose " + keyPurpose);
        DalLog.log(TAG,"formatPackName " + packageName );
        int keyIndex;
        if((keyIndex = parseKeyIndex(keyPurpose,packageName.substring(4))) == -1){
            DalLog.log(TAG,  "keyIndex error");
            return ResultCode.Fail.getValue();
        }

        byte[] keyTag = fetchKeyByIndex(keyTypeFor(keyAlgo,keyFilter).getValue(),keyIndex);

        // A reply of 4 bytes or fewer counts as no key in that slot.
        if(keyTag == null || keyTag.length <= 4){
            DalLog.log(TAG,  "getKeyInfo fail");
            return ResultCode.Fail.getValue();
        }

        // Only the first byte, the stored tag, is decoded; the rest of the reply is not read.
        keyAlogAndPurpose = HexUtils.bytesToHexString(keyTag).substring(0,2);
        keyAlogAndPurpose = decodeAlgoPurpose(keyAlogAndPurpose);
        DalLog.log(TAG,  "keyAlogAndPurpose " + keyAlogAndPurpose);
        if(keyAlogAndPurpose.equals(keyAlgo+keyPurpose)){
            return ResultCode.SUCCESS.getValue();
        }else {
            DalLog.log(TAG,  "通过keyType和keyIndex没有查询出指定的秘钥");
            return ResultCode.Fail.getValue();
        }

    }

    @Override
    public int listKeys(int keyFilter, String[] mKeysName) throws RemoteException {
        rebindIfNeeded();
        DalLog.log(TAG, "getKeysName keyFilter" + keyFilter);

        checkPermission("getKeysName","customer");

        byte[] keyTag = fetchKeyByType(keyTypeFor(null,keyFilter).getValue());
        // An error reply carries no data.
        if (keyTag == null) {
            return ResultCode.Fail.getValue();
        }

        // The reply is read two bytes at a time, and names are stored at the reply offset i, so
        // they land at array positions 0, 2, 4 and so on; the array must be at least as long as
        // the reply.
        for (int i = 0;i < keyTag.length;i=i+2){

            int index = keyTag[i] & 0xFF;//套组号
            byte indexDetailType = keyTag[i+1];

            String keyAlogAndPurpose = decodeAlgoPurpose(HexUtils.bytesToHexString(new byte[]{indexDetailType}));

            // Any decoded text counts; "unknow" is written only when neither digit of the tag maps
            // to a name.
            if(keyAlogAndPurpose.length() > 0){

                String keyName = indexToKeyName(keyAlogAndPurpose.substring(2,3),index);
                // An unknown purpose stops the whole call with Fail, and names already written
                // stay in the array.
                if(keyName == null){
                    return ResultCode.Fail.getValue();
                }else {
                    if("C".equals(keyName)){
                        mKeysName[i] = keyAlogAndPurpose +"CLEAR";
                    }else {
                        mKeysName[i] = keyAlogAndPurpose+ "0"+String.format("%04d",Integer.parseInt(keyName));
                    }
                }
            }else {
                mKeysName[i] = "unknow";
            }
        }

        return ResultCode.SUCCESS.getValue();
    }

    @Override
    public int getKeyKcv(String packageName, int keyFilter,int algorithm, byte[] kcv, int[] kcvLen) throws RemoteException {
        rebindIfNeeded();
        DalLog.log(TAG, "getKeyKCV packageName" + packageName + " keyFilter" + keyFilter);
        checkPermission("getKeyKCV","customer");

        int keymode = 0;
        int kcvlen = 3;
        if(keyFilter == CommandType.KEY_REQUEST_TR31_KBPK.getValue()){
            keymode = 3;
            kcvlen = 2;
        }
        byte[] bytesTypeValue = new byte[kcvlen];

        // The name is validated after the output buffer size is chosen; an invalid name returns
        // Fail before the pinpad is queried.
        if("".equals(packageName) || packageName.length() != 8){
            return ResultCode.Fail.getValue();
        }

        String keyAlgo = packageName.substring(0,2);
        String keyPurpose = packageName.substring(2,3);

        if(keyFilter == CommandType.KEY_REQUEST_DDEK.getValue() ){//判断是是否是DATA KEY
            if("K".equals(keyPurpose)){
                keyFilter = CommandType.KEY_REQUEST_TMK.getValue();
            }
        }
        DalLog.log(TAG,  "keyPurpose " + keyPurpose);
        int  keyIndex;
        if((keyIndex = parseKeyIndex(keyPurpose,packageName.substring(4))) == -1){
            DalLog.log(TAG,  "keyIndex error");
            return ResultCode.Fail.getValue();
        }
        KeyType2 keyType = keyTypeFor(keyAlgo,keyFilter);
        DalLog.log(TAG,"keyType "+keyType+"keyIndex"+keyIndex);
        ByteBlock block = new ByteBlock();
        byte[]tag_byte = pinpad.getKcv(keyType.getValue(), keyIndex, keymode);
        block.setData(tag_byte);
        DalLog.log(TAG,"bytesTypeValue.getData()"+HexUtils.bytesToHexString(block.getData()));
        if(tag_byte == null){
            return ResultCode.Fail.getValue();
        }else {
            // A reply shorter than 2 bytes is rejected.
            if(block.getData() == null || block.getData().length < 2){
                return ResultCode.Fail.getValue();
            }
        }

        System.arraycopy(block.getData(),0,bytesTypeValue,0,bytesTypeValue.length);

        kcvLen[0] = bytesTypeValue.length;
        System.arraycopy(bytesTypeValue,0,kcv,0,bytesTypeValue.length);
        return ResultCode.SUCCESS.getValue();
    }


    @Override
    public int getKsn(String packageName, byte[] KSN, int[] ksnLen) throws RemoteException {
        rebindIfNeeded();
        DalLog.log(TAG, "getKSN packageName" + packageName );
        checkPermission("getKSN","customer");
        if("".equals(packageName) || packageName.length() != 8){
            return ResultCode.Fail.getValue();
        }
        String keyAlgo = packageName.substring(0,2);
        String keyPurpose = packageName.substring(2,3);
        DalLog.log(TAG,  "keyPurpose " + keyPurpose);
        int  keyIndex;
        if((keyIndex = parseKeyIndex(keyPurpose,packageName.substring(4))) == -1){
            DalLog.log(TAG,  "keyIndex error");
            return ResultCode.Fail.getValue();
        }
        DalLog.log(TAG, "keyIndex " + keyIndex);
        //1、查询DUKPT 密钥是否存在
        byte[] keyTag = fetchKeyByIndex(KeyType2.KEY_TYPE_DUKPT_DES_IPEK.getValue(),keyIndex);

        if(keyTag == null){
            return ResultCode.Fail.getValue();
        }else {
            if(keyTag.length <= 4){
                return ResultCode.Fail.getValue();
            }
        }

        String keyTag1 = HexUtils.bytesToHexString(keyTag).substring(0,2);
        keyTag1 = decodeAlgoPurpose(keyTag1);
        if(!keyTag1.equals(keyAlgo+keyPurpose)){
            return ResultCode.Fail.getValue();
        }

        // A 20-byte buffer is handed over through ByteBlock; the reported length comes from
        // block.getData() after the call, not from this size.
        byte[] data = new byte[20];
        ByteBlock block = new ByteBlock();
        block.setData(data);
        int ret = dukptService.getDukptKsn(KeyType.DUKPT_KEY_DES,keyIndex, IncreaseMode.INCREASE_MODE_NULL,block);

        if(ret == 0){
            ksnLen[0] = block.getData().length;
            System.arraycopy(block.getData(),0,KSN,0,block.getData().length);
            return ResultCode.SUCCESS.getValue();
        }else {
            return ResultCode.Fail.getValue();
        }

    }

    @Override
    public int updateKeyWithAlgorithm(int paramaterId, int version, int varLen, byte[] varData, byte[] key, boolean clearDukptKey, int sn, byte[] snData, String packageName, int keyLen, int ksnLen, byte[] keySn) throws RemoteException {
        rebindIfNeeded();

        checkPermission("updateKeyWithAlgorithm","factory");

        if (!isValidKeyLength(packageName, key)) {
            throw new RemoteException("the keyLength is  incorrect ");
        }

        DalLog.log(TAG,  "keyFilter " + paramaterId + " algorithm: " + version + " encryptKeyType" + varLen + " key: ***" + " isCheck " + clearDukptKey + " packageName " + packageName + "IKSNData" + keySn);

        String keyAlgo = packageName.substring(0,2);
        String keyPurpose = packageName.substring(2,3);
        KeyType2 keyType = keyTypeFor(keyAlgo,paramaterId);
        //IPEK 需要在密钥后拼接ksn
        if(keyType == KeyType2.KEY_TYPE_DUKPT_DES_IPEK || keyType == KeyType2.KEY_TYPE_DUKPT_AES_IPEK){
            byte[] data = key;
            key = new byte[data.length+ksnLen];
            System.arraycopy(data,0,key,0,data.length);
            System.arraycopy(keySn,0,key,data.length,ksnLen);
        }
        //明文
        if(varLen == CommandType.KEY_PROTECT_ZERO.getValue()){
            DalLog.log(TAG,"formatPackName " + packageName );
            if("".equals(packageName) || packageName.length() != 8){
                return ResultCode.Fail.getValue();
            }

            DalLog.log(TAG,  "keyPurpose " + keyPurpose);
            int keyIndex;
            if((keyIndex = parseKeyIndex(keyPurpose,packageName.substring(4))) == -1){
                DalLog.log(TAG,  "keyIndex error");
                return ResultCode.Fail.getValue();
            }

            DalLog.log(TAG,"keyIndex "+keyIndex);
            DalLog.log(TAG,"keyType "+keyType);
            // Only this clear branch rejects a filter that keyTypeFor could not map.
            if(keyType == KeyType2.KEY_TYPE_NULL){
                return ResultCode.Fail.getValue();
            }

            // DES stays when version is DES or the name starts "DS". Otherwise AES is tested
            // before SM4, so version SM4 with an "A0" name still picks AES. SM4 is chosen only by
            // version, and 3DES also maps to the DES type.
            SymAlgType symAlgType = SymAlgType.SYM_ALG_TYPE_DES;
            if(version != CommandType.ALGORITHM_DES.getValue() && !"DS".equals(keyAlgo)) {
                if(version == CommandType.ALGORITHM_AES.getValue() || "A0".equals(keyAlgo)) {
                    symAlgType = SymAlgType.SYM_ALG_TYPE_AES;//AES
                } else if(version == CommandType.ALGORITHM_SM4.getValue()) {
                    symAlgType = SymAlgType.SYM_ALG_TYPE_SM4;//SM4
                } else if( version == CommandType.ALGORITHM_3DES.getValue() ||  "3D".equals(keyAlgo) || "DD".equals(keyAlgo)  || "DK".equals(keyAlgo) ){
                    symAlgType = SymAlgType.SYM_ALG_TYPE_DES;//3DES
                }
            }

            // 255 with index 0 marks the key as loaded in clear, with no protecting key.
            int retKey = loadKeyData(packageName,keyType.getValue(),keyIndex,symAlgType.getValue(), 255,0,key);
            if(retKey == 0){
                return ResultCode.SUCCESS.getValue();
            }else {
                DalLog.log(TAG,  "loadKey fail");
                return ResultCode.Fail.getValue();
            }

        }

        if(varLen == CommandType.KEY_PROTECT_TLK.getValue()){
            if("".equals(packageName) || packageName.length() != 8){
                return ResultCode.Fail.getValue();
            }

            DalLog.log(TAG,  "keyPurpose " + keyPurpose);
            int keyIndex;
            if((keyIndex = parseKeyIndex(keyPurpose,packageName.substring(4))) == -1){
                DalLog.log(TAG,  "keyIndex error");
                return ResultCode.Fail.getValue();
            }
            DalLog.log(TAG, "keyIndex " + keyIndex);

            SymAlgType symAlgType = SymAlgType.SYM_ALG_TYPE_DES;
            if(version != CommandType.ALGORITHM_DES.getValue() && !"DS".equals(keyAlgo)) {
                if(version == CommandType.ALGORITHM_AES.getValue() || "A0".equals(keyAlgo)) {
                    symAlgType = SymAlgType.SYM_ALG_TYPE_AES;//AES
                } else if(version == CommandType.ALGORITHM_SM4.getValue()) {
                    symAlgType = SymAlgType.SYM_ALG_TYPE_SM4;//SM4
                } else if( version == CommandType.ALGORITHM_3DES.getValue() ||  "3D".equals(keyAlgo) || "DD".equals(keyAlgo)  || "DK".equals(keyAlgo) ){
                    symAlgType = SymAlgType.SYM_ALG_TYPE_DES;//3DES
                }
            }

            // The protecting key is the special type at the same slot number as the target key.
            int retKey = loadKeyData(packageName,keyType.getValue(),keyIndex,symAlgType.getValue(), KeyType2.KEY_TYPE_SPECIAL.getValue(),keyIndex,key);


            if(retKey == 0){
                return ResultCode.SUCCESS.getValue();
            }else {
                DalLog.log(TAG,  "loadKeyByProtectKey fail");
                return ResultCode.Fail.getValue();
            }
        }

        if(varLen == CommandType.KEY_PROTECT_TMK.getValue()){
            DalLog.log(TAG,"formatPackName " + packageName );
            if("".equals(packageName) || packageName.length() != 8){
                return ResultCode.Fail.getValue();
            }

            DalLog.log(TAG,  "keyPurpose " + keyPurpose);
            int keyIndex;
            if((keyIndex = parseKeyIndex(keyPurpose,packageName.substring(4))) == -1){
                DalLog.log(TAG,  "keyIndex error");
                return ResultCode.Fail.getValue();
            }

            DalLog.log(TAG, "keyIndex " + keyIndex);

            SymAlgType symAlgType = SymAlgType.SYM_ALG_TYPE_DES;
            if(version != CommandType.ALGORITHM_DES.getValue() && !"DS".equals(keyAlgo)) {
                if(version == CommandType.ALGORITHM_AES.getValue() || "A0".equals(keyAlgo)) {
                    symAlgType = SymAlgType.SYM_ALG_TYPE_AES;//AES
                } else if(version == CommandType.ALGORITHM_SM4.getValue()) {
                    symAlgType = SymAlgType.SYM_ALG_TYPE_SM4;//SM4
                } else if( version == CommandType.ALGORITHM_3DES.getValue() ||  "3D".equals(keyAlgo) || "DD".equals(keyAlgo)  || "DK".equals(keyAlgo) ){
                    symAlgType = SymAlgType.SYM_ALG_TYPE_DES;//3DES
                }
            }

            // Same as the TLK branch, except that the protecting key is the TMK in the target's
            // slot.
            int retKey = loadKeyData(packageName,keyType.getValue(),keyIndex,symAlgType.getValue(), KeyType2.KEY_TYPE_TMK.getValue(),keyIndex,key);

            if(retKey == 0){
                return ResultCode.SUCCESS.getValue();
            }else {
                DalLog.log(TAG,  "loadKeyByProtectKey fail");
                return ResultCode.Fail.getValue();
            }

        }

        return ResultCode.Fail.getValue();

    }

    /**
     * Advances the DUKPT KSN: INCREASE_MODE_BEFORE, after the same slot and
     * label check as getKsn. Only the success of the device call is reported.
     */
    @Override
    public int increaseKsn(String packageName) throws RemoteException {
        rebindIfNeeded();
        checkPermission("increaseKSN","customer");
        DalLog.log(TAG, "increaseKSN packageName" + packageName );
        // Unlike the other name checks, a bad length here throws rather than returning Fail.
        if("".equals(packageName) || packageName.length() != 8){
            throw new RemoteException("The length of the package name is incorrect");
        }
        String keyAlgo = packageName.substring(0,2);
        String keyPurpose = packageName.substring(2,3);
        DalLog.log(TAG,  "keyPurpose " + keyPurpose);


        String keyStr = packageName.substring(4);
        DalLog.log(TAG,"contosokeyIndex "+keyStr);
        int keyIndex;
        if((keyIndex = parseKeyIndex(keyPurpose,keyStr)) == -1){
            DalLog.log(TAG,  "keyIndex error");
            return ResultCode.Fail.getValue();
        }
        DalLog.log(TAG,"fabrikamkeyIndex "+keyIndex);

        //1、查询DUKPT 密钥是否存在
        byte[] keyTag = fetchKeyByIndex(KeyType2.KEY_TYPE_DUKPT_DES_IPEK.getValue(),keyIndex);

        if(keyTag == null){
            return ResultCode.Fail.getValue();
        }else {
            if(keyTag.length <= 4){
                return ResultCode.Fail.getValue();
            }
        }

        String keyTag1 = HexUtils.bytesToHexString(keyTag).substring(0,2);
        keyTag1 = decodeAlgoPurpose(keyTag1);
        if(!keyTag1.equals(keyAlgo+keyPurpose)){
            return ResultCode.Fail.getValue();
        }

        byte[] data = new byte[20];
        ByteBlock block = new ByteBlock();
        block.setData(data);
        // INCREASE_MODE_BEFORE advances the counter; the KSN written into block is not copied back
        // to the caller.
        int ret = dukptService.getDukptKsn(KeyType.DUKPT_KEY_DES,keyIndex, IncreaseMode.INCREASE_MODE_BEFORE,block);
        if(ret == 0){
            return ResultCode.SUCCESS.getValue();
        }else {
            return ResultCode.Fail.getValue();
        }

    }

    @Override
    public int dataEnDecryptForIpek(int dataType, int mode, String packageName, int algType, int ivLen, byte[] iv, int fillType, byte[] sourceData, int sourceDataLen, byte[] targetData, int[] targetDataLen) throws RemoteException {
        rebindIfNeeded();
        DalLog.log(TAG, "dataEnDecryptForIPEK vectorLen" + ivLen );
        checkPermission("dataEnDecryptForIPEK","customer");

        int algMode = 0;
        int dataLength = sourceData.length;
        // 数据补齐到16字节的整数倍
        if(dataLength % 16 != 0) {
            byte[] data = sourceData;
            sourceData = new byte[(16-dataLength % 16) + dataLength];
            System.arraycopy(data,0,sourceData,0,dataLength);
        }

        // ECB drops the IV, so every chunk goes without one and no chaining applies.
        if(algType == CommandType.ENCRYPT_MODE_ECB.getValue()){
            iv = null;
        }

        // Mode table for DES/3DES: encrypt ECB 3, encrypt CBC 1, decrypt ECB 4, decrypt CBC 2. AES
        // uses 7, 5, 8, 6 and SM4 uses 11, 9, 12, 10 in the same order. A combination that matches
        // none of these leaves 0.
        if(mode == CommandType.ENCRYPT_MODE.getValue() && algType == CommandType.ENCRYPT_MODE_ECB.getValue() && (dataType == CommandType.GETMAC_DES.getValue() || dataType == CommandType.GETMAC_3DES.getValue())) {
            algMode = 3;
        }else if(mode == CommandType.ENCRYPT_MODE.getValue() && algType == CommandType.ENCRYPT_MODE_CBC.getValue() && (dataType == CommandType.GETMAC_DES.getValue() || dataType == CommandType.GETMAC_3DES.getValue())) {
            algMode = 1;
        }else if(mode == CommandType.DECRYPT_MODE.getValue() && algType == CommandType.ENCRYPT_MODE_ECB.getValue() && (dataType == CommandType.GETMAC_DES.getValue() || dataType == CommandType.GETMAC_3DES.getValue())) {
            algMode = 4;
        }else if(mode == CommandType.DECRYPT_MODE.getValue() && algType == CommandType.ENCRYPT_MODE_CBC.getValue() && (dataType == CommandType.GETMAC_DES.getValue() || dataType == CommandType.GETMAC_3DES.getValue())) {
            algMode = 2;
        }else if(mode == CommandType.ENCRYPT_MODE.getValue() && algType == CommandType.ENCRYPT_MODE_ECB.getValue() && dataType == CommandType.GETMAC_AES.getValue()) {
            algMode = 7;
        }else if(mode == CommandType.ENCRYPT_MODE.getValue() && algType == CommandType.ENCRYPT_MODE_CBC.getValue() && dataType == CommandType.GETMAC_AES.getValue()) {
            algMode = 5;
        }else if(mode == CommandType.DECRYPT_MODE.getValue() && algType == CommandType.ENCRYPT_MODE_ECB.getValue() && dataType == CommandType.GETMAC_AES.getValue()) {
            algMode = 8;
        }else if(mode == CommandType.DECRYPT_MODE.getValue() && algType == CommandType.ENCRYPT_MODE_CBC.getValue() && dataType == CommandType.GETMAC_AES.getValue()) {
            algMode = 6;
        }else if(mode == CommandType.ENCRYPT_MODE.getValue() && algType == CommandType.ENCRYPT_MODE_ECB.getValue() && dataType == CommandType.GETMAC_SM4.getValue()) {
            algMode = 11;
        }else if(mode == CommandType.ENCRYPT_MODE.getValue() && algType == CommandType.ENCRYPT_MODE_CBC.getValue() && dataType == CommandType.GETMAC_SM4.getValue()) {
            algMode = 9;
        }else if(mode == CommandType.DECRYPT_MODE.getValue() && algType == CommandType.ENCRYPT_MODE_ECB.getValue() && dataType == CommandType.GETMAC_SM4.getValue()) {
            algMode = 12;
        }else if(mode == CommandType.DECRYPT_MODE.getValue() && algType == CommandType.ENCRYPT_MODE_CBC.getValue() && dataType == CommandType.GETMAC_SM4.getValue()) {
            algMode = 10;
        }



        if("".equals(packageName) || packageName.length() != 8){
            return ResultCode.Fail.getValue();
        }
        String keyAlgo = packageName.substring(0,2);
        String keyPurpose = packageName.substring(2,3);
        DalLog.log(TAG,  "keyPurpose " + keyPurpose);

        String keyStr = packageName.substring(4);
        DalLog.log(TAG,"contosokeyIndex "+keyStr);
        int keyIndex;
        if((keyIndex = parseKeyIndex(keyPurpose,keyStr)) == -1){
            DalLog.log(TAG,  "keyIndex error");
            return ResultCode.Fail.getValue();
        }
        DalLog.log(TAG,"fabrikamkeyIndex "+keyIndex);

        byte[] dataTemp = new byte[0];
        byte[] ivTemp;


        int calLoopCount = sourceData.length / blockSize;
        DalLog.log(TAG,"calNumber"+calLoopCount);

        int i = 0;
        ivTemp = iv;
        while (i <= calLoopCount) {
            int calNumber = blockSize;
            if (i == 0 && sourceData.length < calNumber) {//只有一块并且数据长度小于块大小
                calNumber = sourceData.length;
            }else if(calNumber* (i+1) > sourceData.length){//最后一块不足块大小时取余下的长度
                calNumber = sourceData.length - calNumber * i;
            }

            byte[] blockData = new byte[calNumber];
            System.arraycopy(sourceData, (i * blockSize), blockData, 0, blockData.length);
            DalLog.log(TAG,"dataTemp"+HexUtils.bytesToHexString(blockData));
            int keyAlgo_1 = 0;
            // Selects the 16-byte IV size for AES and SM4 and the 8-byte size for everything else
            // when encryptDataBlock builds the frame.
            if(dataType == CommandType.GETMAC_AES.getValue() || dataType == CommandType.GETMAC_SM4.getValue()){
                keyAlgo_1 = 0;
            }else {
                keyAlgo_1 = 1;
            }
            // Each chunk is sent with the data-request usage; iv == null keeps every chunk without
            // an IV when the caller gave none.
            byte[] calDataTemp = encryptDataBlock(KeyType2.KEY_TYPE_DUKPT_DES_IPEK.getValue(), keyIndex, keyAlgo_1, algMode, ivLen, iv==null ? null : ivTemp, blockData,UsageType.DUKPT_DES_USE_DATA_REQ.getValue());

            if (mode == CommandType.ENCRYPT_MODE.getValue()) {
                // IV chaining uses dataType: the last cipher block of this chunk's output.
                ivTemp = extractMacBlock(calDataTemp,dataType);
            } else {//解密时数据是密文经过算法解密后与上次的密文进行异或运算，计算当前明文的主要决定因素
                ivTemp = extractMacBlock(blockData,dataType);
            }

            byte[] _byte = new byte[dataTemp.length];
            System.arraycopy(dataTemp, 0, _byte, 0, _byte.length);
            if (null != calDataTemp) {
                dataTemp = new byte[calDataTemp.length + dataTemp.length];
                System.arraycopy(_byte, 0, dataTemp, 0, _byte.length);
                System.arraycopy(calDataTemp, 0, dataTemp, (dataTemp.length - calDataTemp.length), calDataTemp.length);
            }else {
                return ResultCode.Fail.getValue();
            }
            i++;
        }
        DalLog.log(TAG, "calData " + HexUtils.bytesToHexString(dataTemp));
        // targetData must hold at least the original source length; padding bytes beyond it are
        // dropped.
        System.arraycopy(dataTemp,0,targetData,0,dataLength);
        targetDataLen[0] = dataLength;
        DalLog.log(TAG, HexUtils.bytesToHexString(targetData));

        return ResultCode.SUCCESS.getValue();
    }


    @Override
    public int dataEnDecryptEx(int dataType, int mode, String packageName, int algType, int ivLen, byte[] iv, int fillType, byte[] sourceData, int sourceDataLen, byte[] encryptSessionKey, byte[] targetData, int[] targetDataLen) throws RemoteException {
        rebindIfNeeded();
        checkPermission("dataEnDecryptEx","customer");

        if(algType == CommandType.ENCRYPT_MODE_ECB.getValue()){
            iv = null;
        }
        DalLog.log(TAG, "dataEnDecryptEx vectorLen" + ivLen );

        int algMode = 0;
        if(mode == CommandType.ENCRYPT_MODE.getValue() && algType == CommandType.ENCRYPT_MODE_ECB.getValue() && (dataType == CommandType.GETMAC_DES.getValue() || dataType == CommandType.GETMAC_3DES.getValue())) {
            algMode = 3;
        }else if(mode == CommandType.ENCRYPT_MODE.getValue() && algType == CommandType.ENCRYPT_MODE_CBC.getValue() && (dataType == CommandType.GETMAC_DES.getValue() || dataType == CommandType.GETMAC_3DES.getValue())) {
            algMode = 1;
        }else if(mode == CommandType.DECRYPT_MODE.getValue() && algType == CommandType.ENCRYPT_MODE_ECB.getValue() && (dataType == CommandType.GETMAC_DES.getValue() || dataType == CommandType.GETMAC_3DES.getValue())) {
            algMode = 4;
        }else if(mode == CommandType.DECRYPT_MODE.getValue() && algType == CommandType.ENCRYPT_MODE_CBC.getValue() && (dataType == CommandType.GETMAC_DES.getValue() || dataType == CommandType.GETMAC_3DES.getValue())) {
            algMode = 2;
        }else if(mode == CommandType.ENCRYPT_MODE.getValue() && algType == CommandType.ENCRYPT_MODE_ECB.getValue() && dataType == CommandType.GETMAC_AES.getValue()) {
            algMode = 7;
        }else if(mode == CommandType.ENCRYPT_MODE.getValue() && algType == CommandType.ENCRYPT_MODE_CBC.getValue() && dataType == CommandType.GETMAC_AES.getValue()) {
            algMode = 5;
        }else if(mode == CommandType.DECRYPT_MODE.getValue() && algType == CommandType.ENCRYPT_MODE_ECB.getValue() && dataType == CommandType.GETMAC_AES.getValue()) {
            algMode = 8;
        }else if(mode == CommandType.DECRYPT_MODE.getValue() && algType == CommandType.ENCRYPT_MODE_CBC.getValue() && dataType == CommandType.GETMAC_AES.getValue()) {
            algMode = 6;
        }else if(mode == CommandType.ENCRYPT_MODE.getValue() && algType == CommandType.ENCRYPT_MODE_ECB.getValue() && dataType == CommandType.GETMAC_SM4.getValue()) {
            algMode = 11;
        }else if(mode == CommandType.ENCRYPT_MODE.getValue() && algType == CommandType.ENCRYPT_MODE_CBC.getValue() && dataType == CommandType.GETMAC_SM4.getValue()) {
            algMode = 9;
        }else if(mode == CommandType.DECRYPT_MODE.getValue() && algType == CommandType.ENCRYPT_MODE_ECB.getValue() && dataType == CommandType.GETMAC_SM4.getValue()) {
            algMode = 12;
        }else if(mode == CommandType.DECRYPT_MODE.getValue() && algType == CommandType.ENCRYPT_MODE_CBC.getValue() && dataType == CommandType.GETMAC_SM4.getValue()) {
            algMode = 10;
        }



        if("".equals(packageName) || packageName.length() != 8){
            return ResultCode.Fail.getValue();
        }
        String keyAlgo = packageName.substring(0,2);
        String keyPurpose = packageName.substring(2,3);
        DalLog.log(TAG,  "keyPurpose " + keyPurpose);

        String keyStr = packageName.substring(4);
        DalLog.log(TAG, "keyIndex " + keyStr+ "mode" + algMode+"dataIn"+sourceData );
        DalLog.log(TAG,"contosokeyIndex "+keyStr);
        int keyIndex;
        if((keyIndex = parseKeyIndex(keyPurpose,keyStr)) == -1){
            DalLog.log(TAG,  "keyIndex error");
            return ResultCode.Fail.getValue();
        }
        DalLog.log(TAG,"fabrikamkeyIndex "+keyIndex);

        // Session-key path: the key material never leaves this process in clear, but the data step
        // runs locally.
        if(encryptSessionKey != null){

            int algType_1 = 0;
            // The session key is always decrypted, so each cipher and block mode maps to its
            // decrypt code: DES/3DES 4 or 2, AES 8 or 6, SM4 12 or 10; anything else leaves 0.
            if((algType == CommandType.ENCRYPT_MODE_ECB.getValue() && (dataType == CommandType.GETMAC_DES.getValue() || dataType == CommandType.GETMAC_3DES.getValue()))){
                algType_1 = 4;
            }else if((algType == CommandType.ENCRYPT_MODE_CBC.getValue() && (dataType == CommandType.GETMAC_DES.getValue() || dataType == CommandType.GETMAC_3DES.getValue()))){
                algType_1 = 2;
            }else if(algType == CommandType.ENCRYPT_MODE_ECB.getValue() && (dataType == CommandType.GETMAC_AES.getValue())){
                algType_1 = 8;
            }else if(algType == CommandType.ENCRYPT_MODE_CBC.getValue() && (dataType == CommandType.GETMAC_AES.getValue())){
                algType_1 = 6;
            }else if(algType == CommandType.ENCRYPT_MODE_ECB.getValue() && (dataType == CommandType.GETMAC_SM4.getValue())){
                algType_1 = 12;
            }else if(algType == CommandType.ENCRYPT_MODE_CBC.getValue() && (dataType == CommandType.GETMAC_SM4.getValue())){
                algType_1 = 10;
            }

            DalLog.log(TAG, "encryptSessionKey.length " +encryptSessionKey.length);
            byte[] encryptSessionKey_ = null;
            if((algType_1 == 8 || algType_1 == 6) && encryptSessionKey.length == 24){
                encryptSessionKey_ = new byte[32];
                Arrays.fill(encryptSessionKey_, (byte) 0x00);
                System.arraycopy(encryptSessionKey,0,encryptSessionKey_,0,encryptSessionKey.length);
            }else {
                encryptSessionKey_ = encryptSessionKey;
            }

            // The same iv serves both for decrypting the session key and, below, for the data
            // step. ivLen is passed in the protectKeyType position.
            byte[] sessionKeyClearTemp = processDataBlocks(keyIndex, CommandType.DECRYPT_MODE.getValue(),algType_1,dataType,encryptSessionKey_,iv,ivLen);
            if (sessionKeyClearTemp == null) {
                return ResultCode.Fail.getValue();
            }

            // The 32 bytes decrypted from a padded 24-byte AES session key are cut back to the
            // first 24.
            if((algType_1 == 8 || algType_1 == 6) && encryptSessionKey.length == 24){
                byte[] versionsTemp = sessionKeyClearTemp;
                sessionKeyClearTemp = new byte[24];
                Arrays.fill(sessionKeyClearTemp, (byte) 0x00);

                System.arraycopy(versionsTemp,0,sessionKeyClearTemp,0,24);
            }

            DalLog.log(TAG, "clearTempSessionKey length " + sessionKeyClearTemp.length);

            byte[] dataOut = null;
            try {
                // SM4 modes 9–12 have no case, so dataOut stays null and the call reports Fail.
                // Crypto exceptions are printed and leave dataOut null as well.
                switch (algMode) {
                    case 1:
                    case 3:
                        dataOut = CryptoHelper.desEncrypt(sessionKeyClearTemp, sourceData, algMode, iv);
                        break;
                    case 2:
                    case 4:
                        dataOut = CryptoHelper.desDecrypt(sessionKeyClearTemp, sourceData, algMode, iv);
                        break;
                    case 5:
                    case 7:
                        dataOut = CryptoHelper.aesEncrypt(sessionKeyClearTemp, sourceData, algMode, iv);
                        break;
                    case 6:
                    case 8:
                        dataOut = CryptoHelper.aesDecrypt(sessionKeyClearTemp, sourceData, algMode, iv);
                        break;
                }

            }  catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException e) {
                e.printStackTrace();
            }

            // targetData must hold dataOut.length bytes; targetDataLen[0] reports that length.
            if(dataOut != null){
                System.arraycopy(dataOut,0,targetData,0,dataOut.length);
                targetDataLen[0] = dataOut.length;
                DalLog.log(TAG,HexUtils.bytesToHexString(targetData));
            }else {
                return ResultCode.Fail.getValue();
            }

        } else {

            byte[] encryptSessionKey_ = null;
            boolean clearSessionKey = false;
            // Only AES modes 5–8 with exactly 24 input bytes take the pad-to-32 and cut-to-24
            // route.
            if((algMode == 8 || algMode == 6 || algMode == 7 || algMode == 5) && sourceData.length == 24){
                clearSessionKey = true;
                encryptSessionKey_ = new byte[32];
                Arrays.fill(encryptSessionKey_, (byte) 0x00);
                System.arraycopy(sourceData,0,encryptSessionKey_,0,sourceData.length);
            }else {
                encryptSessionKey_ = sourceData;
            }

            // mode chooses IV chaining inside processDataBlocks, while algMode travels as the
            // device mode byte.
            byte[] dataTemp = processDataBlocks(keyIndex, mode,algMode,dataType,encryptSessionKey_,iv,ivLen);

            if(clearSessionKey && dataTemp != null){
                byte[] versionsTemp = dataTemp;
                dataTemp = new byte[24];
                Arrays.fill(dataTemp, (byte) 0x00);

                System.arraycopy(versionsTemp,0,dataTemp,0,24);
            }

            if(dataTemp != null){
                System.arraycopy(dataTemp,0,targetData,0,dataTemp.length);
                targetDataLen[0] = dataTemp.length;
                DalLog.log(TAG,HexUtils.bytesToHexString(targetData));
            }else {
                return ResultCode.Fail.getValue();
            }
        }
        return ResultCode.SUCCESS.getValue();
    }


    @Override
    public int startPinInput(int mode, String packageName, int keyIndex, int fillType, int ivLen, int algType, byte[] pinData, int panLen, byte[] panData, ICallbackListener2 callback) throws RemoteException {
        rebindIfNeeded();

        DalLog.log(TAG, "timeoutTime = " + mode + "packageName" + packageName + "supportBypass" + keyIndex + "pinLenMin" + fillType + "pinLenMax" + ivLen + "pinblockFormat" + algType + "formatData" + HexUtils.bytesToHexString(pinData) + "panLen" + panLen);
        checkPermission("startPinInput","customer");

        int keyLenMode = CommandType.CALLBACK_PIN.getValue();
        byte[] data = new byte[14];
        data[0] = (byte) CommandType.PIN_CMD_PREPARE.getValue();

        pinpad.isFeatureEnabled(0);
        byte[] key = null;
        key = pinpad.getShuffledDigits();
        // Each digit value becomes the first character of its decimal text, so value 3 becomes '3'
        // (0x33).
        for (int i = 0; i < key.length; i++) {
            key[i] = new StringBuilder().append(key[i]).append("").toString().getBytes()[0];
        }
        Log.d(TAG, "key random length " + key.length);

        // Digits go after the 4-byte head, so the 14-byte frame has room for 10.
        System.arraycopy(key, 0, data, 4, key.length);

        int[] keyLen = new int[1];
        keyLen[0] = key.length;
        // The caller sees the prepare frame before the name is validated, so it gets one even when
        // the call later returns Fail.
        callback.onCardData(keyLenMode, data, new byte[1], keyLen);

        // A fixed 200 ms pause after the prepare frame and before the pinpad starts.
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        StringBuilder builder = new StringBuilder();
        // Lists every allowed length from fillType to ivLen: 4 and 6 give "4,5,6". If fillType is
        // greater than ivLen, the list is empty.
        for (int i = fillType; i <= ivLen; i++) {
            if (i == ivLen) {
                builder.append(i);
            } else {
                builder.append(i + ",");
            }
        }

        if ("".equals(packageName) | (packageName.length() != 8)) {
            return ResultCode.Fail.getValue();
        }
        String keyAlgo = packageName.substring(0,2);
        String keyPurpose = packageName.substring(2,3);
        DalLog.log(TAG,  "keyPurpose " + keyPurpose);
        int keyIndex_;

        String keyStr = packageName.substring(4);
        DalLog.log(TAG,"contosokeyIndex "+keyStr);
        if((keyIndex_ = parseKeyIndex(keyPurpose,keyStr)) == -1){
            DalLog.log(TAG,  "keyIndex error");
            return ResultCode.Fail.getValue();
        }

        DalLog.log(TAG,"fabrikamkeyIndex "+keyIndex_);


        DalLog.log(TAG, "keyIndex " + keyIndex_ );

        Bundle var = new Bundle();
        var.putInt("timeout", mode);
        var.putInt("wkeyid", keyIndex_);
        var.putInt("keytype", 0);
        var.putInt("minlength", fillType);
        var.putInt("maxlength", ivLen);
        var.putInt("key_type", 0);
        var.putByteArray("pin_button_num", key);
        // The PAN is cut to panLen only when panData is longer; otherwise the whole array is
        // turned into a string with the default charset.
        if (panLen > 0 && panData.length > panLen) {
            byte[] _data = new byte[panLen];
            System.arraycopy(panData, 0, _data, 0, panLen);
            var.putString("pan", new String(_data));
        } else {
            var.putString("pan", new String(panData));
        }
        // Odd keyIndex values put "0," first, so 4 to 6 with bit 0 set becomes "0,4,5,6".
        var.putString("input_pin_mode", ((keyIndex & 0x01) == 0x01 ? "0," : "") + "" + builder.toString());
        var.putInt("algorithm", ButtonLayoutEncoder.modelToButtonCode(algType));


        CountDownLatch signal = null;
        final CountDownLatch ready = signal = new CountDownLatch(1);
        // PinInputCallback receives the latch, and its code decides when the wait below ends.
        pinpad.startWithCallback(var, new PinInputCallback(callback, packageName, algType, ready));
        try {
            signal.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Returns 0 once the wait ends; this method does not read the PIN outcome.
        return 0;
    }

    @Override
    public int showKeypad(byte[] publicKey, Button btnB1, Button btnB2, Button btnB3,
                          Button btnB4, Button btnB5, Button btnB6, Button btnB7,
                          Button btnB8, Button btnB9, Button btnB0, Button btnCancel,
                          Button btnConfirm, Button btnClean, Activity activity) throws RemoteException {
        // Sends the screen bounds of 13 buttons to the pinpad in a fixed order: digits 1–9, 0,
        // then cancel, clean and confirm. Clean comes before confirm here even though the
        // parameters list confirm first.
        rebindIfNeeded();
        DalLog.log(TAG, "btnB1" + btnB1 + "btnB2" + btnB2 + "btnB3" + btnB3 + "btnB4" + btnB4 + "btnB5" + btnB5 + "btnB6" + btnB6 + "btnB7" + btnB7 + "btnB8" + btnB8 + "btnB9" + btnB9 + "btnB0" + btnB0 + "btnCancel" + btnCancel + "btnClean" + btnClean + "btnConfirm" + btnConfirm);
        checkPermission("generatePINPrepareData","customer");

        // The array order sets which bounds the pinpad treats as each key, so reordering it
        // changes the layout the device sees.
        byte[] pin = ButtonLayoutEncoder.encodeButtonBounds(new Button[]{
                btnB1, btnB2, btnB3, btnB4, btnB5,
                btnB6, btnB7, btnB8, btnB9, btnB0
                , btnCancel, btnClean, btnConfirm
        });

        pinpad.setKeypadLayout(pin);
        return 0;
    }

    /**
     * Same PIN flow as startPinInput but with key_type 22, the factory role, and a 100 ms pause. The
     * timeout is put in the bundle before the name is validated, though the bundle is discarded if
     * validation fails.
     */
    @Override
    public int startPinInputForIpek(int mode, String packageName, int keyIndex, int fillType, int ivLen, int algType, byte[] pinData, int panLen, byte[] panData, ICallbackListener2 callback) throws RemoteException {

        rebindIfNeeded();
        DalLog.log(TAG, "timeoutTime = " + mode + "packageName" + packageName + "supportBypass" + keyIndex + "pinLenMin" + fillType + "pinLenMax" + ivLen + "pinblockFormat" + algType + "formatData" + HexUtils.bytesToHexString(pinData) + "panLen" + panLen);
        checkPermission("startPinInputForIPEK","factory");

        int keyLenMode = CommandType.CALLBACK_PIN.getValue();
        byte[] data = new byte[14];
        data[0] = (byte) CommandType.PIN_CMD_PREPARE.getValue();

        pinpad.isFeatureEnabled(0);
        byte[] key = null;
        key = pinpad.getShuffledDigits();
        for (int i = 0; i < key.length; i++) {
            key[i] = new StringBuilder().append(key[i]).append("").toString().getBytes()[0];
        }
        DalLog.log(TAG, "key random length " + key.length);

        System.arraycopy(key, 0, data, 4, key.length);

        int[] keyLen = new int[1];
        keyLen[0] = key.length;

        // As in startPinInput, the prepare frame reaches the caller before the name is validated.
        callback.onCardData(keyLenMode, data, new byte[1], keyLen);

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        StringBuilder builder = new StringBuilder();
        for (int i = fillType; i <= ivLen; i++) {
            if (i == ivLen) {
                builder.append(i);
            } else {
                builder.append(i + ",");
            }
        }


        Bundle var = new Bundle();
        var.putInt("timeout", mode);
        // Validation happens after the pause and the prepare frame; a bad name returns Fail with
        // the bundle unused.
        if ("".equals(packageName) || packageName.length() != 8) {
            return ResultCode.Fail.getValue();
        }
        String keyAlgo = packageName.substring(0, 2);
        String keyPurpose = packageName.substring(2, 3);
        DalLog.log(TAG, "keyPurpose " + keyPurpose);
        int keyIndex_;

        String keyStr = packageName.substring(4);
        DalLog.log(TAG, "contosokeyIndex " + keyStr);
        if ((keyIndex_ = parseKeyIndex(keyPurpose, keyStr)) == -1) {
            DalLog.log(TAG, "keyIndex error");
            return ResultCode.Fail.getValue();
        }
        DalLog.log(TAG, "fabrikamkeyIndex " + keyIndex_);

        var.putInt("wkeyid", keyIndex_);

        var.putInt("keytype", 0);
        // 22 is the one bundle value that differs from startPinInput, together with the factory
        // role checked above.
        var.putInt("key_type", 22);
        var.putInt("minlength", fillType);
        var.putInt("maxlength", ivLen);
        var.putByteArray("pin_button_num", key);
        if (panLen > 0 && panData.length > panLen) {
            byte[] _data = new byte[panLen];
            System.arraycopy(panData, 0, _data, 0, panLen);
            var.putString("pan", new String(_data));
        } else {
            var.putString("pan", new String(panData));
        }
        var.putString("input_pin_mode", ((keyIndex & 0x01) == 0x01 ? "0," : "") + "" + builder.toString());
        var.putInt("algorithm", ButtonLayoutEncoder.modelToButtonCode(algType));

        CountDownLatch signal = null;
        final CountDownLatch ready = signal = new CountDownLatch(1);
        // Blocks like startPinInput until PinInputCallback releases the latch, then returns 0
        // whatever the result.
        pinpad.startWithCallback(var, new PinInputCallback(callback, packageName, algType, ready));
        try {
            signal.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return 0;
    }

}
