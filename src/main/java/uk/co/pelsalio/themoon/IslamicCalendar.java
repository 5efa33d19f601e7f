/*
 * Implements a 30-year arithmetic lunar calendar with 354-day common years and 355-day leap years,
 * giving LunarCalendar what it needs to turn dates into day numbers and back. Months alternate
 * between 30 and 29 days, and a leap year adds a thirtieth day to month 12.
 */
package uk.co.pelsalio.themoon;

public final class IslamicCalendar extends LunarCalendar {
	public static int getDaysInMonth(int year, int month) {
		int days;
		
		// Odd months have 30 days and even months 29; month 12 gets 30 in a leap year.
		int n = month % 2;
		if (n == 1)
			days = 30;
		else
			days = 29;
		
		if (month == 12 && isLeapYear(year)) {
			days++;
		}
		
		return days;
	}
	
	private static boolean isLeapYear(int year) {
		boolean r = false;
		// A year is a leap year when its remainder modulo 30 is one of these 11 values; year 30
		// has remainder 0 and is a common year.
		int[] leapMarks = {2, 5, 7, 10, 13, 16, 18, 21, 24, 26, 29};
		
		int i = year % 30;
		for (int j=0; j < leapMarks.length; j++) {
			if (i == leapMarks[j])
				r = true;
		}
		
		return r;
	}

    @Override
    public final int getDaysInCommonYear() {
        return 354;
    }
    
    @Override
    public final int getDaysInYear(int year) {
        return isLeapYear(year) ? 355 : 354;
    }
    
    @Override
    public final int getDaysBeforeMonth(int month, int year) {
        // Running totals of the alternating month lengths, so month 3 starts after 30 + 29 = 59
        // days. Month 1 and any unlisted value give 0, and leap years change nothing because the
        // extra day comes at the end.
        switch (month) {
        case 2:
            return 30;
        case 3:
            return 59;
        case 4:
            return 89;
        case 5:
            return 118;
        case 6:
            return 148;
        case 7:
            return 177;
        case 8:
            return 207;
        case 9:
            return 236;
        case 10:
            return 266;
        case 11:
            return 295;
        case 12:
            return 325;
        default:
            return 0;
        }
    }
    
    @Override
    public final int getYearsPerCycle() {
        return 30;
    }
    
    @Override
    public final int countLeapYears(int tYear) {
        int cycles;
        int r = 0;
        int[] leapMarks = {2, 5, 7, 10, 13, 16, 18, 21, 24, 26, 29};

        // Counts leap years from 1 to tYear: 11 per full cycle plus the marks up to the remainder,
        // so 35 gives 11 + 2 = 13 from marks 2 and 5. The marks are ascending, so the loop can
        // stop at the first one above the remainder.
        tYear = Math.abs(tYear); // always work with positive values
        cycles = tYear / 30;
        tYear %= 30;
        for (int j=0; j < leapMarks.length; j++) {
        	if (tYear >= leapMarks[j])
        		r++;
        	else
        		break;
        }
        return (11 * cycles) + r;
    }

    /**
     * yDay is the 1-based day of the year, and each bound is one past a month's last day, so 60
     * gives month 3, day 1. Day 0 leaves the day field at 0, and day 355 of a common year rolls
     * over to 1/1 of the next year.
     */
    @Override
    public final int[] splitYearDay(int yDay, int year) {
        int[] daymoy = new int[3];
        daymoy[0] = year; // default: Year shouldn't generally be changed here
        if (yDay == 0) {
            daymoy[1] = 1;
        } else if (yDay == 355) {
            if (IslamicCalendar.isLeapYear(year)) {
                daymoy[1] = 12;
                daymoy[2] = 30;
            } else {
                daymoy[0]++;
                daymoy[1] = 1;
                daymoy[2] = 1;
            }
        } else if (yDay < 31) {
            daymoy[1] = 1; // moy
            daymoy[2] = yDay; //day
        } else if (yDay < 60) {
            daymoy[1] = 2;
            daymoy[2] = yDay - 30;
        } else if (yDay < 90) {
            daymoy[1] = 3;
            daymoy[2] = yDay - 59;
        } else if (yDay < 119) {
            daymoy[1] = 4;
            daymoy[2] = yDay - 89;
        } else if (yDay < 149) {
            daymoy[1] = 5;
            daymoy[2] = yDay - 118;
        } else if (yDay < 178) {
            daymoy[1] = 6;
            daymoy[2] = yDay - 148;
        } else if (yDay < 208) {
            daymoy[1] = 7;
            daymoy[2] = yDay - 177;
        } else if (yDay < 237) {
            daymoy[1] = 8;
            daymoy[2] = yDay - 207;
        } else if (yDay < 267) {
            daymoy[1] = 9;
            daymoy[2] = yDay - 236;
        } else if (yDay < 296) {
            daymoy[1] = 10;
            daymoy[2] = yDay - 266;
        } else if (yDay < 326) {
            daymoy[1] = 11;
            daymoy[2] = yDay - 295;
        } else {
            daymoy[1] = 12;
            daymoy[2] = yDay - 325;
        }

        return daymoy;
    }
}
