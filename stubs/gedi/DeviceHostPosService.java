package gedi;

import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for the terminal's POS service (the service DeviceHolder binds): it hands out the
 * terminal's sub-services, which are stand-ins as well, attached locally under their descriptors.
 */
public class DeviceHostPosService extends ServiceManager.Stub {
    public final DeviceHostPrinter printer = new DeviceHostPrinter();
    public final DeviceHostNfcReader nfc = new DeviceHostNfcReader();
    public final DeviceHostIcReader chip = new DeviceHostIcReader();
    public final DeviceHostBuzzer buzzer = new DeviceHostBuzzer();
    public final DeviceHostDevice device = new DeviceHostDevice();
    public final DeviceHostFeature feature = new DeviceHostFeature();
    public final DeviceHostRtc rtc = new DeviceHostRtc();
    public final DeviceHostLed led = new DeviceHostLed();
    public final DeviceHostRandom random = new DeviceHostRandom();
    public IBinder listener;

    public DeviceHostPosService() {
        attachInterface(this, "com.ftpos.apiservice.aidl.IServiceManager");
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    @Override
    public IBinder getPaymentBinder() {
        return chip;
    }

    @Override
    public IBinder getCardBinder() {
        return random;
    }

    @Override
    public IBinder getPrinterBinder() {
        return device;
    }

    @Override
    public IBinder getSecureBinder() {
        return null;
    }

    @Override
    public IBinder getKeyBinder() {
        return null;
    }

    @Override
    public IBinder getUpdateBinder() {
        return led;
    }

    @Override
    public IBinder getDeviceBinder() {
        return nfc;
    }

    @Override
    public IBinder getLogBinder() {
        return printer;
    }

    @Override
    public IBinder getSystemBinder() {
        return buzzer;
    }

    @Override
    public IBinder getNetworkBinder() {
        return feature;
    }

    @Override
    public IBinder getCryptoBinder() {
        return rtc;
    }

    @Override
    public void registerListener(Bundle bundle, IBinder binder) {
        listener = binder;
    }
}
