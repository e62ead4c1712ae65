/*
 * Implements the GEDI clock operations over two collaborators: the GediService passed in handles
 * every call except RTCSet, which goes through the DeviceCallback resolved from ClockFactory at
 * construction. Each method wraps its call and turns any exception into a GediException, mostly
 * CLOCK_ERROR and code 10200 for RTCFGet. Reading keeps two year digits, and writing adds 2000 to
 * them.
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
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GediClock extends br.com.gertec.gedi.ClockBase {

	static {
		Logger.getLogger(GediClock.class.getName());
	}

	/**
	 * Used by every method except RTCSet.
	 */
	private GediService clockRemote;
	/**
	 * Only RTCSet uses this; it is resolved once in the constructor.
	 */
	private DeviceCallback clockHandle;

	GediClock(GediService clockRemote, Context context) {
		super(context);
		this.clockRemote = clockRemote;
		// Reads the context field inherited from ClockBase rather than the constructor parameter.
		this.clockHandle = ClockFactory.getInstance(this.context).getDeviceCallback();
	}

	@Override
	public GEDI_CLOCK_st_RTC RTCFGet() throws GediException {
		GEDI_CLOCK_st_RTC gediRTC = new GEDI_CLOCK_st_RTC();
		try {
			// The service fills 14 bytes of digit text: four for the year, then two each for
			// month, day, hour, minute and second. Unfilled zero bytes make the pattern below
			// fail.
			byte[] responseBytes = new byte[14];
			clockRemote.readTime(responseBytes);
			String date = new String(responseBytes);
			Pattern pattern = Pattern.compile("^(\\d{2})(\\d{2})(\\d{2})(\\d{2})(\\d{2})(\\d{2})(\\d{2})$");
			Matcher matcher = pattern.matcher(date);
			if (matcher.matches()) {
				// Group 1, the first two year digits, is dropped, so bYear keeps only the last
				// two.
				gediRTC.bYear = Byte.valueOf(matcher.group(2));
				gediRTC.bMonth = Byte.valueOf(matcher.group(3));
				gediRTC.bDay = Byte.valueOf(matcher.group(4));
				gediRTC.bHour = Byte.valueOf(matcher.group(5));
				gediRTC.bMinute = Byte.valueOf(matcher.group(6));
				gediRTC.bSecond = Byte.valueOf(matcher.group(7));
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(date));
				// Calendar numbers Sunday as 1 through Saturday as 7, so subtracting 1 gives 0 for
				// Sunday up to 6 for Saturday.
				gediRTC.bDoW = (byte) (calendar.get(Calendar.DAY_OF_WEEK) - 1);
			} else {
				throw new GediException(10200);
			}
		} catch (Exception e) {
			// This also catches the exception thrown just above, so every failure, parse and
			// service errors included, surfaces as code 10200 without its cause.
			throw new GediException(10200);
		}
		return gediRTC;
	}

	@Override
	public void RTCSet(GEDI_CLOCK_st_RTC gediRTC) throws GediException {
		try {
			// bYear is an offset from 2000, matching the two-digit year RTCFGet returns. No
			// weekday is passed on.
			clockHandle.setDateTime(gediRTC.bYear + 2000, gediRTC.bMonth, gediRTC.bDay, gediRTC.bHour, gediRTC.bMinute, gediRTC.bSecond);
		} catch (Exception e) {
			throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "[RTCSet] Error.", e);
		}
	}

	@Override
	public boolean TimeZoneSet(TimeZone timeZone) throws GediException {
		try {
			// A null timeZone throws inside the try and becomes CLOCK_ERROR, so the method either
			// returns true or throws.
			clockRemote.setTimeZone(timeZone.getID());
		} catch (Exception e) {
			throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "[TimeZoneSet] Error.", e);
		}
		return true;
	}

	@Override
	public String ScheduledRebootGet() throws GediException {
		String subStringData;
		try {
			// Only the first comma-separated field of the reply is used. A null reply also ends up
			// as CLOCK_ERROR.
			subStringData = clockRemote.getRebootTime().split(",")[0];
		} catch (Exception e) {
			throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "[GetScheduledReboot] Error.", e);
		}
		// Takes the text before and after the first ':' of the time before the first comma and
		// left-pads a single character. For example, "7:5,x" gives "07:05". Text without a ':'
		// throws StringIndexOutOfBoundsException, which is not turned into a GediException.
		String subStringTime = subStringData.substring(0, subStringData.indexOf(":")).trim();
		if (subStringTime.length() == 1) {
			subStringTime = "0" + subStringTime;
		}
		// Everything after the first ':' becomes the minute part, so extra colons stay in it,
		// unpadded.
		String subStringDate = subStringData.substring(subStringData.indexOf(":") + 1).trim();
		if (subStringDate.length() == 1) {
			subStringDate = "0" + subStringDate;
		}
		String subString = subStringTime + ":" + subStringDate;
		return subString.split(",")[0];
	}

	@Override
	public void ScheduledRebootSet(String datetime) throws GediException {
		// Only the length is checked. The parsing below needs exactly "HH:mm", and "7:30" fails
		// with CLOCK_ERROR.
		if (datetime.length() > 5) {
			throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "wrong time format: 'HH:mm'");
		}
		datetime += ",true,true,true,true,true,true,true";
		try {
			int hour = Integer.parseInt(datetime.substring(0, 2));
			// Index 2 is skipped unread, so any separator is accepted. Hour and minute go on
			// without a range check.
			int minute = Integer.parseInt(datetime.substring(3, 5));
			clockRemote.setRebootTime(hour, minute);
		} catch (Exception e) {
			throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "[ScheduledRebootSet] Error.", e);
		}
	}

	@Override
	public void AutoTimeZoneEnable(boolean enable) throws GediException {
		try {
			clockRemote.setAutoTimeZone(enable);
		} catch (Exception e) {
			throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "[AutoTimeZoneEnable] Error.", e);
		}
	}

	@Override
	public void AutoSetTimeEnable(boolean enable) throws GediException {
		try {
			clockRemote.setAutoTime(enable);
		} catch (Exception e) {
			throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "[AutoSetTimeEnable] Error.", e);
		}
	}

	@Override
	public void SetProvidedTime(GEDI_CLOCK_e_ProvidedTime ProvidedTime) throws GediException {
		boolean isEnabled = false;
		// NETWORK turns the setting on, GPS is refused before any service call, and any other
		// value, null included, turns it off.
		if (ProvidedTime == GEDI_CLOCK_e_ProvidedTime.NETWORK) {
			isEnabled = true;
		} else if (ProvidedTime == GEDI_CLOCK_e_ProvidedTime.GPS) {
			throw new GediException(GEDI_e_Ret.NOT_SUPPORTED);
		}
		try {
			// Uses the same service setting as AutoTimeZoneEnable, not setAutoTime.
			clockRemote.setAutoTimeZone(isEnabled);
		} catch (Exception e) {
			throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "[SetProvidedTime] Error.", e);
		}
	}
}
