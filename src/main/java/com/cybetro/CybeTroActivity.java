/*
 * Shows how often each storage media event has been counted, plus the accumulated event log, all
 * read from the app's private preferences. It also lets the user turn background monitoring on or
 * off and reset the counts. The toggle's state is persisted under
 * PREF_KEY_SMARTSD_SERVICE_STARTED, and initService turns that flag into a start or stop of
 * CybeTroService, so the preference, the button and the running service stay in step. Views are
 * refreshed from preferences on creation, on resume and after a reset.
 */
package com.cybetro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

public class CybeTroActivity extends Activity {

	public final static String APP_NAME = "CybeTro";
	public final static String PREF_KEY_LOG = "PREF_KEY_LOG";
	public final static String PREF_KEY_SMARTSD_SERVICE_STARTED = "PREF_KEY_SMARTSD_SERVICE_STARTED";
	public static final String SCHEME_FILE = "file";

	TextView txtUnmounted;
	TextView txtMounted;
	TextView txtBadRemoval;
	TextView txtRemoved;
	TextView txtEjected;
	TextView txtLogs;
	ToggleButton switchMonitorSD;

	SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sd_card_monitor);

		Log.i(APP_NAME, "Hello CybeTro!");

		initComponents();

		// The button must be looked up before initService runs, because initService calls
		// setChecked on it.
		switchMonitorSD = (ToggleButton) findViewById(R.id.tglBtnMonitorSD);

		switchMonitorSD
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							final boolean isChecked) {
						// A programmatic setChecked in initService also reaches this listener when
						// the state changes, and the listener rewrites the same flag; the inner
						// initService then finds the button already in that state, so no further
						// callbacks fire.
						handleSwitchMonitorSD(isChecked);

					}

				});

		initService();

	}

	@Override
	protected void onResume() {
		super.onResume();

		initComponents();
		// Rereading on resume picks up counts and log lines the receiver wrote while the activity
		// was in the background.
		initService();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case (R.id.itmResetCounters):
			handleResetOption();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void initComponents() {

		// Initialize all the textviews with the number of events

		txtUnmounted = (TextView) findViewById(R.id.txtUnmounted);
		// Keys are the full media action strings, matching the ones SDCardActionReciever
		// increments; a key never written shows 0.
		txtUnmounted.setText(""
				+ getSharedPreferences().getInt(
						"android.intent.action.MEDIA_UNMOUNTED", 0));

		txtMounted = (TextView) findViewById(R.id.txtMounted);
		txtMounted.setText(""
				+ getSharedPreferences().getInt(
						"android.intent.action.MEDIA_MOUNTED", 0));

		txtBadRemoval = (TextView) findViewById(R.id.txtBadRemoval);
		txtBadRemoval.setText(""
				+ getSharedPreferences().getInt(
						"android.intent.action.MEDIA_BAD_REMOVAL", 0));
		
		txtRemoved = (TextView) findViewById(R.id.txtRemoved);
		txtRemoved.setText(""
				+ getSharedPreferences().getInt(
						"android.intent.action.MEDIA_REMOVED", 0));
		
		txtEjected = (TextView) findViewById(R.id.txtEjected);
		txtEjected.setText(""
				+ getSharedPreferences().getInt(
						"android.intent.action.MEDIA_EJECT", 0));

		initLogTable();

	}

	private void initLogTable() {

		txtLogs = (TextView) findViewById(R.id.txtLogs);
		// Null when no event has been logged yet or after a reset.
		String logs = getSharedPreferences().getString(PREF_KEY_LOG,null);
		txtLogs.setText(logs);

	}

	private void handleSwitchMonitorSD(boolean isChecked) {

		if (isChecked) {
			getSharedPreferences()
					.edit()
					.putBoolean(PREF_KEY_SMARTSD_SERVICE_STARTED,
							true)
					.commit();
			//Start
			initService();

		} else {
			getSharedPreferences()
					.edit()
					.putBoolean(PREF_KEY_SMARTSD_SERVICE_STARTED,
							false)
					.commit();
			
			// Stop Service
			initService();
		

		}

	}

	private void handleResetOption() {

		// show dialog confirmation (yes|no)

		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Rest the counters")
				.setMessage("Reset the counters?")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								resetCounters();

							}

						}).setNegativeButton("No", null).show();

	}
	
	// resets all the sharedpref variables used for counting
		private void resetCounters() {
			getSharedPreferences()
					.edit()
					.putInt("android.intent.action.MEDIA_MOUNTED",
							0).commit();
			getSharedPreferences()
					.edit()
					.putInt("android.intent.action.MEDIA_UNMOUNTED",
							0).commit();
			getSharedPreferences()
					.edit()
					.putInt("android.intent.action.MEDIA_BAD_REMOVAL",
							0).commit();
			getSharedPreferences()
			.edit()
			.putInt("android.intent.action.MEDIA_REMOVED",
					0).commit();
			getSharedPreferences()
			.edit()
			.putInt("android.intent.action.MEDIA_EJECT",
					0).commit();
			// Writing null for the log removes its entry, so the log view shows nothing until the
			// next event arrives.
			getSharedPreferences()
			.edit()
			.putString(PREF_KEY_LOG,
					null).commit();

			// Re-reads all counters and the log so the screen shows the zeros immediately.
			initComponents();
		}
	
	
	private void initService() {
		// A missing flag defaults to true, so monitoring starts on first launch before the user
		// touches the toggle.
		if (getSharedPreferences().getBoolean(
				PREF_KEY_SMARTSD_SERVICE_STARTED, true)) {
			switchMonitorSD.setChecked(true);
			startService(new Intent(CybeTroActivity.this,
					CybeTroService.class));
		} else {
			switchMonitorSD.setChecked(false);
			stopService(new Intent(CybeTroActivity.this,
					CybeTroService.class));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_sd_card_monitor, menu);
		return true;
	}

	/**
	 * Lazily caches the "CybeTro" private preferences file, the same one the service and receiver
	 * open, so all three share the counts, the log and the flag.
	 */
	SharedPreferences getSharedPreferences() {
		if (sharedPreferences == null)
			sharedPreferences = getSharedPreferences(APP_NAME,
					Context.MODE_PRIVATE);
		return sharedPreferences;
	}
}
