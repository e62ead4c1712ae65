package gedi;

import android.app.AlarmManager;
import android.content.Context;

import br.com.gertec.gedi.enums.GEDI_CLOCK_e_ProvidedTime;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.structs.GEDI_CLOCK_st_RTC;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The clock of GediApp: the time and time zone are the system's, and the firmware manager, through
 * GediBridge, keeps the automatic time zone, the network time and the scheduled reboot. Failures
 * come out as CLOCK_ERROR, as in GediClock and ClockImpl.
 */
class ClockModule extends br.com.gertec.gedi.ClockBase {

    private GediBridge bridge;

    ClockModule(GediBridge bridge, Context context) {
        super(context);
        this.bridge = bridge;
    }

    @Override
    public GEDI_CLOCK_st_RTC RTCFGet() throws GediException {
        // Read from the system clock in the default time zone.
        Calendar calendar = Calendar.getInstance();
        GEDI_CLOCK_st_RTC rtc = new GEDI_CLOCK_st_RTC();
        // The year keeps two digits and the day of week runs 0 (Sunday) to 6, as in the siblings.
        rtc.bYear = (byte) (calendar.get(Calendar.YEAR) % 100);
        // Calendar months run 0 to 11, so 1 is added: March is 2 and becomes 3.
        rtc.bMonth = (byte) (calendar.get(Calendar.MONTH) + 1);
        rtc.bDay = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        rtc.bHour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        rtc.bMinute = (byte) calendar.get(Calendar.MINUTE);
        rtc.bSecond = (byte) calendar.get(Calendar.SECOND);
        rtc.bDoW = (byte) (calendar.get(Calendar.DAY_OF_WEEK) - 1);
        return rtc;
    }

    @Override
    public void RTCSet(GEDI_CLOCK_st_RTC rtc) throws GediException {
        try {
            Calendar calendar = Calendar.getInstance();
            // Reverses RTCFGet: a year of 24 becomes 2024, and month 3 becomes Calendar index 2.
            // The day of week is ignored, and the milliseconds keep their current value.
            calendar.set(rtc.bYear + 2000, rtc.bMonth - 1, rtc.bDay, rtc.bHour, rtc.bMinute, rtc.bSecond);
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setTime(calendar.getTimeInMillis());
        } catch (Exception e) {
            // Any failure, a denied setTime included, becomes CLOCK_ERROR with the cause kept.
            throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "[RTCSet] Error.", e);
        }
    }

    @Override
    public boolean TimeZoneSet(TimeZone timeZone) throws GediException {
        try {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setTimeZone(timeZone.getID());
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "[TimeZoneSet] Error.", e);
        }
        // Returns true whenever nothing was thrown; false is never returned.
        return true;
    }

    @Override
    public String ScheduledRebootGet() throws GediException {
        String info;
        try {
            info = bridge.getScheduledReboot().split(",")[0];
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "[GetScheduledReboot] Error.", e);
        }
        // The time before the first comma, each part padded: "7:5,true,..." gives "07:05". With no
        // reboot scheduled there is no time: CLOCK_ERROR.
        if (!info.contains(":")) {
            throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "[GetScheduledReboot] No reboot scheduled.");
        }
        // Each side is trimmed before padding, so " 7: 5" also gives "07:05".
        String h = info.substring(0, info.indexOf(":")).trim();
        if (h.length() == 1) {
            h = "0" + h;
        }
        String min = info.substring(info.indexOf(":") + 1).trim();
        if (min.length() == 1) {
            min = "0" + min;
        }
        return h + ":" + min;
    }

    @Override
    public void ScheduledRebootSet(String time) throws GediException {
        // Only the length is checked, so "7:5" passes unpadded.
        if (time.length() > 5) {
            throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "wrong time format: 'HH:mm'");
        }
        try {
            // The time, then the seven days of the week it applies to.
            bridge.setScheduledReboot(time + ",true,true,true,true,true,true,true");
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "[ScheduledRebootSet] Error.", e);
        }
    }

    @Override
    public void AutoTimeZoneEnable(boolean enable) throws GediException {
        try {
            bridge.setAutoTimeZone(enable);
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "[AutoTimeZoneEnable] Error.", e);
        }
    }

    @Override
    public void AutoSetTimeEnable(boolean enable) throws GediException {
        try {
            bridge.setNetworkTimeEnabled(enable);
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "[AutoSetTimeEnable] Error.", e);
        }
    }

    @Override
    public void SetProvidedTime(GEDI_CLOCK_e_ProvidedTime providedTime) throws GediException {
        // NETWORK turns network time on, GPS is not supported, anything else turns it off.
        if (providedTime == GEDI_CLOCK_e_ProvidedTime.GPS) {
            throw new GediException(GEDI_e_Ret.NOT_SUPPORTED);
        }
        // A null providedTime turns network time off.
        AutoSetTimeEnable(providedTime == GEDI_CLOCK_e_ProvidedTime.NETWORK);
    }
}
