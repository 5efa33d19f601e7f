package uk.co.pelsalio.themoon;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Calculates lunar dates
 */
public final class MoonCalendar
{
	/**
	 * Hour of day (0 to 23) from which the moon shown is the next day's.
	 */
	private int dayStartHour;
	private int timeOffset;
	/**
	 * Set when the day offset is lowered on the first day of a month, so that a 29th is shown as
	 * the 30th.
	 */
	private boolean adjustLeapDay;

	private int weekday;
	private int hijriDay;
	private int hijriMonth;
	private int hijriYear;
	private int hijriEra;
	
	private int gregDay;
	private int gregMonth;
	private int gregYear;
	private int gregEra;
	
	private int monthLength;
	
	private int moonDay;
	private int moonPhase;
	private int moonImage;
	
	/**
	 * Constructor
	 */
	MoonCalendar()
	{
		moonPhase=0;
		moonImage=1;
		
		dayStartHour=23;
		timeOffset=0;
		adjustLeapDay=false;
		
		weekday=5;
		hijriDay=23;
		hijriMonth=1;
		hijriYear=1432;
		hijriEra=1;
		
		gregDay=30;
		gregMonth=12;
		gregYear=2010;
		gregEra=1;
		
		monthLength=30;
		
		moonDay=1;
	}

	/**
	 * Gets the weekday
	 * @return Sunday-Saturday is 1-7
	 */
	public final int getWeekday()
	{
		return weekday;
	}
	
	/**
	 * Updates the object
	 * @param start_hour The new day boundary
	 * @param fudge The number of days to adjust by
	 */
	public final void update(int start_hour, int fudge)
	{
		// remember when the offset is reduced on the first day of a month
		if( hijriDay==1 && fudge<timeOffset )
		{
			adjustLeapDay=true;
		}
		else
		{
			adjustLeapDay=false;
		}
		dayStartHour = start_hour;
		timeOffset = fudge;
        
		// get the gregorian date
		GregorianCalendar gc = new GregorianCalendar();
		gregEra = 1;
		gregDay = gc.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero based, so 1 is added to match 1 to 12.
		gregMonth = gc.get(Calendar.MONTH)+1;
		gregYear = gc.get(Calendar.YEAR);
		
		// get the hour
		int hourNow = gc.get(Calendar.HOUR_OF_DAY);
		
		// get the hijri date
		IslamicCalendar hc = new IslamicCalendar();
		int[] epoch_date = new int[4]; 

		LunarCalendar gCal = new GregorianCalendarRules();
		epoch_date[0] = 1;
		// Fields are era, year, month and day, giving 18 July 622 as the Hijri epoch in the
		// Gregorian rules.
		epoch_date[1] = 622;
		epoch_date[2] = 7;
		epoch_date[3] = 18;
		long epoch_days = gCal.toDayNumber(epoch_date[0],epoch_date[1],epoch_date[2],epoch_date[3]);
		// Days from the epoch to today. This is passed to IslamicCalendar as its own day count.
		long days_since_epoch = gCal.toDayNumber(gregEra,gregYear,gregMonth,gregDay)-epoch_days;
		int[] hijri_date = hc.fromDayNumber(days_since_epoch);
		// The offset shifts the Hijri date by whole days through a round trip to a day number.
		if(timeOffset != 0) {
			long totalDaysShifted = hc.toDayNumber(hijri_date[0],hijri_date[1],hijri_date[2],hijri_date[3]) + timeOffset;
			hijri_date = hc.fromDayNumber(totalDaysShifted);
		}
		
		weekday = gc.get(Calendar.DAY_OF_WEEK); 
		hijriDay = hijri_date[3];
		hijriMonth = hijri_date[2];
		hijriYear = hijri_date[1];
		hijriEra = hijri_date[0];
		
		// calculate the number of days in this month
		monthLength = IslamicCalendar.getDaysInMonth(hijriYear, hijriMonth);

		// This only holds while the day stays 29. Otherwise the flag clears, so a later update
		// does not stretch the month.
		if(adjustLeapDay){
			if(hijriDay==29){
				hijriDay = 30;
				monthLength = 30;
			}
			else{
				adjustLeapDay = false;
			}
		}
		
		// show the moon phase based on this month's length
		// add a day if it's between day boundery and 00:00
		moonDay = hijriDay;
		// From the day-start hour until midnight, the next day's moon is shown, wrapping after the
		// last day of the month to day 1.
		if(hourNow>=dayStartHour){
			moonDay += 1;
			if(moonDay>monthLength)moonDay=1;
		}
		moonPhase = 0;
		// Split the month into four quarters. For example, with 30 days and moonDay 10: 10 / 7.5
		// gives quarter 1 and a remainder of 0.333 × 7.5 = 2.5.
		float increment = moonDay/(monthLength/4.0f);
		float unit = increment - (int)increment;
		unit *= (monthLength/4.0f);
		
		int quarter = (int)increment;
		// Adding 0.4 before rounding biases the result up, so 2.5 becomes 3. Odd quarters are
		// mirrored, giving 7 - 3 = 4.
		unit += 0.4f;
		unit = Math.round(unit);
		if(quarter%2==1){
			unit = 7 - unit;
		}
		moonImage = (int)unit;
		
		// set the quarter
		switch(quarter){	
		// Image 7 marks the end of a quarter, so the phase moves to the even step. Quarter 3
		// ending wraps to phase 0.
		case 0:
			if(moonImage==7)moonPhase = 2;
			else moonPhase = 1;
			break;
		case 1:
			if(moonImage==7)moonPhase = 4;
			else moonPhase = 3;
			break;
		case 2:
			if(moonImage==7)moonPhase = 6;
			else moonPhase = 5;
			break;
		case 3:
			if(moonImage==7)moonPhase = 0;
			else moonPhase = 7;
			break;
		default:
			moonPhase = 0;
		}
	}
	
	/**
	 * Gets the hijri day
	 * @return The hijri day of month
	 */
	public final int getHijriDay()
	{
		return hijriDay;
	}
	
	/**
	 * Gets the hijri month
	 * @return The hijri month of year
	 */
	public final int getHijriMonth()
	{
		return hijriMonth;
	}
	
	/**
	 * Gets the hijri year
	 * @return The hijri year
	 */
	public final int getHijriYear()
	{
		return hijriYear;
	}
	
	/**
	 * Gets the hijri era
	 * @return The hijri era
	 */
	public final int getHijriEra()
	{
		return hijriEra;
	}
	
	/**
	 * Gets the date as a string
	 * @return The date as a string
	 */
	public final String getDateString()
	{
		// Convert back to the zero-based month that GregorianCalendar expects.
		GregorianCalendar cal = new GregorianCalendar(gregYear,gregMonth-1,gregDay);
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, d MMMM yyyy G");
		return dateFormat.format(cal.getTime());
	}
	
	/**
	 * Gets the moon phase
	 * @return The moon phase
	 */
	public final int getMoonPhase()
	{
		return moonPhase;
	}
	
	/**
	 * Gets the moon image
	 * @return The moon image
	 */
	public final int getMoonImage()
	{
		return moonImage;
	}
} /* end MoonCalendar */
