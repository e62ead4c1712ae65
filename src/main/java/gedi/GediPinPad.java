/*
 * Connects an app's PIN pad screen to a secure service reached through a binder pool. The
 * constructor resolves an IBaseService binder and labels it with the caller's package name. Most
 * instance methods pass their arguments to that binder unchanged and return its result code. The
 * remaining methods build the keypad layout the service needs: getButtonPosition turns one
 * button's screen rectangle into four little-endian 16-bit coordinates in the display's rotation-0
 * frame, buildPinBlock packs such records for thirteen or fourteen buttons into one buffer, and
 * buildPinBlockWithRetry repeats that build up to 100 times.
 */
package gedi;

import android.app.Activity;
import android.content.Context;
import android.os.Binder;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Button;

public class GediPinPad extends BinderPoolConnector {

    /**
     * Uppercase lookup table that toHexString indexes with a 4-bit nibble.
     */
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    /**
     * Set once in the constructor and sent to the service as its label.
     */
    private String callerPackage = "";

    public GediPinPad(Context context) {
        // The returned instance is not kept. queryBinder(-1) supplies the binder stored in the
        // inherited secondaryBinder field.
        BinderPoolConnector.getInstance(context);
        secondaryBinder = IBaseService.Stub.asInterface(queryBinder(-1));
        // Outside an incoming binder call, getCallingUid returns this process's own uid, so the
        // label is then the app's own package name.
        callerPackage = context.getPackageManager().getNameForUid(Binder.getCallingUid());
        try {
            // A RemoteException here is printed and swallowed, so construction still succeeds
            // without the label.
            secondaryBinder.setLabel(callerPackage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the low byte first: 300 (0x012C) gives {0x2C, 0x01}. The arithmetic shift keeps sign
     * bits, so -1 gives {0xFF, 0xFF}.
     */
    public static byte[] toLittleEndianBytes(short v) {
        byte[] x = new byte[2];
        for (int i = 0; i < x.length; i++) {
            x[i] = (byte) (v & 0xFF);
            v >>= 8;
        }
        return x;
    }

    /**
     * Fills btnpos[0..7] with x1, y1, x2, y2 as little-endian shorts and returns 0, or -1 if the
     * button lies off screen. In all four rotations, the smaller corner comes first in the
     * rotation-0 frame. btnpos needs at least 8 bytes. Any rotation value other than the four
     * Surface constants leaves it untouched and still returns 0.
     */
    public static int getButtonPosition(Button button, byte[] btnpos, Context cxt, int rotation) {
        WindowManager wm = (WindowManager) cxt.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        int windowWidth, windowHeight;
        // Real metrics describe the current orientation, so for quarter turns width and height are
        // swapped. If a metric reads 0, a fixed size is used instead.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            windowWidth = metrics.heightPixels;
            windowHeight = metrics.widthPixels;
            if (windowWidth == 0) {
                windowWidth = 1366;
            }
            if (windowHeight == 0) {
                windowHeight = 768;
            }
        } else {
            windowWidth = metrics.widthPixels;
            windowHeight = metrics.heightPixels;
            if (windowWidth == 0) {
                windowWidth = 768;
            }
            if (windowHeight == 0) {
                windowHeight = 1366;
            }
        }
        int pos[] = new int[2];
        int[] posleft = new int[2];
        int[] posright = new int[2];
        button.getLocationOnScreen(pos);
        // getLocationOnScreen gives the top-left corner in current screen pixels. A negative
        // coordinate rejects the button in every rotation.
        if (pos[0] < 0 || pos[1] < 0) {
            Log.e("sdk4base", "button Width or Height out of minimum");
            Log.e("sdk4base", " width and hight position is " + windowWidth + "," + windowHeight + ",button position is " + pos[0] + "," + pos[1]);
            return -1;
        }
        if (rotation == Surface.ROTATION_0) {
            byte[] xstart = toLittleEndianBytes((short) pos[0]);
            System.arraycopy(xstart, 0, btnpos, 0, 2);
            byte[] ystart = toLittleEndianBytes((short) pos[1]);
            System.arraycopy(ystart, 0, btnpos, 2, 2);
            pos[0] = pos[0] + button.getWidth();
            pos[1] = pos[1] + button.getHeight();
            // Only rotation 0 checks the far corner against the screen size. When this check
            // fails, bytes 0-3 are already written.
            if (pos[0] > 0 && pos[0] <= windowWidth && pos[1] > 0 && pos[1] <= windowHeight) {

                byte[] xend = toLittleEndianBytes((short) pos[0]);
                System.arraycopy(xend, 0, btnpos, 4, 2);
                byte[] yend = toLittleEndianBytes((short) pos[1]);
                System.arraycopy(yend, 0, btnpos, 6, 2);
            } else {
                Log.e("sdk4base", "button Width or Height out of maximum");
                Log.e("sdk4base", " width and hight position is " + windowWidth + "," + windowHeight + ",button position is " + pos[0] + "," + pos[1]);
                return -1;
            }
        } else if (rotation == Surface.ROTATION_180) {
            //end position
            posleft[0] = pos[0] + button.getWidth();
            posleft[1] = pos[1] + button.getHeight();
            // A half turn mirrors both axes, so the far corner becomes the near one. In a 768 by
            // 1366 frame, a 50 by 40 button at (100, 200) gives (618, 1126) here and (668, 1166)
            // below.
            posleft[0] = windowWidth - posleft[0];
            posleft[1] = windowHeight - posleft[1];
            byte[] xend = toLittleEndianBytes((short) posleft[0]);
            System.arraycopy(xend, 0, btnpos, 0, 2);
            byte[] yend = toLittleEndianBytes((short) posleft[1]);
            System.arraycopy(yend, 0, btnpos, 2, 2);
            //start position
            pos[0] = windowWidth - pos[0];
            pos[1] = windowHeight - pos[1];

            byte[] xstart = toLittleEndianBytes((short) pos[0]);
            System.arraycopy(xstart, 0, btnpos, 4, 2);
            byte[] ystart = toLittleEndianBytes((short) pos[1]);
            System.arraycopy(ystart, 0, btnpos, 6, 2);
        } else if (rotation == Surface.ROTATION_270) {
            //end position
            posleft[0] = pos[1];
            // The current y becomes x, and the current x is flipped against windowHeight, which
            // holds the current width. On a 1366 by 768 screen, a 50 by 40 button at (100, 200)
            // gives (200, 1216) and (240, 1266).
            posleft[1] = windowHeight - (pos[0] + button.getWidth());
            byte[] xend = toLittleEndianBytes((short) posleft[0]);
            System.arraycopy(xend, 0, btnpos, 0, 2);
            byte[] yend = toLittleEndianBytes((short) posleft[1]);
            System.arraycopy(yend, 0, btnpos, 2, 2);
            //start position
            posright[0] = pos[1] + button.getHeight();
            posright[1] = windowHeight - pos[0];
            byte[] xstart = toLittleEndianBytes((short) posright[0]);
            System.arraycopy(xstart, 0, btnpos, 4, 2);
            byte[] ystart = toLittleEndianBytes((short) posright[1]);
            System.arraycopy(ystart, 0, btnpos, 6, 2);

        } else if (rotation == Surface.ROTATION_90) {
            //end position
            posleft[0] = windowWidth - (pos[1] + button.getHeight());
            // The current y is flipped against windowWidth, which holds the current height, and
            // the current x becomes y. On a 1366 by 768 screen, a 50 by 40 button at (100, 200)
            // gives (528, 100) and (568, 150).
            posleft[1] = pos[0];
            byte[] xend = toLittleEndianBytes((short) posleft[0]);
            System.arraycopy(xend, 0, btnpos, 0, 2);
            byte[] yend = toLittleEndianBytes((short) posleft[1]);
            System.arraycopy(yend, 0, btnpos, 2, 2);
            //start position
            posright[0] = windowWidth - pos[1];
            posright[1] = pos[0] + button.getWidth();
            byte[] xstart = toLittleEndianBytes((short) posright[0]);
            System.arraycopy(xstart, 0, btnpos, 4, 2);
            byte[] ystart = toLittleEndianBytes((short) posright[1]);
            System.arraycopy(ystart, 0, btnpos, 6, 2);
        }
        // Reached after writing 8 bytes in the four rotations, and with btnpos unchanged for any
        // other rotation value.
        return 0;
    }

    /**
     * Two characters per byte. The & 0xF masks drop the sign extension, so byte -1 gives "FF".
     */
    public static String toHexString(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int i = 0, j = 0; i < bytes.length; i++) {
            v = bytes[i];
            hexChars[j++] = HEX_DIGITS[(v >> 4) & 0xF];
            hexChars[j++] = HEX_DIGITS[(v >> 0) & 0xF];
        }
        return new String(hexChars);
    }


    /**
     * Passes data to the service's readRawData and returns its code. A RemoteException reaches the
     * caller, as in the other forwarding methods.
     */
    public int generatePinData(byte[] data) throws RemoteException {
        return (secondaryBinder.readRawData(data));
    }

    public int readTamperStatus(byte[] out, int[] len) throws RemoteException {
        return (secondaryBinder.readTamperStatus(out, len));
    }

    public int readVersion(byte[] out, int[] len) throws RemoteException {

        return (secondaryBinder.readVersion(out, len));


    }

    /**
     * This overload sends no period, frequency or reserved value; those are left to the service.
     */
    public int beep() throws RemoteException {

        return (secondaryBinder.beep());


    }

    public int beep(int period, int reserved, int freq) throws RemoteException {
        return (secondaryBinder.beep(period, reserved, freq));
    }

    /**
     * The four LED values and state are forwarded in this order, with no range check here.
     */
    public int setLeds(int blue, int orange, int green, int red, int state) throws RemoteException {
        return (secondaryBinder.setLeds(blue, orange, green, red, state));
    }

    public int doPinEntry(int timeout, String keyName, int mode, int minLen,
                          int maxLen, int format, byte[] pinData, int panLen, byte[] pan, IPinEntryCallback callback) throws RemoteException {
        // doPinEntryWithCallback below takes the same arguments but calls a separately named
        // service method.
        return (secondaryBinder.doPinEntry(timeout, keyName, mode, minLen, maxLen, format, pinData, panLen, pan, callback));
    }

    public int dataEnDecryptEx(int algorithm, int operation, String keyName, int mode,
                               int ivLen, byte[] iv, int dataLen,
                               byte[] data, int padding, byte[] out, int[] outLen) throws RemoteException {
        // All eleven arguments are forwarded in order, with no length check against iv, data or
        // out.
        return (secondaryBinder.dataEnDecryptEx(algorithm,
                operation,
                keyName,
                mode,
                ivLen,
                iv,
                dataLen,
                data,
                padding,
                out,
                outLen));
    }

    /**
     * Writes backdata as one mode byte followed by one 8-byte record per button, in the fixed
     * order 9,0,1..8, clear, cancel, backspace. That is 1+13*8=105 bytes, hence the minimum
     * length, and 113 with btnback. It stops at the first button whose position fails and returns
     * that code.
     */
    public int buildPinBlock(byte[] backdata, Button btn9, Button btn0,
                             Button btn1, Button btn2, Button btn3,
                             Button btn4, Button btn5, Button btn6,
                             Button btn7, Button btn8, Button btnclear,
                             Button btncancel, Button btnbackspace, Button btnback, Context cxt, int rotation) {
        // Holds the latest getButtonPosition result, which becomes the return value.
        int fgeneratePINPrepareData_HS = -1;
        int ret = -1;
        // A short buffer or a missing required button returns -1 before anything is written. Only
        // btnback may be null.
        if (null == backdata || backdata.length < (null == btnback ? 105 : 113)) {
            return ret;
        }

        if (null == btn9 || null == btn0 || null == btn1
                || null == btn2 || null == btn3 || null == btn4
                || null == btn5 || null == btn6 || null == btn7
                || null == btn8 || null == btnclear || null == btncancel
                || null == btnbackspace) {
            return ret;
        }
        // Layout: one mode byte, then an 8-byte position record per button
        int count = 0;
        byte mode = 0;

        backdata[count++] = mode;

        // One scratch record is reused for every button and copied out after each success.
        byte[] btnpos = new byte[8];
        // Each block stops the build at the first nonzero code and returns it, leaving backdata
        // partly written.
        fgeneratePINPrepareData_HS = getButtonPosition(btn9, btnpos, cxt, rotation);
        if (fgeneratePINPrepareData_HS != 0) {
            return fgeneratePINPrepareData_HS;
        }
        System.arraycopy(btnpos, 0, backdata, count, 8);
        count += 8;

        fgeneratePINPrepareData_HS = getButtonPosition(btn0, btnpos, cxt, rotation);
        if (fgeneratePINPrepareData_HS != 0) {
            return fgeneratePINPrepareData_HS;
        }
        System.arraycopy(btnpos, 0, backdata, count, 8);
        count += 8;

        fgeneratePINPrepareData_HS = getButtonPosition(btn1, btnpos, cxt, rotation);
        if (fgeneratePINPrepareData_HS != 0) {
            return fgeneratePINPrepareData_HS;
        }
        System.arraycopy(btnpos, 0, backdata, count, 8);
        count += 8;

        fgeneratePINPrepareData_HS = getButtonPosition(btn2, btnpos, cxt, rotation);
        if (fgeneratePINPrepareData_HS != 0) {
            return fgeneratePINPrepareData_HS;
        }
        System.arraycopy(btnpos, 0, backdata, count, 8);
        count += 8;

        fgeneratePINPrepareData_HS = getButtonPosition(btn3, btnpos, cxt, rotation);
        if (fgeneratePINPrepareData_HS != 0) {
            return fgeneratePINPrepareData_HS;
        }
        System.arraycopy(btnpos, 0, backdata, count, 8);
        count += 8;


        fgeneratePINPrepareData_HS = getButtonPosition(btn4, btnpos, cxt, rotation);
        if (fgeneratePINPrepareData_HS != 0) {
            return fgeneratePINPrepareData_HS;
        }
        System.arraycopy(btnpos, 0, backdata, count, 8);
        count += 8;


        fgeneratePINPrepareData_HS = getButtonPosition(btn5, btnpos, cxt, rotation);
        if (fgeneratePINPrepareData_HS != 0) {
            return fgeneratePINPrepareData_HS;
        }
        System.arraycopy(btnpos, 0, backdata, count, 8);
        count += 8;


        fgeneratePINPrepareData_HS = getButtonPosition(btn6, btnpos, cxt, rotation);
        if (fgeneratePINPrepareData_HS != 0) {
            return fgeneratePINPrepareData_HS;
        }
        System.arraycopy(btnpos, 0, backdata, count, 8);
        count += 8;


        fgeneratePINPrepareData_HS = getButtonPosition(btn7, btnpos, cxt, rotation);
        if (fgeneratePINPrepareData_HS != 0) {
            return fgeneratePINPrepareData_HS;
        }
        System.arraycopy(btnpos, 0, backdata, count, 8);
        count += 8;

        fgeneratePINPrepareData_HS = getButtonPosition(btn8, btnpos, cxt, rotation);
        if (fgeneratePINPrepareData_HS != 0) {
            return fgeneratePINPrepareData_HS;
        }
        System.arraycopy(btnpos, 0, backdata, count, 8);
        count += 8;

        fgeneratePINPrepareData_HS = getButtonPosition(btnclear, btnpos, cxt, rotation);
        if (fgeneratePINPrepareData_HS != 0) {
            return fgeneratePINPrepareData_HS;
        }
        System.arraycopy(btnpos, 0, backdata, count, 8);
        count += 8;

        fgeneratePINPrepareData_HS = getButtonPosition(btncancel, btnpos, cxt, rotation);
        if (fgeneratePINPrepareData_HS != 0) {
            return fgeneratePINPrepareData_HS;
        }
        System.arraycopy(btnpos, 0, backdata, count, 8);
        count += 8;

        fgeneratePINPrepareData_HS = getButtonPosition(btnbackspace, btnpos, cxt, rotation);
        if (fgeneratePINPrepareData_HS != 0) {
            return fgeneratePINPrepareData_HS;
        }
        System.arraycopy(btnpos, 0, backdata, count, 8);
        count += 8;

        if (null != btnback) {
            Log.e("LibCore", "btnback not null");
            // This result is not checked. A failure neither stops the build nor changes the
            // returned code, and the record is copied from btnpos as it stands.
            getButtonPosition(btnback, btnpos, cxt, rotation);
            Log.e("LibCore", "btnpos lenth is " + btnpos.length);
            System.arraycopy(btnpos, 0, backdata, count, 8);
            count += 8;
        } else {
            Log.e("LibCore", "btnback is null");
        }

        // Logs the whole buffer in hex, including any bytes past the written records.
        Log.e("sdk4base", "button backdata = " + toHexString(backdata));
        // This is always 0 here, because every nonzero result from a required button has already
        // returned.
        return fgeneratePINPrepareData_HS;
    }

    /**
     * Reads the rotation once, then calls buildPinBlock without a back button, so backdata needs
     * at least 105 bytes.
     */
    public int buildPinBlockWithRetry(byte[] backdata, Button btn9, Button btn0,
                                      Button btn1, Button btn2, Button btn3,
                                      Button btn4, Button btn5, Button btn6,
                                      Button btn7, Button btn8, Button btnclear,
                                      Button btncancel, Button btnbackspace, Activity cxt) {
        int ret = -1;
        int i;
        int tries = 100;
        int delayMs = 20;


        if (null == cxt) {
            return -1;
        }
        // Not re-read between tries, so a rotation change during the retries is not seen.
        int rotation = cxt.getWindowManager().getDefaultDisplay().getRotation();
        Log.e("sdk4base", "current rotation is " + rotation);

        for (i = 0; i < tries; i++) {
            // Every nonzero code is retried, including the -1 for a null button or short buffer.
            ret = buildPinBlock(backdata, btn9, btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btnclear, btncancel, btnbackspace, null, cxt, rotation);
            Log.e("sdk4base", "retry =  " + i + ", fgeneratePINPrepareData_HS is " + ret);
            if (ret == 0) {
                break;
            } else {
                try {
                    // Sleeps 20 ms after every failure, the last one included, so 100 failures
                    // sleep about 2 seconds. An interrupt is printed and the loop goes on.
                    Thread.sleep(delayMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // 0 on success, otherwise the code from the final attempt.
        return ret;
    }


    public int generateRandomNum(int RandomLen, byte[] RandomNum) throws RemoteException {
        // Looks up the service named "scservice" on every call instead of using secondaryBinder.
        IscService binder = IscService.Stub.asInterface(ServiceLocator2.getService("scservice"));
        try {
            Log.v("LibCore", "-----genereateRandomNum-----");
            return (binder.generateRandomNum(RandomLen, RandomNum));

        } catch (Exception e) {
            // Any exception, including a null binder, is logged and turned into -1 rather than
            // thrown.
            Log.e("LibCore", "RemoteException " + e.toString());
        }
        return -1;
    }


    public int dataEnDecryptForIpek(int algorithm,
                                    int operation,
                                    String keyName,
                                    int mode,
                                    int ivLen,
                                    byte[] iv,
                                    int dataLen,
                                    byte[] data,
                                    int padding,
                                    byte[] out,
                                    int[] outLen) throws RemoteException {

        // Same arguments as dataEnDecryptEx, sent to a separately named service method.
        return (secondaryBinder.dataEnDecryptForIpek(algorithm, operation, keyName, mode, ivLen, iv, dataLen, data, padding, out, outLen));


    }

    public int doPinEntryWithCallback(int timeout, String keyName, int mode, int minLen, int maxLen, int format, byte[] pinData, int panLen, byte[] pan, IPinEntryCallback callback) throws RemoteException {

        return (secondaryBinder.doPinEntryWithCallback(timeout, keyName, mode, minLen, maxLen, format, pinData, panLen, pan, callback));


    }

    public String getDevicesVersion() throws RemoteException {
        // Returns the service's string as is.
        return (secondaryBinder.getDevicesVersion());


    }

    public int sendUpdateBlock(int cmd, int total, int offset, int size, byte[] data, byte[] out, int[] outLen) throws RemoteException {
        // Sends one block with its total, offset and size. Splitting data into blocks is up to the
        // caller.
        return (secondaryBinder.sendUpdateBlock(cmd, total, offset, size, data, out, outLen));

    }

    public String getSecureInfo() throws RemoteException {
        // Returns the service's text unchanged.
        return (secondaryBinder.getSecureInfo());
    }


}
