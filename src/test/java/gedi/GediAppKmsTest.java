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
    private static final byte[] KEY = HexUtils2.hexToBytes("0123456789ABCDEFFEDCBA9876543210");

    private static GEDI_KMS_st_SaveKey key(GEDI_KMS_e_KEYTYPE type, GEDI_KMS_e_KEYPURPOSE purpose, int index) {
        GEDI_KMS_st_SaveKey key = new GEDI_KMS_st_SaveKey();
        key.eKeyType = type;
        key.eKeyPurpose = purpose;
        key.uiKeyIndex = index;
        key.abKey = KEY;
        return key;
    }

    private static byte[] tdes(byte[] data) throws Exception {
        byte[] k = new byte[24];
        System.arraycopy(KEY, 0, k, 0, 16);
        System.arraycopy(KEY, 0, k, 16, 8);
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
        return c.doFinal(data);
    }

    @Test
    public void randomBytesAndAes() throws Exception {
        br.com.gertec.gedi.ICRYPT crypt = host.start("[\"ICRYPT\"]").getCRYPT();
        assertEquals(16, crypt.RNG(16).length);
        byte[] data = crypt.RNG(16);
        byte[] sealed = crypt.crypt(GEDI_CRYPT_e_Op.ENCRYPTION, KEY, data);
        assertArrayEquals(data, crypt.crypt(GEDI_CRYPT_e_Op.DECRYPTION, KEY, sealed));
    }

    @Test
    public void keysTheirPresenceKcvAndKsn() throws Exception {
        IKMS kms = host.start("[\"IKMS\"]").getKMS();
        kms.SavePlainKey(key(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.DATA, 3));
        GEDI_KMS_st_SaveKey dukpt = key(GEDI_KMS_e_KEYTYPE.DUKPT_TDES, GEDI_KMS_e_KEYPURPOSE.PIN, 1);
        dukpt.abKSN = HexUtils2.hexToBytes("FFFF9876543210E00005");
        kms.SavePlainKey(dukpt);

        assertTrue(kms.KeyPresenceTest(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.DATA, 3));
        assertFalse(kms.KeyPresenceTest(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.DATA, 4));
        assertArrayEquals(java.util.Arrays.copyOf(tdes(new byte[8]), 3), kms.KCVGet(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.DATA, 3));
        assertEquals("FFFF9876543210E00001", HexUtils2.bytesToHex(kms.DUKPTKSNGet(GEDI_KMS_e_KEYTYPE.DUKPT_TDES, GEDI_KMS_e_KEYPURPOSE.PIN, 1)));
        assertEquals(2, kms.KeyMapGet().size());

        assertEquals(GEDI_e_Ret.NOT_SUPPORTED, assertThrows(GediException.class,
                () -> kms.KCVGet(GEDI_KMS_e_KEYTYPE.DES, GEDI_KMS_e_KEYPURPOSE.DATA, 3)).getErrorCode());
        assertEquals(GEDI_e_Ret.KMS_INVALID_INDEX, assertThrows(GediException.class,
                () -> kms.KeyPresenceTest(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.DATA, 251)).getErrorCode());

        kms.Reset();
        assertFalse(kms.KeyPresenceTest(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.DATA, 3));
    }

    @Test
    public void encryptAndDecryptData() throws Exception {
        IKMS kms = host.start("[\"IKMS\"]").getKMS();
        kms.SavePlainKey(key(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.DATA, 3));
        GEDI_KMS_st_Data data = new GEDI_KMS_st_Data();
        data.eOperation = GEDI_KMS_e_OP.ENCRYPT;
        data.eKeyType = GEDI_KMS_e_KEYTYPE.TDES;
        data.eMode = GEDI_KMS_e_EncMode.ECB;
        data.uiKeyIndex = 3;
        data.abInput = "PAYLOAD!".getBytes();
        byte[] sealed = kms.EncryptData(data).abOutput;
        assertArrayEquals(tdes("PAYLOAD!".getBytes()), sealed);

        data.eOperation = GEDI_KMS_e_OP.DECRYPT;
        data.abInput = sealed;
        assertArrayEquals("PAYLOAD!".getBytes(), kms.EncryptData(data).abOutput);
    }

    @Test
    public void capturesAPinBlockTypedOnTheAppsKeypad() throws Exception {
        GediApp gedi = host.start("[\"IKMS\",\"IKBD\"]");
        GEDI_KBD_st_Info keypad = host.keypad();
        gedi.getKBD().Set(keypad);
        IKMS kms = gedi.getKMS();
        kms.SavePlainKey(key(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.PIN, 2));
        host.touch(keypad.btn1);
        host.touch(keypad.btn2);
        host.touch(keypad.btn3);
        host.touch(keypad.btn4);
        host.touch(keypad.btnEnter);

        GEDI_KMS_st_Control control = new GEDI_KMS_st_Control();
        control.uiMinPINLen = 4;
        control.uiMaxPINLen = 12;
        control.uiGlobalTimeout = 30000;
        GEDI_KMS_st_Data data = new GEDI_KMS_st_Data();
        data.eKeyType = GEDI_KMS_e_KEYTYPE.TDES;
        data.eMode = GEDI_KMS_e_EncMode.ECB;
        data.uiKeyIndex = 2;
        GEDI_KMS_st_PINBlock block = new GEDI_KMS_st_PINBlock();
        block.eBlockType = GEDI_KMS_e_BLOCKTYPE.ISO_0;
        block.szPan = "4111111111111111";
        kms.CapturePINBlock(control, false, data, Collections.singletonList(block));

        // ISO 0: 041234FFFFFFFFFF xor 0000111111111111
        byte[] clear = HexUtils2.hexToBytes("041225EEEEEEEEEE");
        assertArrayEquals(tdes(clear), block.abEncPINBlock);
    }

    @Test
    public void clockTimeZoneAndScheduledReboot() throws Exception {
        GediApp gedi = host.start("[\"ICLOCK\",\"ISYS\"]");
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) % 100, gedi.getCLOCK().RTCFGet().bYear);
        gedi.getCLOCK().TimeZoneSet(TimeZone.getTimeZone("America/Sao_Paulo"));
        assertEquals("America/Sao_Paulo", TimeZone.getDefault().getID());
        assertEquals(GEDI_e_Ret.CLOCK_ERROR, assertThrows(GediException.class, () -> gedi.getCLOCK().ScheduledRebootGet()).getErrorCode());
        gedi.getCLOCK().ScheduledRebootSet("7:5");
        assertEquals("07:05", gedi.getCLOCK().ScheduledRebootGet());
        assertEquals("1", WangPosManager.last.rebootEnabled);
        gedi.getCLOCK().AutoTimeZoneEnable(true);
        assertTrue(WangPosManager.last.autoTimeZone);
        assertNotNull(gedi.getSYS());
    }
}
