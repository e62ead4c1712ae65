package gedi;

import java.time.LocalDateTime;

/**
 * Stand-in for the terminal's real-time clock; the system manager stand-in sets it.
 */
public class DeviceHostRtc extends ITimeService.Stub {
    public LocalDateTime time = LocalDateTime.of(2024, 1, 1, 0, 0, 0);

    public DeviceHostRtc() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    /**
     * The time as seven BCD bytes: century, year, month, day, hour, minute, second.
     */
    @Override
    public int readTime(byte[] out) {
        int[] fields = {time.getYear() / 100, time.getYear() % 100, time.getMonthValue(), time.getDayOfMonth(),
                time.getHour(), time.getMinute(), time.getSecond()};
        for (int i = 0; i < fields.length; i++) {
            out[i] = (byte) ((fields[i] / 10) << 4 | fields[i] % 10);
        }
        return 0;
    }
}
