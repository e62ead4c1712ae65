/*
 * Turns pinpad events into byte frames and passes each frame to the listener's onCardData. A key
 * update keeps the session open. The status, data, cancel and timeout events instead send a quit
 * frame and then count down the optional latch, so a thread waiting on it can go on. In every
 * frame byte 0 holds the command and byte 1 a reason or count.
 */
package gedi;

import android.os.RemoteException;

import java.util.concurrent.CountDownLatch;

public class PinInputCallback extends PinpadCallback.Stub {
    /**
     * Every frame sent by this class carries this value as its type.
     */
    int callbackType = CommandType.CALLBACK_PIN.getValue();
    private ICallbackListener2 device;
    private String packName;
    private CountDownLatch latch;
    private String TAG = "MyPinInputCallBack";

    public PinInputCallback(ICallbackListener2 device, String packName, int callbackType,
                            CountDownLatch cdLatch) {
        this.device = device;
        this.packName = packName;
        latch = cdLatch;
    }


    @Override
    public void onResult(int len, String mInputData) {
        DalLog.log(TAG, "keyinput = " + mInputData);

        // Only bytes 0 and 1 are set. len is cast to a byte, and mInputData is only logged.
        byte[] respByte = new byte[19];
        respByte[0] = (byte) CommandType.PIN_CMD_UPDATE.getValue();
        respByte[1] = (byte) len;

        try {
            device.onCardData(callbackType, respByte, new byte[1], new int[] {0});
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatus(int code) {
        DalLog.log(TAG, "keyonerr");
        byte[] respByte = new byte[19];
        respByte[0] = (byte) CommandType.PIN_CMD_QUIT.getValue();
        // A code of -8 reports a length error, and any other code reports a general error.
        if (code == -8) {
            respByte[1] = (byte) CommandType.PIN_QUIT_ERR_LEN.getValue();
        } else {
            respByte[1] = (byte) CommandType.PIN_QUIT_ERROR.getValue();
        }
        try {
            device.onCardData(callbackType, respByte, new byte[1], new int[] {0});
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // As with the other end events, the latch is released even if sending failed.
        if (latch != null) {
            latch.countDown();
        }
    }

    @Override
    public void onData(byte[] pin) {
        DalLog.log(TAG, "confirm input length = " + (pin == null ? "null" : String.valueOf(pin.length)));
        DalLog.log(TAG, "packName = " + packName);
        byte[] respByte;
        int pinLen;
        // A package name containing "A0" gives a 20-byte frame with declared length 16, otherwise
        // 12 bytes and 8. pin must fit after byte 4, so at most 16 or 8 bytes, or arraycopy
        // throws.
        if (packName.contains("A0")) {
            respByte = new byte[20];
            pinLen = 16;
        } else {
            respByte = new byte[12];
            pinLen = 8;
        }
        respByte[0] = (byte) CommandType.PIN_CMD_QUIT.getValue();
        // A null pin means the entry was bypassed, and the frame stays zero after byte 1.
        if (pin == null) {
            respByte[1] = (byte) CommandType.PIN_QUIT_BYPASS.getValue();
        } else {
            respByte[1] = (byte) CommandType.PIN_QUIT_SUCCESS.getValue();
            // packName needs at least four characters. For example, "01A00000" gives "0000", so
            // byte 2 marks a plain upload, while any other tail marks a PIN block upload.
            String s = packName.substring(4);
            if ("0000".equals(s)) {
                respByte[2] = (byte) CommandType.PIN_QUIT_PAINUPLOAD.getValue();
            } else {
                respByte[2] = (byte) CommandType.PIN_QUIT_PINBLOCKUPLOAD.getValue();
            }

            // Byte 3 holds the fixed length chosen above, not pin.length.
            respByte[3] = (byte) pinLen;
            System.arraycopy(pin, 0, respByte, 4, pin.length);
        }

        try {
            DalLog.log(TAG, "data length = " + respByte.length);

            device.onCardData(callbackType, respByte, new byte[1], new int[] {0});
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (latch != null) {
            latch.countDown();
        }
    }

    @Override
    public void onCancel() {
        DalLog.log(TAG, "cancel press ");
        byte[] respByte = new byte[19];
        respByte[0] = (byte) CommandType.PIN_CMD_QUIT.getValue();
        respByte[1] = (byte) CommandType.PIN_QUIT_CANCEL.getValue();
        try {
            device.onCardData(callbackType, respByte, new byte[1], new int[] {0});
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (latch != null) {
            latch.countDown();
        }
    }

    @Override
    public void onTimeout() throws RemoteException {
        DalLog.log(TAG, "onTimeout ");
        byte[] respByte = new byte[19];
        respByte[0] = (byte) CommandType.PIN_CMD_QUIT.getValue();
        respByte[1] = (byte) CommandType.PIN_QUIT_TIMEOUT.getValue();
        try {
            device.onCardData(callbackType, respByte, new byte[1], new int[] {0});
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * Sends no frame and leaves the latch untouched.
     */
    @Override
    public void onComplete() throws RemoteException {

    }

}
