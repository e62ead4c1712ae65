package br.com.gertec.gedi.structs;

/** A clock reading: year within the century (24 for 2024), and day of week 0 (Sunday) to 6. */
public class GEDI_CLOCK_st_RTC {
    /**
     * Two-digit year; ClockModule adds 2000 when it sets the clock.
     */
    public byte bYear;
    public byte bMonth;
    public byte bDay;
    public byte bHour;
    public byte bMinute;
    public byte bSecond;
    public byte bDoW;
}
