package gedi;

import android.os.IBinder;

/** Stand-in for the terminal's key manager (AidlKeyManager): PED erase and DUKPT KSNs. */
class DalHostDukpt extends DukptServiceStub.Stub {
    private final DalHost host;

    DalHostDukpt(DalHost host) {
        this.host = host;
        attachInterface(this, "com.topwise.cloudpos.aidl.keymanager.AidlKeyManager");
    }

    public IBinder asBinder() {
        return this;
    }

    public int erasePed() {
        host.keys.clear();
        return 0;
    }

    /** The KSN of the DUKPT slot; INCREASE_MODE_BEFORE first advances its 21-bit counter. */
    public int getDukptKsn(KeyType keyType, int index, IncreaseMode mode, ByteBlock block) {
        DalHost.Key key = host.key(keyType == KeyType.DUKPT_KEY_AES ? KeyType2.KEY_TYPE_DUKPT_AES_IPEK.getValue()
                : KeyType2.KEY_TYPE_DUKPT_DES_IPEK.getValue(), index);
        if (key == null || key.ksn == null) {
            return -1;
        }
        if (mode == IncreaseMode.INCREASE_MODE_BEFORE) {
            TerminalCrypto.advanceKsn(key.ksn);
        }
        block.setData(key.ksn.clone());
        return 0;
    }
}
