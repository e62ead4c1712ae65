package gedi;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in for the terminal's pinpad (AidlPinpad): random bytes, the shuffled digit layout of the
 * PIN keypad, key check values, and PIN entry. The PIN "typed" on the keypad is DalHost.typedPin
 * (null: nobody types, the entry times out; "": bypass; "C": the user presses cancel). The ISO
 * 9564 format 0, 1 or 3 PIN block is encrypted under the PIN key of the "wkeyid" slot, or for
 * key_type 22 under the PIN variant of that DUKPT slot's current key; format 4 under an AES key.
 */
class DalHostPinpad extends PinpadService.Stub {
    private final DalHost host;

    DalHostPinpad(DalHost host) {
        this.host = host;
        attachInterface(this, "com.topwise.cloudpos.aidl.pinpad.AidlPinpad");
    }

    public IBinder asBinder() {
        return this;
    }

    public byte[] getKcv(int type, int index, int mode) {
        DalHost.Key key = host.key(type, index);
        try {
            return key == null ? null : host.kcv(key);
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] getShuffledDigits() {
        java.util.List<Byte> digits = new java.util.ArrayList<>();
        for (byte d = 0; d < 10; d++) {
            digits.add(d);
        }
        java.util.Collections.shuffle(digits, host.random);
        byte[] layout = new byte[10];
        for (int i = 0; i < 10; i++) {
            layout[i] = digits.get(i);
        }
        return layout;
    }

    public byte[] getRandom() {
        byte[] bytes = new byte[8];
        host.random.nextBytes(bytes);
        return bytes;
    }

    public boolean isFeatureEnabled(int featureId) {
        return true;
    }

    public void setKeypadLayout(byte[] data) {
        host.keypadLayout = data;
    }

    public void startWithCallback(Bundle bundle, PinpadCallback callback) throws RemoteException {
        String pin = host.typedPin;
        if (pin == null) {
            callback.onTimeout();
            return;
        }
        if (pin.equals("C")) {
            callback.onCancel();
            return;
        }
        for (int i = 1; i <= pin.length(); i++) {
            callback.onResult(i, null);
        }
        if (pin.isEmpty()) {
            callback.onData(null);
            return;
        }
        DalHost.Key key = host.key(KeyType2.KEY_TYPE_PEK.getValue(), bundle.getInt("wkeyid"));
        if (bundle.getInt("key_type") == 22) {
            DalHost.Key ipek = host.key(KeyType2.KEY_TYPE_DUKPT_DES_IPEK.getValue(), bundle.getInt("wkeyid"));
            key = ipek == null ? null : new DalHost.Key();
            try {
                if (key != null) {
                    key.value = TerminalCrypto.dukptPinKey(ipek.value, ipek.ksn);
                }
            } catch (Exception e) {
                key = null;
            }
        }
        int format = bundle.getInt("algorithm");
        if (key == null || pin.length() < bundle.getInt("minlength") || pin.length() > bundle.getInt("maxlength")
                || format == 4 && !DalHost.isAes(key)) {
            callback.onStatus(-1);
            return;
        }
        String pan = bundle.getString("pan", "");
        try {
            callback.onData(format == 4 ? TerminalCrypto.pinBlock4(pin, pan, key.value, host.random)
                    : host.crypt(true, key, TerminalCrypto.pinBlock(format, pin, pan, host.random), false, null));
        } catch (Exception e) {
            callback.onStatus(-1);
        }
    }
}
