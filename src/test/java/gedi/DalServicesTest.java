package gedi;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.KeyEvent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The DAL services that the GediTerminal facade does not reach, through ServiceLocator on the
 * terminal's stand-in: the serial number, the date, the power key, the key listener, and the
 * key service's answer to a device error on a key list or on data without a session key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DalServiceManagerShadow.class)
public class DalServicesTest {
    private final DalHost host = DalHost.INSTANCE;

    private ServiceLocator locator() {
        Context context = RuntimeEnvironment.getApplication();
        return ServiceLocator.getInstance(context);
    }

    @Test
    public void systemSettingsSerialAndKeys() throws Exception {
        SystemManagerApi system = locator().getSystemManager();
        host.factoryPackages.add(RuntimeEnvironment.getApplication().getPackageName());
        system.setSerialNumber("1234567890123456");
        assertEquals("1234567890123456", system.getSerialNumber());
        system.setDateTime(2030, 1, 2, 3, 4, 5);
        assertEquals("2030-01-02 03:04", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + host.clockOffset)));
        system.setPowerKeyMode(PowerAction.POWEROFF);
        assertEquals(PowerAction.POWEROFF, system.getPowerKeyMode());
        // An array, so the lambda can write the heard key code.
        int[] heard = {0};
        system.setKeyEventListener(event -> heard[0] = event.getKeyCode());
        host.pressKey(KeyEvent.KEYCODE_ENTER);
        assertEquals(KeyEvent.KEYCODE_ENTER, heard[0]);
        // scanKey reports the Enter press made just above.
        assertEquals(DeviceStatus.KEY_ENTER, system.scanKey());
    }

    @Test
    public void keyServiceReportsADeviceErrorAsFail() throws Exception {
        SecurityService keys = locator().getSecurityService();
        // A key type the key store does not have: the device answers an error without data.
        assertEquals(ResultCode.Fail.getValue(), keys.listKeys(99, new String[20]));
        // Data under a key that is not loaded: the device refuses the chunk.
        assertEquals(ResultCode.Fail.getValue(), keys.dataEnDecryptEx(CommandType.GETMAC_3DES.getValue(), CommandType.ENCRYPT_MODE.getValue(),
                "3DD00042", CommandType.ENCRYPT_MODE_ECB.getValue(), 0, null, 0, new byte[16], 16, null, new byte[16], new int[1]));
    }
}
