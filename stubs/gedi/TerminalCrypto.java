package gedi;

import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in piece of the terminals' secure processors, shared by the key stand-ins of the three
 * lines: ISO 9564 PIN blocks (formats 0, 1, 3 and 4) and ANSI X9.24 TDES DUKPT (the current key
 * from an IPEK and KSN, its PIN and data variants, the KSN's transaction counter), with
 * javax.crypto.
 */
final class TerminalCrypto {
    private TerminalCrypto() {
    }

    /** The clear ISO 9564 PIN block of format 0, 1 or 3 for the PIN and the PAN (check digit included). */
    static byte[] pinBlock(int format, String pin, String pan, Random random) {
        StringBuilder field = new StringBuilder().append(format).append(Integer.toHexString(pin.length())).append(pin);
        while (field.length() < 16) {
            field.append(format == 0 ? 'F' : Integer.toHexString(format == 3 ? 10 + random.nextInt(6) : random.nextInt(16)));
        }
        byte[] block = HexUtils.hexToBytes(field.toString());
        if (format != 1) {
            String digits = ("000000000000" + pan.substring(0, Math.max(0, pan.length() - 1)));
            byte[] panField = HexUtils.hexToBytes("0000" + digits.substring(digits.length() - 12));
            for (int i = 0; i < 8; i++) {
                block[i] ^= panField[i];
            }
        }
        return block;
    }

    /**
     * The ISO 9564 format 4 PIN block for the PIN and the whole PAN, enciphered under the AES key:
     * the PIN field (4, length, digits, A fill, 8 random bytes) is enciphered, XORed with the PAN
     * field (PAN length - 12, then the PAN, zeros on the left below 12 digits, on the right after),
     * and enciphered again.
     */
    static byte[] pinBlock4(String pin, String pan, byte[] key, Random random) throws Exception {
        StringBuilder field = new StringBuilder("4").append(Integer.toHexString(pin.length())).append(pin);
        while (field.length() < 16) {
            field.append('A');
        }
        byte[] block = Arrays.copyOf(HexUtils.hexToBytes(field.toString()), 16);
        byte[] fill = new byte[8];
        random.nextBytes(fill);
        System.arraycopy(fill, 0, block, 8, 8);
        StringBuilder panField = new StringBuilder().append(Math.max(0, pan.length() - 12))
                .append("000000000000".substring(Math.min(12, pan.length()))).append(pan);
        while (panField.length() < 32) {
            panField.append('0');
        }
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return aes.doFinal(xor(aes.doFinal(block), HexUtils.hexToBytes(panField.toString()), 0));
    }

    /** Advances the KSN's 21-bit transaction counter. */
    static void advanceKsn(byte[] ksn) {
        int counter = ((ksn[7] & 0x1F) << 16 | (ksn[8] & 0xFF) << 8 | (ksn[9] & 0xFF)) + 1;
        ksn[7] = (byte) ((ksn[7] & 0xE0) | (counter >> 16 & 0x1F));
        ksn[8] = (byte) (counter >> 8);
        ksn[9] = (byte) counter;
    }

    private static byte[] des(byte[] key, byte[] block, boolean tdes) throws Exception {
        Cipher cipher = Cipher.getInstance(tdes ? "DESede/ECB/NoPadding" : "DES/ECB/NoPadding");
        byte[] k = key;
        if (tdes) {
            k = Arrays.copyOf(key, 24);
            System.arraycopy(key, 0, k, 16, 8);
        }
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, tdes ? "DESede" : "DES"));
        return cipher.doFinal(block);
    }

    private static byte[] xor(byte[] a, byte[] b, int bOffset) {
        byte[] out = a.clone();
        for (int i = 0; i < out.length; i++) {
            out[i] ^= b[bOffset + i];
        }
        return out;
    }

    /** ANSI X9.24 TDES DUKPT: the current key from the IPEK and KSN, then its data-encryption variant. */
    static byte[] dukptDataKey(byte[] ipek, byte[] ksn) throws Exception {
        byte[] key = dukptKey(ipek, ksn);
        key[5] ^= (byte) 0xFF;
        key[13] ^= (byte) 0xFF;
        byte[] dataKey = new byte[16];
        System.arraycopy(des(key, Arrays.copyOf(key, 8), true), 0, dataKey, 0, 8);
        System.arraycopy(des(key, Arrays.copyOfRange(key, 8, 16), true), 0, dataKey, 8, 8);
        return dataKey;
    }

    /** The PIN-encryption variant of the current DUKPT key. */
    static byte[] dukptPinKey(byte[] ipek, byte[] ksn) throws Exception {
        byte[] key = dukptKey(ipek, ksn);
        key[7] ^= (byte) 0xFF;
        key[15] ^= (byte) 0xFF;
        return key;
    }

    static byte[] dukptKey(byte[] ipek, byte[] ksn) throws Exception {
        byte[] key = ipek.clone();
        byte[] reg = Arrays.copyOfRange(ksn, 2, 10);
        int counter = (reg[5] & 0x1F) << 16 | (reg[6] & 0xFF) << 8 | (reg[7] & 0xFF);
        reg[5] &= (byte) 0xE0;
        reg[6] = 0;
        reg[7] = 0;
        for (int bit = 0x100000; bit > 0; bit >>= 1) {
            if ((counter & bit) != 0) {
                reg[5] |= (byte) (bit >> 16);
                reg[6] |= (byte) (bit >> 8);
                reg[7] |= (byte) bit;
                byte[] next = new byte[16];
                for (int half = 0; half < 2; half++) {
                    byte[] k = half == 0 ? xor(key, new byte[]{(byte) 0xC0, (byte) 0xC0, (byte) 0xC0, (byte) 0xC0, 0, 0, 0, 0,
                            (byte) 0xC0, (byte) 0xC0, (byte) 0xC0, (byte) 0xC0, 0, 0, 0, 0}, 0) : key;
                    byte[] right = Arrays.copyOfRange(k, 8, 16);
                    byte[] out = xor(des(Arrays.copyOf(k, 8), xor(reg, right, 0), false), right, 0);
                    System.arraycopy(out, 0, next, half == 0 ? 0 : 8, 8);
                }
                key = next;
            }
        }
        return key;
    }
}
