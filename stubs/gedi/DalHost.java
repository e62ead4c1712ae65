/*
 * Plays the terminal's device service in-process. The single INSTANCE hands out sub-service
 * objects from its getters, and they read and write the public fields here (properties, cards,
 * keys, settings, beeps), which a test sets and inspects directly, not any real hardware.
 */
package gedi;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileInputStream;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.UnaryOperator;

/**
 * Stand-in for the terminal's device service, the system service named
 * ServiceLocator.serviceName, and for the sub-services it hands out by transaction code. It plays
 * the device plainly: it keeps system properties, the serial number and a clock; it holds the
 * cards a test puts in; it keeps keys and does their cryptography with javax.crypto; it answers
 * the shell-monitor frames through their callback. Each sub-service is attached under its AIDL
 * descriptor, so the Stubs' asInterface returns it in-process. One terminal per process: INSTANCE.
 */
public class DalHost extends AidlDeviceService.Stub {
    public static final DalHost INSTANCE = new DalHost();

    /** A card put in a reader: its ATR, UID, contactless type and what it answers to an APDU. */
    public static class Card {
        public int type;
        public byte[] uid;
        public byte[] atr;
        public byte[] ats;
        public UnaryOperator<byte[]> apdu;
        public byte mifareType;
        public byte[] signature;
        public byte[] keyA;
        public byte[] keyB;
        public final Map<Integer, byte[]> blocks = new HashMap<>();
        int authenticatedSector = -1;
    }

    static class Key {
        byte[] value;
        int alg;
        byte label;
        byte[] ksn;
    }

    public final Map<String, String> properties = new HashMap<>();
    public long clockOffset;
    public String rebootTime;
    public KeyListener keyListener;
    public int lastKeyCode = -1;
    public final Map<String, Integer> settings = new HashMap<>();
    public String ledStatus;
    public final List<int[]> beeps = new ArrayList<>();
    public Card contactless;
    public Card chip;
    public Card sam;
    public final Set<String> factoryPackages = new HashSet<>();
    public final Set<String> packages = new HashSet<>();
    public final List<String> installed = new ArrayList<>();
    public String launcher;
    public final Map<Integer, byte[]> certificates = new HashMap<>();
    public final Map<String, Integer> accessLevels = new HashMap<>();
    public int tamper;
    public boolean tamperSensorFault;
    public int tamperFlags;
    public String typedPin;
    public byte[] keypadLayout;
    final TreeMap<Integer, Key> keys = new TreeMap<>();
    final SecureRandom random = new SecureRandom();

    final SystemService.Stub system = new DalHostSystem();
    final PmService.PmStub pm = new DalHostPm();
    final LedService.Stub led = new DalHostLed();
    final RfCardAidl.RfCardStub rfCard = new DalHostRfCard(this);
    final AidlShellMonitor.Stub shell = new DalHostShell(this);
    final PinpadService.Stub pinpad = new DalHostPinpad(this);
    final DukptServiceStub.Stub dukpt = new DalHostDukpt(this);
    final ICCard.ICCardStub icCard = new DalHostChip(this);
    final IPsam.Stub psam = new DalHostSam(this);
    public final DalHostPrinter printer = new DalHostPrinter();
    final AidlCameraScanCode.Stub camera = new AidlCameraScanCode.Stub() {
        {
            attachInterface(this, "com.topwise.cloudpos.aidl.camera.AidlCameraScanCode");
        }

        public IBinder asBinder() {
            return this;
        }
    };

    private DalHost() {
        attachInterface(this, "com.topwise.cloudpos.aidl.AidlDeviceService");
    }

    /** Presses a physical key: the registered listener hears it and scanKeyCode reports it. */
    public void pressKey(int keyCode) throws RemoteException {
        lastKeyCode = keyCode;
        if (keyListener != null) {
            keyListener.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        }
    }

    /**
     * Swipes a magnetic card: the terminal broadcasts its tracks (each with its start and end
     * sentinels) as "cardInfo": 2, 0, the three lengths, then the tracks.
     */
    public void swipe(android.content.Context context, String track1, String track2, String track3) {
        byte[][] tracks = {track1.getBytes(), track2.getBytes(), track3.getBytes()};
        byte[] info = new byte[5 + tracks[0].length + tracks[1].length + tracks[2].length];
        info[0] = 2;
        int offset = 5;
        for (int i = 0; i < 3; i++) {
            info[2 + i] = (byte) tracks[i].length;
            System.arraycopy(tracks[i], 0, info, offset, tracks[i].length);
            offset += tracks[i].length;
        }
        context.sendBroadcast(new android.content.Intent("com.tpos.cardinfo.callback").putExtra("cardInfo", info));
    }

    /** Working keys (PIN, data, MAC): they come enciphered under the master key (TMK) of a slot. */
    static boolean isWorkingKey(int type) {
        return type == KeyType2.KEY_TYPE_PEK.getValue() || type == KeyType2.KEY_TYPE_TEK.getValue()
                || type == KeyType2.KEY_TYPE_FIXED_MAK.getValue() || type == KeyType2.KEY_TYPE_DAM_KEY.getValue();
    }

    /** Each key type has its own table; the index range gives the purpose. */
    static int slot(int type, int index) {
        return (type << 8) | (index & 0xFF);
    }

    /** A working key missing from its own table is looked up among the master keys: the app's plain keys. */
    Key key(int type, int index) {
        Key key = keys.get(slot(type, index));
        return key == null && isWorkingKey(type) ? keys.get(slot(KeyType2.KEY_TYPE_TMK.getValue(), index)) : key;
    }

    static boolean isAes(Key key) {
        return key.alg == SymAlgType.SYM_ALG_TYPE_AES.getValue();
    }

    byte[] crypt(boolean encrypt, Key key, byte[] data, boolean cbc, byte[] iv) throws Exception {
        return CryptoHelper.run(encrypt ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE,
                key.value, data, cbc, iv, isAes(key));
    }

    byte[] kcv(Key key) throws Exception {
        return crypt(true, key, new byte[isAes(key) ? 16 : 8], false, null);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public IBinder getSystemService() {
        return system;
    }

    @Override
    public IBinder getPrinter() {
        return printer;
    }

    @Override
    public IBinder getPinPad(int device) {
        return device == 0 ? pinpad : null;
    }

    @Override
    public IBinder getIcCardReader() {
        return icCard;
    }

    @Override
    public IBinder getRfCardReader() {
        return rfCard;
    }

    @Override
    public IBinder getPsam(int device) {
        return device == 1 ? psam : null;
    }

    @Override
    public IBinder getSystemTools() {
        // The system-tools service is never provided here, so a caller always gets null.
        return null;
    }

    @Override
    public IBinder getShellMonitor() {
        return shell;
    }

    @Override
    public IBinder getCameraScanCode() {
        return camera;
    }

    @Override
    public IBinder getLed() {
        return led;
    }

    @Override
    public IBinder getPM() {
        return pm;
    }

    @Override
    public IBinder getKeyManager() {
        return dukpt;
    }

    class DalHostSystem extends SystemService.Stub {
        public void ping() {
        }

        public String getProperty(String name, String defaultValue) {
            return properties.getOrDefault(name, defaultValue);
        }

        public void setProperty(String name, String value) {
            properties.put(name, value);
        }

        public void setSerialNumber(String number) {
            properties.put("persist.sys.device.sn", number);
        }

        public void setDateTime(String dateTime) throws RemoteException {
            try {
                // Only clockOffset changes: it is the parsed time minus the host's current time in
                // milliseconds. The host clock is left as it is, so a caller must add clockOffset
                // to read the set time.
                clockOffset = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime).getTime() - System.currentTimeMillis();
            } catch (java.text.ParseException e) {
                throw new RemoteException(e.toString());
            }
        }

        public void setRebootTime(int hour, int minute) {
            rebootTime = String.format("%02d:%02d", hour, minute);
        }

        public String getRebootTime() {
            return rebootTime;
        }

        public void setKeyEventListener(KeyListener listener) {
            keyListener = listener;
        }

        public int setAdbKey(String key) {
            properties.put("persist.sys.adb.key", key);
            return 0;
        }

        public int updateFirmware(String path) {
            // Nothing is flashed: the result only tells whether the path names an existing file, 0
            // if it does, -1 if not.
            return new File(path).isFile() ? 0 : -1;
        }

        public int enableBacklight(boolean enable) {
            settings.put("backlight", enable ? 1 : 0);
            return 0;
        }

        public int enableSound(boolean enable) {
            settings.put("sound", enable ? 1 : 0);
            return 0;
        }

        public int scanKeyCode() {
            return lastKeyCode;
        }

        public void clearScanState() {
            lastKeyCode = -1;
        }

        public void setSoundFrequency(int value) {
            settings.put("soundFrequency", value);
        }

        public void setSoundDuration(int value) {
            settings.put("soundDuration", value);
        }

        public void setTimeZoneId(String id) {
            properties.put("persist.sys.timezone", id);
        }

        public void setAutoTimeZone(boolean auto) {
            settings.put("autoTimeZone", auto ? 1 : 0);
        }

        public void setProvidedTimeValue(int mode) {
            settings.put("providedTime", mode);
        }
    }

    class DalHostPm extends PmService.PmStub {
        /** Every app acts as a customer; factory roles are granted per package. */
        public boolean checkPermission(String packageName, String permission) {
            return "customer".equals(permission) || factoryPackages.contains(packageName);
        }

        public int install(String apkPath) {
            if (!new File(apkPath).isFile()) {
                return -1;
            }
            // No package is installed: only the path is recorded, and packages, which uninstall
            // checks, is left unchanged.
            installed.add(apkPath);
            return 0;
        }

        public boolean update(String otaPath) {
            return install(otaPath) == 0;
        }

        public int uninstall(String packageName) {
            return packages.remove(packageName) ? 0 : -1;
        }

        public boolean setDefaultLauncher(String packageName, String activityName) {
            launcher = packageName + "/" + activityName;
            return true;
        }

        public int installCertificate(int level, String path) {
            try (FileInputStream in = new FileInputStream(path)) {
                certificates.put(level, CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded());
                return 0;
            } catch (Exception e) {
                return -1;
            }
        }

        public byte[] getCertificate(int level) {
            return certificates.get(level);
        }

        public int getAccessLevel(String packageName) {
            return accessLevels.getOrDefault(packageName, AccessLevel.UNKNOWN.getLevel());
        }
    }

    class DalHostLed extends LedService.Stub {
        public boolean setLedStatus(String status) {
            ledStatus = status;
            return true;
        }

        public int beep(int frequency, int duration) {
            beeps.add(new int[]{frequency, duration});
            return 0;
        }
    }

    static List<Integer> keySlots(DalHost host, int type) {
        List<Integer> slots = new ArrayList<>();
        for (int slot : host.keys.keySet()) {
            if (slot >> 8 == type) {
                slots.add(slot & 0xFF);
            }
        }
        Collections.sort(slots);
        return slots;
    }
}
