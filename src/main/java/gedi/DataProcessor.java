package gedi;

import android.os.RemoteException;

/** Firmware version and tamper state of the terminal, as DalInfoImpl reads them. */
public interface DataProcessor {
    int getDevicesVersion(byte[] data, int[] len) throws RemoteException;

    int getTamper(byte[] data, int[] len) throws RemoteException;
}
