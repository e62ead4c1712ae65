package gedi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GediDeviceStartTest {

    @Test
    public void startsAgainstBothServicesAndReportsItsVersion() throws Exception {
        GediDevice gedi = GediDeviceHosts.start();
        assertEquals("2.0.6-965ae20", gedi.VersionGet());
        assertNotNull(DeviceHolder.getServiceManager());
        assertNotNull(gedi.getPRNTR());
    }
}
