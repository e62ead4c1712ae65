package gedi;

import android.os.IBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the terminal's key store (IKeyJarService), handed out by the key manager's binder
 * pool `pool`. Keys are held by name and type (3 TMK, 4 IPEK, 8 PEK...) with their algorithm (1
 * DES, 2 3DES, 4 AES), and the KSNs by name; the cryptography is javax.crypto's, DUKPT through
 * TerminalCrypto.
 */
public class AppHostKeyService extends IKeyJarService.Stub {
    public final List<String> packages = new ArrayList<>();
    /** Keys by "name/type": the algorithm, then the key. */
    final Map<String, Object[]> keys = new LinkedHashMap<>();
    final Map<String, byte[]> ksns = new LinkedHashMap<>();
    /**
     * The PIN pad's own AES key for the clear PIN: the app loads its working key "A0PCLEAR"
     * enciphered under it, as under the TMK of that name. It is not one of the app's keys, so an
     * erase keeps it.
     */
    private static final Object[] CLEAR_PIN_KEY = {4, HexUtils.hexToBytes("11223344556677881122334455667788")};

    public final BinderPool.Stub pool = new BinderPool.Stub() {
        {
            attachInterface(this, BinderPool.Stub.DESCRIPTOR);
        }

        @Override
        public IBinder getBinder(int binderCode) {
            return binderCode == -1 ? AppHostKeyService.this : null;
        }
    };

    public AppHostKeyService() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * The key of that name as {algorithm, key}, for the PIN pad (pin set) and the data cipher; null
     * when there is none. A DUKPT initial key (type 4) gives the PIN or data variant of the
     * current key for its KSN (ANSI X9.24).
     */
    Object[] key(String name, boolean pin) throws Exception {
        for (Map.Entry<String, Object[]> e : keys.entrySet()) {
            if (e.getKey().startsWith(name + "/")) {
                Object[] key = e.getValue();
                if (!e.getKey().endsWith("/4")) {
                    return key;
                }
                byte[] ipek = (byte[]) key[1];
                byte[] ksn = ksns.get(name);
                return new Object[]{key[0], pin ? TerminalCrypto.dukptPinKey(ipek, ksn) : TerminalCrypto.dukptDataKey(ipek, ksn)};
            }
        }
        return null;
    }

    /** DES, 3DES (a 16-byte key is K1 K2 K1) or AES; ECB without an iv, else CBC. */
    static byte[] cipher(int algorithm, byte[] key, boolean encrypt, byte[] iv, byte[] data) throws Exception {
        String name = algorithm == 4 ? "AES" : algorithm == 1 ? "DES" : "DESede";
        if (algorithm == 2 && key.length == 16) {
            key = Arrays.copyOf(key, 24);
            System.arraycopy(key, 0, key, 16, 8);
        }
        Cipher c = Cipher.getInstance(name + (iv == null ? "/ECB/NoPadding" : "/CBC/NoPadding"));
        int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        if (iv == null) {
            c.init(mode, new SecretKeySpec(key, name));
        } else {
            c.init(mode, new SecretKeySpec(key, name), new IvParameterSpec(iv));
        }
        return c.doFinal(data);
    }

    static byte[] kcv(int algorithm, byte[] key) throws Exception {
        return Arrays.copyOf(cipher(algorithm, key, true, null, new byte[algorithm == 4 ? 16 : 8]), 3);
    }

    @Override
    public int getLogState(int which) {
        return 0;
    }

    @Override
    public void registerPackage(String packageName) {
        packages.add(packageName);
    }

    /**
     * Stores a key of a type and algorithm under a name: in clear (protection 0) or encrypted
     * under the key of the protection type with the same name (A0PCLEAR under CLEAR_PIN_KEY). With
     * check set, the key's check value must match. 165 when the key is refused.
     */
    @Override
    public int updateKeyWithAlgorithm(int keyType, int algorithm, int protection, byte[] unused, byte[] key, boolean check, int checkLen, byte[] checkValue, String name, int protectionIndex) {
        try {
            if (protection != 0) {
                Object[] kek = (name + "/" + protection).equals("A0PCLEAR/3") ? CLEAR_PIN_KEY : keys.get(name + "/" + protection);
                if (kek == null) {
                    return 165;
                }
                key = cipher((Integer) kek[0], (byte[]) kek[1], false, null, key);
            }
            if (check && !Arrays.equals(Arrays.copyOf(kcv(algorithm, key), checkLen), Arrays.copyOf(checkValue, checkLen))) {
                return 165;
            }
            kcv(algorithm, key); // a key the cipher refuses is refused here
        } catch (Exception e) {
            return 165;
        }
        keys.put(name + "/" + keyType, new Object[]{algorithm, key});
        return 0;
    }

    @Override
    public int erasePED() {
        keys.clear();
        ksns.clear();
        return 0;
    }

    /** 0 when the key is there, 1 when it is not. */
    @Override
    public int checkKeyExist(String name, int keyType) {
        return keys.containsKey(name + "/" + keyType) ? 0 : 1;
    }

    @Override
    public int injectIksn(String name, int keyIndex, byte[] ksn) {
        ksns.put(name, ksn.clone());
        return 0;
    }

    /** The 10-byte KSN after two 0xFF bytes. */
    @Override
    public int getKsn(String name, byte[] out, int[] len) {
        byte[] ksn = ksns.get(name);
        if (ksn == null) {
            return 1;
        }
        out[0] = out[1] = (byte) 0xFF;
        System.arraycopy(ksn, 0, out, 2, ksn.length);
        len[0] = ksn.length + 2;
        return 0;
    }

    /** Adds one to the transaction counter, the KSN's low 21 bits. */
    @Override
    public int increaseKsn(String name) {
        byte[] ksn = ksns.get(name);
        if (ksn == null) {
            return 1;
        }
        TerminalCrypto.advanceKsn(ksn);
        return 0;
    }

    @Override
    public int getKeyKcv(String name, int keyType, int keyIndex, byte[] out, int[] len) {
        Object[] key = keys.get(name + "/" + keyType);
        if (key == null) {
            return 1;
        }
        try {
            byte[] kcv = kcv((Integer) key[0], (byte[]) key[1]);
            System.arraycopy(kcv, 0, out, 0, 3);
            len[0] = 3;
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /** The names of the keys of a type; returns how many there are. */
    @Override
    public int queryKeys(int keyType, String[] names) {
        int n = 0;
        for (String k : keys.keySet()) {
            if (k.endsWith("/" + keyType) && n < names.length) {
                names[n++] = k.substring(0, k.lastIndexOf('/'));
            }
        }
        return n;
    }
}
