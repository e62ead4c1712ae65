/*
 * Answers SmartCardService calls about the device by going to system binders. Each method fetches
 * the ServiceManager from DeviceHolder, turns a binder into an IDevice or FeatureService and
 * forwards the request. It returns fixed negative int codes when the service or interface is
 * missing or an argument is bad. One instance is shared through getInstance, which keeps the
 * application context and tries once to set up the SDK helpers. Nothing is cached between calls,
 * so each call looks up the binder afresh.
 */
package gedi;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

public class PosInfoProvider implements SmartCardService {

    private static PosInfoProvider instance;
    private Context appContext;
    private SystemServiceHelper posSdk;
    private DeviceManager posSystemService;

    private PosInfoProvider(Context context) {
        // Keeps the application context rather than the caller's, so the shared instance does not
        // hold on to a short-lived context such as an Activity.
        appContext = context.getApplicationContext();
        init(appContext);
    }

    /**
     * Lazily creates the singleton instance.
     */
    protected static PosInfoProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (PosInfoProvider.class) {
                if (instance == null) {
                    // Only the first caller's context is used; later calls return this instance
                    // whatever context they pass.
                    instance = new PosInfoProvider(context);
                }
            }
        }
        return instance;
    }

    /**
     * POS service initialization
     */
    private void init(Context context) {
        try {
            posSdk = SystemServiceHelper.getInstance(context);
            posSystemService = DeviceManager.Stub.asInterface(SystemServiceHelper.getDeviceBinder());
            Log.d("InfoImpl", "initPosSysSdk");
        } catch (Exception e) {
            // A failure is only printed, so the instance is still built and posSdk and
            // posSystemService may stay null.
            e.printStackTrace();
        }
    }

    /**
     * Returns the model reported by the printer device, or a single space if it is unavailable.
     */
    @Override
    public String getSerialNumber() throws RemoteException {
        String printerSdkVersion = " ";
        // A null service or device leaves the single-space default; a null from getModel is
        // returned as is.
        ServiceManager service = DeviceHolder.getServiceManager();
        if (service != null) {
            IDevice mDevice = IDevice.Stub.asInterface(service.getDeviceInfoBinder());
            if (mDevice != null) {
                printerSdkVersion = mDevice.getModel();
            }
        }
        return printerSdkVersion;
    }

    @Override
    public int setSerialNumber(String serial) throws RemoteException {

        // The level check runs before any argument check, so a caller failing it gets 136 even for
        // an empty serial.
        boolean bFactory = BatteryService.getInstance(appContext).checkLevel(4);
        if (!bFactory) {
            Log.e("InfoImpl", "setCustomerSN: Error, application is not factory type!");
            return 136;
        }

        if (TextUtils.isEmpty(serial)) {
            return -536805375;
        } else {
            ServiceManager service = DeviceHolder.getServiceManager();
            if (service == null) {
                return -536674303;
            }
            // The serial goes to queryInfo, and its int result is returned unchanged.
            IDevice mDevice = IDevice.Stub.asInterface(service.getDeviceInfoBinder());
            if (mDevice == null) {
                return -536674300;
            }
            // The three error codes for empty input, missing service and missing device are the
            // same ones getFirmwareVersion and getTamperStatus return.
            return mDevice.queryInfo(serial);
        }
    }

    @Override
    public int getFirmwareVersion(byte[] abResponse, int[] sResponseLen) throws RemoteException {
        // Both arrays need at least one element; a null array and an empty one get the same code.
        if (abResponse == null || abResponse.length < 1 || sResponseLen == null || sResponseLen.length < 1) {
            return -536805375;
        }
        String strVersion;
        ServiceManager service = DeviceHolder.getServiceManager();
        if (service == null) {
            return -536674303;
        }
        IDevice mDevice = IDevice.Stub.asInterface(service.getDeviceInfoBinder());
        if (mDevice == null) {
            return -536674300;
        }
        strVersion = mDevice.getVersion();
        if (strVersion == null || strVersion.length() < 1) {
            // A missing or empty version yields 2 rather than one of the negative codes.
            return 2;
        }
        // The bytes come from the platform default charset. For example, version "1.2.3" gives 5
        // bytes: a 4-byte abResponse yields -536805369, while a 16-byte one receives the 5 bytes
        // at its start, with sResponseLen[0] = 5 and a return of 0.
        byte[] bVer = strVersion.getBytes();
        if (abResponse.length < bVer.length) {
            return -536805369;
        }
        System.arraycopy(bVer, 0, abResponse, 0, bVer.length);
        sResponseLen[0] = bVer.length;
        return 0;
    }

    /**
     * On success copies the two returned status bytes into abRetStatusBuffer; the first four
     * bytes of the device's query buffer are always copied into abQueryBuffer.
     */
    @Override
    public int getTamperStatus(byte[] abRetStatusBuffer, int[] sRequestLen, byte[] abQueryBuffer) throws RemoteException {
        if (abRetStatusBuffer == null || abRetStatusBuffer.length < 1 || sRequestLen == null || sRequestLen.length < 1) {
            return -536805375;
        }
        ServiceManager service = DeviceHolder.getServiceManager();
        if (service == null) {
            return -536674303;
        }
        IDevice mDevice = IDevice.Stub.asInterface(service.getDeviceInfoBinder());
        if (mDevice == null) {
            return -536674300;
        }
        byte[] bRetBuf = new byte[2];
        byte[] bColumnBuf = new byte[6];
        // sRequestLen is handed to readInfo as is, together with local buffers of 2 and 6 bytes.
        int lResult = mDevice.readInfo(bRetBuf, sRequestLen, bColumnBuf);
        if (lResult == 0) System.arraycopy(bRetBuf, 0, abRetStatusBuffer, 0, 2);
        // abQueryBuffer is outside the argument check above: it must be non-null and at least 4
        // long, or arraycopy throws. Only the first 4 of the 6 column bytes are copied, even when
        // lResult is nonzero.
        System.arraycopy(bColumnBuf, 0, abQueryBuffer, 0, 4);
        return lResult;
    }

    @Override
    public boolean hasFeature(ControlRequest mRequest) throws RemoteException {
        ServiceManager service = DeviceHolder.getServiceManager();
        if (service == null) {
            // A missing service or feature interface reports the feature as absent.
            return false;
        }
        FeatureService mService = FeatureService.Stub.asInterface(service.getFeatureBinder());
        if (mService == null) {
            return false;
        }
        // Request constants map to ids 0 to 8 by identity; a null or any other request returns
        // false without calling checkFeature.
        int featureId;
        if (ControlRequest.PRINTER == mRequest) {
            featureId = 0;
        } else if (ControlRequest.BACK_CAMERA == mRequest) {
            featureId = 1;
        } else if (ControlRequest.FRONTAL_CAMERA == mRequest) {
            featureId = 2;
        } else if (ControlRequest.FLASH == mRequest) {
            featureId = 3;
        } else if (ControlRequest.NFC_READER == mRequest) {
            featureId = 4;
        } else if (ControlRequest.SIM_CARD_READER == mRequest) {
            featureId = 5;
        } else if (ControlRequest.MAGNETIC_STRIPE_CARD_READER == mRequest) {
            featureId = 6;
        } else if (ControlRequest.PHYSICAL_KEYBOARD == mRequest) {
            featureId = 7;
        } else if (ControlRequest.BARCODE_READER == mRequest) {
            featureId = 8;
        } else {
            return false;
        }
        return mService.checkFeature(featureId);
    }
}
