/*
 * Checks package management against the shared system service. It covers installs from .apk, .zip
 * and .pub files, refusal of other file types and of missing files, and package deletion. It also
 * covers choosing the home launcher and reading the name of a loaded certificate.
 */
package gedi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import br.com.gertec.gedi.enums.GEDI_PM_e_TypeCrt;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.interfaces.IPM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GediDevicePmTest {
    @Test
    public void installsByFileTypeDeletesSetsTheLauncherAndNamesCertificates() throws Exception {
        IPM pm = GediDeviceHosts.start().getPM();
        DeviceHostSysService terminal = GediDeviceHosts.SYS;
        for (String type : new String[] {".apk", ".zip", ".pub"}) {
            // createTempFile makes a real, empty file, so the file exists and only its suffix
            // decides the outcome.
            String path = File.createTempFile("update", type).getPath();
            pm.UpdateFromFile(path, null);
            assertTrue(terminal.applications.installed.contains(path));
        }
        String text = File.createTempFile("notes", ".txt").getPath();
        // A .txt file exists but is refused with PM_INVALID_FILE.
        assertEquals(GEDI_e_Ret.PM_INVALID_FILE, assertThrows(GediException.class,
                () -> pm.UpdateFromFile(text, null)).getErrorCode());
        // A name ending in .apk that points to no file gives PM_FILE_NOT_EXISTS instead.
        assertEquals(GEDI_e_Ret.PM_FILE_NOT_EXISTS, assertThrows(GediException.class,
                () -> pm.UpdateFromFile(text + ".apk", null)).getErrorCode());

        terminal.applications.packages.add("com.example.app");
        pm.ApDelete("com.example.app");
        assertFalse(terminal.applications.packages.contains("com.example.app"));
        // Deleting a package that is no longer there fails with PM_ERROR.
        assertEquals(GEDI_e_Ret.PM_ERROR, assertThrows(GediException.class, () -> pm.ApDelete("com.example.app")).getErrorCode());

        Intent home = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_HOME).addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.Home";
        // The launcher is found by resolving the HOME intent, and ApDefaultSet stores its package
        // and class, joined by a slash, in the default launcher property.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(home, launcher);
        pm.ApDefaultSet("com.example.launcher");
        assertEquals("com.example.launcher/com.example.launcher.Home",
                terminal.device.properties.get("persist.sys.default_launcher"));

        // The certificate is read from a test resource beside this class; only the factory name
        // becomes known, so the customer lookup throws.
        pm.UpdateFromFile(getClass().getResource("factory.crt").getPath(), null);
        assertEquals("GediApp Factory", pm.GetNameCrt(GEDI_PM_e_TypeCrt.GEDI_FACTORY));
        assertThrows(GediException.class, () -> pm.GetNameCrt(GEDI_PM_e_TypeCrt.GEDI_CUSTOMER));
    }
}
