/*
 * Keeps one SDCardActionReciever registered for five media actions while the service runs, so
 * counts and log lines are recorded even when no activity is open. It is used as a started
 * service; onBind returns null, so it cannot be bound.
 */
package com.cybetro;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

public class CybeTroService extends Service {

	SDCardActionReciever sdCardActionReciever;
	SharedPreferences sharedPreferences;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		Log.i(CybeTroActivity.APP_NAME, "CybeTroService onCreate");
		sdCardActionReciever = new SDCardActionReciever();

		IntentFilter iFilter = new IntentFilter(
				Intent.ACTION_MEDIA_UNMOUNTED);

		// Media broadcasts carry a file: URI as data, and a filter with no data scheme would not
		// match them, so each filter needs this.
		iFilter.addDataScheme(CybeTroActivity.SCHEME_FILE);

		registerReceiver(sdCardActionReciever, iFilter);

		iFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);

		iFilter.addDataScheme(CybeTroActivity.SCHEME_FILE);

		registerReceiver(sdCardActionReciever, iFilter);
		
		iFilter = new IntentFilter(Intent.ACTION_MEDIA_REMOVED);

		iFilter.addDataScheme(CybeTroActivity.SCHEME_FILE);

		registerReceiver(sdCardActionReciever, iFilter);

		iFilter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);

		iFilter.addDataScheme(CybeTroActivity.SCHEME_FILE);

		registerReceiver(sdCardActionReciever, iFilter);
		
		iFilter = new IntentFilter(Intent.ACTION_MEDIA_BAD_REMOVAL);

		iFilter.addDataScheme(CybeTroActivity.SCHEME_FILE);

		registerReceiver(sdCardActionReciever, iFilter);
	}

	@Override
	public void onDestroy() {

		// One call removes every filter registered for this receiver in onCreate.
		unregisterReceiver(sdCardActionReciever);

	}

	SharedPreferences getSharedPreferences() {
		if (sharedPreferences == null)
			sharedPreferences = getSharedPreferences(
					CybeTroActivity.APP_NAME, Context.MODE_PRIVATE);
		return sharedPreferences;
	}

}
