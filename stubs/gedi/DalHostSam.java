package gedi;

import android.os.IBinder;

/** Stand-in for the terminal's first SAM slot (AidlPsam), on DalHost.sam. */
class DalHostSam extends IPsam.Stub {
    private final DalHost host;

    DalHostSam(DalHost host) {
        this.host = host;
        attachInterface(this, "com.topwise.cloudpos.aidl.psam.AidlPsam");
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean reset() {
        return host.sam != null;
    }

    public boolean isCardPresent() {
        return host.sam != null;
    }

    public byte[] readRecord(int record) {
        return host.sam == null ? null : host.sam.atr;
    }

    public byte[] transceive(byte[] apdu) {
        return host.sam == null ? null : host.sam.apdu.apply(apdu);
    }
}
