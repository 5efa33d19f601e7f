package uk.co.pelsalio.themoon;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class TheMoon extends Activity {
    MoonCalendarView moonView;
	
	/**
	 * Converts the stored spinner positions into real values, then redraws the view. Defaults 11
	 * and 5 must match those in Preferences.
	 */
	private void updateMoonView() {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int moonHour = prefs.getInt("TheMoonPREF_MOON_HOUR", 11);
		int monthDay = prefs.getInt("TheMoonPREF_MONTH_DAY", 5);
		
		// Look up the configured hour and day values from their resource arrays
		Resources res = getResources();
		int[] _moon_hour = res.getIntArray(R.array.moon_hour);
		int[] _month_day = res.getIntArray(R.array.month_day);

		// A stored position picks an entry by index. For example, the default 11 selects the
		// twelfth value of moon_hour. The two arrays must line up entry for entry with the option
		// lists shown in Preferences.
		int _moon_hour_final = _moon_hour[moonHour];
		int _month_day_final = _month_day[monthDay];
		
		moonView.updateDate(_moon_hour_final, _month_day_final);
		moonView.invalidate();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		// Request code 1 is the settings screen started in onOptionsItemSelected. Refreshing here
		// picks up the values it saved on pause.
		case 1:
			updateMoonView();
			break;
		default:
			break;
		}
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // This is our TheMoon activity; launch the MoonCalendarView
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        // Create a new linear layout, create our MoonCalendarView, add it to the layout, then add the layout to the window
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);

        // create a new empty linear layout we can add stuff to
        LinearLayout l = new LinearLayout(this);
        l.setOrientation(LinearLayout.VERTICAL);
	
        // create a new MoonCalendarView and add it to the linear layout
        moonView = new MoonCalendarView(this);
        moonView.setBackgroundColor(0xff000000);
        // This must run after moonView is assigned, since it calls updateDate on it. Adding the
        // view to the layout can happen afterwards.
        updateMoonView();
        l.addView(moonView, lparams);
                
        // Add a new content view with the linear layout acting as a container
        addContentView(l, params);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.moon_menu, menu);	
    	
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Intent i;

    	switch(item.getItemId()) {
    	case R.id.settings_item:	    	
    		i = new Intent(this, Preferences.class);
    		// The code 1 here must stay equal to the case in onActivityResult, or settings changes
    		// will not redraw the view.
    		startActivityForResult(i, 1);
    		break;

    	case R.id.help_item:	    	
    		i = new Intent(this, Help.class);
    		startActivity(i);
    		break;

    	case R.id.month_item:	    	
    		i = new Intent(this, Month.class);
    		startActivity(i);
    		break;
    		
    	default:
    		return super.onOptionsItemSelected(item);
    	}
    	
    	return true;
    }
    
    // Broadcast when the app gets focus
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	// This fires on every focus change, gained or lost, and lets listeners for DATE_CHANGED,
    	// such as the widget, redraw.
    	Intent broadcastIntent = new Intent("uk.co.pelsalio.themoon.DATE_CHANGED");
		sendBroadcast(broadcastIntent);
    }
}
