package gedi;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;

/**
 * Stand-in for the system service's settings manager: it sets the terminal's clock, keeps the
 * time zone, the certificate held at each key level (0 factory, 1 enhanced, 2 customer; the PEM
 * text of the file it was given, null if unreadable) and the daily reboot time.
 */
public class DeviceHostSystemManager extends SystemManager2.SystemManagerStub {
    private final DeviceHostRtc rtc;
    public String timeZone;
    public final String[] keys = new String[3];
    public String rebootTime = "";

    public DeviceHostSystemManager(DeviceHostRtc rtc) {
        this.rtc = rtc;
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    @Override
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    @Override
    public void setDateTime(int year, int month, int day, int hour, int minute, int second) {
        rtc.time = LocalDateTime.of(year, month, day, hour, minute, second);
    }

    @Override
    public void setFactoryKey(String key) {
        keys[0] = read(key);
    }

    @Override
    public void setEnhancedKey(String key) {
        keys[1] = read(key);
    }

    @Override
    public void setCustomerKey(String key) {
        keys[2] = read(key);
    }

    private static String read(String path) {
        try {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.US_ASCII);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void set24HourRebootTime(int hour, int minute) {
        rebootTime = hour + ":" + minute;
    }

    @Override
    public String get24HourRebootTime() {
        return rebootTime;
    }

    @Override
    public String getKey(int level) {
        return keys[level];
    }
}
