/*
 * Client-side binder proxy for a service that hands out further service binders. Callers convert a
 * raw IBinder with Stub.asInterface and then call one of the getters. Each getter sends the
 * interface token under its own transaction code, plus a device number for getPinPad and getPsam.
 * It then waits for the reply, rethrows any remote exception and returns the IBinder read from the
 * reply. The returned binders are raw and must be wrapped by the caller into the matching typed
 * interface before use.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each method below maps to a fixed transaction code in Proxy: 1 to 6, 8, 9, 12, 15, 29 and 34.
 * Codes 7, 10 and 11 are never sent by this interface.
 */
public interface AidlDeviceService extends IInterface {
    IBinder getSystemService() throws RemoteException;

    IBinder getPrinter() throws RemoteException;

    /**
     * device is written unchanged right after the token, and no range is checked on this side.
     */
    IBinder getPinPad(int device) throws RemoteException;

    IBinder getIcCardReader() throws RemoteException;

    IBinder getRfCardReader() throws RemoteException;

    IBinder getPsam(int device) throws RemoteException;

    IBinder getSystemTools() throws RemoteException;

    IBinder getShellMonitor() throws RemoteException;

    IBinder getCameraScanCode() throws RemoteException;

    IBinder getLed() throws RemoteException;

    IBinder getPM() throws RemoteException;

    IBinder getKeyManager() throws RemoteException;

    /**
     * Stub defines no onTransact, so this type serves only the client side through asInterface and
     * Proxy.
     */
    abstract class Stub extends Binder implements AidlDeviceService {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.AidlDeviceService";

        public static AidlDeviceService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
                // Returns the local object when one is attached under DESCRIPTOR in this process,
                // otherwise a new Proxy; a null binder gives null.
                return (iInterface != null && iInterface instanceof AidlDeviceService) ? (AidlDeviceService) iInterface : new AidlDeviceService.Stub.Proxy(iBinder);
            }
        }

        private static class Proxy implements AidlDeviceService {
            /**
             * The binder every call is sent through, set once by the constructor.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Every getter follows this shape: two pooled Parcels, the token, transact,
             * readException, readStrongBinder, then recycle.
             */
            public IBinder getSystemService() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder systemService;
                try {
                    // Written first because standard AIDL servers check this token before reading
                    // any arguments, and it equals DESCRIPTOR.
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.AidlDeviceService");
                    // Flag 0 makes the call synchronous: the thread blocks until the service has
                    // filled reply.
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply. It must run before
                    // the result is read, because the result follows the exception header.
                    reply.readException();
                    // May be null if the service put no binder in the reply.
                    systemService = reply.readStrongBinder();
                } finally {
                    // Runs both on success and when transact throws, so the pooled parcels are
                    // always returned.
                    reply.recycle();
                    data.recycle();
                }

                return systemService;
            }

            public IBinder getPrinter() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder printer;
                try {
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.AidlDeviceService");
                    // Code 2. Codes are scoped to this interface, so they only have meaning to
                    // this service.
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
                    // The int follows the token, and writer and reader must agree on this order.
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

            public IBinder getIcCardReader() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder icCardReader;
                try {
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.AidlDeviceService");
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    icCardReader = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return icCardReader;
            }

            public IBinder getRfCardReader() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder rfCardReader;
                try {
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.AidlDeviceService");
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                    rfCardReader = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return rfCardReader;
            }

            public IBinder getPsam(int device) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder psam;
                try {
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.AidlDeviceService");
                    // Same layout as getPinPad (token, then device) but under transaction 6.
                    data.writeInt(device);
                    this.remote.transact(6, data, reply, 0);
                    reply.readException();
                    psam = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return psam;
            }

            public IBinder getSystemTools() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder systemTools;
                try {
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.AidlDeviceService");
                    // Code 8; no getter here sends 7.
                    this.remote.transact(8, data, reply, 0);
                    reply.readException();
                    systemTools = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return systemTools;
            }

            public IBinder getShellMonitor() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder iBinder;
                try {
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.AidlDeviceService");
                    // This code 9 is unrelated to the 9 that AidlShellMonitor.execute sends,
                    // because each binder reads its own codes.
                    this.remote.transact(9, data, reply, 0);
                    reply.readException();
                    iBinder = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return iBinder;
            }

            public IBinder getCameraScanCode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder iBinder;
                try {
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.AidlDeviceService");
                    // Codes jump from 9 to 12 here, and later to 15, 29 and 34. Each must match
                    // the service's numbering exactly.
                    this.remote.transact(12, data, reply, 0);
                    reply.readException();
                    iBinder = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return iBinder;
            }

            public IBinder getLed() throws RemoteException {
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
                    // Code 29. Like the other getters without a device argument, it sends nothing
                    // besides the token.
                    this.remote.transact(29, data, reply, 0);
                    reply.readException();
                    iBinder = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return iBinder;
            }

            public IBinder getKeyManager() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder iBinder;
                try {
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.AidlDeviceService");
                    // Code 34, the highest code this proxy sends.
                    this.remote.transact(34, data, reply, 0);
                    reply.readException();
                    iBinder = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                // Returned after finally has recycled reply; the IBinder reference stays usable
                // because it was read out beforehand.
                return iBinder;
            }
        }
    }
}
