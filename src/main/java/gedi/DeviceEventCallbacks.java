/*
 * Stores one listener reference of type BitMatrix behind a getter and a setter. The enable,
 * status, error and progress methods accept their arguments and do nothing.
 */
package gedi;

import com.google.zxing.common.BitMatrix;

public final class DeviceEventCallbacks {
    public DeviceEventCallbacks() {
    }

    public void setEnabled(boolean enabled) {
    }

    public void onStatusChanged(int opId) {

    }

    public void onErrorCode(int errCode) {

    }

    public void onProgress(int percent) {

    }

    private BitMatrix listener;

    public BitMatrix getListener() {
        return listener;
    }

    public void setListener(BitMatrix listener) {
        this.listener = listener;
    }
}
