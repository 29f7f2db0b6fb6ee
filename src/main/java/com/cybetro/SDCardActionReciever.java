package com.cybetro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.Date;

/**
 * Counts and logs media events, and restarts the service after boot. Counter keys are the full
 * action strings, which CybeTroActivity reads and resets under the same names.
 */
public class SDCardActionReciever extends BroadcastReceiver {

	SharedPreferences sharedPreferences;

	@Override
	public void onReceive(Context cntxt, Intent intent) {

		Log.i(CybeTroActivity.APP_NAME, "SDCardActionReciever onReceive");
		
				// capture the event (scheme file)
				if (intent.getScheme() != null && intent.getDataString() !=null) {
				if (intent.getScheme().equals(CybeTroActivity.SCHEME_FILE)) {
		
					// capture the event (Mounted, unmounted etc...)
					String logLine = DateFormat.format("MMM dd, k:mm:ss",
							new Date())
							+ ": "
							+ intent.getAction().replace("android.intent.action.MEDIA_", "")
							+ " -> "
							+ intent.getDataString().replace("file:///", "/")
							+ "\n";
					// Reads the whole log, appends the line and commits it back. Only the reset in
					// the activity clears it.
					getSharedPreferences(cntxt)
							.edit()
							.putString(
									CybeTroActivity.PREF_KEY_LOG,
									getSharedPreferences(cntxt).getString(
											CybeTroActivity.PREF_KEY_LOG,
											"")
											+ logLine).commit();
			
			
				}
				}
		// Counters update whatever the scheme; a missing key counts from 0.
		if (Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())) {

			// calcualate actions in sharedpreferences

			getSharedPreferences(cntxt)
					.edit()
					.putInt(
							"android.intent.action.MEDIA_UNMOUNTED",
							getSharedPreferences(cntxt).getInt(
									"android.intent.action.MEDIA_UNMOUNTED", 0) + 1)
					.commit();

		}
if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
			
			// calcualate actions in sharedpreferences
	
			getSharedPreferences(cntxt).edit()
					.putInt("android.intent.action.MEDIA_MOUNTED",
							getSharedPreferences(cntxt).getInt("android.intent.action.MEDIA_MOUNTED", 0) + 1).commit();
				
		}
if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(intent.getAction())) {
			
			// calcualate actions in sharedpreferences
	
			getSharedPreferences(cntxt).edit()
					.putInt("android.intent.action.MEDIA_BAD_REMOVAL",	getSharedPreferences(cntxt).getInt("android.intent.action.MEDIA_BAD_REMOVAL", 0) + 1).commit();
				
		}
if (Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())) {
	
	// calcualate actions in sharedpreferences

	getSharedPreferences(cntxt).edit()
			.putInt("android.intent.action.MEDIA_EJECT",
					getSharedPreferences(cntxt).getInt("android.intent.action.MEDIA_EJECT", 0) + 1).commit();
		
}
if (Intent.ACTION_MEDIA_REMOVED.equals(intent.getAction())) {
	
	// calcualate actions in sharedpreferences

	getSharedPreferences(cntxt).edit()
			.putInt("android.intent.action.MEDIA_REMOVED",
					getSharedPreferences(cntxt).getInt("android.intent.action.MEDIA_REMOVED", 0) + 1).commit();
		
}

// exceuted when the device boot is finished
if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
	
	// Start SmartSD Service if it was started earlier
					if (getSharedPreferences(cntxt).getBoolean(
							CybeTroActivity.PREF_KEY_SMARTSD_SERVICE_STARTED, true))
						cntxt.startService(new Intent(cntxt, CybeTroService.class));
				}}
		

	/**
	 * Caches the preferences from the first context passed; later calls ignore their argument.
	 */
	SharedPreferences getSharedPreferences(Context cntxt) {
		if (sharedPreferences == null)
			sharedPreferences = cntxt.getSharedPreferences(
					CybeTroActivity.APP_NAME, Context.MODE_PRIVATE);
		return sharedPreferences;
	}

}
