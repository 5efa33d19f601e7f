/*
 * Follows one widget through its life. Creating it draws a bitmap and sets a wake-up alarm. The
 * app and the settings screen then cause redraws and new alarms through broadcasts, and disabling
 * the widget cancels the alarm. Alarms are read from the AlarmManager shadow, whose
 * getNextScheduledAlarm removes each alarm it returns, so every check uses up the alarm it reads.
 */
package uk.co.pelsalio.themoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class TheMoonWidgetTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	private Bitmap shown(int widgetId) {
		ImageView image = widgets.getViewFor(widgetId).findViewById(R.id.themoon_widget_img);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	/** The next alarm's time, after checking that it wakes the phone with DATE_CHANGED. */
	private long nextAlarm() {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals("uk.co.pelsalio.themoon.DATE_CHANGED",
				shadowOf(alarm.operation).getSavedIntent().getAction());
		return alarm.getTriggerAtMs();
	}

	/** Today at the hour if it has not come yet, else tomorrow at the hour. */
	private static long atHour(int hour) {
		Calendar now = Calendar.getInstance();
		Calendar at = Calendar.getInstance();
		// clear also zeroes the milliseconds, so the result matches an alarm set exactly on the
		// hour.
		at.clear();
		// If the hour has already begun, tomorrow is used. A day past the month's end rolls into
		// the next month through Calendar's lenient fields, for example 31 April becomes 1 May.
		int day = now.get(Calendar.DAY_OF_MONTH) + (now.get(Calendar.HOUR_OF_DAY) < hour ? 0 : 1);
		at.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), day, hour, 0, 0);
		return at.getTimeInMillis();
	}

	@Test
	public void widgetShowsTheDateOpensTheAppAndRefreshes() {
		int id = widgets.createWidget(TheMoonWidget.class, R.layout.themoon_widget);
		Bitmap first = shown(id);
		float density = context.getResources().getDisplayMetrics().density;
		// The bitmap is 320 dp wide, converted to pixels with rounding: at density 1.5 that is
		// 480.
		assertEquals((int) (320 * density + 0.5f), first.getWidth());
		assertEquals(atHour(23), nextAlarm());

		widgets.getViewFor(id).findViewById(R.id.themoon_widget_img).performClick();
		assertEquals(TheMoon.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// the app gaining focus broadcasts DATE_CHANGED, which redraws the widget
		TheMoon moon = Robolectric.setupActivity(TheMoon.class);
		// Discards the alarm already set, so that the next check sees the one set after the focus
		// broadcast.
		alarms.getNextScheduledAlarm();
		moon.onWindowFocusChanged(true);
		// Broadcasts are delivered only when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		// Only a new bitmap object is required here, not different pixels.
		assertNotSame(first, shown(id));
		assertEquals(atHour(23), nextAlarm());

		// leaving Settings with 12:00 chosen broadcasts PREFS_CHANGED: the alarm moves to that hour
		ActivityController<Preferences> settings = Robolectric.buildActivity(Preferences.class).setup();
		// Position 0 of the hour spinner is 12:00. Pausing alone is enough for the screen to save
		// and broadcast.
		settings.get().moonHourSpinner.setSelection(0);
		settings.pause();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(atHour(12), nextAlarm());

		// the last widget removed: the disabled broadcast cancels the alarm and sets none again
		new TheMoonWidget().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertNull(alarms.getNextScheduledAlarm());
	}
}
