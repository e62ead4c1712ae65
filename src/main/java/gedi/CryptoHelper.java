/*
 * Every entry point ends in run, which picks the JCE algorithm and mode, sizes the key, sets up
 * the cipher and does a single doFinal. crypt turns any failure into a GediException with
 * SYS_ERROR. The four mode-numbered methods let the JCE exceptions through to the caller.
 */
package gedi;

import br.com.gertec.gedi.enums.GEDI_CRYPT_e_Op;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Clear-key DES/3DES and AES without padding, for KmsService's session keys. The algorithm modes
 * are KmsService's: 1/2 DES CBC, 3/4 DES ECB, 5/6 AES CBC, 7/8 AES ECB (odd encrypts). An 8-byte
 * DES key is single DES, 16 or 24 bytes are 3DES. {@link #crypt} is the three lines' ICRYPT.crypt:
 * AES ECB with a clear key.
 */
class CryptoHelper {

    static byte[] crypt(GEDI_CRYPT_e_Op op, byte[] key, byte[] data) throws GediException {
        try {
            // Any failure, such as a key of a length AES rejects or data that is not whole blocks,
            // becomes SYS_ERROR with the cause attached.
            return run(op == GEDI_CRYPT_e_Op.ENCRYPTION ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key, data, false, null, true);
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.SYS_ERROR, "[crypt] Error.", e);
        }
    }

    static byte[] desEncrypt(byte[] key, byte[] data, int algMode, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // CBC is used only when algMode is 1, and ECB otherwise.
        return run(Cipher.ENCRYPT_MODE, key, data, algMode == 1, iv, false);
    }

    static byte[] desDecrypt(byte[] key, byte[] data, int algMode, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // CBC is used only when algMode is 2, and ECB otherwise.
        return run(Cipher.DECRYPT_MODE, key, data, algMode == 2, iv, false);
    }

    static byte[] aesEncrypt(byte[] key, byte[] data, int algMode, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // CBC is used only when algMode is 5, and ECB otherwise.
        return run(Cipher.ENCRYPT_MODE, key, data, algMode == 5, iv, true);
    }

    static byte[] aesDecrypt(byte[] key, byte[] data, int algMode, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // CBC is used only when algMode is 6, and ECB otherwise.
        return run(Cipher.DECRYPT_MODE, key, data, algMode == 6, iv, true);
    }

    static byte[] run(int op, byte[] key, byte[] data, boolean cbc, byte[] iv, boolean aes) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // For DES, an 8-byte key means single DES and any other length goes to DESede.
        String algorithm = aes ? "AES" : key.length == 8 ? "DES" : "DESede";
        byte[] k = key;
        // A 16-byte double-length key is widened to 24 bytes by repeating its first 8 bytes, so K1
        // K2 becomes K1 K2 K1 for DESede.
        if (!aes && key.length == 16) {
            k = new byte[24];
            System.arraycopy(key, 0, k, 0, 16);
            System.arraycopy(key, 0, k, 16, 8);
        }
        // With NoPadding, the data must be whole blocks (8 bytes for DES, 16 for AES), or doFinal
        // throws IllegalBlockSizeException.
        Cipher cipher = Cipher.getInstance(algorithm + (cbc ? "/CBC/NoPadding" : "/ECB/NoPadding"));
        SecretKeySpec spec = new SecretKeySpec(k, algorithm);
        try {
            if (cbc) {
                // Without an IV, CBC starts from a zeroed block of the cipher's block size.
                cipher.init(op, spec, new IvParameterSpec(iv != null ? iv : new byte[aes ? 16 : 8]));
            } else {
                cipher.init(op, spec);
            }
        } catch (InvalidAlgorithmParameterException e) {
            // A rejected IV, for example one of the wrong length, is rethrown as
            // InvalidKeyException so the declared exceptions stay unchanged.
            throw new InvalidKeyException(e);
        }
        return cipher.doFinal(data);
    }
}
