package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The terminal's key store, handed out by the key manager pool under code -1. */
public interface IKeyJarService extends IInterface {
    int getLogState(int which) throws RemoteException;
    void registerPackage(String packageName) throws RemoteException;
    int updateKeyWithAlgorithm(int iAlgorithm, int keyCatagory, int keyIdx, byte[] keyBlk, byte[] ksn, boolean useDukpt, int keyUseAlgorithm, byte[] iv, String packageName, int pinKeyIdx) throws RemoteException;
    int erasePED() throws RemoteException;
    int checkKeyExist(String packageName, int keyCategory) throws RemoteException;
    int injectIksn(String packageName, int keyIndex, byte[] ksn) throws RemoteException;
    int getKsn(String packageName, byte[] ksn, int[] len) throws RemoteException;
    int increaseKsn(String packageName) throws RemoteException;
    int getKeyKcv(String packageName, int keyType, int keyIndex, byte[] kcv, int[] len) throws RemoteException;
    int queryKeys(int keyCategory, String[] names) throws RemoteException;

    abstract class Stub extends Binder implements IKeyJarService {
        static final String DESCRIPTOR = "gedi.IKeyJarService";

        static IKeyJarService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IKeyJarService ? (IKeyJarService) iin : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IKeyJarService {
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
            public int getLogState(int which) throws RemoteException {
                Parcel data = token();
                data.writeInt(which);
                return readInt(call(1, data));
            }

            @Override
            public void registerPackage(String packageName) throws RemoteException {
                Parcel data = token();
                data.writeString(packageName);
                call(2, data).recycle();
            }

            @Override
            public int updateKeyWithAlgorithm(int iAlgorithm, int keyCatagory, int keyIdx, byte[] keyBlk, byte[] ksn, boolean useDukpt, int keyUseAlgorithm, byte[] iv, String packageName, int pinKeyIdx) throws RemoteException {
                Parcel data = token();
                data.writeInt(iAlgorithm);
                data.writeInt(keyCatagory);
                data.writeInt(keyIdx);
                data.writeByteArray(keyBlk);
                data.writeByteArray(ksn);
                data.writeInt(useDukpt ? 1 : 0);
                data.writeInt(keyUseAlgorithm);
                data.writeByteArray(iv);
                data.writeString(packageName);
                data.writeInt(pinKeyIdx);
                return readInt(call(3, data));
            }

            @Override
            public int erasePED() throws RemoteException {
                return readInt(call(4, token()));
            }

            @Override
            public int checkKeyExist(String packageName, int keyCategory) throws RemoteException {
                Parcel data = token();
                data.writeString(packageName);
                data.writeInt(keyCategory);
                return readInt(call(5, data));
            }

            @Override
            public int injectIksn(String packageName, int keyIndex, byte[] ksn) throws RemoteException {
                Parcel data = token();
                data.writeString(packageName);
                data.writeInt(keyIndex);
                data.writeByteArray(ksn);
                return readInt(call(6, data));
            }

            @Override
            public int getKsn(String packageName, byte[] ksn, int[] len) throws RemoteException {
                Parcel data = token();
                data.writeString(packageName);
                writeOut(data, ksn, len);
                return readOut(call(7, data), ksn, len);
            }

            @Override
            public int increaseKsn(String packageName) throws RemoteException {
                Parcel data = token();
                data.writeString(packageName);
                return readInt(call(8, data));
            }

            @Override
            public int getKeyKcv(String packageName, int keyType, int keyIndex, byte[] kcv, int[] len) throws RemoteException {
                Parcel data = token();
                data.writeString(packageName);
                data.writeInt(keyType);
                data.writeInt(keyIndex);
                writeOut(data, kcv, len);
                return readOut(call(9, data), kcv, len);
            }

            /** The names are an output array: its length is sent, and the names are read back into it. */
            @Override
            public int queryKeys(int keyCategory, String[] names) throws RemoteException {
                Parcel data = token();
                data.writeInt(keyCategory);
                data.writeInt(names == null ? -1 : names.length);
                Parcel reply = call(10, data);
                int result = reply.readInt();
                reply.readStringArray(names);
                reply.recycle();
                return result;
            }
        }
    }
}
