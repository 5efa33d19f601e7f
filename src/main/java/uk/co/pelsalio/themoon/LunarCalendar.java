/*
 * Converts between (era, year, month, day) and a signed count of days, leaving year lengths, month
 * offsets and leap-year rules to subclasses. fromDayNumber inverts toDayNumber by splitting off
 * whole leap cycles, then whole common years, and then correcting for leap days. It then hands the
 * day of the year to splitYearDay.
 */
package uk.co.pelsalio.themoon;

public abstract class LunarCalendar {
    public abstract int getDaysInCommonYear();
    
    public abstract int getDaysInYear(int year);
    
    public abstract int getDaysBeforeMonth(int month, int year);
    
    public abstract int getYearsPerCycle();
    
    public abstract int countLeapYears(int tYear);
    
    public final long toDayNumber(int era, int year, int month, int day) {
        long dn;
        // Day 1 of year 1 is day number 1; in IslamicCalendar, year 2, month 1, day 1 gives 0 +
        // 354 + 0 + 1 = 355.
        dn = countLeapYears(year - 1) + this.getDaysInCommonYear() * (year - 1);
        dn += this.getDaysBeforeMonth(month, year);
        dn += day;

        if (era == 0) // before the era
            return -dn;

        return dn;
    }

    public abstract int[] splitYearDay(int yDay, int year);

    public final int[] fromDayNumber(long dayNumber) {
        int[] dateInfo = new int[4];
        
        // era: 1 for non-negative day numbers, 0 otherwise
        dateInfo[0] = dayNumber >= 0 ? 1 : 0;

        dayNumber = Math.abs(dayNumber);

        int yearsPerCycle = this.getYearsPerCycle();
        int leapYearsPerCycle = this.countLeapYears(yearsPerCycle);
        // For IslamicCalendar a cycle is 19 × 354 + 11 × 355 = 10631 days.
        long daysPerCycle = this.getDaysInCommonYear() * (yearsPerCycle - leapYearsPerCycle);
        daysPerCycle += (this.getDaysInCommonYear() + 1) * leapYearsPerCycle;

        long cycles = dayNumber / daysPerCycle;
        long remainingYears = cycles * this.getYearsPerCycle();

        long remainingDays = dayNumber % daysPerCycle; // days in this remaining cycle

        remainingYears += remainingDays / this.getDaysInCommonYear();
        // Counts the leap days between the cycle start and the year reached, which dividing by the
        // common year length did not subtract.
        leapYearsPerCycle = this.countLeapYears((int) remainingYears) - this.countLeapYears((int) cycles * yearsPerCycle);
        remainingDays %= this.getDaysInCommonYear();

        // account for earlier leap years
        if (remainingDays > leapYearsPerCycle) {
            // The leftover outlasts those leap days, so the date is in the following year: 355
            // gives year 2, day 1. Otherwise it falls back into year remainingYears, where 354
            // becomes day 354 of year 1, month 12, day 29.
            remainingYears++;
            remainingDays -= leapYearsPerCycle;
        } else {
            remainingDays += this.getDaysInYear((int) remainingYears) - leapYearsPerCycle;
        }

        int[] daymoy = splitYearDay((int) remainingDays, (int) remainingYears);

        dateInfo[1] = daymoy[0]; // year
        dateInfo[2] = daymoy[1]; // month
        dateInfo[3] = daymoy[2]; // day of month

        return dateInfo;
    }
}
