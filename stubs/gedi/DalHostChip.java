/*
 * Serves DalHost.chip: present while non-null; readBlock returns its ATR, transceive its apdu
 * reply.
 */
package gedi;

import android.os.IBinder;

/** Stand-in for the terminal's contact chip reader (AidlICCard), on DalHost.chip. */
class DalHostChip extends ICCard.ICCardStub {
    private final DalHost host;

    DalHostChip(DalHost host) {
        this.host = host;
        attachInterface(this, "com.topwise.cloudpos.aidl.iccard.AidlICCard");
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean isCardInserted() {
        return host.chip != null;
    }

    public boolean isCardPresent() {
        return host.chip != null;
    }

    public boolean powerOn() {
        return host.chip != null;
    }

    public byte[] readBlock(int slot) {
        return host.chip == null ? null : host.chip.atr;
    }

    public byte[] transceive(byte[] apdu) {
        return host.chip == null ? null : host.chip.apdu.apply(apdu);
    }
}
