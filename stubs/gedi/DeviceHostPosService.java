package gedi;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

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
    public final DeviceHostKeyManager keys = new DeviceHostKeyManager();
    public IBinder listener;
    private final List<DeathRecipient> deathRecipients = new ArrayList<>();

    public DeviceHostPosService() {
        attachInterface(this, "com.ftpos.apiservice.aidl.IServiceManager");
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    @Override
    public IBinder getIcReaderBinder() {
        return chip;
    }

    @Override
    public IBinder getRandomBinder() {
        return random;
    }

    @Override
    public IBinder getDeviceInfoBinder() {
        return device;
    }

    @Override
    public IBinder getSecureBinder() {
        return null;
    }

    @Override
    public IBinder getKeyBinder() {
        return keys;
    }

    @Override
    public IBinder getLedBinder() {
        return led;
    }

    @Override
    public IBinder getNfcReaderBinder() {
        return nfc;
    }

    @Override
    public IBinder getPrinterBinder() {
        return printer;
    }

    @Override
    public IBinder getBuzzerBinder() {
        return buzzer;
    }

    @Override
    public IBinder getFeatureBinder() {
        return feature;
    }

    @Override
    public IBinder getRtcBinder() {
        return rtc;
    }

    @Override
    public void registerListener(Bundle bundle, IBinder binder) {
        listener = binder;
    }

    /**
     * Unlike android.os.Binder, whose linkToDeath does nothing for a local object, this keeps the
     * recipient so that die() can call it.
     */
    @Override
    public void linkToDeath(DeathRecipient recipient, int flags) {
        deathRecipients.add(recipient);
    }

    /**
     * android.os.Binder always returns true here for a local object; this returns false for a
     * recipient that was never linked.
     */
    @Override
    public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
        return deathRecipients.remove(recipient);
    }

    /**
     * The service's process dies: each client linked to it hears of it, on this thread.
     */
    public void die() {
        for (DeathRecipient recipient : new ArrayList<>(deathRecipients)) {
            recipient.binderDied();
        }
    }

    /**
     * The key (0 to 12) whose region in the app's keypad holds the point, or -1.
     */
    private static int keyAt(byte[] keypad, int x, int y) {
        for (int key = 0; key < keypad[0]; key++) {
            int[] edge = new int[4];
            for (int i = 0; i < 4; i++) {
                int at = 1 + key * 8 + i * 2;
                edge[i] = (keypad[at] & 0xFF) << 8 | (keypad[at + 1] & 0xFF);
            }
            if (x >= edge[0] && x < edge[2] && y >= edge[1] && y < edge[3]) {
                return key;
            }
        }
        return -1;
    }

    /**
     * Captures a PIN on the app's keypad, as the secure processor does through the listener the
     * app registered: it asks where the app's keys are for digits laid out in the given order
     * (PREPARE), takes the touches (keys 0 to 9 those digits, 10 clear, 11 cancel, 12 enter),
     * reports each digit count (UPDATE) and quits with the PIN block, ISO 9564 format 2, or with
     * a cancel (QUIT). Returns the PIN entered.
     */
    public String capturePin(String layout, int[]... touches) throws RemoteException {
        ICallbackListener app = (ICallbackListener) listener.queryLocalInterface("ICallbackListener");
        byte[] prepare = new byte[14];
        prepare[0] = 1;
        System.arraycopy(layout.getBytes(), 0, prepare, 4, 10);
        byte[] keypad = new byte[105];
        app.onResult(2818, prepare, keypad, new int[1]);
        StringBuilder pin = new StringBuilder();
        byte[] quit = {3, -4, 0, 0};
        for (int[] touch : touches) {
            int key = keyAt(keypad, touch[0], touch[1]);
            if (key == 11) {
                break;
            } else if (key == 12) {
                quit = new byte[12];
                quit[0] = 3;
                quit[2] = 2;
                quit[3] = 8;
                String block = "2" + pin.length() + pin + "FFFFFFFFFFFFFF";
                for (int i = 0; i < 8; i++) {
                    quit[4 + i] = (byte) Integer.parseInt(block.substring(2 * i, 2 * i + 2), 16);
                }
                break;
            } else if (key == 10) {
                pin.setLength(0);
            } else if (key >= 0) {
                pin.append(layout.charAt(key));
            }
            app.onResult(2818, new byte[] {2, (byte) pin.length()}, new byte[1], new int[1]);
        }
        app.onResult(2818, quit, new byte[1], new int[1]);
        return quit[1] == 0 ? pin.toString() : null;
    }
}
