package gedi;

import android.content.Context;
import android.os.RemoteException;

import java.util.Arrays;

/**
 * Keys, key check values, KSNs and ciphering through the key manager sub-service. Keys live in
 * key systems (the group codes the KMS module passes: 1 DUKPT, 2 working keys, 9 KEK/KBPK) at
 * indexes; a key's info is its type followed by its check value.
 */
public class DeviceService {
    private static DeviceService instance;

    private DeviceService() {
    }

    /**
     * The context is not used; there is one instance per process.
     */
    static DeviceService getInstance(Context context) {
        synchronized (DeviceService.class) {
            if (instance == null) {
                instance = new DeviceService();
            }
            return instance;
        }
    }

    /**
     * The key manager is fetched anew on every call rather than cached, and it throws when no
     * service manager is held.
     */
    private static KeyManager keys() throws RemoteException {
        ServiceManager manager = DeviceHolder.getServiceManager();
        if (manager == null) {
            throw new RemoteException("no key service");
        }
        return KeyManager.KeyManagerStub.asInterface(manager.getKeyBinder());
    }

    /**
     * Hands the bytes from the service's reply on to the caller's holder; the result stands.
     */
    private static int handOn(int ret, ParcelableBytes reply, ByteHolder out) {
        // On a non-zero result the holder keeps whatever it had.
        if (ret == 0) {
            out.setData(reply.getData());
        }
        return ret;
    }

    int resetKeys() throws RemoteException {
        return keys().resetKeys();
    }

    int getKeyCount() throws RemoteException {
        return keys().getKeyCount();
    }

    boolean isKbpkPresent(int index) throws RemoteException {
        // Key system 9 holds KEK/KBPK keys, and only status 0 counts as present.
        return keys().getKeyStatus(9, index) == 0;
    }

    int selectGroup(String name) throws RemoteException {
        return keys().checkKeyName(name);
    }

    /**
     * Loads a plain key; the first check-value bytes are copied to kcv.
     */
    int saveKey(int system, int index, int type, int mode, int flags, byte[] key, int keyLength, byte[] kcv)
            throws RemoteException {
        ParcelableBytes reply = new ParcelableBytes();
        // Only the first keyLength bytes of key are sent; a keyLength longer than key pads with
        // zero bytes.
        int ret = keys().loadKeyData(system, type, index, mode, Arrays.copyOf(key, keyLength), flags, reply);
        if (ret == 0 && reply.getData() != null) {
            // At most kcv.length bytes are copied; a shorter reply leaves the tail of kcv as it
            // was.
            System.arraycopy(reply.getData(), 0, kcv, 0, Math.min(kcv.length, reply.getData().length));
        }
        return ret;
    }

    /**
     * Advances the KSN of a DUKPT key after a use.
     */
    int advanceKsn(int system, int index) throws RemoteException {
        // The index comes before the system here, the reverse of the other key calls.
        return keys().setKeyUsage(index, system);
    }

    /**
     * Loads a DUKPT initial key with its KSN.
     */
    int saveDukptKey(int system, int index, int type, int mode, int flags, byte[] key, byte[] ksn, ByteHolder out)
            throws RemoteException {
        ParcelableBytes reply = new ParcelableBytes();
        return handOn(keys().verifyKeyData(system, type, index, mode, key, ksn, reply), reply, out);
    }

    /**
     * 0 when a key of that type is at the index, 113 when none is.
     */
    int keyStatus(int system, int type, int index) throws RemoteException {
        ParcelableBytes reply = new ParcelableBytes();
        int ret = keys().getKeyInfo(system, index, reply);
        if (ret != 0) {
            return ret;
        }
        // A failing service status is returned unchanged before the type byte is compared.
        return reply.getData()[0] == type ? 0 : 113;
    }

    int getKcv(int system, int index, ByteHolder out) throws RemoteException {
        ParcelableBytes reply = new ParcelableBytes();
        int ret = keys().getKeyInfo(system, index, reply);
        if (ret == 0) {
            // The leading type byte is dropped, e.g. info {type, a, b, c} gives the check value
            // {a, b, c}.
            out.setData(Arrays.copyOfRange(reply.getData(), 1, reply.getData().length));
        }
        return ret;
    }

    int getAesKcv(int system, int index, int mode, ByteHolder out) throws RemoteException {
        // The mode is not used; the AES check value is read the same way as any other.
        return getKcv(system, index, out);
    }

    int getKsn(int system, int index, ByteHolder out) throws RemoteException {
        ParcelableBytes reply = new ParcelableBytes();
        // The system is not sent, because readKeyInfo takes only the index.
        return handOn(keys().readKeyInfo(index, reply), reply, out);
    }

    /**
     * The parameters the cipher calls send: the IV, then the session key when there is one.
     */
    private static byte[] params(byte[] iv, int ivLength, byte[] sessionKey) {
        // A null IV or session key adds nothing. A 16-byte IV and a 16-byte session key give 32
        // bytes of parameters.
        byte[] ivPart = iv == null ? new byte[0] : Arrays.copyOf(iv, ivLength);
        byte[] skPart = sessionKey == null ? new byte[0] : sessionKey;
        byte[] params = Arrays.copyOf(ivPart, ivPart.length + skPart.length);
        System.arraycopy(skPart, 0, params, ivPart.length, skPart.length);
        return params;
    }

    int encrypt(int system, int index, int type, int mode, byte[] iv, int ivLength, byte[] input, int inputLength,
            int flags, ByteHolder out) throws RemoteException {
        return encrypt(system, index, type, mode, iv, ivLength, input, inputLength, flags, null, out);
    }

    int decrypt(int system, int index, int type, int mode, byte[] iv, int ivLength, byte[] input, int inputLength,
            int flags, ByteHolder out) throws RemoteException {
        return decrypt(system, index, type, mode, iv, ivLength, input, inputLength, flags, null, out);
    }

    /**
     * With a session key, the key at the index deciphers it and the session key ciphers the data.
     */
    int encrypt(int system, int index, int type, int mode, byte[] iv, int ivLength, byte[] input, int inputLength,
            int flags, byte[] sessionKey, ByteHolder out) throws RemoteException {
        byte[] params = params(iv, ivLength, sessionKey);
        ParcelableBytes reply = new ParcelableBytes();
        return handOn(keys().encryptBlock(system, type, index, mode, input, inputLength, params, params.length, flags,
                reply), reply, out);
    }

    int decrypt(int system, int index, int type, int mode, byte[] iv, int ivLength, byte[] input, int inputLength,
            int flags, byte[] sessionKey, ByteHolder out) throws RemoteException {
        byte[] params = params(iv, ivLength, sessionKey);
        ParcelableBytes reply = new ParcelableBytes();
        return handOn(keys().decryptBlock(system, type, index, mode, input, inputLength, params, params.length, flags,
                reply), reply, out);
    }
}
