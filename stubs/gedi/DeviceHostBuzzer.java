package gedi;

/**
 * Stand-in for the terminal's buzzer: it records the last tone and its duration.
 */
public class DeviceHostBuzzer extends IBuzzer.Stub {
    public int frequency;
    public int duration;

    public DeviceHostBuzzer() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    @Override
    public int beep(int frequency, int duration) {
        this.frequency = frequency;
        this.duration = duration;
        return 0;
    }
}
