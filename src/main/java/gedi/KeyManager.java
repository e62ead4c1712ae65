/*
 * Declares a key-management service interface and its Binder client proxy.
 * KeyManagerStub.asInterface yields either the same-process implementation or a KeyManagerProxy.
 * The proxy writes the descriptor token and then the arguments in declaration order, transacts
 * with a fixed code, and decodes an int status from the reply. Methods taking a ParcelableBytes
 * output also read a presence flag and, when it is set, fill the output from the reply. If
 * transact returns false and a default implementation is registered, the proxy hands the call to
 * that implementation instead of parsing the reply.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface KeyManager extends IInterface {
    int getKeyCount() throws RemoteException;

    int checkKeyName(String keyName) throws RemoteException;

    int decryptBlock(int keySystem, int keyType, int keyIndex, int mode, byte[] input, int inputLength, byte[] params, int paramsLength, int flags, ParcelableBytes output) throws RemoteException;

    int encryptBlock(int keySystem, int keyType, int keyIndex, int mode, byte[] input, int inputLength, byte[] params, int paramsLength, int flags, ParcelableBytes output) throws RemoteException;

    int exportKey(int keySystem, int keyType, int keyIndex, ParcelableBytes output) throws RemoteException;

    int getKeyInfo(int keySystem, int keyIndex, ParcelableBytes output) throws RemoteException;

    int getKeyStatus(int keySystem, int keyIndex) throws RemoteException;

    int loadKeyData(int keySystem, int keyType, int keyIndex, int mode, byte[] keyData, int flags, ParcelableBytes output) throws RemoteException;

    int readKeyInfo(int keyIndex, ParcelableBytes output) throws RemoteException;

    int removeKey(int keySystem, int keyType, int keyIndex) throws RemoteException;

    int resetKeys() throws RemoteException;

    int setKeyUsage(int keyIndex, int usage) throws RemoteException;

    int verifyKeyData(int keySystem, int keyType, int keyIndex, int mode, byte[] keyData, byte[] checkValue, ParcelableBytes output) throws RemoteException;

    abstract class KeyManagerStub extends Binder implements KeyManager {
        /**
         * Returns null for a null binder. A local interface is used only when it really implements
         * KeyManager; any other result, including null, gets a new proxy, so two calls with the
         * same remote binder produce two distinct proxies.
         */
        public static KeyManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // The descriptor must equal the one the service registered; otherwise
            // queryLocalInterface yields null and the proxy path is taken.
            IInterface localInterface = binder.queryLocalInterface("com.ftpos.apiservice.aidl.keymanager.IKeyManager");
            if (localInterface == null || !(localInterface instanceof KeyManager)) {
                return new KeyManagerProxy(binder);
            }
            return (KeyManager) localInterface;
        }

        /**
         * Exposes the static field shared by every proxy, and whatever it holds at call time
         * decides whether a failed transact is delegated.
         */
        public static KeyManager getDefaultImpl() {
            return KeyManagerProxy.defaultImpl;
        }

        private static class KeyManagerProxy implements KeyManager {
            /**
             * Static and public, so one value serves all proxies and any code can assign it. Null
             * means no fallback, and failed transacts then fall through to reply parsing.
             */
            public static KeyManager defaultImpl;
            /**
             * Binder of the remote service, fixed at construction and returned by asBinder.
             */
            private IBinder remote;

            KeyManagerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public int loadKeyData(int keySystem, int keyType, int keyIndex, int mode, byte[] keyData, int flags, ParcelableBytes output) throws RemoteException {
                int result;
                // Parcels come from the platform pool and must be recycled exactly once, which the
                // finally block below ensures.
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("com.ftpos.apiservice.aidl.keymanager.IKeyManager");
                    request.writeInt(keySystem);
                    request.writeInt(keyType);
                    request.writeInt(keyIndex);
                    request.writeInt(mode);
                    // The server must read the fields in exactly this order: token, keySystem,
                    // keyType, keyIndex, mode, keyData, flags.
                    request.writeByteArray(keyData);
                    request.writeInt(flags);
                    // The reply is parsed when transact succeeds, or when it fails and no default
                    // is registered; only a failed transact with a default set takes the
                    // delegation branch. The reply layout is the exception header, an int status,
                    // an int flag, then the output data when the flag is nonzero.
                    if (this.remote.transact(1, request, reply, 0) || KeyManagerStub.getDefaultImpl() == null) {
                        reply.readException();
                        // The status int comes before the flag, so it is read first; any other
                        // reading order would misread the reply.
                        result = reply.readInt();
                        // When the flag is zero, the output object keeps whatever it held before,
                        // so the status, not the output contents, tells whether data arrived.
                        if (reply.readInt() != 0) {
                            output.readFromParcel(reply);
                        }
                        return result;
                    }
                    // Delegation passes the same arguments and output object. The request and
                    // reply parcels are unused here but are still recycled by the finally block.
                    result = KeyManagerStub.getDefaultImpl().loadKeyData(keySystem, keyType, keyIndex, mode, keyData, flags, output);
                    return result;
                } finally {
                    // Recycling in finally returns both parcels on every path, including the
                    // delegation return and exceptions from transact or readException.
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override
            public int verifyKeyData(int keySystem, int keyType, int keyIndex, int mode, byte[] keyData, byte[] checkValue, ParcelableBytes output) throws RemoteException {
                int result;
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("com.ftpos.apiservice.aidl.keymanager.IKeyManager");
                    request.writeInt(keySystem);
                    request.writeInt(keyType);
                    request.writeInt(keyIndex);
                    request.writeInt(mode);
                    request.writeByteArray(keyData);
                    // Unlike loadKeyData, this request has no flags field: the check value array
                    // follows keyData directly, under transaction code 4.
                    request.writeByteArray(checkValue);
                    if (this.remote.transact(4, request, reply, 0) || KeyManagerStub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                        if (reply.readInt() != 0) {
                            output.readFromParcel(reply);
                        }
                        return result;
                    }
                    result = KeyManagerStub.getDefaultImpl().verifyKeyData(keySystem, keyType, keyIndex, mode, keyData, checkValue, output);
                    return result;
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override
            public int getKeyStatus(int keySystem, int keyIndex) throws RemoteException {
                // Status-only methods build the request the same way but read no flag and take no
                // output object.
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("com.ftpos.apiservice.aidl.keymanager.IKeyManager");
                    request.writeInt(keySystem);
                    request.writeInt(keyIndex);
                    // This condition is the negation of the one in the output-returning methods:
                    // delegate only when transact failed and a default exists, otherwise parse a
                    // reply that holds just the exception header and an int.
                    if (!this.remote.transact(6, request, reply, 0) && KeyManagerStub.getDefaultImpl() != null) {
                        return KeyManagerStub.getDefaultImpl().getKeyStatus(keySystem, keyIndex);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override
            public int getKeyInfo(int keySystem, int keyIndex, ParcelableBytes output) throws RemoteException {
                int result;
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("com.ftpos.apiservice.aidl.keymanager.IKeyManager");
                    request.writeInt(keySystem);
                    request.writeInt(keyIndex);
                    // Code 9; the request carries only keySystem and keyIndex, and no key type is
                    // sent.
                    if (this.remote.transact(9, request, reply, 0) || KeyManagerStub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                        if (reply.readInt() != 0) {
                            output.readFromParcel(reply);
                        }
                        return result;
                    }
                    // Delegation hands over the caller's output object, so the default
                    // implementation fills it directly.
                    result = KeyManagerStub.getDefaultImpl().getKeyInfo(keySystem, keyIndex, output);
                    return result;
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override
            public int encryptBlock(int keySystem, int keyType, int keyIndex, int mode, byte[] input, int inputLength, byte[] params, int paramsLength, int flags, ParcelableBytes output) throws RemoteException {
                int result;
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("com.ftpos.apiservice.aidl.keymanager.IKeyManager");
                    request.writeInt(keySystem);
                    request.writeInt(keyType);
                    request.writeInt(keyIndex);
                    request.writeInt(mode);
                    request.writeByteArray(input);
                    // The length is sent as its own int after the array and is not compared with
                    // input.length here, so whatever pair the caller gives reaches the server
                    // unchanged.
                    request.writeInt(inputLength);
                    // params and paramsLength follow the same pattern as input: the array first,
                    // then a separate length int.
                    request.writeByteArray(params);
                    request.writeInt(paramsLength);
                    request.writeInt(flags);
                    // Encrypt uses code 14 and decrypt uses 15, with otherwise identical request
                    // layouts, so the code alone tells the server which operation to perform.
                    if (this.remote.transact(14, request, reply, 0) || KeyManagerStub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                        if (reply.readInt() != 0) {
                            output.readFromParcel(reply);
                        }
                        return result;
                    }
                    result = KeyManagerStub.getDefaultImpl().encryptBlock(keySystem, keyType, keyIndex, mode, input, inputLength, params, paramsLength, flags, output);
                    return result;
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override
            public int decryptBlock(int keySystem, int keyType, int keyIndex, int mode, byte[] input, int inputLength, byte[] params, int paramsLength, int flags, ParcelableBytes output) throws RemoteException {
                int result;
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("com.ftpos.apiservice.aidl.keymanager.IKeyManager");
                    request.writeInt(keySystem);
                    request.writeInt(keyType);
                    request.writeInt(keyIndex);
                    request.writeInt(mode);
                    request.writeByteArray(input);
                    request.writeInt(inputLength);
                    request.writeByteArray(params);
                    request.writeInt(paramsLength);
                    request.writeInt(flags);
                    if (this.remote.transact(15, request, reply, 0) || KeyManagerStub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                        if (reply.readInt() != 0) {
                            output.readFromParcel(reply);
                        }
                        return result;
                    }
                    // Same delegation as encryptBlock: the result and the filled output come from
                    // the default implementation instead of the reply.
                    result = KeyManagerStub.getDefaultImpl().decryptBlock(keySystem, keyType, keyIndex, mode, input, inputLength, params, paramsLength, flags, output);
                    return result;
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override
            public int checkKeyName(String keyName) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("com.ftpos.apiservice.aidl.keymanager.IKeyManager");
                    // The name is written as a parcel string, and the result is a bare int status
                    // with no output buffer.
                    request.writeString(keyName);
                    if (!this.remote.transact(17, request, reply, 0) && KeyManagerStub.getDefaultImpl() != null) {
                        return KeyManagerStub.getDefaultImpl().checkKeyName(keyName);
                    }
                    reply.readException();
                    // The int is returned as is; the proxy gives no meaning to particular values.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override
            public int getKeyCount() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("com.ftpos.apiservice.aidl.keymanager.IKeyManager");
                    // No arguments follow the token, so code 20 alone selects the call.
                    if (!this.remote.transact(20, request, reply, 0) && KeyManagerStub.getDefaultImpl() != null) {
                        return KeyManagerStub.getDefaultImpl().getKeyCount();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override
            public int setKeyUsage(int keyIndex, int usage) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("com.ftpos.apiservice.aidl.keymanager.IKeyManager");
                    // No keySystem is sent: the request holds only keyIndex and then usage, under
                    // code 22.
                    request.writeInt(keyIndex);
                    request.writeInt(usage);
                    if (!this.remote.transact(22, request, reply, 0) && KeyManagerStub.getDefaultImpl() != null) {
                        return KeyManagerStub.getDefaultImpl().setKeyUsage(keyIndex, usage);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override
            public int readKeyInfo(int keyIndex, ParcelableBytes output) throws RemoteException {
                int result;
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("com.ftpos.apiservice.aidl.keymanager.IKeyManager");
                    // Same reply handling as getKeyInfo, but keyed by index alone, with code 26.
                    request.writeInt(keyIndex);
                    if (this.remote.transact(26, request, reply, 0) || KeyManagerStub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                        // A zero flag means nothing more is read from the reply after the status.
                        if (reply.readInt() != 0) {
                            output.readFromParcel(reply);
                        }
                        return result;
                    }
                    result = KeyManagerStub.getDefaultImpl().readKeyInfo(keyIndex, output);
                    return result;
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override
            public int removeKey(int keySystem, int keyType, int keyIndex) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("com.ftpos.apiservice.aidl.keymanager.IKeyManager");
                    request.writeInt(keySystem);
                    request.writeInt(keyType);
                    request.writeInt(keyIndex);
                    // Code 36 returns only a status, whereas exportKey takes the same three
                    // arguments under code 37 and also fills an output buffer.
                    if (!this.remote.transact(36, request, reply, 0) && KeyManagerStub.getDefaultImpl() != null) {
                        return KeyManagerStub.getDefaultImpl().removeKey(keySystem, keyType, keyIndex);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override
            public int exportKey(int keySystem, int keyType, int keyIndex, ParcelableBytes output) throws RemoteException {
                int result;
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("com.ftpos.apiservice.aidl.keymanager.IKeyManager");
                    request.writeInt(keySystem);
                    request.writeInt(keyType);
                    request.writeInt(keyIndex);
                    // Reply parsing matches loadKeyData, so a null output throws
                    // NullPointerException whenever the server sets the flag.
                    if (this.remote.transact(37, request, reply, 0) || KeyManagerStub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                        if (reply.readInt() != 0) {
                            output.readFromParcel(reply);
                        }
                        return result;
                    }
                    result = KeyManagerStub.getDefaultImpl().exportKey(keySystem, keyType, keyIndex, output);
                    return result;
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override
            public int resetKeys() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("com.ftpos.apiservice.aidl.keymanager.IKeyManager");
                    // Sends no arguments and uses code 40. As with the other status-only calls, a
                    // delegated result is returned directly.
                    if (!this.remote.transact(40, request, reply, 0) && KeyManagerStub.getDefaultImpl() != null) {
                        return KeyManagerStub.getDefaultImpl().resetKeys();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }
        }
    }
}
