/*
 * Runs the GEDI modules through a GediTerminal built on the Robolectric application and checks the
 * outcome in DalHost.INSTANCE. The modules covered are contactless, keys and PIN entry, chip and
 * magnetic cards, audio, LEDs, device info, clock, packages, printer, crypto and keypad.
 * DalHost.INSTANCE's fields set up cards, typed PINs, properties and paper, and record what the
 * terminal was asked to do. DalServiceManagerShadow is installed for the whole class. The host is
 * one shared instance, so tests that change it for one case, such as tamper, printer status, paper
 * or properties, set it back. Tests that need the factory role add the app's package to
 * factoryPackages first. The tdes helper computes the expected ciphertexts that the terminal's
 * answers are compared with.
 */
package gedi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.Button;

import br.com.gertec.gedi.GEDI;
import br.com.gertec.gedi.enums.*;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.structs.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Each job of the GediClient line, started from its GEDI facade, on the terminal's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DalServiceManagerShadow.class)
public class GediTerminalTest {
    /**
     * The single shared host: what one test leaves in it is seen by the next, hence the restores
     * at test ends and in finally blocks.
     */
    private final DalHost host = DalHost.INSTANCE;
    private final Context context = RuntimeEnvironment.getApplication();
    private final GEDI gedi = new GediTerminal(context);

    /**
     * Two-key triple DES in ECB with no padding, used to compute expected values. A 16-byte key
     * K1K2 becomes K1K2K1: it is padded to 24 bytes and its first 8 bytes are copied to offset 16.
     * The data must be a whole number of 8-byte blocks, or doFinal throws.
     */
    private static byte[] tdes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        byte[] k = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, k, 16, 8);
        cipher.init(mode, new SecretKeySpec(k, "DESede"));
        return cipher.doFinal(data);
    }

    @Test
    public void contactlessPollingApduAndMifare() throws Exception {
        DalHost.Card card = new DalHost.Card();
        // With type 32 the MIFARE calls below succeed; contactlessCardOperationsThatFailSaySo uses
        // type 1 and they fail.
        card.type = 32;
        card.uid = new byte[]{1, 2, 3, 4};
        card.atr = new byte[]{1, 2, 3, 4, 8};
        card.keyA = new byte[]{-1, -1, -1, -1, -1, -1};
        card.keyB = new byte[]{1, 2, 3, 4, 5, 6};
        card.apdu = apdu -> new byte[]{(byte) 0x90, 0};
        host.contactless = card;
        // The field is powered before polling, and the polling returns the UID of
        // host.contactless.
        gedi.getCL().PowerOn();
        GEDI_CL_st_ISO_PollingInfo polling = gedi.getCL().ISO_Polling(500);
        assertArrayEquals(card.uid, polling.abUID);
        // The card's responder answers 90 00 to any APDU.
        assertArrayEquals(new byte[]{(byte) 0x90, 0}, gedi.getCL().SendAPDU(new byte[]{0, (byte) 0xA4, 4, 0}));
        GEDI_CL_st_MF_Key key = new GEDI_CL_st_MF_Key();
        key.eType = GEDI_CL_e_MF_KeyType.KEY_B;
        key.abValue = card.keyB;
        // Authenticates block 8 with key B, which matches the card's keyB, against the UID the
        // polling returned.
        gedi.getCL().MF_Authentication(8, key, card.uid);
        // Bytes 4 to 7 are the bitwise complement of bytes 0 to 3 (~10 is -11, ~0 is -1), bytes 8
        // to 11 repeat bytes 0 to 3, and bytes 12 to 15 alternate 8 with its complement -9.
        // Writing the block and then incrementing by 5 turns the first byte from 10 into 15.
        byte[] value = {10, 0, 0, 0, -11, -1, -1, -1, 10, 0, 0, 0, 8, -9, 8, -9};
        gedi.getCL().MF_BlockWrite(8, value);
        gedi.getCL().MF_Increment(8, 5);
        assertEquals(15, gedi.getCL().MF_BlockRead(8)[0]);
    }

    @Test
    public void keysAndPinBlockWithTheAppsKeypad() throws Exception {
        byte[] key = HexUtils.hexToBytes("0123456789ABCDEFFEDCBA9876543210");
        GEDI_KMS_st_SaveKey save = new GEDI_KMS_st_SaveKey();
        save.eKeyType = GEDI_KMS_e_KEYTYPE.TDES;
        save.eKeyPurpose = GEDI_KMS_e_KEYPURPOSE.PIN;
        save.uiKeyIndex = 2;
        save.abKey = key;
        // Loading a key needs the factory role: refused until the terminal lists the app.
        host.factoryPackages.remove(context.getPackageName());
        assertThrows(GediException.class, () -> gedi.getKMS().SavePlainKey(save));
        host.factoryPackages.add(context.getPackageName());
        // With the package listed, the same save succeeds, and the key then tests present at TDES,
        // PIN, index 2.
        gedi.getKMS().SavePlainKey(save);
        assertTrue(gedi.getKMS().KeyPresenceTest(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.PIN, 2));
        // The KCV is the first three bytes of eight zero bytes encrypted under the key, computed
        // here with tdes.
        assertArrayEquals(Arrays.copyOf(tdes(Cipher.ENCRYPT_MODE, key, new byte[8]), 3),
                gedi.getKMS().KCVGet(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.PIN, 2));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GEDI_KBD_st_Info keypad = new GEDI_KBD_st_Info();
        Button[] buttons = new Button[13];
        // Button i gets right edge 10 * (i + 1), so buttons 0 to 12 end at 10, 20 and so on up to
        // 130. This lets each entry in the layout sent to the host be matched to its button.
        for (int i = 0; i < 13; i++) {
            buttons[i] = new Button(activity);
            buttons[i].layout(0, 0, 10 * (i + 1), 20);
        }
        keypad.btn0 = buttons[0]; keypad.btn1 = buttons[1]; keypad.btn2 = buttons[2]; keypad.btn3 = buttons[3];
        keypad.btn4 = buttons[4]; keypad.btn5 = buttons[5]; keypad.btn6 = buttons[6]; keypad.btn7 = buttons[7];
        keypad.btn8 = buttons[8]; keypad.btn9 = buttons[9];
        keypad.btnCancel = buttons[10]; keypad.btnClear = buttons[11]; keypad.btnEnter = buttons[12];
        keypad.activity = activity;
        gedi.getKBD().Set(keypad);
        // The PIN the host reports as typed on the keypad during CapturePINBlock.
        host.typedPin = "1234";
        GEDI_KMS_st_Control control = new GEDI_KMS_st_Control();
        control.uiGlobalTimeout = 30000;
        control.uiMinPINLen = 4;
        control.uiMaxPINLen = 12;
        GEDI_KMS_st_Data data = new GEDI_KMS_st_Data();
        data.eKeyType = GEDI_KMS_e_KEYTYPE.TDES;
        data.eMode = GEDI_KMS_e_EncMode.ECB;
        data.uiKeyIndex = 2;
        GEDI_KMS_st_PINBlock block = new GEDI_KMS_st_PINBlock();
        block.eBlockType = GEDI_KMS_e_BLOCKTYPE.ISO_0;
        block.szPan = "4111111111111111";
        // The block is filled in place: CapturePINBlock sets abEncPINBlock on the list element
        // passed in.
        gedi.getKMS().CapturePINBlock(control, false, data, Collections.singletonList(block));
        // ISO format 0: the PIN field 041234FFFFFFFFFF is XORed with the PAN field
        // 0000111111111111, which holds the 12 PAN digits before the check digit. 34 XOR 11 gives
        // 25 and FF XOR 11 gives EE, so the result is 041225EEEEEEEEEE.
        byte[] expected = HexUtils.hexToBytes("041225EEEEEEEEEE");
        // The terminal's block is decrypted with the clear key so the comparison is made in the
        // clear.
        assertArrayEquals(expected, tdes(Cipher.DECRYPT_MODE, key, block.abEncPINBlock));
        // Records 10 to 12 of the layout (right edges): cancel, clear, then confirm (the app's ENTER).
        assertEquals(110, host.keypadLayout[1 + 8 * 10 + 4] & 0xFF);
        assertEquals(120, host.keypadLayout[1 + 8 * 11 + 4] & 0xFF);
        assertEquals(130, host.keypadLayout[1 + 8 * 12 + 4] & 0xFF);
    }

    /**
     * Loads a plain key with an optional KSN, adding the factory role first because SavePlainKey
     * is refused without it.
     */
    private void saveKey(GEDI_KMS_e_KEYTYPE type, GEDI_KMS_e_KEYPURPOSE purpose, int index, String key, String ksn) throws Exception {
        GEDI_KMS_st_SaveKey save = new GEDI_KMS_st_SaveKey();
        save.eKeyType = type;
        save.eKeyPurpose = purpose;
        save.uiKeyIndex = index;
        save.abKey = HexUtils.hexToBytes(key);
        save.abKSN = ksn == null ? null : HexUtils.hexToBytes(ksn);
        host.factoryPackages.add(context.getPackageName());
        gedi.getKMS().SavePlainKey(save);
    }

    /**
     * PIN entry limits shared by several tests: timeout 30000 and 4 to 12 digits.
     */
    private static GEDI_KMS_st_Control pinControl() {
        GEDI_KMS_st_Control control = new GEDI_KMS_st_Control();
        control.uiGlobalTimeout = 30000;
        control.uiMinPINLen = 4;
        control.uiMaxPINLen = 12;
        return control;
    }

    @Test
    public void pinEntryCancelledOrTimedOutFailsWithTheCallbacksCode() throws Exception {
        saveKey(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.PIN, 4, "0123456789ABCDEFFEDCBA9876543210", null);
        GEDI_KMS_st_Data data = new GEDI_KMS_st_Data();
        data.eMode = GEDI_KMS_e_EncMode.ECB;
        data.uiKeyIndex = 4;
        GEDI_KMS_st_PINBlock block = new GEDI_KMS_st_PINBlock();
        block.eBlockType = GEDI_KMS_e_BLOCKTYPE.ISO_0;
        block.szPan = "4111111111111111";
        // The same data and block are reused and only the key type changes, so both fixed-key and
        // DUKPT entry are checked for cancel and for timeout.
        for (GEDI_KMS_e_KEYTYPE type : new GEDI_KMS_e_KEYTYPE[]{GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYTYPE.DUKPT_TDES}) {
            data.eKeyType = type;
            for (String typed : new String[]{"C", null}) { // the cancel key (12214), then nobody types (timeout, 5)
                host.typedPin = typed;
                GediException e = assertThrows(GediException.class,
                        () -> gedi.getKMS().CapturePINBlock(pinControl(), false, data, Collections.singletonList(block)));
                // The message names the key type and the typed value, so a failure shows which of
                // the four cases broke.
                assertEquals(type + " " + typed, typed == null ? GEDI_e_Ret.TIMEOUT : GEDI_e_Ret.KMS_PIN_CANCEL, e.getErrorCode());
            }
        }
    }

    @Test
    public void keyMapListsEachKeyOnce() throws Exception {
        host.factoryPackages.add(context.getPackageName());
        // Reset empties the key store so KeyMapGet sees only the two keys saved next.
        gedi.getKMS().Reset();
        saveKey(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.PIN, 2, "0123456789ABCDEFFEDCBA9876543210", null);
        saveKey(GEDI_KMS_e_KEYTYPE.DUKPT_TDES, GEDI_KMS_e_KEYPURPOSE.DATA, 1, "6AC292FAA1315B4D858AB3A3D7D5933A", "FFFF9876543210E00000");
        java.util.List<GEDI_KMS_st_SaveKey> keys = gedi.getKMS().KeyMapGet();
        // Two keys, each listed once: TDES at index 2 ahead of DUKPT at index 1.
        assertEquals(2, keys.size());
        assertEquals(GEDI_KMS_e_KEYTYPE.TDES, keys.get(0).eKeyType);
        assertEquals(2, keys.get(0).uiKeyIndex);
        assertEquals(GEDI_KMS_e_KEYTYPE.DUKPT_TDES, keys.get(1).eKeyType);
        assertEquals(1, keys.get(1).uiKeyIndex);
    }

    @Test
    public void clearPinReadBack() throws Exception {
        // The TMK at slot 0: the AES key that KmsPinPad wraps its PIN key A0PCLEAR under, loaded in clear.
        host.factoryPackages.add(context.getPackageName());
        // 0 is the success result of loading the key.
        assertEquals(0, ServiceLocator.getInstance(context).getSecurityService().updateKeyWithAlgorithm(
                CommandType.KEY_REQUEST_TMK.getValue(), CommandType.ALGORITHM_AES.getValue(), CommandType.KEY_PROTECT_ZERO.getValue(),
                null, HexUtils.hexToBytes("11223344556677881122334455667788"), false, 0, new byte[255], "A0PCLEAR", 0, 0, new byte[0]));
        GEDI_KMS_st_Data data = new GEDI_KMS_st_Data();
        data.eMode = GEDI_KMS_e_EncMode.ECB;
        for (String pin : new String[]{"4321", "1234567890"}) { // twice: loading A0PCLEAR leaves that TMK in place
            host.typedPin = pin;
            // With true, no key or PIN block is given, and the typed PIN comes back as text in
            // pstControl.acClearPIN. Both 4 and 10 digits lie within the 4 to 12 range.
            assertEquals(pin, gedi.getKMS().CapturePINBlock(pinControl(), true, data, null).pstControl.acClearPIN);
        }
        gedi.getKMS().KeyMapGet(); // passes over the two keys at slot 0, named A0PCLEAR
        GEDI_KBD_st_Info keypad = setKeypad();
        // A press left pending before the entry; after the cancelled entry, Get must not return
        // it.
        keypad.btn5.performClick();
        // C makes the host cancel the entry, as in the cancel test above.
        host.typedPin = "C";
        assertEquals(GEDI_e_Ret.KMS_PIN_CANCEL, assertThrows(GediException.class,
                () -> gedi.getKMS().CapturePINBlock(pinControl(), true, data, null)).getErrorCode());
        assertEquals("the PIN entry leaves no key behind, as one that succeeds does", GEDI_KBD_e_Key.NONE, gedi.getKBD().Get(0, false));
    }

    @Test
    public void dataEncryptionUnderASessionKeyAndDukpt() throws Exception {
        byte[] key = HexUtils.hexToBytes("00112233445566778899AABBCCDDEEFF");
        GEDI_KMS_st_SaveKey save = new GEDI_KMS_st_SaveKey();
        save.eKeyType = GEDI_KMS_e_KEYTYPE.TDES;
        save.eKeyPurpose = GEDI_KMS_e_KEYPURPOSE.DATA;
        save.uiKeyIndex = 3;
        save.abKey = key;
        host.factoryPackages.add(context.getPackageName());
        gedi.getKMS().SavePlainKey(save);
        byte[] session = HexUtils.hexToBytes("11111111111111112222222222222222");
        GEDI_KMS_st_Data data = new GEDI_KMS_st_Data();
        data.eOperation = GEDI_KMS_e_OP.ENCRYPT;
        data.eKeyType = GEDI_KMS_e_KEYTYPE.TDES;
        data.eMode = GEDI_KMS_e_EncMode.ECB;
        data.uiKeyIndex = 3;
        // abSK carries the session key encrypted under the key stored at index 3. The output
        // matches plain TDES under the session key, which shows the terminal unwraps abSK and
        // encrypts with the session key.
        data.abSK = tdes(Cipher.ENCRYPT_MODE, key, session);
        data.abICV = new byte[0];
        data.abInput = HexUtils.hexToBytes("0102030405060708");
        // EncryptData writes its result into data.abOutput.
        gedi.getKMS().EncryptData(data);
        assertArrayEquals(tdes(Cipher.ENCRYPT_MODE, session, data.abInput), data.abOutput);
        byte[] clear = data.abInput;
        // Decrypting the output with the same settings gives back the input.
        data.eOperation = GEDI_KMS_e_OP.DECRYPT;
        data.abInput = data.abOutput;
        gedi.getKMS().EncryptData(data);
        assertArrayEquals(clear, data.abOutput);
        data.eOperation = GEDI_KMS_e_OP.ENCRYPT;

        save.eKeyType = GEDI_KMS_e_KEYTYPE.DUKPT_TDES;
        save.uiKeyIndex = 1;
        save.abKey = HexUtils.hexToBytes("6AC292FAA1315B4D858AB3A3D7D5933A");
        save.abKSN = HexUtils.hexToBytes("FFFF9876543210E00000");
        gedi.getKMS().SavePlainKey(save);
        // After loading with a KSN ending E00000, the terminal reports E00001 as the KSN to use
        // next.
        assertArrayEquals(HexUtils.hexToBytes("FFFF9876543210E00001"), gedi.getKMS().DUKPTKSNGet(GEDI_KMS_e_KEYTYPE.DUKPT_TDES, GEDI_KMS_e_KEYPURPOSE.DATA, 1));
        data.eKeyType = GEDI_KMS_e_KEYTYPE.DUKPT_TDES;
        data.uiKeyIndex = 1;
        gedi.getKMS().EncryptData(data);
        // The encryption uses E00001, returns it in abKSN and moves the counter on to E00002. One
        // 8-byte input block gives 8 bytes of output.
        assertArrayEquals(HexUtils.hexToBytes("FFFF9876543210E00001"), data.abKSN);
        assertEquals(8, data.abOutput.length);
        assertArrayEquals(HexUtils.hexToBytes("FFFF9876543210E00002"), gedi.getKMS().DUKPTKSNGet(GEDI_KMS_e_KEYTYPE.DUKPT_TDES, GEDI_KMS_e_KEYPURPOSE.DATA, 1));
    }

    @Test
    public void chipCard() throws Exception {
        DalHost.Card chip = new DalHost.Card();
        chip.atr = new byte[]{0x3B, 0x02, 0x14, 0x50};
        chip.apdu = apdu -> new byte[]{0x61, 0x10};
        host.chip = chip;
        assertEquals(GEDI_SMART_e_Status.PRESENT, gedi.getSMART().Status(GEDI_SMART_e_Slot.USER));
        // A null voltage is accepted, and the ATR returned is the card's own.
        assertArrayEquals(chip.atr, gedi.getSMART().ResetEMV(GEDI_SMART_e_Slot.USER, null).abATR);
        assertArrayEquals(new byte[]{0x61, 0x10}, gedi.getSMART().SendAPDU(GEDI_SMART_e_Slot.USER, new byte[]{0, (byte) 0xA4, 4, 0, 0}));
    }

    @Test
    public void magneticCardBroadcast() throws Exception {
        host.swipe(context, "%B4111111111111111^DOE/J^2512101?", ";4111111111111111=2512101?", "");
        // Runs the main looper so the swipe broadcast reaches the terminal before Read.
        shadowOf(Looper.getMainLooper()).idle();
        GEDI_MSR_st_Tracks tracks = gedi.getMSR().Read();
        assertEquals("4111111111111111=2512101", new String(tracks.abTk2Buf));
        // The empty third track string is reported as ABSENT_TRACK.
        assertEquals(GEDI_MSR_e_Status.ABSENT_TRACK, gedi.getMSR().LastErrorGet().peTk3Err);
    }

    @Test
    public void audio() throws Exception {
        gedi.getAUDIO().Beep(1000, 100);
        // The host records each beep as its two arguments in order, and the last entry is this
        // call's.
        assertArrayEquals(new int[]{1000, 100}, host.beeps.get(host.beeps.size() - 1));
        gedi.getAUDIO().setKBDVolume(40);
        assertEquals(40, gedi.getAUDIO().getKBDVolume());
    }

    @Test
    public void leds() throws Exception {
        gedi.getLED().Set(GEDI_LED_e_Id.GEDI_LED_ID_CONTACTLESS_ALL, false);
        gedi.getLED().Set(GEDI_LED_e_Id.GEDI_LED_ID_CONTACTLESS_GREEN, true);
        // Switching all contactless LEDs off, then green on, leaves the host's LED status string
        // at 0010.
        assertEquals("0010", host.ledStatus);
    }

    @Test
    public void info() throws Exception {
        host.factoryPackages.add(context.getPackageName());
        // The serial property is removed so an SN can be written. The all-blank value written
        // first does not block the real number after it, which an existing serial would (see
        // infoControlNumbersFailWithTheirOwnCodes).
        host.properties.remove("persist.sys.device.sn");
        host.properties.put("ro.sp.version.number", "V2.0.1");
        gedi.getINFO().ControlNumberSet(GEDI_INFO_e_ControlNumber.SN, "                ");
        gedi.getINFO().ControlNumberSet(GEDI_INFO_e_ControlNumber.SN, "0000111122223333");
        assertEquals("0000111122223333", gedi.getINFO().ControlNumberGet(GEDI_INFO_e_ControlNumber.SN));
        assertEquals("V2.0.1", gedi.getINFO().FirmwareVersionGet());
        // Tamper 0 reads as true and 1 as false; 0 is put back for the other tests.
        host.tamper = 0;
        assertTrue(gedi.getINFO().TamperStatusGet());
        host.tamper = 1;
        assertEquals(false, gedi.getINFO().TamperStatusGet());
        host.tamper = 0;
    }

    @Test
    public void clock() throws Exception {
        GEDI_CLOCK_st_RTC rtc = new GEDI_CLOCK_st_RTC();
        rtc.bYear = 31;
        rtc.bMonth = 12;
        rtc.bDay = 24;
        rtc.bHour = 18;
        gedi.getCLOCK().RTCSet(rtc);
        // RTCSet moves host.clockOffset. Dividing the shifted time by a mean year of 365.2425 days
        // must give 2031 - 1970 = 61 whole years, so bYear 31 stands for 2031.
        assertEquals(2031 - 1970, (int) ((System.currentTimeMillis() + host.clockOffset) / (365.2425 * 86400000L)));
        gedi.getCLOCK().ScheduledRebootSet("03:30");
        assertEquals("03:30", gedi.getCLOCK().ScheduledRebootGet());
        // A one-digit hour is refused, while 03:30 above was kept.
        assertEquals(GEDI_e_Ret.CLOCK_ERROR, assertThrows(GediException.class, () -> gedi.getCLOCK().ScheduledRebootSet("7:30")).getErrorCode());
        assertTrue(gedi.getCLOCK().TimeZoneSet(TimeZone.getTimeZone("America/Sao_Paulo")));
        assertEquals("America/Sao_Paulo", host.properties.get("persist.sys.timezone"));
        // The two-digit year from RTCFGet is compared with the year of the JVM's own calendar.
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) % 100, gedi.getCLOCK().RTCFGet().bYear);
    }

    @Test
    public void packagesLauncherAndCertificates() throws Exception {
        java.io.File apk = java.io.File.createTempFile("app", ".apk");
        // Files ending .apk and .zip go to the host's installed list; the .txt file below is
        // refused with PM_INVALID_FILE.
        gedi.getPM().UpdateFromFile(apk.getPath(), null);
        assertEquals(apk.getPath(), host.installed.get(host.installed.size() - 1));
        java.io.File zip = java.io.File.createTempFile("system", ".zip");
        gedi.getPM().UpdateFromFile(zip.getPath(), null);
        assertEquals(zip.getPath(), host.installed.get(host.installed.size() - 1));
        String notes = java.io.File.createTempFile("notes", ".txt").getPath();
        assertEquals(GEDI_e_Ret.PM_INVALID_FILE, assertThrows(GediException.class, () -> gedi.getPM().UpdateFromFile(notes, null)).getErrorCode());
        host.packages.add("com.example.old");
        gedi.getPM().ApDelete("com.example.old");
        // The host list held only the one package added here, so an empty list shows it was
        // removed.
        assertTrue(host.packages.isEmpty());

        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.home";
        home.activityInfo.name = "com.example.home.Main";
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addCategory(Intent.CATEGORY_DEFAULT);
        // Makes the package manager resolve the home intent to this activity, which ApDefaultSet
        // stores as package/class.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, home);
        gedi.getPM().ApDefaultSet("com.example.home");
        assertEquals("com.example.home/com.example.home.Main", host.launcher);

        // Sets the app's access level to FACTORY before a factory certificate is loaded.
        host.accessLevels.put(context.getPackageName(), AccessLevel.FACTORY.getLevel());
        // factory.crt: OU=11 (factory), CN=GediApp Factory; the name read back drops its last three characters.
        gedi.getPM().UpdateFromFile(getClass().getResource("factory.crt").getPath(), null);
        assertEquals("GediApp Fact", gedi.getPM().GetNameCrt(GEDI_PM_e_TypeCrt.GEDI_FACTORY));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void printer() throws Exception {
        // The host keeps every printed bitmap, so clearing it makes index 1 below refer to this
        // job's logo.
        host.printer.printed.clear();
        // Paper usage is reset so the total at the end counts only this job.
        gedi.getPRNTR().ResetPaperUsage();
        gedi.getPRNTR().Init();
        // On this host, HIGH arrives as density 4, and SetPrintThreshold(200) decides which pixels
        // print black.
        gedi.getPRNTR().SetPrintDensity(GEDI_PRNTR_e_PrintDensity.HIGH);
        gedi.getPRNTR().SetPrintThreshold(200);
        Paint paint = new Paint();
        paint.setTextSize(24);
        gedi.getPRNTR().DrawStringExt(new GEDI_PRNTR_st_StringConfig(paint), "TOTAL 10,00");
        Bitmap logo = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.rgb(150, 150, 150));
        GEDI_PRNTR_st_PictureConfig picture = new GEDI_PRNTR_st_PictureConfig();
        // Right alignment puts the logo at the far end of the line, so column 383 lies under it
        // and column 0 stays white.
        picture.alignment = GEDI_PRNTR_e_Alignment.RIGHT;
        gedi.getPRNTR().DrawPictureExt(picture, logo);
        GEDI_PRNTR_st_BarCodeConfig barcode = new GEDI_PRNTR_st_BarCodeConfig();
        barcode.barCodeType = GEDI_PRNTR_e_BarCodeType.QR_CODE;
        barcode.width = 200;
        barcode.height = 200;
        gedi.getPRNTR().DrawBarCode(barcode, "https://example.com");
        // The blank line goes out as paper feed rather than as a bitmap, so the host sees three
        // bitmaps (text, logo, QR) and three fed lines.
        gedi.getPRNTR().DrawBlankLine(100);
        gedi.getPRNTR().Output();
        assertEquals(3, host.printer.printed.size());
        assertEquals(4, host.printer.density);
        Bitmap logoLine = host.printer.printed.get(1);
        assertEquals(Color.BLACK, logoLine.getPixel(383, 20)); // mid-grey, darker than the threshold of 200
        assertEquals(Color.WHITE, logoLine.getPixel(0, 20));
        assertEquals(3, host.printer.fedLines);
        assertEquals(GEDI_PRNTR_e_Status.OK, gedi.getPRNTR().Status());
        int rows = 0;
        for (Bitmap line : host.printer.printed) {
            rows += line.getHeight();
        }
        // Paper usage is the sum of the printed bitmap heights plus 24 rows per fed line: rows + 3
        // * 24, that is rows + 72.
        assertEquals(rows + 3 * 24, gedi.getPRNTR().GetPaperUsage());
        // Host status 138 reads as OUT_OF_PAPER; 0 is put back afterwards.
        host.printer.status = 138;
        assertEquals(GEDI_PRNTR_e_Status.OUT_OF_PAPER, gedi.getPRNTR().Status());
        host.printer.status = 0;
    }

    @Test
    public void cryptAndRandom() throws Exception {
        byte[] key = HexUtils.hexToBytes("0123456789ABCDEFFEDCBA9876543210");
        byte[] data = HexUtils.hexToBytes("00112233445566778899AABBCCDDEEFF");
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        // With a 16-byte key, crypt's ENCRYPTION matches AES in ECB without padding.
        assertArrayEquals(aes.doFinal(data), gedi.getCRYPT().crypt(GEDI_CRYPT_e_Op.ENCRYPTION, key, data));
        assertEquals(20, gedi.getCRYPT().RNG(20).length);
    }

    /**
     * Installs thirteen fresh buttons as the keypad and returns them so a test can click them.
     */
    private GEDI_KBD_st_Info setKeypad() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GEDI_KBD_st_Info keypad = new GEDI_KBD_st_Info();
        keypad.btn0 = new Button(activity); keypad.btn1 = new Button(activity); keypad.btn2 = new Button(activity);
        keypad.btn3 = new Button(activity); keypad.btn4 = new Button(activity); keypad.btn5 = new Button(activity);
        keypad.btn6 = new Button(activity); keypad.btn7 = new Button(activity); keypad.btn8 = new Button(activity);
        keypad.btn9 = new Button(activity);
        keypad.btnCancel = new Button(activity); keypad.btnClear = new Button(activity); keypad.btnEnter = new Button(activity);
        gedi.getKBD().Set(keypad);
        return keypad;
    }

    @Test
    public void keypad() throws Exception {
        GEDI_KBD_st_Info keypad = setKeypad();
        keypad.btn7.performClick();
        assertEquals(GEDI_KBD_e_Key.NUM7, gedi.getKBD().Get(0, false));
        // A timeout of 0 returns at once, and the key was already taken by the first Get.
        assertEquals(GEDI_KBD_e_Key.NONE, gedi.getKBD().Get(0, false));
    }

    @Test
    public void keyMapNamesAKeyInASlotFrom128() throws Exception {
        host.factoryPackages.add(context.getPackageName());
        gedi.getKMS().Reset();
        saveKey(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.AUTH, 0, "0123456789ABCDEFFEDCBA9876543210", null); // slot 201
        GEDI_KMS_st_SaveKey key = gedi.getKMS().KeyMapGet().get(0);
        assertEquals(GEDI_KMS_e_KEYPURPOSE.AUTH, key.eKeyPurpose);
        // The key saved as AUTH index 0 sits in slot 201, yet KeyMapGet gives back the purpose and
        // index it was saved with.
        assertEquals(0, key.uiKeyIndex);
    }

    @Test
    public void clearPinWithoutTheTmkAtSlot0FailsLoadingItsKey() throws Exception {
        host.factoryPackages.add(context.getPackageName());
        // Reset removes the TMK at slot 0, so the clear PIN capture cannot load its key and fails
        // with KMS_UPDATE_CLEAR_PIN_WK.
        gedi.getKMS().Reset();
        host.typedPin = "1234";
        GEDI_KMS_st_Data data = new GEDI_KMS_st_Data();
        data.eMode = GEDI_KMS_e_EncMode.ECB;
        assertEquals(GEDI_e_Ret.KMS_UPDATE_CLEAR_PIN_WK,
                assertThrows(GediException.class, () -> gedi.getKMS().CapturePINBlock(pinControl(), true, data, null)).getErrorCode());
    }

    @Test
    public void encryptDataFailsWhenTheCipherDoes() throws Exception {
        saveKey(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.DATA, 3, "00112233445566778899AABBCCDDEEFF", null);
        GEDI_KMS_st_Data data = new GEDI_KMS_st_Data();
        data.eOperation = GEDI_KMS_e_OP.ENCRYPT;
        data.eKeyType = GEDI_KMS_e_KEYTYPE.TDES;
        data.eMode = GEDI_KMS_e_EncMode.ECB;
        data.uiKeyIndex = 3;
        data.abSK = tdes(Cipher.ENCRYPT_MODE, HexUtils.hexToBytes("00112233445566778899AABBCCDDEEFF"), HexUtils.hexToBytes("11111111111111112222222222222222"));
        data.abICV = new byte[0];
        data.abInput = new byte[12]; // not whole 8-byte blocks
        // DESede without padding rejects 12 bytes, and EncryptData turns that failure into a
        // GediException.
        assertThrows(GediException.class, () -> gedi.getKMS().EncryptData(data));
    }

    @Test
    public void cardCallsEndWhenTheSecureProcessorNeverAnswers() throws Exception {
        DalHostShell shell = (DalHostShell) host.shell;
        // The secure processor stops answering. Both calls run on another thread with 20 seconds
        // each, so a hang fails the test by timeout instead of blocking it.
        shell.answering = false;
        ExecutorService caller = Executors.newSingleThreadExecutor();
        try {
            // When no answer comes, getMifareType gives UNKNOWN and getM0SignData gives the Fail
            // code.
            assertEquals(GEDI_CL_e_MF_Type.UNKNOWN, caller.submit(() -> gedi.getCL().getMifareType()).get(20, TimeUnit.SECONDS));
            assertEquals(ResultCode.Fail.getCode(), (int) caller.submit(() -> ServiceLocator.getInstance(context).getRfCardInterface()
                    .getM0SignData(0, new byte[64], new int[1])).get(20, TimeUnit.SECONDS));
        } finally {
            // Restored in finally; shutdownNow interrupts any call still waiting.
            shell.answering = true;
            caller.shutdownNow();
        }
    }

    @Test
    public void printerOutputThatFailsReleasesThePrinter() throws Exception {
        gedi.getPRNTR().Init();
        Thread.currentThread().interrupt(); // the app's print thread is interrupted: its job is cancelled
        assertThrows(GediException.class, () -> gedi.getPRNTR().Output());
        // Clears the interrupt flag so only the first Output sees it and the rest of the test runs
        // normally.
        Thread.interrupted();
        Thread next = new Thread(() -> {
            try {
                gedi.getPRNTR().Output();
            } catch (GediException e) {
                throw new RuntimeException(e);
            }
        });
        // A daemon thread, so a stuck Output cannot keep the JVM alive; join waits at most 10
        // seconds for it.
        next.setDaemon(true);
        next.start();
        next.join(10000);
        assertEquals("a later Output is not kept waiting", false, next.isAlive());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void printerOutOfPaperMidBatchFailsAndTheNextOutputPrintsTheRest() throws Exception {
        host.printer.printed.clear();
        gedi.getPRNTR().Init();
        for (String line : new String[]{"ONE", "TWO", "THREE"}) {
            gedi.getPRNTR().DrawStringExt(new GEDI_PRNTR_st_StringConfig(new Paint()), line);
        }
        host.printer.paperLeft = 1; // the roll ends within the first line
        try {
            assertEquals(GEDI_e_Ret.PRNTR_OUT_OF_PAPER, assertThrows(GediException.class, () -> gedi.getPRNTR().Output()).getErrorCode());
            // Only ONE was printed before the paper ran out.
            assertEquals(1, host.printer.printed.size());
            host.printer.paperLeft = Long.MAX_VALUE; // a new roll
            gedi.getPRNTR().Output();
            assertEquals("TWO and THREE, not ONE again", 3, host.printer.printed.size());
        } finally {
            // Reset even if an assertion fails, since the host is shared.
            host.printer.paperLeft = Long.MAX_VALUE;
        }
    }

    @Test
    public void contactlessCardOperationsThatFailSaySo() throws Exception {
        DalHost.Card card = new DalHost.Card();
        card.type = 1; // an ISO 14443 card that is no MIFARE card, without a signature
        card.uid = new byte[]{1, 2, 3, 4};
        host.contactless = card;
        gedi.getCL().PowerOn();
        gedi.getCL().ISO_Polling(500);
        // Block write, increment and signature read all throw on this card.
        assertThrows(GediException.class, () -> gedi.getCL().MF_BlockWrite(4, new byte[16]));
        assertThrows(GediException.class, () -> gedi.getCL().MF_Increment(4, 1));
        assertThrows(GediException.class, () -> gedi.getCL().MF_SignatureGet(0));
        host.properties.put("ro.device.project", "Z0000"); // a model whose reader cannot read MIFARE blocks
        try {
            assertThrows(GediException.class, () -> gedi.getCL().MF_BlockRead(4));
        } finally {
            host.properties.remove("ro.device.project");
        }
    }

    @Test
    public void infoControlNumbersFailWithTheirOwnCodes() throws Exception {
        // CHASSIS cannot be read and SEAL cannot be written; both fail with NOT_SUPPORTED.
        assertEquals(GEDI_e_Ret.NOT_SUPPORTED, assertThrows(GediException.class,
                () -> gedi.getINFO().ControlNumberGet(GEDI_INFO_e_ControlNumber.CHASSIS)).getErrorCode());
        assertEquals(GEDI_e_Ret.NOT_SUPPORTED, assertThrows(GediException.class,
                () -> gedi.getINFO().ControlNumberSet(GEDI_INFO_e_ControlNumber.SEAL, "1234")).getErrorCode());
        host.factoryPackages.add(context.getPackageName());
        host.properties.put("persist.sys.device.sn", "0000111122223333");
        // With a serial already in persist.sys.device.sn, writing another is refused even with the
        // factory role.
        assertEquals(GEDI_e_Ret.CANNOT_OVERWRITE_SN, assertThrows(GediException.class,
                () -> gedi.getINFO().ControlNumberSet(GEDI_INFO_e_ControlNumber.SN, "4444555566667777")).getErrorCode());
    }

    @Test
    public void zipUpdateThatTheTerminalRefusesFails() throws Exception {
        // Its .zip name is the kind accepted in packagesLauncherAndCertificates, so only what lies
        // behind the name differs.
        java.io.File notAPackage = new java.io.File(java.nio.file.Files.createTempDirectory("update").toFile(), "system.zip");
        assertTrue(notAPackage.mkdir()); // a folder by that name: the terminal installs no update from it
        assertThrows(GediException.class, () -> gedi.getPM().UpdateFromFile(notAPackage.getPath(), null));
    }
}
