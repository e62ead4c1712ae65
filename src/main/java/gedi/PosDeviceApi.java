package gedi;

import android.os.RemoteException;

public interface PosDeviceApi {

    int transceive(byte arg1, int arg2, int arg3, byte[] arg4, int[] arg5, String arg6) throws RemoteException;

    int getVersion(byte[] arg1, int[] arg2) throws RemoteException;

    int getStatus(byte[] arg1, int[] arg2) throws RemoteException;

    int exchangeData(byte[] arg1, int arg2, byte[] arg3, int[] arg4) throws RemoteException;

    int transferBlock(int arg1, byte[] arg2, int arg3, int arg4, byte[] arg5, int arg6) throws RemoteException;

    int readInfo(int arg1, byte[] arg2, int[] arg3) throws RemoteException;

    int writeInfo(int arg1, int arg2, byte[] arg3) throws RemoteException;

    int setMode(int arg1, int arg2, int arg3, int arg4) throws RemoteException;

    int queryInfo(int arg1, byte[] arg2, int[] arg3) throws RemoteException;

    int sendCommand(int arg1, byte[] arg2) throws RemoteException;

    int execCommand(int arg1, byte[] arg2, int arg3, byte[] arg4, int[] arg5) throws RemoteException;

    int fetchInfo(int arg1, byte[] arg2, int[] arg3) throws RemoteException;
}
