package gedi;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.Arrays;

/**
 * Stand-in for the terminal's shell monitor (AidlShellMonitor): the secure processor's frames.
 * Each execute(6, cmd, sub, length, data, callback) is answered through the callback with a
 * result code (0 done) and the reply bytes:
 * 0x66/3 MIFARE type, 0x66/5 MIFARE signature, 0x6C/1 tamper state, 0xA1/0x13 tamper sensor check,
 * 0x6C/0x20 tamper flags, 0xE1/0x20 key query (4: one slot, 7: a type's slots), 0xA1/0x0E key load,
 * 0x62/0x24 encryption or decryption with a stored key.
 */
class DalHostShell extends AidlShellMonitor.Stub {
    private final DalHost host;
    /** False: the secure processor takes frames and never answers them, as a hung one does. */
    volatile boolean answering = true;

    DalHostShell(DalHost host) {
        this.host = host;
        attachInterface(this, "com.topwise.cloudpos.aidl.shellmonitor.AidlShellMonitor");
    }

    public IBinder asBinder() {
        return this;
    }

    /** The reply comes on another thread, as a device's binder thread would call back. */
    public void execute(int code, byte cmd, byte sub, byte length, byte[] data, InstructionSendDataCallback callback) {
        if (!answering) {
            return;
        }
        Thread worker = new Thread(() -> answer(cmd, sub, data, callback));
        worker.start();
    }

    private void answer(byte cmd, byte sub, byte[] data, InstructionSendDataCallback callback) {
        byte[] reply = null;
        int result = 0;
        try {
            DalHost.Card card = host.contactless;
            switch (((cmd & 0xFF) << 8) | (sub & 0xFF)) {
                case 0x6603:
                    reply = card == null ? null : new byte[]{card.mifareType};
                    break;
                case 0x6605:
                    reply = card == null ? null : card.signature;
                    break;
                case 0x6C01:
                    reply = new byte[]{(byte) host.tamper};
                    break;
                case 0xA113:
                    result = host.tamperSensorFault ? 1 : 0;
                    break;
                case 0x6C20:
                    reply = new byte[8];
                    for (int i = 0; i < 4; i++) {
                        reply[2 + i] = (byte) (host.tamperFlags >> (8 * i));
                    }
                    break;
                case 0xE120:
                    reply = data[0] == 7 ? listKeys(data[2]) : keyInfo(host.key(data[2], data[3] & 0xFF));
                    break;
                case 0xA10E:
                    result = loadKey(data);
                    break;
                case 0x6224:
                    reply = crypt(data);
                    break;
                default:
                    result = -1;
            }
        } catch (Exception e) {
            result = -1;
        }
        if (reply == null && result == 0 && (cmd & 0xFF) != 0xA1) {
            result = 1;
        }
        try {
            callback.onInstructionData((byte) result, reply);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** A key type the store does not have (KEY_TYPE_NULL) is an error: no reply. */
    private byte[] listKeys(int type) {
        if (type == KeyType2.KEY_TYPE_NULL.getValue()) {
            return null;
        }
        java.util.List<Integer> slots = DalHost.keySlots(host, type);
        byte[] reply = new byte[2 * slots.size()];
        for (int i = 0; i < slots.size(); i++) {
            reply[2 * i] = (byte) (int) slots.get(i);
            reply[2 * i + 1] = host.key(type, slots.get(i)).label;
        }
        return reply;
    }

    private byte[] keyInfo(DalHost.Key key) throws Exception {
        if (key == null) {
            return null;
        }
        byte[] kcv = host.kcv(key);
        return new byte[]{key.label, (byte) key.alg, (byte) key.value.length, kcv[0], kcv[1], kcv[2]};
    }

    /**
     * Frame: type, index, length, key, algorithm, protecting key type (0xFF: none), protecting
     * index, 0, 8, label. A key comes enciphered under the protecting key, or in clear.
     */
    private int loadKey(byte[] data) throws Exception {
        int length = data[2] & 0xFF;
        DalHost.Key key = new DalHost.Key();
        key.value = Arrays.copyOfRange(data, 3, 3 + length);
        key.alg = data[3 + length];
        key.label = data[8 + length];
        int protectIndex = data[5 + length] & 0xFF;
        int type = data[0];
        boolean dukpt = type == KeyType2.KEY_TYPE_DUKPT_DES_IPEK.getValue() || type == KeyType2.KEY_TYPE_DUKPT_AES_IPEK.getValue();
        if (dukpt) {
            key.ksn = Arrays.copyOfRange(key.value, length - 10, length);
            key.value = Arrays.copyOf(key.value, length - 10);
        }
        int protectType = data[4 + length] & 0xFF;
        if (protectType != 0xFF) {
            DalHost.Key tmk = host.key(protectType, protectIndex);
            if (tmk == null) {
                return 2;
            }
            key.value = host.crypt(false, tmk, key.value, false, null);
        }
        host.keys.put(DalHost.slot(type, data[1] & 0xFF), key);
        return 0;
    }

    /** Frame: type, index, mode, IV (none, 8 or 16 bytes), data length, data, usage. */
    private byte[] crypt(byte[] data) throws Exception {
        int ivLength = 0;
        while (ivLength <= 16 && (data[3 + ivLength] & 0xFF) != data.length - 5 - ivLength) {
            ivLength += 8;
        }
        int mode = data[2];
        byte[] iv = ivLength == 0 ? null : Arrays.copyOfRange(data, 3, 3 + ivLength);
        byte[] input = Arrays.copyOfRange(data, 4 + ivLength, data.length - 1);
        DalHost.Key key = host.key(data[0], data[1] & 0xFF);
        if (key == null || mode < 1 || mode > 8) {
            return null;
        }
        if (key.ksn != null) {
            DalHost.Key dataKey = new DalHost.Key();
            dataKey.value = TerminalCrypto.dukptDataKey(key.value, key.ksn);
            key = dataKey;
        }
        boolean cbc = mode == 1 || mode == 2 || mode == 5 || mode == 6;
        return host.crypt(mode % 2 == 1, key, input, cbc, iv);
    }
}
