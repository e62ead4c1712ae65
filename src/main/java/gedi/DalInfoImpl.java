/*
 * Exposes two device queries through a lazily created singleton that wraps three binder services
 * taken from a device-service provider: a version string read from a system property, and a tamper
 * state built from up to three shell-monitor commands. Each query first pings the system service
 * and, when the ping fails, rebinds by looking the provider up again. It then requires the feature
 * to be supported for the device's project and, when checking is enabled, the app's permission.
 * Shell-monitor replies arrive on a binder callback and reach the waiting thread through a
 * CountDownLatch and two shared fields.
 */
package gedi;

import android.content.Context;
import android.os.RemoteException;

import java.util.concurrent.CountDownLatch;

public class DalInfoImpl implements DataProcessor {
    SystemService systemService;
    AidlShellMonitor shellMonitor;
    /**
     * Replaced by every getInstance call; hasPermission uses its package name.
     */
    private static Context appContext;
    /**
     * These two hold the latest shell-monitor reply. Each callback in getTamper overwrites both,
     * and getTamper reads them only after the matching latch has been released.
     */
    private byte resultCode;
    private byte[] resultData;

    /**
     * The constructor reads this, so getInstance must set it before InstanceHolder is first
     * touched; reBind replaces it with a freshly looked-up provider.
     */
    private static AidlDeviceService binderProvider;
    PmService permissionService;

    /**
     * Runs once, when InstanceHolder.INSTANCE is first read. On RemoteException the services not
     * yet fetched stay null, and the first ensureBound then fails its ping and rebinds.
     */
    private DalInfoImpl() {
        try {
            systemService = SystemService.Stub.asInterface(binderProvider.getSystemService());
            shellMonitor = AidlShellMonitor.Stub.asInterface(binderProvider.getShellMonitor());
            permissionService = PmService.PmStub.asInterface(binderProvider.getPM());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Later calls replace the stored context and provider but return the same instance, and its
     * services are not rebuilt from the new provider; only a failed ping rebuilds them, through a
     * fresh lookup in reBind.
     */
    public static DalInfoImpl getInstance(Context context, AidlDeviceService aidlDeviceService) {
        DalLog.log("DAL_LIB_Info", "getInstance ==");
        appContext = context;
        binderProvider = aidlDeviceService;
        return InstanceHolder.INSTANCE;
    }

    /**
     * Makes up to three attempts, one second apart, to look the provider up by
     * ServiceLocator.serviceName and rewrap all three services; the first attempt without an
     * exception ends the loop. After three failures the fields keep whatever the last attempt left
     * in them.
     */
    private void reBind() {
        DalLog.log("DAL_LIB_Info", "checkIfNeed reBind");
        int tryTimes = 0;
        while (tryTimes < 3) {
            try {
                binderProvider = AidlDeviceService.Stub.asInterface(ServiceLocator.lookupBinder(ServiceLocator.serviceName));
                systemService = SystemService.Stub.asInterface(binderProvider.getSystemService());
                shellMonitor = AidlShellMonitor.Stub.asInterface(binderProvider.getShellMonitor());
                permissionService = PmService.PmStub.asInterface(binderProvider.getPM());
                DalLog.log("DAL_LIB_Info", "reBindIfneed return");
                break;
            } catch (Exception e) {
                e.printStackTrace();
                DalLog.log("DAL_LIB_Info", "reBindIfneed e is " + e);
                tryTimes++;
                DalLog.log("DAL_LIB_Info", "reBindIfneed tryTimes=" + tryTimes);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }
            }
        }
    }

    /**
     * Any exception from ping counts as a lost connection, including the NullPointerException
     * thrown when systemService was never set.
     */
    private boolean needsRebind() {
        try {
            systemService.ping();
        } catch (Exception e) {
            e.printStackTrace();
            DalLog.log("DAL_LIB_Info", "checkIfNeed e is " + e);
            return true;
        }
        return false;
    }

    private void ensureBound() {
        if(needsRebind()) reBind();
    }

    /**
     * Reads bytes 2 to 5 as a little-endian int, so byte 5 ends up highest, then folds it to one
     * byte with convertFlags. Example: bytes 2..5 = 01 10 00 00 give 0x1001, which convertFlags
     * maps to 136, returned as (byte) 0x88. The array needs at least six bytes.
     */
    private byte getBatteryStatus(byte[] data) {
        int res = 0;
        for (int i = 5; i > 1; i--) {
            res = (res * 256) + (0xFF & data[i]);
        }

        return (byte) convertFlags(res);
    }

    /**
     * Collapses pairs of input bits into the eight result bits: 0x01/0x02 to 0x08, 0x04/0x08 to
     * 0x04, 0x10/0x20 to 0x02, 0x40/0x80 to 0x01, 0x1000/0x2000 to 0x80, 0x4000/0x8000 to 0x40,
     * 0x10000/0x20000 to 0x20, and 0x40000, 0x80000 or 0x100000 to 0x10. Bits 0x100 to 0x800 are
     * ignored, and the result always lies between 0 and 255.
     */
    private long convertFlags(int flag) {
        byte index = 8;
        int[] flags = new int[8];
        for (int i = 0; i < index; i++) {
            flags[i] = 0;
        }

        // When all eight low bits are set the answer is 255 outright, not the 0x0F those bits
        // alone would give below.
        if ((flag & 0x00001) != 0 && (flag & 0x00002) != 0 && (flag & 0x00004) != 0 && (flag & 0x00008) != 0
                && (flag & 0x00010) != 0 && (flag & 0x00020) != 0 && (flag & 0x00040) != 0 && (flag & 0x00080) != 0) {
            return 255;
        }

        if ((flag & 0x00001) != 0) {
            flags[4] = 1;
        }
        if ((flag & 0x00002) != 0) {
            flags[4] = 1;
        }
        if ((flag & 0x00004) != 0) {
            flags[5] = 1;
        }
        if ((flag & 0x00008) != 0) {
            flags[5] = 1;
        }
        if ((flag & 0x00010) != 0) {
            flags[6] = 1;
        }
        if ((flag & 0x00020) != 0) {
            flags[6] = 1;
        }
        if ((flag & 0x00040) != 0) {
            flags[7] = 1;
        }
        if ((flag & 0x00080) != 0) {
            flags[7] = 1;
        }
        if ((flag & 0x01000) != 0) {
            flags[0] = 1;
        }
        if ((flag & 0x02000) != 0) {
            flags[0] = 1;
        }
        if ((flag & 0x04000) != 0) {
            flags[1] = 1;
        }
        if ((flag & 0x08000) != 0) {
            flags[1] = 1;
        }
        if ((flag & 0x10000) != 0) {
            flags[2] = 1;
        }
        if ((flag & 0x20000) != 0) {
            flags[2] = 1;
        }
        if ((flag & 0x40000) != 0) {
            flags[3] = 1;
        }
        if ((flag & 0x80000) != 0) {
            flags[3] = 1;
        }
        if ((flag & 0x100000) != 0) {
            flags[3] = 1;
        }
        // flags[0] becomes the first and so the most significant binary digit; for example
        // "10001000" parses to 136.
        String str = "";
        for (int i = 0; i < index; ++i) {
            str += flags[i];
        }
        return Long.parseLong(str, 2);
    }

    /**
     * An unsupported feature is rejected before any permission is asked for. Both cases surface as
     * a RemoteException carrying a message from the helper classes.
     */
    private void checkPermission(String functionName, String p) throws RemoteException {
        if (FeatureSupportTable.isSupported(getProjectName(), functionName)) {
            if (!hasPermission(p)) {
                throw new RemoteException(DalLog.getNoPermissionMessage());
            }
        } else {
            throw new RemoteException(FeatureSupportTable.getUnsupportedMessage());
        }
    }

    /**
     * Queried from the system service again on every checkPermission call.
     */
    private String getProjectName()throws RemoteException{
        return systemService.getProperty("ro.device.project", "Z3909");
    }

    /**
     * When DalLog disables checking, every permission counts as held; otherwise the permission
     * service is asked about this app's own package.
     */
    private boolean hasPermission(String p) throws RemoteException {
        if (DalLog.isPermissionCheckEnabled()){
            if (!permissionService.checkPermission(appContext.getPackageName(), p)) {
                DalLog.log("DAL_LIB_Info", "no Permission");
                return false;
            }
        }
        return true;
    }

    /**
     * Copies the property's bytes to the start of data, which must have room for them, and puts
     * the string's character count in len[0]. An empty version returns Fail, and so does an empty
     * len array, although data has already been written by then.
     */
    @Override
    public int getDevicesVersion(byte[] data, int[] len) throws RemoteException {
        ensureBound();
        checkPermission("getDevicesVersion", "customer");
        String version = systemService.getProperty("ro.sp.version.number", "V0001");
        if (version.length() > 0) {
            byte[] buff = version.getBytes();
            System.arraycopy(buff, 0, data, 0, buff.length);
            if (len.length > 0) {
                len[0] = version.length();
            } else {
                return ResultCode.Fail.getCode();
            }
        } else {
            return ResultCode.Fail.getCode();
        }

        return ResultCode.SUCCESS.getCode();
    }

    /**
     * Writes a state to data[0] and, only when that state is 0x01, a folded status byte to
     * data[1]; len is not used. Each await has no timeout, so the call blocks until the shell
     * monitor answers each command it sends.
     */
    @Override
    public int getTamper(byte[] data, int[] len) throws RemoteException {
        ensureBound();
        checkPermission("getTamper", "customer");
        CountDownLatch doneLatch = new CountDownLatch(1);// CountDownLatch在这里主动设定时钟的计数为1
        // 给系统发送指令
        shellMonitor.execute(0x06, (byte) 0x6C, (byte) 0x01, (byte) 0x00, null, new InstructionSendDataCallback.Stub() {
            @Override
            public void onInstructionData(byte cmd1, byte[] cmd2) throws RemoteException {
                // Runs on a binder thread. Counting down the latch makes these field writes
                // visible to the thread waiting in getTamper.
                resultCode = cmd1;
                resultData = cmd2;
                DalLog.log("DAL_LIB_Info", "mResultData=" + HexUtils.bytesToHexString(resultData));
                if (doneLatch != null) {
                    doneLatch.countDown();//CountDownLatch的计数-1
                }
            }
        });
        // doneLatch的计数不为0的时，线程处于待命。当计数为0时，该线程在恢复正常
        try {
            doneLatch.await();
        } catch (InterruptedException e) {
            // An interrupted wait falls through, and the checks below then read whatever the
            // fields hold at that moment.
            e.printStackTrace();
        }

        // A non-zero reply code or missing reply bytes end the call before anything is written to
        // data.
        if (resultCode != 0) {
            return ResultCode.Fail.getCode();
        }

        if (resultData == null) {
            return ResultCode.Fail.getCode();
        }

        // Bits 0 and 1 of the first reply byte choose the state: 0x00 or 0x02 (bit 0 clear) give
        // 0x00, 0x03 gives 0x01 directly, and 0x01 sends the second command below.
        int low = HexUtils.getBit(resultData[0], 0);
        int height = HexUtils.getBit(resultData[0], 1);
        DalLog.log("DAL_LIB_Info", "height=" + height + "low=" + low);
        if (0 == low) {
            data[0] = 0x00;
        } else if (1 == low) {
            if (0 == height) {
                byte[] adcData = new byte[2];
                // Payload for the second command. Only that command's reply code is used: non-zero
                // selects state 0x02, zero selects 0x01.
                adcData[0] = 100;
                adcData[1] = 0;
                CountDownLatch adcLatch = new CountDownLatch(1);
                shellMonitor.execute(6, (byte) 0xA1, (byte) 0x13, (byte) 2, adcData, new InstructionSendDataCallback.Stub() {
                    @Override
                    public void onInstructionData(byte cmd1, byte[] cmd2) throws RemoteException {
                        resultCode = cmd1;
                        resultData = cmd2;
                        if (adcLatch != null) {
                            adcLatch.countDown();
                        }
                    }
                });
                try {
                    adcLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (resultCode != 0) {
                    data[0] = (byte) 0x02;
                } else {
                    data[0] = (byte) 0x01;
                }
            } else {
                data[0] = (byte) 0x01;
            }
            DalLog.log("DAL_LIB_Info", "mResultCode=" + resultCode);
        }

        // Only state 0x01 fetches the status byte; in states 0x00 and 0x02, data[1] stays as the
        // caller passed it.
        if (data[0] == (byte) 0x01) {
            byte[] head = new byte[1];
            head[0] = (byte) 0x10;
            CountDownLatch statusLatch = new CountDownLatch(1);
            shellMonitor.execute(6, (byte) 0x6C, (byte) 0x20, (byte) 1, head, new InstructionSendDataCallback.Stub() {
                @Override
                public void onInstructionData(byte cmd1, byte[] cmd2) throws RemoteException {
                    resultCode = cmd1;
                    resultData = cmd2;
                    if (statusLatch != null) {
                        statusLatch.countDown();
                    }
                }
            });

            try {
                statusLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The reply needs a zero code and at least seven bytes, because getBatteryStatus reads
            // up to index 5; otherwise Fail is returned with data[0] already set.
            if (resultCode == 0 && resultData != null) {
                if (resultData.length <= 6) {
                    return ResultCode.Fail.getCode();
                }
            } else {
                return ResultCode.Fail.getCode();
            }
            DalLog.log("DAL_LIB_Info", "mResultData=" + getBatteryStatus(resultData));
            data[1] = getBatteryStatus(resultData);
        }

        DalLog.log("DAL_LIB_Info", "data=" + HexUtils.bytesToHexString(data));
        return ResultCode.SUCCESS.getCode();
    }


    /**
     * The JVM initializes this class once, under its class-initialization lock, on the first
     * access to INSTANCE, so only one DalInfoImpl is built.
     */
    public static class InstanceHolder {
        public static DalInfoImpl INSTANCE = new DalInfoImpl();
    }
}
