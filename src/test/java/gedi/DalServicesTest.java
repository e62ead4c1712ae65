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
 * terminal's stand-in: the serial number, the date, the power key and the key listener.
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
}
