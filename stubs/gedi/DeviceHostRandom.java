/*
 * Returns size SecureRandom bytes through a Parcel, counting requests; sizes below one give -1.
 */
package gedi;

import android.os.Parcel;

import java.security.SecureRandom;

/**
 * Stand-in for the secure processor's random number generator.
 */
public class DeviceHostRandom extends RemoteExecutor.Stub {
    private final SecureRandom random = new SecureRandom();
    public int requests;

    public DeviceHostRandom() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    @Override
    public int generateRandom(int size, ParcelableBytes out) {
        if (size <= 0) {
            return -1;
        }
        byte[] bytes = new byte[size];
        random.nextBytes(bytes);
        requests++;
        Parcel parcel = Parcel.obtain();
        parcel.writeByteArray(bytes);
        parcel.setDataPosition(0);
        out.readFromParcel(parcel);
        parcel.recycle();
        return 0;
    }
}
