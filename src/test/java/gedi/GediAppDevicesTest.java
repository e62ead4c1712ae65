package gedi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.WangPosManager;

import br.com.gertec.gedi.IINFO;
import br.com.gertec.gedi.IKBD;
import br.com.gertec.gedi.enums.GEDI_INFO_e_ControlNumber;
import br.com.gertec.gedi.enums.GEDI_INFO_e_Module;
import br.com.gertec.gedi.enums.GEDI_KBD_e_Key;
import br.com.gertec.gedi.enums.GEDI_LED_e_Id;
import br.com.gertec.gedi.enums.GEDI_PM_e_TypeCrt;
import br.com.gertec.gedi.enums.GEDI_PRNTR_e_BarCodeType;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.interfaces.IPM;
import br.com.gertec.gedi.interfaces.IPRNTR;
import br.com.gertec.gedi.structs.GEDI_KBD_st_Info;
import br.com.gertec.gedi.structs.GEDI_PRNTR_st_BarCodeConfig;
import br.com.gertec.gedi.structs.GEDI_PRNTR_st_PictureConfig;
import br.com.gertec.gedi.structs.GEDI_PRNTR_st_StringConfig;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** GediApp's keypad, info, install/update, printer, beeper and LEDs. */
@RunWith(RobolectricTestRunner.class)
public class GediAppDevicesTest {
    private final GediAppHost host = new GediAppHost();

    /**
     * Writes size bytes into the app's files directory, byte i being the low eight bits of i, so
     * the 3000-byte file wraps through 0 to 255 several times.
     */
    private File file(String name, int size) throws Exception {
        File f = new File(host.app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            for (int i = 0; i < size; i++) {
                out.write(i);
            }
        }
        return f;
    }

    @Test
    public void keypadReturnsTheKeyClicked() throws Exception {
        IKBD kbd = host.start("[\"IKBD\"]").getKBD();
        GEDI_KBD_st_Info keypad = host.keypad();
        kbd.Set(keypad);
        // performClick drives the button directly, without the screen touches that PIN entry uses.
        keypad.btn7.performClick();
        // The click is consumed by the first Get, so the second one returns NONE.
        assertEquals(GEDI_KBD_e_Key.NUM7, kbd.Get(0, false));
        assertEquals(GEDI_KBD_e_Key.NONE, kbd.Get(0, false));
    }

    @Test
    public void infoFromTheSecureProcessorAndFirmwareManager() throws Exception {
        // The model is set before start so the info module sees this terminal model.
        ShadowBuild.setModel("GPOS700X");
        // The name and version under L1.Contact.Software must come back joined by a space as the
        // L1SW version.
        host.base.info = "{\"L1\":{\"Contact\":{\"Software\":{\"name\":\"EMV-L1\",\"version\":\"4.3\"}}}}";
        // With tamper set to 0x02, TamperStatusGet must report true.
        host.base.tamper = 0x02;
        IINFO info = host.start("[\"IINFO\"]").getINFO();

        assertEquals("EMV-L1 4.3", info.ModuleVersionGet(GEDI_INFO_e_Module.L1SW));
        assertTrue(info.TamperStatusGet());
        // A control number that is set must read back unchanged.
        info.ControlNumberSet(GEDI_INFO_e_ControlNumber.CN_INF_SOFTEAM, "SN0042");
        assertEquals("SN0042", info.ControlNumberGet(GEDI_INFO_e_ControlNumber.CN_INF_SOFTEAM));
    }

    @Test
    public void installOrUpdateByFileType() throws Exception {
        IPM pm = host.start("[\"IPM\"]").getPM();
        File apk = file("app.apk", 10);
        File zip = file("system.zip", 10);
        File ebin = file("sp.ebin", 3000);
        // The .apk goes to the package installer and the .zip to a system update, each recorded by
        // path; the .ebin reaches host.base as firmware, all 3000 bytes of it.
        pm.UpdateFromFile(apk.getPath(), null);
        pm.UpdateFromFile(zip.getPath(), null);
        pm.UpdateFromFile(ebin.getPath(), null);

        assertEquals(apk.getPath(), WangPosManager.last.installed.get(0));
        assertEquals(zip.getPath(), WangPosManager.last.systemUpdates.get(0));
        assertEquals(3000, host.base.firmware.length);
        // Without factory signing the adb.pub file is refused with PM_SIGN_ERROR, while a .txt
        // file gives PM_INVALID_FILE.
        assertEquals(GEDI_e_Ret.PM_SIGN_ERROR, assertThrows(GediException.class,
                () -> pm.UpdateFromFile(file("adb.pub", 10).getPath(), null)).getErrorCode());
        assertEquals(GEDI_e_Ret.PM_INVALID_FILE, assertThrows(GediException.class,
                () -> pm.UpdateFromFile(file("notes.txt", 10).getPath(), null)).getErrorCode());
    }

    @Test
    public void deleteAnApp() throws Exception {
        IPM pm = host.start("[\"IPM\"]").getPM();
        WangPosManager.last.packages.add("com.example.shop");
        pm.ApDelete("com.example.shop");
        assertEquals("com.example.shop", WangPosManager.last.deleted.get(0));
        // A second delete of the same package fails with PM_DELETE_FAILED_INTERNAL_ERROR.
        assertEquals(GEDI_e_Ret.PM_DELETE_FAILED_INTERNAL_ERROR,
                assertThrows(GediException.class, () -> pm.ApDelete("com.example.shop")).getErrorCode());
    }

    @Test
    public void setTheDefaultLauncher() throws Exception {
        ComponentName home = new ComponentName("com.example.home", "com.example.home.Main");
        // Registers com.example.home's activity under a MAIN filter with the HOME and DEFAULT
        // categories; ApDefaultSet resolves the package to this component and sets it on the
        // platform as package/class.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(home, filter);
        IPM pm = host.start("[\"IPM\"]").getPM();

        pm.ApDefaultSet("com.example.home");
        assertEquals("com.example.home/com.example.home.Main", WangPosManager.last.launcher);
    }

    @Test
    public void certificateNamesNeedAFactoryApp() throws Exception {
        IPM pm = host.start("[\"IPM\"]").getPM();
        // With installKey unset the app has no factory signing, so even the factory certificate's
        // name is refused.
        assertEquals(GEDI_e_Ret.PM_SIGN_ERROR, assertThrows(GediException.class,
                () -> pm.GetNameCrt(GEDI_PM_e_TypeCrt.GEDI_FACTORY)).getErrorCode());
    }

    @Test
    public void aFactoryAppLoadsCertificatesAndTheAdbKey() throws Exception {
        // FACTORY makes host.start wrap the context in a package manager that reports this app
        // signed at that level.
        host.installKey = "FACTORY";
        IPM pm = host.start("[\"IPM\"]").getPM();
        File crt = new File(host.app.getFilesDir(), "factory.crt");
        // Copies the certificate from the test resources beside this class into the files
        // directory, since UpdateFromFile takes a path.
        try (java.io.InputStream in = getClass().getResourceAsStream("factory.crt")) {
            java.nio.file.Files.copy(in, crt.toPath());
        }
        pm.UpdateFromFile(crt.getPath(), null);
        // The loaded certificate's name comes back; no customer certificate was loaded, so asking
        // for one gives PM_ERROR.
        assertEquals("GediApp Factory", pm.GetNameCrt(GEDI_PM_e_TypeCrt.GEDI_FACTORY));
        assertEquals(GEDI_e_Ret.PM_ERROR, assertThrows(GediException.class,
                () -> pm.GetNameCrt(GEDI_PM_e_TypeCrt.GEDI_CUSTOMER)).getErrorCode());

        File pub = file("adb.pub", 10);
        // The same adb.pub refused in the install test is accepted here and handed to the platform
        // as the ADB key path.
        pm.UpdateFromFile(pub.getPath(), null);
        assertEquals(pub.getPath(), WangPosManager.last.adbKey);
    }

    @Test
    public void printerPrintsTheQueueAndCountsPaper() throws Exception {
        IPRNTR printer = host.start("[\"IPRNTR\"]").getPRNTR();
        // Init starts the queue; the three draw calls add items that Output then prints in order.
        printer.Init();
        printer.DrawStringExt(new GEDI_PRNTR_st_StringConfig(new Paint()), "TOTAL 10,00");
        GEDI_PRNTR_st_BarCodeConfig barcode = new GEDI_PRNTR_st_BarCodeConfig();
        barcode.barCodeType = GEDI_PRNTR_e_BarCodeType.QR_CODE;
        barcode.height = 120;
        printer.DrawBarCode(barcode, "https://example.com");
        printer.DrawBlankLine(40);
        printer.Output();

        // The string arrives rendered as a Bitmap and the QR code as its type and text; the blank
        // line is the third item.
        assertEquals(3, host.base.printed.size());
        assertTrue(host.base.printed.get(0) instanceof Bitmap);
        assertEquals("QR_CODE:https://example.com", host.base.printed.get(1));
        // GetPaperUsage reports the count host.base kept while printing, and ResetPaperUsage
        // brings it to zero.
        assertEquals(host.base.paperUsage, printer.GetPaperUsage());
        printer.ResetPaperUsage();
        assertEquals(0, printer.GetPaperUsage());

        // The printer refuses a picture wider than its paper: Output fails.
        printer.DrawPictureExt(new GEDI_PRNTR_st_PictureConfig(), Bitmap.createBitmap(400, 40, Bitmap.Config.ARGB_8888));
        assertEquals(GEDI_e_Ret.PRNTR_ERROR, assertThrows(GediException.class, printer::Output).getErrorCode());
        // Init again, so the refused picture does not carry over into the next Output.
        printer.Init();

        // With no paper, Output fails with PRNTR_ERROR even for a single blank line.
        host.base.paper = false;
        printer.DrawBlankLine(40);
        assertEquals(GEDI_e_Ret.PRNTR_ERROR, assertThrows(GediException.class, printer::Output).getErrorCode());
    }

    @Test
    public void beepsAndLeds() throws Exception {
        GediApp gedi = host.start("[\"IAUDIO\",\"ILED\"]");
        gedi.getAUDIO().Beep();
        // Both beeps are logged; the one with arguments records them as the pair {2000, 300}.
        gedi.getAUDIO().Beep(2000, 300);
        assertEquals(2, host.base.beeps.size());
        assertArrayEquals(new int[]{2000, 300}, host.base.beeps.get(1));

        // The contactless red LED is the fourth of host.base's four flags; CONTACTLESS_ALL with
        // false then clears all four.
        gedi.getLED().Set(GEDI_LED_e_Id.GEDI_LED_ID_CONTACTLESS_RED, true);
        assertArrayEquals(new boolean[]{false, false, false, true}, host.base.leds);
        gedi.getLED().Set(GEDI_LED_e_Id.GEDI_LED_ID_CONTACTLESS_ALL, false);
        assertArrayEquals(new boolean[4], host.base.leds);
    }
}
