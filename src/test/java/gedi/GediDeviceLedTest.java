/*
 * Checks, through the bit mask the terminal keeps, that switching one contactless LED leaves the
 * others as they were.
 */
package gedi;

import static org.junit.Assert.assertEquals;

import br.com.gertec.gedi.ILED;
import br.com.gertec.gedi.enums.GEDI_LED_e_Id;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GediDeviceLedTest {

    @Test
    public void switchesEachLedKeepingTheOthers() throws Exception {
        ILED led = GediDeviceHosts.start().getLED();
        led.Set(GEDI_LED_e_Id.GEDI_LED_ID_CONTACTLESS_BLUE, true);
        assertEquals(8, GediDeviceHosts.POS.led.state);
        led.Set(GEDI_LED_e_Id.GEDI_LED_ID_CONTACTLESS_2, true);
        // Blue is the value 8 and CONTACTLESS_2 the value 2, so both on gives 10.
        assertEquals(8 | 2, GediDeviceHosts.POS.led.state);
        led.Set(GEDI_LED_e_Id.GEDI_LED_ID_CONTACTLESS_BLUE, false);
        assertEquals(2, GediDeviceHosts.POS.led.state);
        led.Set(GEDI_LED_e_Id.GEDI_LED_ID_CONTACTLESS_ALL, true);
        // ALL sets all four low bits, giving 15, and clearing it leaves 0.
        assertEquals(15, GediDeviceHosts.POS.led.state);
        led.Set(GEDI_LED_e_Id.GEDI_LED_ID_CONTACTLESS_ALL, false);
        assertEquals(0, GediDeviceHosts.POS.led.state);
    }
}
