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
    private static final String FACTORY_CERT = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBwDCCAWWgAwIBAgIUJW7Z+z5whGF8FRtlS4YQJRv8zb4wCgYIKoZIzj0EAwIw\n"
            + "NTETMBEGA1UEAwwKRmFjdG9yeSBDQTELMAkGA1UECwwCMTExETAPBgNVBAoMCFRl\n"
            + "cm1pbmFsMB4XDTI2MTIxMjIxMTYyM1oXDTM2MTIwOTIxMTYyM1owNTETMBEGA1UE\n"
            + "AwwKRmFjdG9yeSBDQTELMAkGA1UECwwCMTExETAPBgNVBAoMCFRlcm1pbmFsMFkw\n"
            + "EwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE7rk5LLmmSJ8w03HSHziaq1jo4OIMWa87\n"
            + "T++ji1h+R5aVGzePDblsc8Pevv35Q4tGN7CEmenLdJfzPYkDKk/Sp6NTMFEwHQYD\n"
            + "VR0OBBYEFM4r6Ixm1f8gviYi+XOAJp5eyEPuMB8GA1UdIwQYMBaAFM4r6Ixm1f8g\n"
            + "viYi+XOAJp5eyEPuMA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDSQAwRgIh\n"
            + "AKjy2S64LqItFhPPbWvkrWKhhaWsgRTI1vujS4dOXnv+AiEAs0iJBhhCiDZIDmT5\n"
            + "EKET99CobiyQXX6Jg8jsfkbgCi0=\n"
            + "-----END CERTIFICATE-----\n";

    @Test
    public void installsByFileTypeDeletesSetsTheLauncherAndNamesCertificates() throws Exception {
        IPM pm = GediDeviceHosts.start().getPM();
        DeviceHostSysService terminal = GediDeviceHosts.SYS;
        for (String type : new String[] {".apk", ".zip", ".crt", ".pub"}) {
            String path = File.createTempFile("update", type).getPath();
            pm.UpdateFromFile(path, null);
            assertTrue(terminal.applications.installed.contains(path));
        }
        String text = File.createTempFile("notes", ".txt").getPath();
        assertEquals(GEDI_e_Ret.PM_INVALID_FILE, assertThrows(GediException.class,
                () -> pm.UpdateFromFile(text, null)).getErrorCode());

        terminal.applications.packages.add("com.example.app");
        pm.ApDelete("com.example.app");
        assertFalse(terminal.applications.packages.contains("com.example.app"));
        assertEquals(GEDI_e_Ret.PM_ERROR, assertThrows(GediException.class, () -> pm.ApDelete("com.example.app")).getErrorCode());

        Intent home = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_HOME).addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.Home";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(home, launcher);
        pm.ApDefaultSet("com.example.launcher");
        assertEquals("com.example.launcher/com.example.launcher.Home",
                terminal.device.properties.get("persist.sys.default_launcher"));

        terminal.system.keys[0] = FACTORY_CERT;
        assertEquals("Factory CA", pm.GetNameCrt(GEDI_PM_e_TypeCrt.GEDI_FACTORY));
        terminal.system.keys[2] = null;
        assertThrows(GediException.class, () -> pm.GetNameCrt(GEDI_PM_e_TypeCrt.GEDI_CUSTOMER));
    }
}
