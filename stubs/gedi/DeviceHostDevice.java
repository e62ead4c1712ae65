package gedi;

/**
 * Stand-in for the terminal's device information: it keeps the serial number (a single space
 * until one is written), the firmware version and the tamper state (seal and sensor bits).
 */
public class DeviceHostDevice extends IDevice.Stub {
    public String serial = " ";
    public String firmware = "FW-1.0.0";
    public byte seal;
    public int sensors;

    public DeviceHostDevice() {
        attachInterface(this, "com.ftpos.apiservice.aidl.device.IDevice");
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    @Override
    public int queryInfo(String serialNumber) {
        serial = serialNumber;
        return 0;
    }

    /**
     * info gets the seal status (byte 1), data the sensor bits (big-endian, bytes 0 to 3).
     */
    @Override
    public int readInfo(byte[] info, int[] length, byte[] data) {
        info[0] = 0;
        info[1] = seal;
        for (int i = 0; i < 4; i++) {
            data[i] = (byte) (sensors >> (24 - 8 * i));
        }
        length[0] = 2;
        return 0;
    }

    @Override
    public String getVersion() {
        return firmware;
    }

    @Override
    public String getModel() {
        return serial;
    }
}
