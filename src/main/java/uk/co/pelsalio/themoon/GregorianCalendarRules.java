/*
 * Supplies the Gregorian rules the LunarCalendar base needs: year lengths, days before each month,
 * leap years counted over a 400-year cycle, and the split of a day of year into year, month and
 * day. Every leap-dependent answer goes through one private test, and the class keeps no state, so
 * one instance serves any year.
 */
package uk.co.pelsalio.themoon;

/**
 * Concrete implementation of a Gregorian calendar
 */
public final class GregorianCalendarRules extends LunarCalendar
{
	public GregorianCalendarRules()
	{
	}

	// Determine if a leap year or not
	private static boolean IsGregorianLeapYear(int yr)
	{
		// The 400 test must come first: 2000 is leap although it is divisible by 100, while 1900
		// stops at the 100 test and is common.
		int leapYear = 0;
		if( yr%400 == 0 ) leapYear = 1;
		else {
			if( yr%100 == 0 ) leapYear = 0;
			else if( yr%4 == 0 ) leapYear = 1;
		}
		return leapYear == 1;
	}

	@Override
	public final int getDaysInCommonYear()
	{
		return 365;
	}
	
	@Override
	public final int getDaysInYear(int yr)
	{
		// calculate how many days in yr
		if( IsGregorianLeapYear(yr) ) return 366;
		return  365;
	}

	/**
	 * Uses common-year running totals and adds the leap day only from March on, so month 3 of 2024
	 * gives 59+1=60; month 1, or any value outside 2 to 12, gives 0.
	 */
	@Override
	public final int getDaysBeforeMonth(int month, int yr)
	{
		// calculate how many days there are before month
		int daysToAdd = 0;
		switch( month )
		{
		case 2: daysToAdd = 31;
			break;
		case 3: daysToAdd = 59;	
			break;
		case 4: daysToAdd = 90; 
			break;
		case 5: daysToAdd = 120;
			break;
		case 6: daysToAdd = 151;
			break;
		case 7: daysToAdd = 181;
			break;
		case 8: daysToAdd = 212;
			break;
		case 9: daysToAdd = 243;
			break;
		case 10: daysToAdd = 273;
			break;
		case 11: daysToAdd = 304;
			break;
		case 12: daysToAdd = 334;
			break;
		}
		// now check if this is a leap year
		if( IsGregorianLeapYear(yr) && (month>2) ) daysToAdd++;
		return daysToAdd;
	}
	
	@Override
	public final int getYearsPerCycle()
	{
		return 400;
	}

	/**
	 * Counts leap years from 1 up to the absolute value of yr inclusive: multiples of 4, less
	 * multiples of 100, plus multiples of 400, so 2000 gives 500-20+5=485.
	 */
	@Override
	public final int countLeapYears(int yr)
	{
		int yrs = Math.abs(yr);
		int c = yrs / 400;
		int b = yrs / 100;
		int a = yrs / 4;
		return ( a - b + c );
	}

	/**
	 * Returns [year, month, day]. The branches follow common-year month ends; in a leap year each
	 * date from day 60 on is one day later, so each common-year end plus one has its own branch,
	 * which in a leap year is the last day of the earlier month. Day 0 gives month 1, day 0.
	 */
	@Override
	public final int[] splitYearDay(int yd, int yr)
	{
		// convert yd, yr into dd, mm, yyyy
		int[] c_date = new int[3];
		c_date[0] = yr;

		if( yd == 0 )
		{
			c_date[1] = 1;
		}
		else if( yd == 366 )
		{
			if(IsGregorianLeapYear(yr))
			{
				c_date[1] = 12;
				c_date[2] = 31;
			}
			else
			{
				// Day 366 of a common year rolls over to January 1 of the next year.
				c_date[0] = yr+1;
				c_date[1] = 1;
				c_date[2] = 1;
			}
		}
		else if( yd <= 31 ) 
		{
			c_date[1] = 1;
			c_date[2] = yd;
		}
		else if( yd <= 59 ) 		
		{
			c_date[1] = 2;
			c_date[2] = yd-31;
		}
		else if( yd == 60 ) 		
		{
			// Day 60 is February 29 in a leap year and March 1 otherwise.
			if(IsGregorianLeapYear(yr))
			{
				c_date[1] = 2;
				c_date[2] = 29;
			}
			else
			{
				c_date[1] = 3;
				c_date[2] = 1;
			}
		}
		else if( yd <= 90 )
		{
			// Leap March starts a day later, so day 61 of 2024 is March 1 and day 90 is March 30.
			if(IsGregorianLeapYear(yr))
			{
				c_date[1] = 3;
				c_date[2] = yd-60;
			}
			else
			{
				c_date[1] = 3;
				c_date[2] = yd-59;
			}
		}
		else if( yd == 91 ) 		
		{
			if(IsGregorianLeapYear(yr))
			{
				c_date[1] = 3;
				c_date[2] = 31;
			}
			else
			{
				c_date[1] = 4;
				c_date[2] = 1;
			}
		}
		else if( yd <= 120 ) 		
		{
			if(IsGregorianLeapYear(yr))
			{
				c_date[1] = 4;
				c_date[2] = yd-91;
			}
			else
			{
				c_date[1] = 4;
				c_date[2] = yd-90;
			}
		}
		else if( yd == 121 ) 		
		{
			if(IsGregorianLeapYear(yr))
			{
				c_date[1] = 4;
				c_date[2] = 30;
			}
			else
			{
				c_date[1] = 5;
				c_date[2] = 1;
			}
		}
		else if( yd <= 151 ) 		
		{
			if(IsGregorianLeapYear(yr))
			{
				c_date[1] = 5;
				c_date[2] = yd-121;
			}
			else
			{
				c_date[1] = 5;
				c_date[2] = yd-120;
			}
		}
		else if( yd == 152 ) 		
		{
			if(IsGregorianLeapYear(yr))
			{
				c_date[1] = 5;
				c_date[2] = 31;
			}
			else
			{
				c_date[1] = 6;
				c_date[2] = 1;
			}
		}
		else if( yd <= 181 ) 		
		{
			if(IsGregorianLeapYear(yr))
			{
				c_date[1] = 6;
				c_date[2] = yd-152;
			}
			else
			{
				c_date[1] = 6;
				c_date[2] = yd-151;
			}
		}
		else if( yd == 182 ) 		
		{
			if(IsGregorianLeapYear(yr))
			{
				c_date[1] = 6;
				c_date[2] = 30;
			}
			else
			{
				c_date[1] = 7;
				c_date[2] = 1;
			}
		}
		else if( yd <= 212 ) 		
		{
			if(IsGregorianLeapYear(yr))
			{
				c_date[1] = 7;
				c_date[2] = yd-182;
			}
			else
			{
				c_date[1] = 7;
				c_date[2] = yd-181;
			}
		}
		else if( yd == 213 ) 		
		{
			if(IsGregorianLeapYear(yr))
			{
				c_date[1] = 7;
				c_date[2] = 31;
			}
			else
			{
				c_date[1] = 8;
				c_date[2] = 1;
			}
		}
		else if( yd <= 243 ) 		
		{
			if(IsGregorianLeapYear(yr))
			{
				c_date[1] = 8;
				c_date[2] = yd-213;
			}
			else
			{
				c_date[1] = 8;
				c_date[2] = yd-212;
			}
		}
		else if( yd == 244 ) 		
		{
			if(IsGregorianLeapYear(yr))
			{
				c_date[1] = 8;
				c_date[2] = 31;
			}
			else
			{
				c_date[1] = 9;
				c_date[2] = 1;
			}
		}
		else if( yd <= 273 ) 		
		{
			if(IsGregorianLeapYear(yr))
			{
				c_date[1] = 9;
				c_date[2] = yd-244;
			}
			else
			{
				c_date[1] = 9;
				c_date[2] = yd-243;
			}
		}
		else if( yd == 274 ) 		
		{
			if(IsGregorianLeapYear(yr))
			{
				c_date[1] = 9;
				c_date[2] = 30;
			}
			else
			{
				c_date[1] = 10;
				c_date[2] = 1;
			}
		}
		else if( yd <= 304 ) 		
		{
			if(IsGregorianLeapYear(yr))
			{
				c_date[1] = 10;
				c_date[2] = yd-274;
			}
			else
			{
				c_date[1] = 10;
				c_date[2] = yd-273;
			}
		}
		else if( yd == 305 ) 		
		{
			if(IsGregorianLeapYear(yr))
			{
				c_date[1] = 10;
				c_date[2] = 31;
			}
			else
			{
				c_date[1] = 11;
				c_date[2] = 1;
			}
		}
		else if( yd <= 334 ) 		
		{
			if(IsGregorianLeapYear(yr))
			{
				c_date[1] = 11;
				c_date[2] = yd-305;
			}
			else
			{
				c_date[1] = 11;
				c_date[2] = yd-304;
			}
		}
		else if( yd == 335 ) 		
		{
			if(IsGregorianLeapYear(yr))
			{
				c_date[1] = 11;
				c_date[2] = 30;
			}
			else
			{
				c_date[1] = 12;
				c_date[2] = 1;
			}
		}
		else		
		{
			// Days past 335 all land in December; in a leap year days 336 to 365 become December 1
			// to 30, since day 366 took its own branch earlier.
			if(IsGregorianLeapYear(yr))
			{
				c_date[1] = 12;
				c_date[2] = yd-335;
			}
			else
			{
				c_date[1] = 12;
				c_date[2] = yd-334;
			}
		}
		
		return c_date;
	}
}
