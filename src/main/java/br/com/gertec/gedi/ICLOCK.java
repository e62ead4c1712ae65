/*
 * Contract for the clock module: reading and setting the real-time clock, setting the time zone,
 * getting and setting a reboot schedule, and turning automatic time and time zone on or off.
 * ClockBase implementations keep the Android Context they are built with.
 */
package br.com.gertec.gedi;

import br.com.gertec.gedi.enums.GEDI_CLOCK_e_ProvidedTime;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.structs.GEDI_CLOCK_st_RTC;

import java.util.TimeZone;

/** Real-time clock, time zone and scheduled reboot. */
public interface ICLOCK {
    GEDI_CLOCK_st_RTC RTCFGet() throws GediException;

    void RTCSet(GEDI_CLOCK_st_RTC rtc) throws GediException;

    boolean TimeZoneSet(TimeZone timeZone) throws GediException;

    String ScheduledRebootGet() throws GediException;

    void ScheduledRebootSet(String time) throws GediException;

    void AutoTimeZoneEnable(boolean enable) throws GediException;

    void AutoSetTimeEnable(boolean enable) throws GediException;

    void SetProvidedTime(GEDI_CLOCK_e_ProvidedTime providedTime) throws GediException;
}
