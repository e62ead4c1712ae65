package gedi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import br.com.gertec.gedi.ICRYPT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GediDeviceCryptTest {

    @Test
    public void takesRandomBytesFromTheSecureProcessor() throws Exception {
        ICRYPT crypt = GediDeviceHosts.start().getCRYPT();
        int before = GediDeviceHosts.POS.random.requests;
        byte[] first = crypt.RNG(16);
        byte[] second = crypt.RNG(16);
        assertEquals(16, first.length);
        assertFalse(Arrays.equals(first, second));
        assertEquals(before + 2, GediDeviceHosts.POS.random.requests);
    }
}
