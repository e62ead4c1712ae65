package gedi;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the terminal's printer sub-service. Each call returns the printer's status code.
 */
public interface IPrinterService extends IInterface {
    int getStatus() throws RemoteException;

    int queryPaper() throws RemoteException;

    int cutPaper() throws RemoteException;

    String getVersion() throws RemoteException;

    int feedPaper(int lines) throws RemoteException;

    int setPosition(int x, int y) throws RemoteException;

    int printBitmap(Bitmap bitmap) throws RemoteException;

    int printImage(Bitmap bitmap, Bundle options) throws RemoteException;

    int printData(byte[] data, Bundle options) throws RemoteException;

    int printText(TextLines lines) throws RemoteException;

    int queryInfo(int item, int[] value) throws RemoteException;

    int setSpeed(int speed) throws RemoteException;

    abstract class Stub extends Binder implements IPrinterService {
        public static final String DESCRIPTOR = "com.ftpos.apiservice.aidl.printer.IPrinter";

        public static IPrinterService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IPrinterService ? (IPrinterService) iin : new Proxy(obj);
        }

        private static class Proxy implements IPrinterService {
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

            private static void writeBundle(Parcel data, Bundle bundle) {
                if (bundle != null) {
                    data.writeInt(1);
                    bundle.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            @Override
            public int getStatus() throws RemoteException {
                return readInt(call(1, token()));
            }

            @Override
            public int queryPaper() throws RemoteException {
                return readInt(call(2, token()));
            }

            @Override
            public int cutPaper() throws RemoteException {
                return readInt(call(3, token()));
            }

            @Override
            public String getVersion() throws RemoteException {
                Parcel reply = call(4, token());
                String result = reply.readString();
                reply.recycle();
                return result;
            }

            @Override
            public int feedPaper(int lines) throws RemoteException {
                Parcel data = token();
                data.writeInt(lines);
                return readInt(call(5, data));
            }

            @Override
            public int setPosition(int x, int y) throws RemoteException {
                Parcel data = token();
                data.writeInt(x);
                data.writeInt(y);
                return readInt(call(6, data));
            }

            @Override
            public int printBitmap(Bitmap bitmap) throws RemoteException {
                Parcel data = token();
                data.writeTypedObject(bitmap, 0);
                return readInt(call(7, data));
            }

            @Override
            public int printImage(Bitmap bitmap, Bundle options) throws RemoteException {
                Parcel data = token();
                data.writeTypedObject(bitmap, 0);
                writeBundle(data, options);
                return readInt(call(8, data));
            }

            @Override
            public int printData(byte[] bytes, Bundle options) throws RemoteException {
                Parcel data = token();
                data.writeByteArray(bytes);
                writeBundle(data, options);
                return readInt(call(9, data));
            }

            @Override
            public int printText(TextLines lines) throws RemoteException {
                Parcel reply = call(10, token());
                int result = reply.readInt();
                // A non-zero marker means the printer's state follows.
                if (reply.readInt() != 0) {
                    lines.readFromParcel(reply);
                }
                reply.recycle();
                return result;
            }

            @Override
            public int queryInfo(int item, int[] value) throws RemoteException {
                Parcel data = token();
                data.writeInt(item);
                data.writeInt(value == null ? -1 : value.length);
                Parcel reply = call(11, data);
                int result = reply.readInt();
                reply.readIntArray(value);
                reply.recycle();
                return result;
            }

            @Override
            public int setSpeed(int speed) throws RemoteException {
                Parcel data = token();
                data.writeInt(speed);
                return readInt(call(12, data));
            }
        }
    }
}
