/*
 * Checks GediApp's crypto, key management, PIN capture, clock and system modules against results
 * computed independently with javax.crypto or taken from DUKPT test data. Keys are saved in clear
 * with SavePlainKey under a type, purpose and index, then used by EncryptData, KCVGet, DUKPTKSNGet
 * or CapturePINBlock through that same triple. For PIN tests the keypad is set on the keyboard
 * module first, and touches on its buttons are queued through host.touch before CapturePINBlock
 * runs, so capture reads 1234 and enter, or cancel, from that queue.
 */
package gedi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.WangPosManager;

import br.com.gertec.gedi.IKMS;
import br.com.gertec.gedi.enums.GEDI_CRYPT_e_Op;
import br.com.gertec.gedi.enums.GEDI_KMS_e_BLOCKTYPE;
import br.com.gertec.gedi.enums.GEDI_KMS_e_EncMode;
import br.com.gertec.gedi.enums.GEDI_KMS_e_KEYPURPOSE;
import br.com.gertec.gedi.enums.GEDI_KMS_e_KEYTYPE;
import br.com.gertec.gedi.enums.GEDI_KMS_e_OP;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.structs.GEDI_KBD_st_Info;
import br.com.gertec.gedi.structs.GEDI_KMS_st_Control;
import br.com.gertec.gedi.structs.GEDI_KMS_st_Data;
import br.com.gertec.gedi.structs.GEDI_KMS_st_PINBlock;
import br.com.gertec.gedi.structs.GEDI_KMS_st_SaveKey;

import java.util.Collections;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GediApp's crypto, keys and PIN, clock and system modules. */
@RunWith(RobolectricTestRunner.class)
public class GediAppKmsTest {
    private final GediAppHost host = new GediAppHost();
    /**
     * A double-length 16-byte key used for every saved key and for the reference ciphers, so
     * expected results can be recomputed locally.
     */
    private static final byte[] KEY = HexUtils2.hexToBytes("0123456789ABCDEFFEDCBA9876543210");

    /**
     * Builds a clear key of the given type, purpose and index, always holding KEY; callers replace
     * abKey or add a KSN where needed.
     */
    private static GEDI_KMS_st_SaveKey key(GEDI_KMS_e_KEYTYPE type, GEDI_KMS_e_KEYPURPOSE purpose, int index) {
        GEDI_KMS_st_SaveKey key = new GEDI_KMS_st_SaveKey();
        key.eKeyType = type;
        key.eKeyPurpose = purpose;
        key.uiKeyIndex = index;
        key.abKey = KEY;
        return key;
    }

    /** ECB with javax.crypto: "AES", or "DESede" under a 16-byte key (K1 K2 K1). */
    private static byte[] ecb(String algorithm, int mode, byte[] key, byte[] data) throws Exception {
        byte[] k = key;
        if (algorithm.equals("DESede")) {
            // Turns the 16-byte K1 K2 into 24 bytes by copying K1 again into bytes 16 to 23, the
            // three-key form javax.crypto's DESede takes; AES keeps the 16-byte key.
            k = java.util.Arrays.copyOf(key, 24);
            System.arraycopy(key, 0, k, 16, 8);
        }
        // No padding: every input here is a whole number of blocks, such as the 8-byte PAYLOAD!.
        Cipher c = Cipher.getInstance(algorithm + "/ECB/NoPadding");
        c.init(mode, new SecretKeySpec(k, algorithm));
        return c.doFinal(data);
    }

    private static byte[] tdes(byte[] data) throws Exception {
        return ecb("DESede", Cipher.ENCRYPT_MODE, KEY, data);
    }

    /** GediApp's KMS, with the keypad set for PIN entry. */
    private IKMS kmsWithKeypad(GEDI_KBD_st_Info keypad) throws Exception {
        // Both IKMS and IKBD are allowed, and the keypad is set before the KMS is fetched, so PIN
        // capture has the buttons to read.
        GediApp gedi = host.start("[\"IKMS\",\"IKBD\"]");
        gedi.getKBD().Set(keypad);
        return gedi.getKMS();
    }

    /** Types 1234 and enter on the app's keypad. */
    private void type1234(GEDI_KBD_st_Info keypad) {
        // Each touch is queued on host.base at the button's centre, so these must be queued before
        // CapturePINBlock is called.
        for (android.widget.Button b : new android.widget.Button[]{keypad.btn1, keypad.btn2, keypad.btn3, keypad.btn4, keypad.btnEnter}) {
            host.touch(b);
        }
    }

    private static GEDI_KMS_st_Control control() {
        GEDI_KMS_st_Control control = new GEDI_KMS_st_Control();
        // PIN length from 4 to 12, so the four typed digits are accepted.
        control.uiMinPINLen = 4;
        control.uiMaxPINLen = 12;
        control.uiGlobalTimeout = 30000;
        return control;
    }

    private static GEDI_KMS_st_Data data(GEDI_KMS_e_KEYTYPE type, int index) {
        GEDI_KMS_st_Data data = new GEDI_KMS_st_Data();
        // Encryption in ECB under the key at this index; the tests change only the type, index,
        // operation or input.
        data.eOperation = GEDI_KMS_e_OP.ENCRYPT;
        data.eKeyType = type;
        data.eMode = GEDI_KMS_e_EncMode.ECB;
        data.uiKeyIndex = index;
        return data;
    }

    @Test
    public void randomBytesAndAes() throws Exception {
        br.com.gertec.gedi.ICRYPT crypt = host.start("[\"ICRYPT\"]").getCRYPT();
        // RNG returns exactly the number of bytes asked for.
        assertEquals(16, crypt.RNG(16).length);
        byte[] data = crypt.RNG(16);
        // Decrypting the sealed data under the same KEY must give back the random input.
        byte[] sealed = crypt.crypt(GEDI_CRYPT_e_Op.ENCRYPTION, KEY, data);
        assertArrayEquals(data, crypt.crypt(GEDI_CRYPT_e_Op.DECRYPTION, KEY, sealed));
    }

    @Test
    public void keysTheirPresenceKcvAndKsn() throws Exception {
        IKMS kms = host.start("[\"IKMS\"]").getKMS();
        kms.SavePlainKey(key(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.DATA, 3));
        GEDI_KMS_st_SaveKey dukpt = key(GEDI_KMS_e_KEYTYPE.DUKPT_TDES, GEDI_KMS_e_KEYPURPOSE.PIN, 1);
        // The KSN ends in E00005 here, but saving restarts the counter, so DUKPTKSNGet below
        // returns E00001.
        dukpt.abKSN = HexUtils2.hexToBytes("FFFF9876543210E00005");
        kms.SavePlainKey(dukpt);

        assertTrue(kms.KeyPresenceTest(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.DATA, 3));
        assertFalse(kms.KeyPresenceTest(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.DATA, 4));
        // The check value is the first three bytes of the TDES encryption of eight zero bytes
        // under KEY.
        assertArrayEquals(java.util.Arrays.copyOf(tdes(new byte[8]), 3), kms.KCVGet(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.DATA, 3));
        assertEquals("FFFF9876543210E00001", HexUtils2.bytesToHex(kms.DUKPTKSNGet(GEDI_KMS_e_KEYTYPE.DUKPT_TDES, GEDI_KMS_e_KEYPURPOSE.PIN, 1)));
        // Two keys were saved, so the key map holds two entries.
        assertEquals(2, kms.KeyMapGet().size());

        // DES keys get no KCV, and index 251 is rejected with KMS_INVALID_INDEX instead of being
        // reported absent.
        assertEquals(GEDI_e_Ret.NOT_SUPPORTED, assertThrows(GediException.class,
                () -> kms.KCVGet(GEDI_KMS_e_KEYTYPE.DES, GEDI_KMS_e_KEYPURPOSE.DATA, 3)).getErrorCode());
        assertEquals(GEDI_e_Ret.KMS_INVALID_INDEX, assertThrows(GediException.class,
                () -> kms.KeyPresenceTest(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.DATA, 251)).getErrorCode());

        // Reset erases saved keys: the TDES data key at index 3 is gone afterwards.
        kms.Reset();
        assertFalse(kms.KeyPresenceTest(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.DATA, 3));
    }

    @Test
    public void encryptAndDecryptData() throws Exception {
        IKMS kms = host.start("[\"IKMS\"]").getKMS();
        kms.SavePlainKey(key(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.DATA, 3));
        GEDI_KMS_st_Data data = data(GEDI_KMS_e_KEYTYPE.TDES, 3);
        data.abInput = "PAYLOAD!".getBytes();
        // PAYLOAD! is one 8-byte block, so the output must equal plain TDES-ECB under KEY.
        byte[] sealed = kms.EncryptData(data).abOutput;
        assertArrayEquals(tdes("PAYLOAD!".getBytes()), sealed);

        // Switching the operation on the same struct decrypts the sealed block back to the text.
        data.eOperation = GEDI_KMS_e_OP.DECRYPT;
        data.abInput = sealed;
        assertArrayEquals("PAYLOAD!".getBytes(), kms.EncryptData(data).abOutput);
    }

    @Test
    public void capturesAPinBlockOfEachFormatTypedOnTheAppsKeypad() throws Exception {
        GEDI_KBD_st_Info keypad = host.keypad();
        IKMS kms = kmsWithKeypad(keypad);
        kms.SavePlainKey(key(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.PIN, 2));
        kms.SavePlainKey(key(GEDI_KMS_e_KEYTYPE.AES, GEDI_KMS_e_KEYPURPOSE.PIN, 2));
        // Each format gets a freshly typed PIN so each capture has its own digits and enter; only
        // ISO_4 uses the AES key, the others the TDES key, both at index 2.
        for (GEDI_KMS_e_BLOCKTYPE format : GEDI_KMS_e_BLOCKTYPE.values()) {
            boolean aes = format == GEDI_KMS_e_BLOCKTYPE.ISO_4;
            type1234(keypad);
            GEDI_KMS_st_PINBlock block = new GEDI_KMS_st_PINBlock();
            block.eBlockType = format;
            block.szPan = "4111111111111111";
            kms.CapturePINBlock(control(), false, data(aes ? GEDI_KMS_e_KEYTYPE.AES : GEDI_KMS_e_KEYTYPE.TDES, 2),
                    Collections.singletonList(block));

            // The PAN field: formats 0 and 3 XOR 0000 and the 12 digits before the check digit into
            // the PIN field; format 4 XORs (length - 12, the PAN, zeros) between its two ciphers.
            byte[] field = ecb(aes ? "AES" : "DESede", Cipher.DECRYPT_MODE, KEY, block.abEncPINBlock);
            // For the PAN 4111111111111111: ISO_1 carries no PAN, so its field is XORed with
            // zeros; 0000111111111111 is 0000 plus the 12 digits before the final check digit; the
            // AES field is 4 (16 digits minus 12), the 16-digit PAN and zero fill.
            byte[] pan = HexUtils2.hexToBytes(aes ? "44111111111111111000000000000000"
                    : format == GEDI_KMS_e_BLOCKTYPE.ISO_1 ? "0000000000000000" : "0000111111111111");
            for (int i = 0; i < field.length; i++) {
                field[i] ^= pan[i];
            }
            // Format 4 enciphers twice with the PAN field XORed in between, so the block is
            // decrypted, XORed, then decrypted again to reach the PIN field.
            if (aes) {
                field = ecb("AES", Cipher.DECRYPT_MODE, KEY, field);
            }
            // The clear field starts with the format's value, the length 4 and the digits 1234;
            // for a format whose value is 0 that reads 041234.
            assertEquals(format.getValue() + "41234", HexUtils2.bytesToHex(field).substring(0, 6));
        }
    }

    @Test
    public void dukptDataAndPinBlockMatchTheX924TestData() throws Exception {
        GEDI_KBD_st_Info keypad = host.keypad();
        IKMS kms = kmsWithKeypad(keypad);
        // ANSI X9.24-1 test data: BDK 0123456789ABCDEFFEDCBA9876543210 and KSN FFFF9876543210E00000
        // give this IPEK; saving the key starts the counter at 1.
        for (GEDI_KMS_e_KEYPURPOSE purpose : new GEDI_KMS_e_KEYPURPOSE[]{GEDI_KMS_e_KEYPURPOSE.DATA, GEDI_KMS_e_KEYPURPOSE.PIN}) {
            // The data key and the PIN key get the same IPEK and zero-counter KSN at index 1, and
            // their counters then advance separately.
            GEDI_KMS_st_SaveKey dukpt = key(GEDI_KMS_e_KEYTYPE.DUKPT_TDES, purpose, 1);
            dukpt.abKey = HexUtils2.hexToBytes("6AC292FAA1315B4D858AB3A3D7D5933A");
            dukpt.abKSN = HexUtils2.hexToBytes("FFFF9876543210E00000");
            kms.SavePlainKey(dukpt);
        }
        // KSN FFFF9876543210E00001's data encryption key: the test data's current key
        // 042666B49184CFA368DE9628D0397BC9 with the data variant (bytes 5 and 13 XOR FF), each half
        // then enciphered under that variant (X9.24-1:2009).
        GEDI_KMS_st_Data data = data(GEDI_KMS_e_KEYTYPE.DUKPT_TDES, 1);
        data.abInput = "PAYLOAD!".getBytes();
        // EncryptData fills abOutput and abKSN with the KSN it used, E00001, and moves the stored
        // data key on to E00002.
        kms.EncryptData(data);
        assertArrayEquals(ecb("DESede", Cipher.ENCRYPT_MODE, HexUtils2.hexToBytes("448D3F076D8304036A55A3D7E0055A78"),
                "PAYLOAD!".getBytes()), data.abOutput);
        assertEquals("FFFF9876543210E00001", HexUtils2.bytesToHex(data.abKSN));
        assertEquals("FFFF9876543210E00002", HexUtils2.bytesToHex(kms.DUKPTKSNGet(GEDI_KMS_e_KEYTYPE.DUKPT_TDES, GEDI_KMS_e_KEYPURPOSE.DATA, 1)));

        // PIN 1234 for PAN 4012345678909 (ISO 0) under KSN FFFF9876543210E00001: 1B9C1845EB993A7A in the test data.
        type1234(keypad);
        GEDI_KMS_st_PINBlock block = new GEDI_KMS_st_PINBlock();
        block.eBlockType = GEDI_KMS_e_BLOCKTYPE.ISO_0;
        block.szPan = "4012345678909";
        // The PIN key still stands at E00001 even though the data key has moved to E00002, so the
        // block must match the test data's value for that KSN.
        kms.CapturePINBlock(control(), false, data(GEDI_KMS_e_KEYTYPE.DUKPT_TDES, 1), Collections.singletonList(block));
        assertEquals("1B9C1845EB993A7A", HexUtils2.bytesToHex(block.abEncPINBlock));
    }

    @Test
    public void readsAPinTypedOnTheAppsKeypadInClear() throws Exception {
        GEDI_KBD_st_Info keypad = host.keypad();
        IKMS kms = kmsWithKeypad(keypad);
        type1234(keypad);
        // With the clear flag true and no block list, the typed PIN comes back as text in
        // pstControl.acClearPIN.
        assertEquals("1234", kms.CapturePINBlock(control(), true, data(GEDI_KMS_e_KEYTYPE.AES, 0), null).pstControl.acClearPIN);

        // A queued cancel touch makes the next capture fail with KMS_PIN_CANCEL instead of
        // returning a PIN.
        host.touch(keypad.btnCancel);
        assertEquals(GEDI_e_Ret.KMS_PIN_CANCEL, assertThrows(GediException.class,
                () -> kms.CapturePINBlock(control(), true, data(GEDI_KMS_e_KEYTYPE.AES, 0), null)).getErrorCode());
    }

    @Test
    public void clockTimeZoneAndScheduledReboot() throws Exception {
        GediApp gedi = host.start("[\"ICLOCK\",\"ISYS\"]");
        // RTCFGet keeps only the last two digits of the year, the year modulo 100.
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) % 100, gedi.getCLOCK().RTCFGet().bYear);
        gedi.getCLOCK().TimeZoneSet(TimeZone.getTimeZone("America/Sao_Paulo"));
        // TimeZoneSet changes the default time zone of the running process.
        assertEquals("America/Sao_Paulo", TimeZone.getDefault().getID());
        // No reboot is scheduled yet, so reading the schedule fails with CLOCK_ERROR.
        assertEquals(GEDI_e_Ret.CLOCK_ERROR, assertThrows(GediException.class, () -> gedi.getCLOCK().ScheduledRebootGet()).getErrorCode());
        // The unpadded 7:5 comes back as 07:05, and scheduling also sets the platform's reboot
        // flag, stored as the string 1.
        gedi.getCLOCK().ScheduledRebootSet("7:5");
        assertEquals("07:05", gedi.getCLOCK().ScheduledRebootGet());
        assertEquals("1", WangPosManager.last.rebootEnabled);
        gedi.getCLOCK().AutoTimeZoneEnable(true);
        assertTrue(WangPosManager.last.autoTimeZone);
        // ISYS only has to be obtainable once it is allowed.
        assertNotNull(gedi.getSYS());
    }
}
