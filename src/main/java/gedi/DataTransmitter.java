package gedi;

import android.os.RemoteException;

public abstract interface DataTransmitter {
    public abstract int transmit(int type, byte[] data)
            throws RemoteException;
}
