/*
 * Declares the device-control contract that SystemManager implements: serial number, clock, daily
 * reboot time, key listening and scanning, key sound and button behaviour, power key mode,
 * firmware update and image version. Most methods throw RemoteException because calls are
 * forwarded to a remote device service.
 */
package gedi;

import android.os.RemoteException;

public interface SystemManagerApi {

    String getSerialNumber() throws RemoteException;

    void setSerialNumber(String number) throws RemoteException ;

    /**
     * SystemManager reads monthOfYear as 1 to 12 and subtracts one for Calendar.
     */
    void setDateTime(int year, int monthOfYear, int dayOfMonth,
                     int hourOfDay, int minuteOfHour, int secondOfHour) throws RemoteException;

    void set24HourRebootTime(int hour, int minute) throws RemoteException;

    String get24HourRebootTime() throws RemoteException;

    void setKeyEventListener(KeyEventListener listener) throws RemoteException;

    int setPrivateAdbKey(String key) throws RemoteException ;

    int updateFirmware(String file) throws RemoteException;

    void enableBacklight(boolean bl) throws RemoteException;

    void enableSound(boolean bl) throws RemoteException;

    DeviceStatus scanKey()throws RemoteException;

    void clearScan() throws RemoteException;

    void setPhysicalKeySoundFrequency(int value) throws RemoteException;

    void setPhysicalKeySoundDuration(int value) throws RemoteException;

    void setPowerKeyMode(PowerAction action) throws RemoteException;

    PowerAction getPowerKeyMode() throws RemoteException;

    int getImgVersionNumber() throws RemoteException;

    void configCancelButtonBehavior(boolean isHome) throws RemoteException;

    void configClearButtonBehavior(boolean isBack) throws RemoteException;

    /**
     * SystemManager ignores values outside 0 to 100 without error.
     */
    void setPhysicalKeySoundVolume(int value) throws RemoteException;

    /**
     * SystemManager returns 30 when no volume has been stored.
     */
    int getPhysicalKeySoundVolume() throws RemoteException;

    void setUpButtonConfig(boolean isBrightnessUp) throws Exception;

    void setDownButtonConfig(boolean isBrightnessDown) throws Exception;

}
