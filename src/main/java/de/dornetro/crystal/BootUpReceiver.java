/*
 * Opens SplashActivity on any broadcast it receives, but only when the default shared preferences
 * hold messeVersion as true; a missing flag counts as false.
 */
package de.dornetro.crystal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootUpReceiver extends BroadcastReceiver {

	// Starts the splash screen after boot when the trade fair version is active
	@Override
	public void onReceive(final Context context, Intent intent) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean messeVersion = prefs.getBoolean("messeVersion", false);
		if (messeVersion) {
			Intent startNewIntent = new Intent(context, SplashActivity.class);
			// The receiver's context is not an activity, so the launch has to start a new task.
			startNewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(startNewIntent); 
		}
			
	}

}
