package gedi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GediApp's start-up and the per-app method permission from the terminal's provider. */
@RunWith(RobolectricTestRunner.class)
public class GediAppTest {
    private final GediAppHost host = new GediAppHost();

    @Test
    public void startsAndReportsTheNativeVersion() {
        GediApp gedi = host.start("[\"VersionGet\"]");
        assertEquals("1.0.0.0", gedi.VersionGet());
    }

    @Test
    public void givesTheListedMethodsOnly() {
        GediApp gedi = host.start("[\"IPRNTR\"]");
        assertNotNull(gedi.getPRNTR());
        assertNull(gedi.getAUDIO());
        assertNull(gedi.VersionGet());
    }

    @Test
    public void allowAllGivesEveryMethod() {
        GediApp gedi = host.start("[\"ALLOWALL\"]");
        assertNotNull(gedi.getLED());
    }
}
