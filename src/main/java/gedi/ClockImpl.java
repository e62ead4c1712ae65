/*
 * Adapts the terminal clock calls to a backend client: reading and setting the real-time clock,
 * the daily scheduled reboot time, the time zone and the source of the time. The RTC is read as 14
 * digits of text and split into two-digit fields, while writes pass numeric fields straight to the
 * backend. Backend failures are rethrown as GediException with CLOCK_ERROR, except in RTCFGet,
 * which uses code 10200, and TimeZoneSet, which reports them as false.
 */
package gedi;

import android.content.Context;

import br.com.gertec.Logger;
import br.com.gertec.gedi.enums.GEDI_CLOCK_e_ProvidedTime;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.structs.GEDI_CLOCK_st_RTC;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClockImpl extends br.com.gertec.gedi.ClockBase
{
	private GediClient backend;
	private static final Logger LOG = Logger.getLogger(ClockImpl.class.getName());
	
	ClockImpl(GediClient _backend, Context _context) 
	{
		super(_context);
		backend=_backend;
	}

	@Override
	public GEDI_CLOCK_st_RTC RTCFGet() throws GediException
	{
		GEDI_CLOCK_st_RTC ret = new GEDI_CLOCK_st_RTC();

		try
		{
			// The backend fills 14 bytes that must read as digits in the order yyyyMMddHHmmss;
			// anything else fails the pattern match below.
			byte[] b = new byte[14];
			backend.getDateTime(b);
			
			String byteDataForm = new String(b);
			Pattern p = Pattern.compile("^(\\d{2})(\\d{2})(\\d{2})(\\d{2})(\\d{2})(\\d{2})(\\d{2})$");
			Matcher m = p.matcher(byteDataForm);
			
			if (m.matches()) 
			{
				// Group 1 holds the century digits and is dropped, so bYear carries only the
				// two-digit year that RTCSet turns back into a full year.
				ret.bYear = Byte.valueOf(m.group(2));
				ret.bMonth = Byte.valueOf(m.group(3));
				ret.bDay = Byte.valueOf(m.group(4));
				ret.bHour = Byte.valueOf(m.group(5));
				ret.bMinute = Byte.valueOf(m.group(6));
				ret.bSecond = Byte.valueOf(m.group(7));
				
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
				Date d = format.parse(byteDataForm);		
				Calendar cal = Calendar.getInstance();
				cal.setTime(d);
				
				// Calendar numbers days from SUNDAY = 1 to SATURDAY = 7, so subtracting 1 gives 0
				// for Sunday through 6 for Saturday.
				ret.bDoW = (byte) (cal.get(Calendar.DAY_OF_WEEK) - 1);		
			}
			else
			{
				// Caught by the handler below and rethrown with the same code after logging, as
				// are parse and number-format failures.
				throw new GediException(10200);
			} 
		}
		catch (Exception e)
		{
			LOG.error("[RTCFGet] Error={}", e);
			throw new GediException(10200);
		}

		return ret;
	}

	@Override
	public void RTCSet(GEDI_CLOCK_st_RTC rtc) throws GediException 
	{
		LOG.info("[RTCSet] 740 Init");
		try
		{
			// Reverses RTCFGet's two-digit year: a bYear of N is sent as 2000 + N.
			int year = rtc.bYear + 2000;

			backend.setDateTime(year, rtc.bMonth, rtc.bDay, rtc.bHour, rtc.bMinute, rtc.bSecond);
		}
		catch (Exception e)
		{
			throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "[RTCSet] Error.", e);
		}
	}

	@Override
	public String ScheduledRebootGet() throws GediException 
	{	
		String info;
		try
		{
			info = backend.get24HourRebootTime();
		}
		catch (Exception e)
		{
			throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "[GetScheduledReboot] Error.", e);
		}

		// The hour is the text before the first colon, and single digits are padded, so " 7:5"
		// becomes "07:05".
		String h = info.substring(0, info.indexOf(":")).trim(); //Hour
		if (h.length() == 1)
		{
			h = "0" + h;
		}
		
		String min = info.substring(info.indexOf(":") + 1).trim(); //Minutes
		if (min.length() == 1)
		{
			min = "0" + min;
		}

        info = h + ":" + min;
		// Anything after a comma stays in the minute part until here: "7:30,true,..." becomes
		// "07:30,true,..." and the split keeps "07:30".
		String[] time = info.split(",");

        return time[0];
	}

	@Override
	public void ScheduledRebootSet(String timeValue) throws GediException
	{
		// Expects exactly "HH:mm". Other input, such as "7:30", fails with CLOCK_ERROR.
		if (timeValue.length() <= 5)
		{
			timeValue += ",true,true,true,true,true,true,true";

			try
			{
				// Hours come from characters 0-1 and minutes from 3-4; the character between them
				// is not checked, so "12.30" is accepted as well.
				int h = Integer.parseInt(timeValue.substring(0, 2));
				int m = Integer.parseInt(timeValue.substring(3, 5));
				backend.set24HourRebootTime(h, m);
			}
			catch (Exception e)
			{
				throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "[ScheduledRebootSet] Error.", e);
			}
		}
		else
		{
			throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "wrong time format: 'HH:mm'");
		}
	}

	@Override
	public boolean TimeZoneSet(TimeZone tz) 
	{
		// Failures are printed and reported as false instead of thrown, unlike the other setters.
		try 
		{
			backend.setTimeZone(tz);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public void AutoTimeZoneEnable(boolean enable) throws GediException
	{
		try
		{
			backend.setAutoTimeZoneEnable(enable);
		}
		catch (Exception e)
		{
			throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "[AutoTimeZoneEnable] Error.", e);
		}
	}

	@Override
	public void SetProvidedTime(GEDI_CLOCK_e_ProvidedTime mode) throws GediException
	{
		LocationMode lm;
		
		// NETWORK and GPS map to the matching LocationMode; every other value, null included,
		// turns the provided time off.
		if (mode == GEDI_CLOCK_e_ProvidedTime.NETWORK)
		{
			lm = LocationMode.NETWORK;
		}
		else if (mode == GEDI_CLOCK_e_ProvidedTime.GPS)
		{
			lm = LocationMode.GPS;
		}
		else
		{
			lm = LocationMode.OFF;
		}
		
		try
		{
			backend.setProvidedTime(lm);
		}
		catch (Exception e)
		{
			throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "[SetProvidedTime] Error.", e);
		}
	}

	@Override
	public void AutoSetTimeEnable(boolean enable) throws GediException
	{
		LocationMode lm;

		// Enabling always selects network time, and disabling turns it off, matching
		// SetProvidedTime with a mode other than NETWORK or GPS.
		if (enable == true)
		{
			lm = LocationMode.NETWORK;
		}
		else
		{
			lm = LocationMode.OFF;
		}

		try
		{
			backend.setProvidedTime(lm);
		}
		catch (Exception e)
		{
			throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "[AutoSetTimeEnable] Error.", e);
		}
	}

}
