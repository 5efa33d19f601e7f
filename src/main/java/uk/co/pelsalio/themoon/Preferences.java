/*
 * Lets the user pick a moon-view hour, a month-start adjustment and an arabize flag, kept in the
 * default shared preferences. On creation it fills two spinners from string arrays and restores
 * the saved choices; whenever the activity pauses or stops it writes them back and broadcasts a
 * change intent. Saved values are list positions, which other classes here map to numbers through
 * resource int arrays.
 */
package uk.co.pelsalio.themoon;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.ToggleButton;

public class Preferences extends Activity {
	Spinner moonHourSpinner;
	Spinner monthDaySpinner;
	ToggleButton arabizeToggle;

	SharedPreferences prefs;	

	/**
	 * Initialise the view for the settings activity
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Set the main window view
		setContentView(R.layout.preferences);
		
		// Bind variables to on screen components
		moonHourSpinner = (Spinner) findViewById(R.id.spinner_moon_view_hour);
		monthDaySpinner = (Spinner) findViewById(R.id.spinner_month_start_adjust);
		arabizeToggle 	= (ToggleButton) findViewById(R.id.ToggleButtonArabize);
		
		// Set the spinners with appropriate content
        ArrayAdapter<CharSequence> hourAdapter = ArrayAdapter.createFromResource(
                this, R.array.moon_hour_options, android.R.layout.simple_spinner_item);
        hourAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		moonHourSpinner.setAdapter(hourAdapter);

        ArrayAdapter<CharSequence> dayAdapter = ArrayAdapter.createFromResource(
                this, R.array.month_day_options, android.R.layout.simple_spinner_item);        
		dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		monthDaySpinner.setAdapter(dayAdapter);
		
		// Read in the current settings
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// 11 and 5 are spinner positions used when nothing is saved yet; they match the defaults
		// used wherever these keys are read.
		int moonHour = prefs.getInt("TheMoonPREF_MOON_HOUR", 11);
		int monthDay = prefs.getInt("TheMoonPREF_MONTH_DAY", 5);
		boolean arabize = prefs.getBoolean("TheMoonPREF_ARABIZE", true);
		
		// Selections are applied after the adapters are set, so the spinners already hold items to
		// select.
		moonHourSpinner.setSelection(moonHour);
		monthDaySpinner.setSelection(monthDay);
		arabizeToggle.setChecked(arabize);
	}

	/**
	 * Save the settings back to the preference storage 
	 */
	private void saveSettings() {
		// Positions are saved rather than item text, so reordering an option array changes what
		// existing saved settings mean.
		int _moon_hour = moonHourSpinner.getSelectedItemPosition();
		int _month_day = monthDaySpinner.getSelectedItemPosition();
		boolean arabize = arabizeToggle.isChecked();
		
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("TheMoonPREF_MOON_HOUR",  _moon_hour);
		edit.putInt("TheMoonPREF_MONTH_DAY",  _month_day);
		edit.putBoolean("TheMoonPREF_ARABIZE", arabize);
		// commit writes synchronously, so the values are stored before the broadcast lets
		// receivers reread them.
		edit.commit();		

		// Broadcast preferences change intent
		sendBroadcast(new Intent("uk.co.pelsalio.themoon.PREFS_CHANGED"));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		saveSettings();
		setResult(RESULT_OK);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// onPause has normally saved these same values already; this second save rewrites them
		// unchanged.
		saveSettings();
		setResult(RESULT_OK);
	}	
}
