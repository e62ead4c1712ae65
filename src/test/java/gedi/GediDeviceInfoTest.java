/*
 * Works through the info interface on a terminal whose model properties are overridden. It covers
 * the serial number, which only the app named in the factory-app setting may write, and only once.
 * It then checks the firmware version, the tamper status, the module versions and the fitted
 * features.
 */
package gedi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.Looper;
import android.provider.Settings;

import br.com.gertec.gedi.IINFO;
import br.com.gertec.gedi.enums.GEDI_INFO_e_ControlNumber;
import br.com.gertec.gedi.enums.GEDI_INFO_e_Module;
import br.com.gertec.gedi.enums.GEDI_INFO_e_TerminalCapabilities;
import br.com.gertec.gedi.enums.GEDI_PM_e_TypeCrt;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Runs in a sandbox of its own (native graphics), so that BatteryService, a singleton, is built
 * here on a terminal model where its level check is in force.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GediDeviceInfoTest {

    @Test
    public void writesTheSerialOnlyForAFactoryAppAndReadsTheTerminalsInfo() throws Exception {
        ShadowSystemProperties.override("ro.ft.product.model", "F20");
        ShadowSystemProperties.override("ro.ft.customer", "GERTEC");
        GediDevice gedi = GediDeviceHosts.start();
        IINFO info = gedi.getINFO();
        String serial = "1234567890123456";
        // Before any serial is written, the number reads as a single space.
        assertEquals(" ", info.ControlNumberGet(GEDI_INFO_e_ControlNumber.SN));
        GediException refused = assertThrows(GediException.class,
                () -> info.ControlNumberSet(GEDI_INFO_e_ControlNumber.SN, serial));
        assertEquals(GEDI_e_Ret.INFO_ERROR, refused.getErrorCode());
        // No certificate has been loaded in this run, and the factory name lookup fails with
        // PM_SIGN_ERROR.
        assertEquals(GEDI_e_Ret.PM_SIGN_ERROR, assertThrows(GediException.class,
                () -> gedi.getPM().GetNameCrt(GEDI_PM_e_TypeCrt.GEDI_FACTORY)).getErrorCode());

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Naming this app as the factory app permits the serial write; notifying the change and
        // idling the main looper lets the settings observer run before the next call.
        Settings.System.putString(resolver, "gertec_factory_app", RuntimeEnvironment.getApplication().getPackageName());
        resolver.notifyChange(Settings.System.getUriFor("gertec_factory_app"), null);
        shadowOf(Looper.getMainLooper()).idle();
        info.ControlNumberSet(GEDI_INFO_e_ControlNumber.SN, serial);
        assertEquals(serial, info.ControlNumberGet(GEDI_INFO_e_ControlNumber.SN));
        // A second write is refused with CANNOT_OVERWRITE_SN once a serial is stored.
        GediException overwrite = assertThrows(GediException.class,
                () -> info.ControlNumberSet(GEDI_INFO_e_ControlNumber.SN, "6543210987654321"));
        assertEquals(GEDI_e_Ret.CANNOT_OVERWRITE_SN, overwrite.getErrorCode());

        assertEquals("FW-1.0.0", info.FirmwareVersionGet());
        GediDeviceHosts.POS.device.seal = 0x01;
        // With the seal field set the status reads true; with the sensors field also set, the call
        // throws instead.
        assertTrue(info.TamperStatusGet());
        GediDeviceHosts.POS.device.sensors = 0x10;
        assertThrows(GediException.class, info::TamperStatusGet);

        // Under this model the PCI module reports the firmware version, and the HW version starts
        // with the F20 set as the product model.
        ShadowBuild.setModel("GPOS720");
        assertEquals("FW-1.0.0", info.ModuleVersionGet(GEDI_INFO_e_Module.PCI));
        assertEquals("F20_10_00_00", info.ModuleVersionGet(GEDI_INFO_e_Module.HW));
        // With only feature 0 marked fitted, PRINTER reads true and NFC_READER false.
        GediDeviceHosts.POS.feature.fitted.add(0);
        assertTrue(info.TerminalCapabilitiesGet(GEDI_INFO_e_TerminalCapabilities.PRINTER));
        assertFalse(info.TerminalCapabilitiesGet(GEDI_INFO_e_TerminalCapabilities.NFC_READER));
    }
}
