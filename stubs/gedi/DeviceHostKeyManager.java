package gedi;

import android.os.Parcel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the secure processor's key manager. Keys are held per group (selected by name),
 * key system and index, with their type (1 DES, 2 TDES, 4/5/6 AES-128/192/256, 8 RSA) and, for
 * DUKPT keys, their KSN. Check values and ciphering are done with javax.crypto: the check value
 * is the key's encryption of a zero block; a session key, when one is sent, is deciphered (ECB)
 * under the stored key and then ciphers the data. A DUKPT key ciphers under the data variant of
 * its current key (ANSI X9.24, through TerminalCrypto).
 */
public class DeviceHostKeyManager extends KeyManager.KeyManagerStub {
    public static final int NO_KEY = 113;

    public static class Key {
        public int type;
        public byte[] value;
        public byte[] ksn;
    }

    public final Map<String, Key> keys = new HashMap<>();
    public String group = "";

    public DeviceHostKeyManager() {
        attachInterface(this, "com.ftpos.apiservice.aidl.keymanager.IKeyManager");
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    private String slot(int system, int index) {
        return group + "/" + system + "/" + index;
    }

    private static void reply(ParcelableBytes out, byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.writeByteArray(bytes);
        parcel.setDataPosition(0);
        out.readFromParcel(parcel);
        parcel.recycle();
    }

    private static String algorithm(int type) {
        return type == 1 ? "DES" : type == 2 ? "DESede" : "AES";
    }

    private static byte[] cipher(int opmode, int type, int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
        String algorithm = algorithm(type);
        byte[] keyBytes = type == 2 && key.length == 16 ? Arrays.copyOf(key, 24) : key;
        if (keyBytes != key) {
            System.arraycopy(key, 0, keyBytes, 16, 8);
        }
        Cipher cipher = Cipher.getInstance(algorithm + (mode == 2 ? "/CBC/NoPadding" : "/ECB/NoPadding"));
        SecretKeySpec spec = new SecretKeySpec(keyBytes, algorithm);
        if (mode == 2) {
            cipher.init(opmode, spec, new IvParameterSpec(iv));
        } else {
            cipher.init(opmode, spec);
        }
        return cipher.doFinal(data);
    }

    private static byte[] checkValue(Key key) throws Exception {
        return Arrays.copyOf(cipher(Cipher.ENCRYPT_MODE, key.type, 1, key.value, null, new byte[key.type == 2 || key.type == 1 ? 8 : 16]), 3);
    }

    @Override
    public int checkKeyName(String name) {
        if (!name.startsWith("ABECS_KEY_GROUP_")) {
            return -1;
        }
        group = name;
        return 0;
    }

    /**
     * The number of keys in the selected group.
     */
    @Override
    public int getKeyCount() {
        int count = 0;
        for (String slot : keys.keySet()) {
            if (slot.startsWith(group + "/")) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int resetKeys() {
        keys.clear();
        return 0;
    }

    @Override
    public int loadKeyData(int system, int type, int index, int mode, byte[] value, int flags, ParcelableBytes out) {
        Key key = new Key();
        key.type = type;
        key.value = value.clone();
        try {
            reply(out, checkValue(key));
        } catch (Exception e) {
            return -1;
        }
        keys.put(slot(system, index), key);
        return 0;
    }

    /**
     * Loads a DUKPT initial key with its KSN.
     */
    @Override
    public int verifyKeyData(int system, int type, int index, int mode, byte[] value, byte[] ksn, ParcelableBytes out) {
        Key key = new Key();
        key.type = type;
        key.value = value.clone();
        key.ksn = ksn.clone();
        keys.put(slot(system, index), key);
        reply(out, key.ksn);
        return 0;
    }

    @Override
    public int getKeyStatus(int system, int index) {
        return keys.containsKey(slot(system, index)) ? 0 : NO_KEY;
    }

    /**
     * The key's type followed by its check value.
     */
    @Override
    public int getKeyInfo(int system, int index, ParcelableBytes out) {
        Key key = keys.get(slot(system, index));
        if (key == null) {
            return NO_KEY;
        }
        try {
            byte[] info = new byte[4];
            info[0] = (byte) key.type;
            System.arraycopy(checkValue(key), 0, info, 1, 3);
            reply(out, info);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The KSN of the DUKPT key at the index.
     */
    @Override
    public int readKeyInfo(int index, ParcelableBytes out) {
        Key key = keys.get(slot(1, index));
        if (key == null || key.ksn == null) {
            return NO_KEY;
        }
        reply(out, key.ksn.clone());
        return 0;
    }

    /**
     * Advances the transaction counter (the KSN's low 21 bits) of the DUKPT key at the index.
     */
    @Override
    public int setKeyUsage(int index, int system) {
        Key key = keys.get(slot(system, index));
        if (key == null || key.ksn == null) {
            return NO_KEY;
        }
        TerminalCrypto.advanceKsn(key.ksn);
        return 0;
    }

    @Override
    public int removeKey(int system, int type, int index) {
        return keys.remove(slot(system, index)) == null ? NO_KEY : 0;
    }

    /**
     * Keys do not leave the secure processor.
     */
    @Override
    public int exportKey(int system, int type, int index, ParcelableBytes out) {
        return -1;
    }

    @Override
    public int encryptBlock(int system, int type, int index, int mode, byte[] input, int inputLength, byte[] params,
            int paramsLength, int flags, ParcelableBytes out) {
        return crypt(Cipher.ENCRYPT_MODE, system, type, index, mode, input, inputLength, params, paramsLength, out);
    }

    @Override
    public int decryptBlock(int system, int type, int index, int mode, byte[] input, int inputLength, byte[] params,
            int paramsLength, int flags, ParcelableBytes out) {
        return crypt(Cipher.DECRYPT_MODE, system, type, index, mode, input, inputLength, params, paramsLength, out);
    }

    /**
     * params holds the IV (CBC only, one block) and then the session key, if any. A DUKPT key
     * (system 1) ciphers under the data-encryption key derived from its IPEK and KSN.
     */
    private int crypt(int opmode, int system, int type, int index, int mode, byte[] input, int inputLength,
            byte[] params, int paramsLength, ParcelableBytes out) {
        Key key = keys.get(slot(system, index));
        if (key == null) {
            return NO_KEY;
        }
        try {
            int block = type == 1 || type == 2 ? 8 : 16;
            int ivLength = mode == 2 ? block : 0;
            byte[] iv = Arrays.copyOf(params, ivLength);
            byte[] cipherKey = system == 1 ? TerminalCrypto.dukptDataKey(key.value, key.ksn) : key.value;
            int cipherType = key.type;
            if (paramsLength > ivLength) {
                cipherKey = cipher(Cipher.DECRYPT_MODE, key.type, 1, key.value, null,
                        Arrays.copyOfRange(params, ivLength, paramsLength));
                cipherType = type;
            }
            reply(out, cipher(opmode, cipherType, mode, cipherKey, iv, Arrays.copyOf(input, inputLength)));
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
