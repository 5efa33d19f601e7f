/*
 * Tests the Gregorian and tabular Hijri calendar rules, and how MoonCalendar applies a day
 * adjustment and a day-start hour. Dates travel as int arrays of era, year, month and day. A
 * Gregorian date reaches the Hijri calendar as a count of days from 622-07-18, and
 * IslamicCalendar.fromDayNumber turns that count back into a Hijri date.
 */
package uk.co.pelsalio.themoon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateRulesTest {
	private final LunarCalendar gregorian = new GregorianCalendarRules();
	private final IslamicCalendar hijri = new IslamicCalendar();

	/** The Hijri date of a Gregorian one, counted from the epoch as MoonCalendar counts it. */
	private int[] hijriOf(int year, int month, int day) {
		long days = gregorian.toDayNumber(1, year, month, day) - gregorian.toDayNumber(1, 622, 7, 18);
		return hijri.fromDayNumber(days);
	}

	@Test
	public void gregorianDatesConvertToTabularHijriDates() {
		assertArrayEquals(new int[] {1, 1, 1, 1}, hijriOf(622, 7, 19));
		assertArrayEquals(new int[] {1, 1420, 9, 24}, hijriOf(2000, 1, 1));
		assertArrayEquals(new int[] {1, 1445, 9, 1}, hijriOf(2024, 3, 11));
		// last day of a leap year, then the first of the next
		assertArrayEquals(new int[] {1, 1445, 12, 30}, hijriOf(2024, 7, 7));
		assertArrayEquals(new int[] {1, 1446, 1, 1}, hijriOf(2024, 7, 8));
	}

	@Test
	public void gregorianLeapYearsAndDayNumbersBothWays() {
		assertEquals(365, gregorian.getDaysInYear(1900));
		assertEquals(366, gregorian.getDaysInYear(2000));
		assertEquals(366, gregorian.getDaysInYear(2024));
		assertEquals(365, gregorian.getDaysInYear(2023));

		assertEquals(1, gregorian.toDayNumber(1, 1, 1, 1));
		assertEquals(-1, gregorian.toDayNumber(0, 1, 1, 1));
		// 2024 is a leap year, so 28 February is two days before 1 March. 1900 is a century year
		// not divisible by 400, so it has no 29 February and the gap is one day.
		assertEquals(gregorian.toDayNumber(1, 2024, 3, 1) - 2, gregorian.toDayNumber(1, 2024, 2, 28));
		assertEquals(gregorian.toDayNumber(1, 1900, 3, 1) - 1, gregorian.toDayNumber(1, 1900, 2, 28));
		int[][] dates = {{1, 2024, 2, 29}, {1, 2024, 3, 1}, {1, 2024, 12, 31},
				{1, 1900, 3, 1}, {1, 2023, 12, 31}, {1, 2001, 1, 1}};
		for (int[] date : dates) {
			// Each date must come back unchanged after a round trip through its day number, leap
			// days and year ends included.
			assertArrayEquals(date, gregorian.fromDayNumber(gregorian.toDayNumber(date[0], date[1], date[2], date[3])));
		}
	}

	@Test
	public void hijriMonthLengthsAndLeapYears() {
		assertEquals(30, IslamicCalendar.getDaysInMonth(1445, 1));
		assertEquals(29, IslamicCalendar.getDaysInMonth(1445, 2));
		assertEquals(30, IslamicCalendar.getDaysInMonth(1445, 12)); // 1445 % 30 = 5
		assertEquals(29, IslamicCalendar.getDaysInMonth(1446, 12));
		assertEquals(355, hijri.getDaysInYear(1445));
		assertEquals(354, hijri.getDaysInYear(1446));
		// A 30-year span holds 11 leap years, each adding one day to the year.
		assertEquals(11, hijri.countLeapYears(30));
		assertEquals(355, hijri.toDayNumber(1, 1446, 1, 1) - hijri.toDayNumber(1, 1445, 1, 1));
		assertArrayEquals(new int[] {1, 1445, 12, 30}, hijri.fromDayNumber(hijri.toDayNumber(1, 1445, 12, 30)));
	}

	@Test
	public void dayAdjustmentAndMoonHour() {
		MoonCalendar plain = new MoonCalendar();
		plain.update(24, 0);
		MoonCalendar adjusted = new MoonCalendar();
		adjusted.update(24, 2);
		// update takes a day-start hour and a day adjustment. With hour 24 neither date moves on
		// to the next day, so only the +2 adjustment separates the two day numbers.
		assertEquals(2, hijri.toDayNumber(adjusted.getHijriEra(), adjusted.getHijriYear(), adjusted.getHijriMonth(), adjusted.getHijriDay())
				- hijri.toDayNumber(plain.getHijriEra(), plain.getHijriYear(), plain.getHijriMonth(), plain.getHijriDay()));

		// from the day-start hour on, the next day's moon is shown
		MoonCalendar evening = new MoonCalendar();
		evening.update(0, 0);
		MoonCalendar tomorrow = new MoonCalendar();
		tomorrow.update(24, 1);
		// With hour 0 the day has always started, so the moon matches hour 24 plus one day.
		assertEquals(tomorrow.getMoonPhase(), evening.getMoonPhase());
		assertEquals(tomorrow.getMoonImage(), evening.getMoonImage());
	}
}
