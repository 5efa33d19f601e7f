package uk.co.pelsalio.themoon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.util.Calendar;

/**
 * Callers evaluate loadMoonData before updateWidgets runs, because Java evaluates arguments first.
 * That order sets alarmHour, which the alarm scheduling below reads.
 */
public class TheMoonWidget extends AppWidgetProvider {
		/**
		 * This default is used only if updateWidgets runs before loadMoonData has set the value.
		 */
		private int alarmHour = 23;

		private void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, int[] calData) {
            // Create an image for the date stuff
			CalendarImage ci = new CalendarImage(context);
			
			float density = context.getResources().getDisplayMetrics().density;
			int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
			
			int imageWidthDevicePortrait = 320;
			int imageHeightDevicePortrait = 100;
			
			int imageHeightDeviceLandscape = 74;
			int imageWidthDeviceLandscape = 424;
			
			int calWidth;
			int calHeight;
			
			// If we're currently portrait
			if (screenHeight > screenWidth) {
				calWidth = imageWidthDevicePortrait;
				calHeight = imageHeightDevicePortrait;
			}
			else {
				calWidth = imageWidthDeviceLandscape;
				calHeight = imageHeightDeviceLandscape;
			}
            
            // Converts dp to pixels with rounding. For example, 320 * 1.5 + 0.5 gives 480 px.
            Bitmap imageBitmap = ci.renderDateBitmap((int)(calWidth * density + 0.5f), (int)(calHeight * density + 0.5f), calData);
			
            // As the image, set the pending intent (take the user into the app when they touch the image)
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, TheMoon.class), 0);
            
            for(int curWidgetInstance : appWidgetIds) {
            	// Create rview to put an imageView in
	            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.themoon_widget);
	            updateViews.setImageViewBitmap(R.id.themoon_widget_img, imageBitmap);
	            updateViews.setOnClickPendingIntent(R.id.themoon_widget_img, pendingIntent);
	                        
	            // Push update for this widget to the home screen
	            appWidgetManager.updateAppWidget(curWidgetInstance, updateViews);                
            }            
            
            // Create the next alarm
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    		Calendar gCalendar = Calendar.getInstance();

			Calendar nextAlarm = Calendar.getInstance();
			// clear zeroes the milliseconds and all other fields, so the alarm falls exactly on
			// the hour.
			nextAlarm.clear();
			
			int calYr = gCalendar.get(Calendar.YEAR);
			int calMo = gCalendar.get(Calendar.MONTH);
			int calDay = gCalendar.get(Calendar.DAY_OF_MONTH);
			int calHr = gCalendar.get(Calendar.HOUR_OF_DAY);
			
			// Before alarmHour the alarm is set for today; otherwise it is set for tomorrow. A
			// lenient Calendar rolls calDay+1 past the month's end, for example 31 Jan becomes 1
			// Feb.
			if(calHr < alarmHour) {
				nextAlarm.set(calYr, calMo, calDay, alarmHour, 0, 0);					
			}
			else {
				nextAlarm.set(calYr, calMo, calDay+1, alarmHour, 0, 0);					
			}
			
            // Set up the next alarm to wake up the device!
    		
            Intent alarmIntent = new Intent("uk.co.pelsalio.themoon.DATE_CHANGED");
            // The action and request code equal those in onDisabled, so that cancel matches this
            // alarm. Setting an equal PendingIntent replaces the earlier alarm rather than adding
            // another.
            PendingIntent pAlarmIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
            am.set(AlarmManager.RTC_WAKEUP, nextAlarm.getTimeInMillis(), pAlarmIntent);
		}
		
    	private int[]loadMoonData(Context context) {
    		// Retrieve the values from the default shared preferences
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    		int moonHour = prefs.getInt("TheMoonPREF_MOON_HOUR", 11);
    		int monthDay = prefs.getInt("TheMoonPREF_MONTH_DAY", 5);

    		Resources res = context.getResources();
    		int[] _moon_hour = res.getIntArray(R.array.moon_hour);
    		int[] _month_day = res.getIntArray(R.array.month_day);

    		alarmHour = _moon_hour[moonHour];
    		int monthDayVal = _month_day[monthDay];
    		MoonCalendar moonCalendar = new MoonCalendar();
    		
    		// Get a calculated array from the MoonCalendar
    		moonCalendar.update(alarmHour, monthDayVal);
    		// The array is positional, so the order of these fields must stay in step with how
    		// renderDateBitmap reads calData.
    		int[] calData = {
    				moonCalendar.getHijriEra(), 
    				moonCalendar.getHijriYear(),
    				moonCalendar.getHijriMonth(), 
    				moonCalendar.getHijriDay(), 
    				moonCalendar.getWeekday(), 
    				moonCalendar.getMoonPhase(), 
    				moonCalendar.getMoonImage()
    				};
    		
    		
    		return calData;
    	}
    	
		// Stop the widget alarm, cancel == delete
		@Override
		public void onDisabled(Context context) {
    		Intent alarmIntent = new Intent("uk.co.pelsalio.themoon.DATE_CHANGED");
    		PendingIntent pAlarmIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
			
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pAlarmIntent);
		}
		
		// onReceive is called when there is some Intent (e.g. Update widget) for this widget class; we must respond to it
		@Override
		public void onReceive(Context context, Intent intent) {
			// super dispatches standard widget broadcasts, such as updates to onUpdate. Any intent
			// reaching this method but the disabled one, including the DATE_CHANGED alarm, then
			// redraws every instance, so a standard update renders twice.
			super.onReceive(context, intent);
			// With no widgets left, redrawing would set again the alarm that onDisabled cancelled.
			if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(intent.getAction()))
				return;
			
			ComponentName cn = new ComponentName(context, TheMoonWidget.class); 
            AppWidgetManager gWidgetManager = AppWidgetManager.getInstance(context);
            int[] gWidgetIds = gWidgetManager.getAppWidgetIds(cn);
            
			updateWidgets(context, gWidgetManager, gWidgetIds, loadMoonData(context));
		}
	
		// Widget manager calls onUpdate to update the widget
		@Override
        public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[]appWidgetIds) {
            updateWidgets(context, appWidgetManager, appWidgetIds, loadMoonData(context));
        }
}
