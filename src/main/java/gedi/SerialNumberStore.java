/*
 * Declares a device service interface covering version and serial number queries, logging and mode
 * switches, PIN entry timing, brightness, slot, key settings, a key event callback and status
 * queries. Every method throws a checked exception, so each call site has to handle it.
 */
package gedi;

import android.os.RemoteException;

public interface SerialNumberStore
{
    public abstract void initialize() throws RemoteException;

    public abstract String getVersion() throws RemoteException;

    public abstract String getSerialNumber() throws RemoteException;

    /**
     * These two declare Exception rather than RemoteException, so callers must catch the broader
     * type.
     */
    public abstract void setLogEnabled(boolean value) throws Exception;

    public abstract void setStrictMode(boolean enabled) throws Exception;

    public abstract void setBrightness(int br, int step) throws RemoteException;

    public abstract void setSlot(int slot) throws RemoteException;

    /**
     * Takes six ints in the order shown; all are passed by position, so swapping two of them still
     * compiles.
     */
    public abstract void setPinParams(
                    int timeout_mill_sec,
                    int timeout_no_press_show,
                    int timeout_no_func_exit,
                    int timeout_change_pin2,
                    int timeoutPinCall,
                    int pin_edit_mask) throws RemoteException;
    public abstract void setTimeoutMillis(int timeoutMs) throws RemoteException;

    public abstract void setLevel(int level) throws RemoteException;

    public abstract int getStatus() throws RemoteException;

    public abstract int getErrorCode() throws RemoteException;

    public abstract void setAutoMode(boolean enabled) throws RemoteException;

    public abstract void setEnabled(boolean enable) throws RemoteException;

    public abstract void setCallback(KeyEventListener eventListener) throws RemoteException;

    /**
     * Set and get use the same PowerAction type, so a value read by getKeyParams can be passed
     * back unchanged.
     */
    public abstract void setKeyParams(PowerAction action) throws RemoteException;

    public abstract PowerAction getKeyParams() throws RemoteException;

    public abstract void setBeepEnabled(boolean enabled) throws RemoteException;

    public abstract void setAppName(String appName) throws RemoteException;

    public abstract int queryStatus(String device) throws RemoteException;

    public abstract DeviceStatus getModuleHandle() throws RemoteException;

    public abstract void setDebugEnabled(boolean debug) throws RemoteException;

    public abstract int lookupKeyIndex(String keyCode) throws RemoteException;
}
