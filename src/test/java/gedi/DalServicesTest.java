package gedi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.KeyEvent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The DAL services as GediClient joins them through ServiceLocator, on the terminal's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DalServiceManagerShadow.class)
public class DalServicesTest {
    private final DalHost host = DalHost.INSTANCE;

    private ServiceLocator locator() {
        Context context = RuntimeEnvironment.getApplication();
        return ServiceLocator.getInstance(context);
    }

    static byte[] tdes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        byte[] k = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, k, 16, 8);
        cipher.init(mode, new SecretKeySpec(k, "DESede"));
        return cipher.doFinal(data);
    }

    @Test
    public void contactlessAndMifare() throws Exception {
        DalHost.Card card = new DalHost.Card();
        card.type = 32;
        card.uid = new byte[]{1, 2, 3, 4};
        card.atr = new byte[]{0x04, 0x00, 0x08};
        card.keyA = new byte[]{-1, -1, -1, -1, -1, -1};
        card.mifareType = 1;
        card.apdu = apdu -> new byte[]{apdu[1], (byte) 0x90, 0};
        host.contactless = card;
        RfCardInterface rf = locator().getMagCardModule();
        byte[] out = new byte[64];
        int[] len = new int[1];
        assertEquals(0, rf.cardCommand((byte) 0, 0, 1000, out, len, "app"));
        assertEquals(0x37, out[0]);
        assertEquals(0, rf.sendClApdu(0, new byte[]{0, (byte) 0xA4, 4, 0}, 4, out, len));
        assertArrayEquals(new byte[]{(byte) 0xA4, (byte) 0x90, 0}, Arrays.copyOf(out, len[0]));
        assertEquals(-1, rf.authenticateM1Key(11, card.keyA, 6, 4, card.uid, 4));
        assertEquals(0, rf.authenticateM1Key(10, card.keyA, 6, 4, card.uid, 4));
        byte[] value = {100, 0, 0, 0, -101, -1, -1, -1, 100, 0, 0, 0, 4, -5, 4, -5};
        assertEquals(0, rf.writeM1BlockData(4, 16, value));
        assertEquals(0, rf.m1ValueOperation(0x2B, 4, 5, 4));
        assertEquals(0, rf.readM1BlockData(4, out, len));
        assertEquals(105, out[0]);
        assertEquals(MifareType.CLASSIC_4K, rf.getMifareType());
    }

    @Test
    public void clock() throws Exception {
        ClockApi clock = locator().getIcCardModule();
        byte[] now = new byte[14];
        assertEquals(0, clock.getDateTime(now));
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), new String(now, 0, 8));
        clock.setTimeZone(TimeZone.getTimeZone("America/Sao_Paulo"));
        assertEquals("America/Sao_Paulo", host.properties.get("persist.sys.timezone"));
        clock.setProvidedTime(LocationMode.GPS);
        assertEquals(1, (int) host.settings.get("providedTime"));
    }

    @Test
    public void systemSettingsSerialAndKeys() throws Exception {
        SystemManagerApi system = locator().getKeyModule();
        host.factoryPackages.add(RuntimeEnvironment.getApplication().getPackageName());
        system.setSerialNumber("1234567890123456");
        assertEquals("1234567890123456", system.getSerialNumber());
        system.setDateTime(2030, 1, 2, 3, 4, 5);
        assertEquals("2030-01-02 03:04", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + host.clockOffset)));
        system.setPowerKeyMode(PowerAction.POWEROFF);
        assertEquals(PowerAction.POWEROFF, system.getPowerKeyMode());
        int[] heard = {0};
        system.setKeyEventListener(event -> heard[0] = event.getKeyCode());
        host.pressKey(KeyEvent.KEYCODE_ENTER);
        assertEquals(KeyEvent.KEYCODE_ENTER, heard[0]);
        assertEquals(DeviceStatus.KEY_ENTER, system.scanKey());
    }

    @Test
    public void randomBytes() throws Exception {
        byte[] data = new byte[24];
        Arrays.fill(data, (byte) 0x55);
        assertEquals(0, locator().getPinpadModule().transmit(20, data));
        assertArrayEquals(new byte[]{0x55, 0x55, 0x55, 0x55}, Arrays.copyOfRange(data, 20, 24));
    }

    @Test
    public void leds() throws Exception {
        assertEquals(0, locator().getBarcodeModule().verify(true, false, true, false));
        assertEquals("1100", host.ledStatus);
    }

    @Test
    public void firmwareVersionAndTamper() throws Exception {
        DataProcessor info = locator().getEmvModule();
        host.properties.put("ro.sp.version.number", "V1.2.3");
        byte[] data = new byte[16];
        int[] len = new int[1];
        assertEquals(0, info.getDevicesVersion(data, len));
        assertEquals("V1.2.3", new String(data, 0, len[0]));
        host.tamper = 1;
        host.tamperFlags = 0x1;
        assertEquals(0, info.getTamper(data, len));
        assertArrayEquals(new byte[]{1, 8}, Arrays.copyOf(data, 2));
    }

    @Test
    public void keysKcvKsnEncryptionAndPin() throws Exception {
        SecurityService kms = locator().getRfCardModule();
        host.factoryPackages.add(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(0, kms.getKeyCount());
        byte[] key = HexUtils.hexToBytes("0123456789ABCDEFFEDCBA9876543210");
        int clear = CommandType.KEY_PROTECT_ZERO.getValue();
        int tdes = CommandType.ALGORITHM_3DES.getValue();
        assertEquals(0, kms.updateKeyWithAlgorithm(CommandType.KEY_REQUEST_TMK.getValue(), tdes, clear, null, key, false, 0, null, "3DK00005", 0, 0, null));
        assertEquals(0, kms.setKeyIndex("3DK00005", CommandType.KEY_REQUEST_TMK.getValue()));
        assertEquals(ResultCode.Fail.getValue(), kms.setKeyIndex("3DK00006", CommandType.KEY_REQUEST_TMK.getValue()));
        String[] names = new String[8];
        assertEquals(0, kms.listKeys(CommandType.KEY_REQUEST_TMK.getValue(), names));
        assertEquals("3DK00005", names[0]);
        byte[] kcv = new byte[3];
        int[] len = new int[1];
        assertEquals(0, kms.getKeyData("3DK00005", CommandType.KEY_REQUEST_TMK.getValue(), 0, kcv, len));
        assertArrayEquals(Arrays.copyOf(tdes(Cipher.ENCRYPT_MODE, key, new byte[8]), 3), kcv);

        byte[] data = HexUtils.hexToBytes("00112233445566778899AABBCCDDEEFF");
        byte[] out = new byte[32];
        assertEquals(0, kms.dataEnDecryptEx(CommandType.GETMAC_3DES.getValue(), CommandType.ENCRYPT_MODE.getValue(), "3DK00005",
                CommandType.ENCRYPT_MODE_ECB.getValue(), 0, null, 0, data, 16, null, out, len));
        assertArrayEquals(tdes(Cipher.ENCRYPT_MODE, key, data), Arrays.copyOf(out, len[0]));

        byte[] ksn = HexUtils.hexToBytes("FFFF9876543210E00000");
        assertEquals(0, kms.updateKeyWithAlgorithm(CommandType.KEY_REQUEST_IPEK.getValue(), tdes, clear, null, key, false, 0, null, "3DK00001", 0, 10, ksn));
        assertEquals(0, kms.verifyKeyName("3DK00001"));
        byte[] read = new byte[20];
        assertEquals(0, kms.getKsn("3DK00001", read, len));
        assertArrayEquals(HexUtils.hexToBytes("FFFF9876543210E00001"), Arrays.copyOf(read, 10));

        assertEquals(0, kms.updateKeyWithAlgorithm(CommandType.KEY_REQUEST_PEK.getValue(), tdes, clear, null, key, false, 0, null, "3DP00002", 0, 0, null));
        host.typedPin = "1234";
        byte[][] last = new byte[1][];
        ICallbackListener2 listener = new ICallbackListener2.Stub() {
            public int onCardData(int event, byte[] frame, byte[] output, int[] outputLength) {
                last[0] = frame;
                return 0;
            }
        };
        String pan = "4111111111111111";
        assertEquals(0, kms.dataDecrypt(30, "3DP00002", 0, 4, 12, 0, new byte[0], pan.length(), pan.getBytes(), listener));
        assertEquals(CommandType.PIN_QUIT_PINBLOCKUPLOAD.getValue(), last[0][2]);
        byte[] pinBlock = tdes(Cipher.DECRYPT_MODE, key, Arrays.copyOfRange(last[0], 4, 12));
        byte[] expected = HexUtils.hexToBytes("041234FFFFFFFFFF");
        byte[] panField = HexUtils.hexToBytes("0000111111111111");
        for (int i = 0; i < 8; i++) {
            expected[i] ^= panField[i];
        }
        assertArrayEquals(expected, pinBlock);
    }

    @Test
    public void buzzerCertificatesAndChipCard() throws Exception {
        assertEquals(0, locator().getPrinterModule().exchange(2700, 200));
        assertArrayEquals(new int[]{2700, 200}, host.beeps.get(host.beeps.size() - 1));

        CertificateManager certificates = locator().getSecurityModule();
        String crt = getClass().getResource("dal-factory.crt").getPath();
        assertEquals(0, certificates.getCertificateStatus(crt));
        assertEquals("CN=FAB123XYZ,OU=22,O=Acme", certificates.getRootCertificate().getSubjectX500Principal().getName());

        DalHost.Card chip = new DalHost.Card();
        chip.atr = new byte[]{0x3B, 0x02, 0x14, 0x50};
        chip.apdu = apdu -> new byte[]{0x6A, (byte) 0x82};
        host.chip = chip;
        PinService reader = locator().getDisplayModule();
        assertEquals(1, reader.getPinState());
        byte[] out = new byte[64];
        int[] len = new int[1];
        assertEquals(0, reader.readPinInfo(0, out, len));
        assertArrayEquals(chip.atr, Arrays.copyOf(out, len[0]));
        assertEquals(0, reader.execPinCipher(CardOperation.CARD_MODE_ICC.getValue(), new byte[]{0, (byte) 0xB2, 1, 0x0C, 0}, 5, out, len));
        assertArrayEquals(new byte[]{0x6A, (byte) 0x82}, Arrays.copyOf(out, len[0]));
    }
}
