/*
 * Saves plain TDES, DUKPT TDES and DUKPT AES keys into the key manager and checks presence, check
 * values, KSNs and ciphering. The expected results are computed here with the JDK's Cipher. Every
 * TDES expectation comes from the tdes helper, so the tests rely on it matching the terminal's
 * double-length TDES.
 */
package gedi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import br.com.gertec.gedi.IKMS;
import br.com.gertec.gedi.enums.GEDI_KMS_e_EncMode;
import br.com.gertec.gedi.enums.GEDI_KMS_e_KEYPURPOSE;
import br.com.gertec.gedi.enums.GEDI_KMS_e_KEYTYPE;
import br.com.gertec.gedi.enums.GEDI_KMS_e_OP;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.structs.GEDI_KMS_st_Data;
import br.com.gertec.gedi.structs.GEDI_KMS_st_SaveKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class GediDeviceKmsTest {
    private static final byte[] MASTER = HexUtils.hexToBytes("0123456789ABCDEFFEDCBA9876543210");
    private static final byte[] SESSION = HexUtils.hexToBytes("00112233445566778899AABBCCDDEEFF");

    /**
     * Builds a 24-byte K1 K2 K1 key from a 16-byte one by copying the first eight bytes to the
     * end, since DESede takes three parts; with ECB and no padding, the data must be a multiple of
     * 8 bytes.
     */
    private static byte[] tdes(byte[] key, byte[] data) throws Exception {
        byte[] k = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, k, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
        return cipher.doFinal(data);
    }

    private static GEDI_KMS_st_SaveKey key(GEDI_KMS_e_KEYTYPE type, GEDI_KMS_e_KEYPURPOSE purpose, int index, byte[] value) {
        GEDI_KMS_st_SaveKey key = new GEDI_KMS_st_SaveKey();
        key.eKeyType = type;
        key.eKeyPurpose = purpose;
        key.uiKeyIndex = index;
        key.abKey = value;
        return key;
    }

    @Test
    public void savesKeysAndCiphersUnderThem() throws Exception {
        IKMS kms = GediDeviceHosts.start().getKMS();
        // Reset first clears whatever other tests in the run left in the shared terminal.
        kms.Reset();
        kms.SavePlainKey(key(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.DATA, 3, MASTER));
        assertTrue(kms.KeyPresenceTest(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.DATA, 3));
        assertFalse(kms.KeyPresenceTest(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.DATA, 4));
        // The check value is the first three bytes of eight zero bytes enciphered under the key.
        assertArrayEquals(Arrays.copyOf(tdes(MASTER, new byte[8]), 3), kms.KCVGet(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.DATA, 3));

        GEDI_KMS_st_SaveKey dukpt = key(GEDI_KMS_e_KEYTYPE.DUKPT_TDES, GEDI_KMS_e_KEYPURPOSE.PIN, 1, SESSION);
        // A TDES DUKPT key carries a ten-byte KSN, which reads back unchanged.
        dukpt.abKSN = HexUtils.hexToBytes("FFFF9876543210E00000");
        kms.SavePlainKey(dukpt);
        assertTrue(kms.KeyPresenceTest(GEDI_KMS_e_KEYTYPE.DUKPT_TDES, GEDI_KMS_e_KEYPURPOSE.PIN, 1));
        assertArrayEquals(dukpt.abKSN, kms.DUKPTKSNGet(GEDI_KMS_e_KEYTYPE.DUKPT_TDES, GEDI_KMS_e_KEYPURPOSE.PIN, 1));

        GEDI_KMS_st_Data data = new GEDI_KMS_st_Data();
        data.eOperation = GEDI_KMS_e_OP.ENCRYPT;
        data.eKeyType = GEDI_KMS_e_KEYTYPE.TDES;
        data.eMode = GEDI_KMS_e_EncMode.ECB;
        data.uiKeyIndex = 3;
        // The session key arrives enciphered under the master key at index 3; the expected output
        // is the input ciphered under the plain session key, so EncryptData must decipher abSK
        // first.
        data.abSK = tdes(MASTER, SESSION);
        data.abInput = HexUtils.hexToBytes("0011223344556677");
        assertArrayEquals(tdes(SESSION, data.abInput), kms.EncryptData(data).abOutput);

        // Reset removes every key, including the one at index 3.
        kms.Reset();
        assertFalse(kms.KeyPresenceTest(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.DATA, 3));
    }

    /**
     * ANSI X9.24-1:2009 Annex A test data: BDK 0123456789ABCDEFFEDCBA9876543210 gives the IPEK
     * 6AC292FAA1315B4D858AB3A3D7D5933A; at KSN FFFF9876543210E00001 the data encryption (request)
     * key is 448D3F076D8304036A55A3D7E0055A78. The vector gives the key, not a cryptogram, so the
     * expected output is the data ciphered under that key here.
     */
    @Test
    public void ciphersDataUnderTheDukptDataKeyOfTheCurrentKsn() throws Exception {
        IKMS kms = GediDeviceHosts.start().getKMS();
        // Saves the IPEK itself; the test expects the terminal to derive the request key for the
        // KSN ending in 00001 from it.
        GEDI_KMS_st_SaveKey dukpt = key(GEDI_KMS_e_KEYTYPE.DUKPT_TDES, GEDI_KMS_e_KEYPURPOSE.DATA, 2,
                HexUtils.hexToBytes("6AC292FAA1315B4D858AB3A3D7D5933A"));
        dukpt.abKSN = HexUtils.hexToBytes("FFFF9876543210E00001");
        kms.SavePlainKey(dukpt);

        GEDI_KMS_st_Data data = new GEDI_KMS_st_Data();
        data.eOperation = GEDI_KMS_e_OP.ENCRYPT;
        data.eKeyType = GEDI_KMS_e_KEYTYPE.DUKPT_TDES;
        data.eMode = GEDI_KMS_e_EncMode.ECB;
        data.uiKeyIndex = 2;
        data.abInput = HexUtils.hexToBytes("0011223344556677");
        assertArrayEquals(tdes(HexUtils.hexToBytes("448D3F076D8304036A55A3D7E0055A78"), data.abInput), kms.EncryptData(data).abOutput);
        // EncryptData reports in abKSN the KSN it used, the saved one ending E00001.
        assertArrayEquals(dukpt.abKSN, data.abKSN);

        // Seven bytes are no whole block: the cipher fails, and the KSN stays where it is.
        data.abInput = new byte[7];
        assertEquals(GEDI_e_Ret.KMS_ERROR, assertThrows(GediException.class, () -> kms.EncryptData(data)).getErrorCode());
        // The successful call moved the counter from 00001 to 00002, and the failed one leaves it
        // at 00002.
        assertArrayEquals(HexUtils.hexToBytes("FFFF9876543210E00002"),
                kms.DUKPTKSNGet(GEDI_KMS_e_KEYTYPE.DUKPT_TDES, GEDI_KMS_e_KEYPURPOSE.DATA, 2));
    }

    @Test
    public void readsTheCheckValueOfADukptAesKey() throws Exception {
        IKMS kms = GediDeviceHosts.start().getKMS();
        // An AES DUKPT key takes a twelve-byte KSN, two bytes more than the TDES one.
        GEDI_KMS_st_SaveKey dukpt = key(GEDI_KMS_e_KEYTYPE.DUKPT_AES, GEDI_KMS_e_KEYPURPOSE.DATA, 6, SESSION);
        dukpt.abKSN = HexUtils.hexToBytes("123456789012345600000001");
        kms.SavePlainKey(dukpt);

        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SESSION, "AES"));
        // The expected check value comes from the saved key itself, the first three bytes of
        // sixteen zero bytes under AES, not from a key derived for the KSN.
        assertArrayEquals(Arrays.copyOf(aes.doFinal(new byte[16]), 3),
                kms.KCVGet(GEDI_KMS_e_KEYTYPE.DUKPT_AES, GEDI_KMS_e_KEYPURPOSE.DATA, 6));
    }
}
