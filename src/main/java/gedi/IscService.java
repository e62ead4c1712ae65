package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The terminal's card service, looked up by the name "scservice" through ServiceLocator2. */
public interface IscService extends IInterface {
    int getVersion() throws RemoteException;
    int transform(int slot, byte[] in, int inLen, byte[] out, int[] outLen, byte[] sw) throws RemoteException;
    int receiveData(byte[] out, int[] len) throws RemoteException;
    int setMode(int reader, int openClose) throws RemoteException;
    int sendData(byte[] out, int[] len) throws RemoteException;
    int process(int len, byte[] out) throws RemoteException;

    abstract class Stub extends Binder implements IscService {
        static final String DESCRIPTOR = "gedi.IscService";

        static IscService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IscService ? (IscService) iin : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IscService {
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
            public int getVersion() throws RemoteException {
                return readInt(call(1, token()));
            }

            @Override
            public int transform(int slot, byte[] in, int inLen, byte[] out, int[] outLen, byte[] sw) throws RemoteException {
                Parcel data = token();
                data.writeInt(slot);
                data.writeByteArray(in);
                data.writeInt(inLen);
                writeOut(data, out, outLen);
                data.writeInt(sw == null ? -1 : sw.length);
                Parcel reply = call(2, data);
                int result = reply.readInt();
                reply.readByteArray(out);
                reply.readIntArray(outLen);
                reply.readByteArray(sw);
                reply.recycle();
                return result;
            }

            @Override
            public int receiveData(byte[] out, int[] len) throws RemoteException {
                Parcel data = token();
                writeOut(data, out, len);
                return readOut(call(3, data), out, len);
            }

            @Override
            public int setMode(int reader, int openClose) throws RemoteException {
                Parcel data = token();
                data.writeInt(reader);
                data.writeInt(openClose);
                return readInt(call(4, data));
            }

            @Override
            public int sendData(byte[] out, int[] len) throws RemoteException {
                Parcel data = token();
                writeOut(data, out, len);
                return readOut(call(5, data), out, len);
            }

            @Override
            public int process(int len, byte[] out) throws RemoteException {
                Parcel data = token();
                data.writeInt(len);
                data.writeInt(out == null ? -1 : out.length);
                Parcel reply = call(6, data);
                int result = reply.readInt();
                reply.readByteArray(out);
                reply.recycle();
                return result;
            }
        }
    }
}
