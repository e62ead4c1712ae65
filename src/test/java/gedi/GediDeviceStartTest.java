package gedi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.com.gertec.gedi.IINFO;
import br.com.gertec.gedi.exceptions.GediException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GediDeviceStartTest {

    @Test
    public void startsAgainstBothServicesAndReportsItsVersion() throws Exception {
        GediDevice gedi = GediDeviceHosts.start();
        assertEquals("2.0.6-965ae20", gedi.VersionGet());
        assertNotNull(DeviceHolder.getServiceManager());
        assertNotNull(gedi.getPRNTR());
    }

    /**
     * The POS service dies and is bound again on the thread that hears of it, while the main
     * thread, which delivers the new connection, asks for the service.
     */
    @Test
    public void answersTheMainThreadWhileADeadServiceIsBoundAgain() throws Exception {
        IINFO info = GediDeviceHosts.start().getINFO();
        // Connections now arrive only through the main looper, so the rebind cannot finish until
        // the idle below.
        shadowOf(RuntimeEnvironment.getApplication()).setBindServiceCallsOnServiceConnectedDirectly(false);
        Thread rebind = new Thread(GediDeviceHosts.POS::die);
        rebind.start();
        // Waits until the rebind thread blocks for its new connection.
        while (rebind.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }
        // Should the main thread wait for the rebind, which waits for the main thread, this ends
        // the rebind's wait after ten seconds.
        new Thread(() -> {
            try {
                rebind.join(10000);
            } catch (InterruptedException ignored) {
            }
            rebind.interrupt();
        }).start();
        long asked = System.currentTimeMillis();
        // While the service is unbound the call fails at once; under five seconds shows it waited
        // neither on the rebind nor on its ten-second release.
        assertThrows(GediException.class, info::FirmwareVersionGet);
        assertTrue(System.currentTimeMillis() - asked < 5000);
        // Delivers the new connection, letting the rebind finish.
        shadowOf(Looper.getMainLooper()).idle();
        rebind.join();
        assertEquals("FW-1.0.0", info.FirmwareVersionGet());
    }
}
