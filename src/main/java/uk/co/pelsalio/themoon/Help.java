package uk.co.pelsalio.themoon;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the static help layout only; this screen keeps no state and has no logic of its own.
 */
public class Help extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Activity requires this super call; skipping it throws SuperNotCalledException on launch.
		super.onCreate(savedInstanceState);
	
		// Set the main window view
		setContentView(R.layout.help);
	}
}
