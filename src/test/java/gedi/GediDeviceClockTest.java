/*
 * Drives the clock interface against the shared terminal: the RTC write and read-back, the time
 * zone, the automatic time and zone switches, and the daily reboot time.
 */
package gedi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.provider.Settings;

import br.com.gertec.gedi.ICLOCK;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.structs.GEDI_CLOCK_st_RTC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class GediDeviceClockTest {

    @Test
    public void setsAndReadsTheClockZoneAutomaticTimeAndReboot() throws Exception {
        ICLOCK clock = GediDeviceHosts.start().getCLOCK();
        GEDI_CLOCK_st_RTC rtc = new GEDI_CLOCK_st_RTC();
        // bYear holds the year within the century: 25 reaches the terminal as 2025.
        rtc.bYear = 25;
        rtc.bMonth = 3;
        rtc.bDay = 14;
        rtc.bHour = 15;
        rtc.bMinute = 9;
        rtc.bSecond = 26;
        clock.RTCSet(rtc);
        assertEquals(LocalDateTime.of(2025, 3, 14, 15, 9, 26), GediDeviceHosts.POS.rtc.time);
        GEDI_CLOCK_st_RTC read = clock.RTCFGet();
        assertEquals(25, read.bYear);
        assertEquals(3, read.bMonth);
        assertEquals(26, read.bSecond);
        // 14 March 2025 is a Friday, day 5 when Monday counts as 1.
        assertEquals(5, read.bDoW);

        clock.TimeZoneSet(TimeZone.getTimeZone("America/Sao_Paulo"));
        assertEquals("America/Sao_Paulo", GediDeviceHosts.SYS.system.timeZone);
        clock.AutoSetTimeEnable(true);
        clock.AutoTimeZoneEnable(false);
        // The two switches land in the global settings as 1 for on and 0 for off.
        assertEquals(1, (int) GediDeviceHosts.SYS.device.settings.get(Settings.Global.AUTO_TIME));
        assertEquals(0, (int) GediDeviceHosts.SYS.device.settings.get(Settings.Global.AUTO_TIME_ZONE));
        clock.ScheduledRebootSet("07:30");
        assertEquals("07:30", clock.ScheduledRebootGet());
        // A reboot time without its leading zero is refused with CLOCK_ERROR, and the earlier
        // 07:30 stays set.
        assertEquals(GEDI_e_Ret.CLOCK_ERROR, assertThrows(GediException.class, () -> clock.ScheduledRebootSet("7:30")).getErrorCode());
        assertEquals("07:30", clock.ScheduledRebootGet());
    }
}
