package gedi;

/**
 * Stand-in for the terminal's LEDs: it records the state of all four (bit 8 blue, 1 orange,
 * 4 green, 2 red).
 */
public class DeviceHostLed extends KeyManagerService.Stub {
    public int state;

    public DeviceHostLed() {
        attachInterface(this, "com.ftpos.apiservice.aidl.led.ILED");
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    @Override
    public int getLedState(int flags) {
        state = flags;
        return 0;
    }
}
