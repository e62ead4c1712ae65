package gedi;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The terminal's base service, handed out by the base binder pool under code -1: the PIN pad, the
 * card readers and the printer. Only the calls that GediPinPad, BankCardReader and PrinterClient
 * make are declared.
 */
public interface IBaseService extends IInterface {
    void setLabel(String packageName) throws RemoteException;
    int readRawData(byte[] data) throws RemoteException;
    int readDataWithLength(byte[] out, int[] len) throws RemoteException;
    int readBlock(byte[] out, int[] len) throws RemoteException;
    int reset() throws RemoteException;
    int configure(int a1, int a2, int a3) throws RemoteException;
    int setParameters(int a1, int a2, int a3, int a4, int a5) throws RemoteException;
    int startTransactionWithCallback(int a1, String a2, int a3, int a4, int a5, int a6, byte[] a7, int a8, byte[] a9, IPinEntryCallback cb) throws RemoteException;
    int processSecureData(int a1, int a2, String a3, int a4, int a5, byte[] a6, int a7, byte[] a8, int a9, byte[] out, int[] outLen) throws RemoteException;
    int processSecureDataNoCheck(int a1, int a2, String a3, int a4, int a5, byte[] a6, int a7, byte[] a8, int a9, byte[] out, int[] outLen) throws RemoteException;
    int startOnlineTransaction(int a1, String a2, int a3, int a4, int a5, int a6, byte[] a7, int a8, byte[] a9, IPinEntryCallback cb) throws RemoteException;
    String getSerialNumber() throws RemoteException;
    int computeMac(int a1, int a2, int a3, int a4, byte[] in, byte[] out, int[] outLen) throws RemoteException;
    String getFirmwareVersion() throws RemoteException;

    int exchangeCommand(int a1, int a2, int a3, byte[] buf, int[] len, String tag) throws RemoteException;
    int exchangeByteCommand(byte a1, int a2, int a3, byte[] buf, int[] len, String tag) throws RemoteException;
    int exchangeTaggedCommand(byte a1, int a2, int a3, byte[] buf, int[] len, String tag) throws RemoteException;
    int exchangeSecureData(int a1, int a2, int a3, byte[] in, int inLen, byte[] in2, byte[] out, int[] outLen) throws RemoteException;
    int readRecord(int a1, byte[] out, int[] len) throws RemoteException;
    int verifyData(int a1, int a2, byte[] in, byte[] out, int[] outLen) throws RemoteException;
    int readTrack(int a1, int a2, int a3, int a4, byte[] out, int[] outLen) throws RemoteException;
    int readFileData(int a1, byte[] out, int[] len) throws RemoteException;
    int writeFileData(int a1, byte[] in) throws RemoteException;
    int decryptData(byte[] in, int inLen, byte[] out, int[] outLen) throws RemoteException;
    int encryptData(int a1, byte[] out, int[] len) throws RemoteException;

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

        /** The service attached to the binder under DESCRIPTOR, else a proxy that calls it; null for null. */
        static IBaseService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IBaseService ? (IBaseService) iin : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Writes the token and the arguments under the method's code (1 for the first, in declaration
         * order). Output arrays are sent as their lengths (-1 for null) and read back into the
         * caller's arrays after the result.
         */
        private static class Proxy implements IBaseService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends the token and the written arguments under the code; returns the reply with its
             * exception header read, for the caller to read and recycle.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RuntimeException | RemoteException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private Parcel token() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private int readInt(Parcel reply) {
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            private String readString(Parcel reply) {
                String result = reply.readString();
                reply.recycle();
                return result;
            }

            /** The result, then the output bytes and their length. */
            private int readOut(Parcel reply, byte[] out, int[] len) {
                int result = reply.readInt();
                reply.readByteArray(out);
                reply.readIntArray(len);
                reply.recycle();
                return result;
            }

            private static void writeOut(Parcel data, byte[] out, int[] len) {
                data.writeInt(out == null ? -1 : out.length);
                data.writeInt(len == null ? -1 : len.length);
            }

            @Override
            public void setLabel(String packageName) throws RemoteException {
                Parcel data = token();
                data.writeString(packageName);
                call(1, data).recycle();
            }

            /** The block is sent and read back in place. */
            @Override
            public int readRawData(byte[] bytes) throws RemoteException {
                Parcel data = token();
                data.writeByteArray(bytes);
                Parcel reply = call(2, data);
                int result = reply.readInt();
                reply.readByteArray(bytes);
                reply.recycle();
                return result;
            }

            @Override
            public int readDataWithLength(byte[] out, int[] len) throws RemoteException {
                Parcel data = token();
                writeOut(data, out, len);
                return readOut(call(3, data), out, len);
            }

            @Override
            public int readBlock(byte[] out, int[] len) throws RemoteException {
                Parcel data = token();
                writeOut(data, out, len);
                return readOut(call(4, data), out, len);
            }

            @Override
            public int reset() throws RemoteException {
                return readInt(call(5, token()));
            }

            @Override
            public int configure(int a1, int a2, int a3) throws RemoteException {
                Parcel data = token();
                data.writeInt(a1);
                data.writeInt(a2);
                data.writeInt(a3);
                return readInt(call(6, data));
            }

            @Override
            public int setParameters(int a1, int a2, int a3, int a4, int a5) throws RemoteException {
                Parcel data = token();
                data.writeInt(a1);
                data.writeInt(a2);
                data.writeInt(a3);
                data.writeInt(a4);
                data.writeInt(a5);
                return readInt(call(7, data));
            }

            private int pinEntry(int code, int a1, String a2, int a3, int a4, int a5, int a6, byte[] a7, int a8, byte[] a9, IPinEntryCallback cb) throws RemoteException {
                Parcel data = token();
                data.writeInt(a1);
                data.writeString(a2);
                data.writeInt(a3);
                data.writeInt(a4);
                data.writeInt(a5);
                data.writeInt(a6);
                data.writeByteArray(a7);
                data.writeInt(a8);
                data.writeByteArray(a9);
                data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                return readInt(call(code, data));
            }

            @Override
            public int startTransactionWithCallback(int a1, String a2, int a3, int a4, int a5, int a6, byte[] a7, int a8, byte[] a9, IPinEntryCallback cb) throws RemoteException {
                return pinEntry(8, a1, a2, a3, a4, a5, a6, a7, a8, a9, cb);
            }

            private int secureData(int code, int a1, int a2, String a3, int a4, int a5, byte[] a6, int a7, byte[] a8, int a9, byte[] out, int[] outLen) throws RemoteException {
                Parcel data = token();
                data.writeInt(a1);
                data.writeInt(a2);
                data.writeString(a3);
                data.writeInt(a4);
                data.writeInt(a5);
                data.writeByteArray(a6);
                data.writeInt(a7);
                data.writeByteArray(a8);
                data.writeInt(a9);
                writeOut(data, out, outLen);
                return readOut(call(code, data), out, outLen);
            }

            @Override
            public int processSecureData(int a1, int a2, String a3, int a4, int a5, byte[] a6, int a7, byte[] a8, int a9, byte[] out, int[] outLen) throws RemoteException {
                return secureData(9, a1, a2, a3, a4, a5, a6, a7, a8, a9, out, outLen);
            }

            @Override
            public int processSecureDataNoCheck(int a1, int a2, String a3, int a4, int a5, byte[] a6, int a7, byte[] a8, int a9, byte[] out, int[] outLen) throws RemoteException {
                return secureData(10, a1, a2, a3, a4, a5, a6, a7, a8, a9, out, outLen);
            }

            @Override
            public int startOnlineTransaction(int a1, String a2, int a3, int a4, int a5, int a6, byte[] a7, int a8, byte[] a9, IPinEntryCallback cb) throws RemoteException {
                return pinEntry(11, a1, a2, a3, a4, a5, a6, a7, a8, a9, cb);
            }

            @Override
            public String getSerialNumber() throws RemoteException {
                return readString(call(12, token()));
            }

            @Override
            public int computeMac(int a1, int a2, int a3, int a4, byte[] in, byte[] out, int[] outLen) throws RemoteException {
                Parcel data = token();
                data.writeInt(a1);
                data.writeInt(a2);
                data.writeInt(a3);
                data.writeInt(a4);
                data.writeByteArray(in);
                writeOut(data, out, outLen);
                return readOut(call(13, data), out, outLen);
            }

            @Override
            public String getFirmwareVersion() throws RemoteException {
                return readString(call(14, token()));
            }

            @Override
            public int exchangeCommand(int a1, int a2, int a3, byte[] buf, int[] len, String tag) throws RemoteException {
                Parcel data = token();
                data.writeInt(a1);
                data.writeInt(a2);
                data.writeInt(a3);
                writeOut(data, buf, len);
                data.writeString(tag);
                return readOut(call(15, data), buf, len);
            }

            @Override
            public int exchangeByteCommand(byte a1, int a2, int a3, byte[] buf, int[] len, String tag) throws RemoteException {
                Parcel data = token();
                data.writeByte(a1);
                data.writeInt(a2);
                data.writeInt(a3);
                writeOut(data, buf, len);
                data.writeString(tag);
                return readOut(call(16, data), buf, len);
            }

            @Override
            public int exchangeTaggedCommand(byte a1, int a2, int a3, byte[] buf, int[] len, String tag) throws RemoteException {
                Parcel data = token();
                data.writeByte(a1);
                data.writeInt(a2);
                data.writeInt(a3);
                writeOut(data, buf, len);
                data.writeString(tag);
                return readOut(call(17, data), buf, len);
            }

            @Override
            public int exchangeSecureData(int a1, int a2, int a3, byte[] in, int inLen, byte[] in2, byte[] out, int[] outLen) throws RemoteException {
                Parcel data = token();
                data.writeInt(a1);
                data.writeInt(a2);
                data.writeInt(a3);
                data.writeByteArray(in);
                data.writeInt(inLen);
                data.writeByteArray(in2);
                writeOut(data, out, outLen);
                return readOut(call(18, data), out, outLen);
            }

            @Override
            public int readRecord(int a1, byte[] out, int[] len) throws RemoteException {
                Parcel data = token();
                data.writeInt(a1);
                writeOut(data, out, len);
                return readOut(call(19, data), out, len);
            }

            @Override
            public int verifyData(int a1, int a2, byte[] in, byte[] out, int[] outLen) throws RemoteException {
                Parcel data = token();
                data.writeInt(a1);
                data.writeInt(a2);
                data.writeByteArray(in);
                writeOut(data, out, outLen);
                return readOut(call(20, data), out, outLen);
            }

            @Override
            public int readTrack(int a1, int a2, int a3, int a4, byte[] out, int[] outLen) throws RemoteException {
                Parcel data = token();
                data.writeInt(a1);
                data.writeInt(a2);
                data.writeInt(a3);
                data.writeInt(a4);
                writeOut(data, out, outLen);
                return readOut(call(21, data), out, outLen);
            }

            @Override
            public int readFileData(int a1, byte[] out, int[] len) throws RemoteException {
                Parcel data = token();
                data.writeInt(a1);
                writeOut(data, out, len);
                return readOut(call(22, data), out, len);
            }

            @Override
            public int writeFileData(int a1, byte[] in) throws RemoteException {
                Parcel data = token();
                data.writeInt(a1);
                data.writeByteArray(in);
                return readInt(call(23, data));
            }

            @Override
            public int decryptData(byte[] in, int inLen, byte[] out, int[] outLen) throws RemoteException {
                Parcel data = token();
                data.writeByteArray(in);
                data.writeInt(inLen);
                writeOut(data, out, outLen);
                return readOut(call(24, data), out, outLen);
            }

            @Override
            public int encryptData(int a1, byte[] out, int[] len) throws RemoteException {
                Parcel data = token();
                data.writeInt(a1);
                writeOut(data, out, len);
                return readOut(call(25, data), out, len);
            }

            @Override
            public int printerInit() throws RemoteException {
                return readInt(call(26, token()));
            }

            @Override
            public int printerPaperStatus() throws RemoteException {
                return readInt(call(27, token()));
            }

            @Override
            public int printerFinish() throws RemoteException {
                return readInt(call(28, token()));
            }

            @Override
            public int printerSetGray(int level) throws RemoteException {
                Parcel data = token();
                data.writeInt(level);
                return readInt(call(29, data));
            }

            @Override
            public int printerFeed(int cmd, int lines) throws RemoteException {
                Parcel data = token();
                data.writeInt(cmd);
                data.writeInt(lines);
                return readInt(call(30, data));
            }

            @Override
            public int printerBarcode(String text, int type, int size, int align, int height) throws RemoteException {
                Parcel data = token();
                data.writeString(text);
                data.writeInt(type);
                data.writeInt(size);
                data.writeInt(align);
                data.writeInt(height);
                return readInt(call(31, data));
            }

            @Override
            public int printerBitmap(Bitmap bitmap, int width, int height, int align, int offset) throws RemoteException {
                Parcel data = token();
                data.writeTypedObject(bitmap, 0);
                data.writeInt(width);
                data.writeInt(height);
                data.writeInt(align);
                data.writeInt(offset);
                return readInt(call(32, data));
            }

            @Override
            public int printerPdf417(String text, int width, int height, int whiteSpace) throws RemoteException {
                Parcel data = token();
                data.writeString(text);
                data.writeInt(width);
                data.writeInt(height);
                data.writeInt(whiteSpace);
                return readInt(call(33, data));
            }

            @Override
            public int printerStatus(int[] status) throws RemoteException {
                Parcel data = token();
                data.writeInt(status == null ? -1 : status.length);
                Parcel reply = call(34, data);
                int result = reply.readInt();
                reply.readIntArray(status);
                reply.recycle();
                return result;
            }

            @Override
            public int printerInfo(int which, byte[] bytes) throws RemoteException {
                Parcel data = token();
                data.writeInt(which);
                data.writeInt(bytes == null ? -1 : bytes.length);
                Parcel reply = call(35, data);
                int result = reply.readInt();
                reply.readByteArray(bytes);
                reply.recycle();
                return result;
            }
        }
    }
}
