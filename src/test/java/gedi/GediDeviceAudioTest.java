/*
 * Checks that a plain Beep sends the buzzer a frequency of 2700 and a duration of 200, and that
 * Beep with arguments passes both through unchanged.
 */
package gedi;

import static org.junit.Assert.assertEquals;

import br.com.gertec.gedi.interfaces.IAUDIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GediDeviceAudioTest {

    @Test
    public void beepsWithTheDefaultAndAGivenTone() throws Exception {
        IAUDIO audio = GediDeviceHosts.start().getAUDIO();
        audio.Beep();
        assertEquals(2700, GediDeviceHosts.POS.buzzer.frequency);
        assertEquals(200, GediDeviceHosts.POS.buzzer.duration);
        audio.Beep(1000, 50);
        assertEquals(1000, GediDeviceHosts.POS.buzzer.frequency);
        assertEquals(50, GediDeviceHosts.POS.buzzer.duration);
    }
}
