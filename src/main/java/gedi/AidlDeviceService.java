package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side binder interface for a device service; each getter returns a raw IBinder that
 * callers wrap with the matching Stub.asInterface of the peripheral they want.
 */
public interface AidlDeviceService extends IInterface {
    IBinder getCardReader() throws RemoteException;

    IBinder getPrinter() throws RemoteException;

    IBinder getPinPad(int device) throws RemoteException;

    IBinder getEmvService() throws RemoteException;

    IBinder getMagReader() throws RemoteException;

    IBinder getKeyManager(int device) throws RemoteException;

    IBinder getSystemTools() throws RemoteException;

    IBinder getBarcodeScanner() throws RemoteException;

    IBinder getLedService() throws RemoteException;

    IBinder getBeeper() throws RemoteException;

    IBinder getPM() throws RemoteException;

    IBinder getCameraService() throws RemoteException;

    /**
     * Only asInterface and a Proxy are given here, so this Stub serves as a client helper and
     * handles no incoming transactions itself.
     */
    abstract class Stub extends Binder implements AidlDeviceService {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.AidlDeviceService";

        /**
         * Returns null for a null binder, the local object when the binder lives in this process,
         * and otherwise a Proxy that marshals each call across processes.
         */
        public static AidlDeviceService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
                // queryLocalInterface only matches when the binder was attached with exactly this
                // descriptor, so the string must equal the one used by the service.
                return (iInterface != null && iInterface instanceof AidlDeviceService) ? (AidlDeviceService) iInterface : new AidlDeviceService.Stub.Proxy(iBinder);
            }
        }

        /**
         * Every proxy method follows one pattern: write the interface token, write any arguments,
         * transact with a fixed code, rethrow any remote exception, then read one binder.
         */
        private static class Proxy implements AidlDeviceService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public IBinder getCardReader() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder cardReader;
                try {
                    // The token must equal DESCRIPTOR or the service's enforceInterface check
                    // rejects the call.
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.AidlDeviceService");
                    // Transaction codes are not contiguous (1 to 6, 8, 9, 12, 15, 29, 34) and must
                    // match the service's numbering exactly; renumbering any method silently calls
                    // a different one.
                    this.remote.transact(1, data, reply, 0);
                    // readException must come before reading the result, because a remote
                    // exception is written to the front of the reply.
                    reply.readException();
                    cardReader = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return cardReader;
            }

            public IBinder getPrinter() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder printer;
                try {
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.AidlDeviceService");
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    printer = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return printer;
            }

            public IBinder getPinPad(int device) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder padService;
                try {
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.AidlDeviceService");
                    // The device argument is written after the token, in the same order the
                    // service reads it.
                    data.writeInt(device);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    padService = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return padService;
            }

            public IBinder getEmvService() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder emvService;
                try {
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.AidlDeviceService");
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    emvService = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return emvService;
            }

            public IBinder getMagReader() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder magReader;
                try {
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.AidlDeviceService");
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                    magReader = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return magReader;
            }

            public IBinder getKeyManager(int keyType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder keyManager;
                try {
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.AidlDeviceService");
                    // The parameter name differs from the interface declaration, but it is sent as
                    // the same single int.
                    data.writeInt(keyType);
                    this.remote.transact(6, data, reply, 0);
                    reply.readException();
                    keyManager = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return keyManager;
            }

            public IBinder getSystemTools() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder systemTools;
                try {
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.AidlDeviceService");
                    // Code 7 is skipped here; the service's numbering decides this value, not the
                    // declaration order.
                    this.remote.transact(8, data, reply, 0);
                    reply.readException();
                    systemTools = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return systemTools;
            }

            public IBinder getBarcodeScanner() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder iBinder;
                try {
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.AidlDeviceService");
                    this.remote.transact(9, data, reply, 0);
                    reply.readException();
                    iBinder = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return iBinder;
            }

            public IBinder getLedService() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder iBinder;
                try {
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.AidlDeviceService");
                    this.remote.transact(12, data, reply, 0);
                    reply.readException();
                    iBinder = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return iBinder;
            }

            public IBinder getBeeper() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder iBinder;
                try {
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.AidlDeviceService");
                    this.remote.transact(15, data, reply, 0);
                    reply.readException();
                    iBinder = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return iBinder;
            }

            public IBinder getPM() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder iBinder;
                try {
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.AidlDeviceService");
                    this.remote.transact(29, data, reply, 0);
                    reply.readException();
                    iBinder = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return iBinder;
            }

            public IBinder getCameraService() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder iBinder;
                try {
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.AidlDeviceService");
                    this.remote.transact(34, data, reply, 0);
                    reply.readException();
                    iBinder = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return iBinder;
            }
        }
    }
}
