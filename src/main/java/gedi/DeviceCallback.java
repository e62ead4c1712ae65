package gedi;

import android.os.RemoteException;

public interface DeviceCallback {
    void onDataReady(int p1, int p2, int p3, int p4, int p5, int p6) throws RemoteException;

    void onFailure(String err) throws RemoteException;

    void onWarning(String warning) throws RemoteException;

    void onMessage(String message) throws RemoteException;

    void onProgress(int current, int max) throws RemoteException;

    String getVersion() throws RemoteException;

    void setLogEnabled(boolean enabled) throws Exception;

    void setSoundEnabled(boolean enabled) throws Exception;
}
