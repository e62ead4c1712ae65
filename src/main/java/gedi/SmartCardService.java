package gedi;

import android.os.RemoteException;

/**
 * The terminal's serial number, firmware version, tamper state and fitted hardware; each call may
 * throw RemoteException when it crosses a process boundary.
 */
public interface SmartCardService {

    boolean hasFeature(ControlRequest request) throws RemoteException;
	String getSerialNumber() throws RemoteException;
	int setSerialNumber(String serial) throws RemoteException;
	int getTamperStatus(byte[] status, int[] length, byte[] sensors) throws RemoteException;
	int getFirmwareVersion(byte[] version, int[] length) throws RemoteException;
}
