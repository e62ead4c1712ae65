package gedi;

import android.os.RemoteException;

/**
 * Card access calls; each one may throw RemoteException when it crosses a process boundary.
 */
public interface SmartCardService {

    boolean setOption(ControlRequest request) throws RemoteException;
	String getFirmwareVersion() throws RemoteException;
	int getCommandResult(String output) throws RemoteException;
	int transmit(byte[] bInput, int[] nInput, byte[] bOutput) throws RemoteException;
	int readResponse(byte[] requestData, int[] requestLen) throws RemoteException;
}
