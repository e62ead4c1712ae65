/*
 * Binder interface of the terminal's base service. Its calls return int status codes and pass
 * results through out-parameters: a byte array to fill, and a one-element int array that receives
 * the length. The calls fall into groups: device information, beeper and LEDs, PIN entry and data
 * encryption, card exchange and the m1/m0/NFC tag calls, and the printer. Stub.asInterface
 * resolves only objects in the same process, since it uses queryLocalInterface and has no proxy.
 * For a binder from another process it returns null.
 */
package gedi;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The terminal's base service, handed out by the base binder pool under code -1: the PIN pad, the
 * card readers and the printer. Only the calls that GediPinPad, BankCardReader and PrinterClient
 * make are declared.
 */
public interface IBaseService extends IInterface {
    void setLabel(String packageName) throws RemoteException;
    int readRawData(byte[] data) throws RemoteException;
    /**
     * Results go into out, with the count in len[0]; the other read calls below follow the same
     * pattern.
     */
    int readTamperStatus(byte[] out, int[] len) throws RemoteException;
    int readVersion(byte[] out, int[] len) throws RemoteException;
    int beep() throws RemoteException;
    int beep(int period, int reserved, int freq) throws RemoteException;
    int setLeds(int blue, int orange, int green, int red, int state) throws RemoteException;
    /**
     * During entry the service calls cb; pan carries panLen bytes of the PAN.
     */
    int doPinEntry(int timeout, String keyName, int mode, int minLen, int maxLen, int format, byte[] pinData, int panLen, byte[] pan, IPinEntryCallback cb) throws RemoteException;
    int dataEnDecryptEx(int algorithm, int operation, String keyName, int mode, int ivLen, byte[] iv, int dataLen, byte[] data, int padding, byte[] out, int[] outLen) throws RemoteException;
    int dataEnDecryptForIpek(int algorithm, int operation, String keyName, int mode, int ivLen, byte[] iv, int dataLen, byte[] data, int padding, byte[] out, int[] outLen) throws RemoteException;
    int doPinEntryWithCallback(int timeout, String keyName, int mode, int minLen, int maxLen, int format, byte[] pinData, int panLen, byte[] pan, IPinEntryCallback cb) throws RemoteException;
    String getDevicesVersion() throws RemoteException;
    int sendUpdateBlock(int cmd, int total, int offset, int size, byte[] data, byte[] out, int[] outLen) throws RemoteException;
    String getSecureInfo() throws RemoteException;

    /**
     * These three exchange calls differ in how the slot and flags are typed. Each sends buf and
     * writes the reply back into it, with len[0] as the length.
     */
    int exchangeCommand(int slot, int reader, int timeout, byte[] buf, int[] len, String tag) throws RemoteException;
    int exchangeByteCommand(byte slot, int flags, int timeout, byte[] buf, int[] len, String tag) throws RemoteException;
    int exchangeTaggedCommand(byte slot, int flags, int timeoutMs, byte[] buf, int[] len, String tag) throws RemoteException;
    int m1CardKeyAuth(int keyType, int block, int keyLen, byte[] key, int uidLen, byte[] uid, byte[] out, int[] outLen) throws RemoteException;
    int m1CardReadBlock(int block, byte[] out, int[] outLen) throws RemoteException;
    int m1CardWriteBlock(int block, int dataLen, byte[] data, byte[] out, int[] outLen) throws RemoteException;
    int m1CardValueOperation(int operation, int block, int value, int destBlock, byte[] out, int[] outLen) throws RemoteException;
    int nfcTagReadBlock(int block, byte[] out, int[] outLen) throws RemoteException;
    int nfcTagWriteBlock(int block, byte[] data) throws RemoteException;
    int m0CardKeyAuth(byte[] password, int passwordLen, byte[] out, int[] outLen) throws RemoteException;
    int getSignature(int mode, byte[] signature, int[] signatureLen) throws RemoteException;

    int printerInit() throws RemoteException;
    int printerPaperStatus() throws RemoteException;
    int printerFinish() throws RemoteException;
    int printerSetGray(int level) throws RemoteException;
    int printerFeed(int cmd, int lines) throws RemoteException;
    int printerBarcode(String data, int type, int size, int align, int height) throws RemoteException;
    int printerBitmap(Bitmap bitmap, int width, int height, int align, int offset) throws RemoteException;
    int printerPdf417(String data, int width, int height, int whiteSpace) throws RemoteException;
    int printerStatus(int[] status) throws RemoteException;
    int printerInfo(int which, byte[] data) throws RemoteException;

    abstract class Stub extends Binder implements IBaseService {
        static final String DESCRIPTOR = "gedi.IBaseService";

        /** The service attached to the binder under DESCRIPTOR; null when none is. */
        static IBaseService asInterface(IBinder binder) {
            // A null binder gives null. queryLocalInterface returns an object only if one was
            // attached locally under DESCRIPTOR.
            IInterface iin = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IBaseService ? (IBaseService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder.
            return this;
        }
    }
}
