/*
 * Drives the main screen, its menu and the settings screen under Robolectric, and checks what the
 * main screen draws. Expected text comes from a separate MoonCalendar updated the same way and
 * from CalendarImage's names and digits, so the checks do not depend on today's date. Settings
 * travel through the default SharedPreferences. The settings screen saves spinner positions and a
 * toggle there, and the main screen reads them when it is set up or gets a result back.
 */
package uk.co.pelsalio.themoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TheMoonTest {

	/** Draws the main screen's view and returns the lines of text it drew. */
	static List<String> drawnText(TheMoon activity) {
		List<String> lines = new ArrayList<>();
		// Only this drawText overload is overridden. It records each string in drawing order
		// instead of painting it, so text drawn through other overloads is not captured.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				lines.add(text);
			}
		};
		// Laying the view out at 480 by 800 gives it a size before it draws.
		activity.moonView.layout(0, 0, 480, 800);
		activity.moonView.draw(canvas);
		return lines;
	}

	/** The day and month line that the main screen should show after changing to an adjustment. */
	static String dayLine(TheMoon activity, int adjustment) {
		MoonCalendar expected = new MoonCalendar();
		// Hour 23 matches the default day-start setting, 23:00. The second update then applies the
		// adjustment in days.
		expected.update(23, 0);
		expected.update(23, adjustment);
		return CalendarImage.toArabicDigits(expected.getHijriDay()) + " "
				+ new CalendarImage(activity).getMonthName(expected.getHijriMonth());
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void mainScreenDrawsTheDateFromTheSavedSettings() {
		TheMoon moon = Robolectric.setupActivity(TheMoon.class);
		MoonCalendar today = new MoonCalendar();
		today.update(23, 0);
		List<String> lines = drawnText(moon);
		CalendarImage names = new CalendarImage(moon);
		// The drawn lines come in a fixed order: year with era name, day with month name, weekday
		// name, then the date string.
		assertEquals(CalendarImage.toArabicDigits(today.getHijriYear()) + " " + names.getEraName(1), lines.get(0));
		assertEquals(dayLine(moon, 0), lines.get(1));
		assertEquals(names.getDayName(today.getWeekday()), lines.get(2));
		assertEquals(today.getDateString(), lines.get(3));

		// position 8 of month_day adds 3 days
		prefs().edit().putInt("TheMoonPREF_MONTH_DAY", 8).commit();
		// A fresh activity is set up so that it reads the changed preference.
		TheMoon adjusted = Robolectric.setupActivity(TheMoon.class);
		assertEquals(dayLine(adjusted, 3), drawnText(adjusted).get(1));
	}

	private static Intent clickMenu(TheMoon moon, int itemId) {
		// The menu must be created before clicking so that the item exists. The started intent is
		// read from the shadow, not launched.
		moon.onCreateOptionsMenu(new RoboMenu(moon));
		shadowOf(moon).clickMenuItem(itemId);
		return shadowOf(moon).getNextStartedActivity();
	}

	/** Starts the screen that an intent names and returns the text it shows. */
	private static String screenText(Class<? extends Activity> screen, Intent intent) {
		View view = Robolectric.buildActivity(screen, intent).setup().get().findViewById(android.R.id.content);
		// Walks down through first children until it reaches a TextView, so the screen's text must
		// lie on the first-child path of its layout.
		while (!(view instanceof TextView)) {
			view = ((ViewGroup) view).getChildAt(0);
		}
		return ((TextView) view).getText().toString();
	}

	@Test
	public void menuOpensHelpAndMonth() {
		TheMoon moon = Robolectric.setupActivity(TheMoon.class);
		Intent help = clickMenu(moon, R.id.help_item);
		assertEquals(Help.class.getName(), help.getComponent().getClassName());
		assertTrue(screenText(Help.class, help).contains("Month-start adjustment"));

		Intent month = clickMenu(moon, R.id.month_item);
		assertEquals(Month.class.getName(), month.getComponent().getClassName());
		String months = screenText(Month.class, month);
		// The month list is one string of twelve numbered names separated by newlines.
		assertTrue(months.startsWith("1. Muharram\n"));
		assertTrue(months.endsWith("\n12. Dhu'l-Hijja"));
	}

	@Test
	public void settingsAreShownSavedAndRedrawTheMainScreen() {
		TheMoon moon = Robolectric.setupActivity(TheMoon.class);
		clickMenu(moon, R.id.settings_item);
		ShadowActivity.IntentForResult started = shadowOf(moon).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		Intent intent = started.intent;
		assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());

		ActivityController<Preferences> settings = Robolectric.buildActivity(Preferences.class, intent).setup();
		Preferences screen = settings.get();
		// With nothing saved, the defaults are these. Hour position 11 is 23:00, adjustment
		// position 5 is 0 days, and the toggle is on.
		assertEquals(11, screen.moonHourSpinner.getSelectedItemPosition());
		assertEquals(5, screen.monthDaySpinner.getSelectedItemPosition());
		assertTrue(screen.arabizeToggle.isChecked());
		assertEquals("23:00", screen.moonHourSpinner.getSelectedItem());
		assertEquals("0 days", screen.monthDaySpinner.getSelectedItem());

		screen.moonHourSpinner.setSelection(6);
		screen.monthDaySpinner.setSelection(3);
		screen.arabizeToggle.setChecked(false);
		// Leaving the screen, here by pausing and stopping, saves the choices and sends a
		// PREFS_CHANGED broadcast. Only the last broadcast sent is checked.
		settings.pause().stop();
		assertEquals(6, prefs().getInt("TheMoonPREF_MOON_HOUR", -1));
		assertEquals(3, prefs().getInt("TheMoonPREF_MONTH_DAY", -1));
		assertFalse(prefs().getBoolean("TheMoonPREF_ARABIZE", true));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("uk.co.pelsalio.themoon.PREFS_CHANGED", sent.get(sent.size() - 1).getAction());

		// back on the main screen: -2 days
		shadowOf(moon).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals(dayLine(moon, -2), drawnText(moon).get(1));

		// A Preferences screen started with no intent reloads the saved positions and the toggle.
		Preferences again = Robolectric.buildActivity(Preferences.class).setup().get();
		assertEquals(6, again.moonHourSpinner.getSelectedItemPosition());
		assertEquals(3, again.monthDaySpinner.getSelectedItemPosition());
		assertFalse(again.arabizeToggle.isChecked());
	}
}
