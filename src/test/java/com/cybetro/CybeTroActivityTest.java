/*
 * Robolectric tests that drive CybeTroActivity through launch, the monitoring toggle, the reset
 * menu and a stop/restart cycle. They check the on-screen counters and log against the shared
 * preferences that SDCardActionReciever writes. Events are injected by calling the receiver
 * directly. Service start and stop requests are observed through the shadow application's queues.
 */
package com.cybetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CybeTroActivityTest {

	/**
	 * Order matters: index i pairs with COUNTERS[i], and SDCardActionRecieverTest reuses this
	 * array with the same meaning.
	 */
	static final String[] ACTIONS = { Intent.ACTION_MEDIA_MOUNTED,
			Intent.ACTION_MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_BAD_REMOVAL,
			Intent.ACTION_MEDIA_REMOVED, Intent.ACTION_MEDIA_EJECT };
	private static final int[] COUNTERS = { R.id.txtMounted, R.id.txtUnmounted,
			R.id.txtBadRemoval, R.id.txtRemoved, R.id.txtEjected };

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * These are the preferences the receiver writes counts and the log to, so tests can check
	 * persisted counts, the log and the toggle choice without going through views.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences(
			CybeTroActivity.APP_NAME, Context.MODE_PRIVATE);

	private static String text(CybeTroActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void receive(String action) {
		new SDCardActionReciever().onReceive(app, SDCardActionRecieverTest.media(action));
	}

	/**
	 * Pops the oldest queued start request and returns null once the queue is empty, which the
	 * relaunch check relies on.
	 */
	private Intent nextStarted() {
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void launchShowsZeroCountersCheckedToggleAndStartsService() {
		CybeTroActivity activity = Robolectric.setupActivity(CybeTroActivity.class);

		for (int id : COUNTERS)
			assertEquals("0", text(activity, id));
		assertEquals("SD card mounted", text(activity, R.id.textView1));
		assertEquals("", text(activity, R.id.txtLogs));
		assertTrue(((ToggleButton) activity.findViewById(R.id.tglBtnMonitorSD)).isChecked());
		// With the preference unset, launch starts CybeTroService, matching the toggle being
		// checked by default.
		assertEquals(CybeTroService.class.getName(), nextStarted().getComponent().getClassName());
		assertNotNull(activity.getActionBar());
	}

	@Test
	public void toggleStoresChoiceAndStopsOrStartsService() {
		CybeTroActivity activity = Robolectric.setupActivity(CybeTroActivity.class);
		ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.tglBtnMonitorSD);
		// Drops the start queued by launch so later nextStarted calls only see starts caused by
		// the relaunch or the toggle.
		shadowOf(app).clearStartedServices();

		toggle.performClick();
		// The default of true makes this pass only if false was actually stored.
		assertFalse(prefs.getBoolean(CybeTroActivity.PREF_KEY_SMARTSD_SERVICE_STARTED, true));
		assertEquals(CybeTroService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// A second launch reads the stored false, so its toggle comes up unchecked and no start
		// request is queued.
		CybeTroActivity relaunched = Robolectric.setupActivity(CybeTroActivity.class);
		assertFalse(((ToggleButton) relaunched.findViewById(R.id.tglBtnMonitorSD)).isChecked());
		assertNull(nextStarted());

		// Clicking the first activity's toggle again turns monitoring back on; the default of
		// false proves true was written.
		toggle.performClick();
		assertTrue(prefs.getBoolean(CybeTroActivity.PREF_KEY_SMARTSD_SERVICE_STARTED, false));
		assertEquals(CybeTroService.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void resetMenuAsksAndOnlyYesClearsCountersAndLog() {
		// Sets every counter to 1 before launch, so the reset has values to clear and the "No"
		// path can be seen to keep them.
		for (String action : ACTIONS)
			receive(action);
		CybeTroActivity activity = Robolectric.setupActivity(CybeTroActivity.class);
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		MenuItem reset = menu.findItem(R.id.itmResetCounters);
		assertEquals("Reset counters", reset.getTitle());

		// Goes through the options-panel selection path, which must open the confirmation dialog.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, reset);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
				.performClick();
		// Runs any callbacks the dialog posted to the main looper before the counters are read.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < ACTIONS.length; i++) {
			assertEquals("1", text(activity, COUNTERS[i]));
			assertEquals(1, prefs.getInt(ACTIONS[i], 0));
		}

		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, reset);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Reset the counters?", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < ACTIONS.length; i++) {
			assertEquals("0", text(activity, COUNTERS[i]));
			// The default of -1 tells a stored 0 from a missing key: counters are written back as
			// 0, while the log key is removed entirely.
			assertEquals(0, prefs.getInt(ACTIONS[i], -1));
		}
		assertEquals("", text(activity, R.id.txtLogs));
		assertFalse(prefs.contains(CybeTroActivity.PREF_KEY_LOG));
	}

	@Test
	public void resumeShowsEventsReceivedWhileAway() {
		ActivityController<CybeTroActivity> controller = Robolectric
				.buildActivity(CybeTroActivity.class).setup();
		// Leaves the activity stopped, so the event arrives while nothing on screen can show it.
		controller.pause().stop();

		receive(Intent.ACTION_MEDIA_UNMOUNTED);

		// The restart and resume path must reload the counts and the log from preferences. The log
		// line shows the action suffix after MEDIA_, then "->" and the data path.
		controller.restart().start().resume();
		assertEquals("1", text(controller.get(), R.id.txtUnmounted));
		assertTrue(text(controller.get(), R.id.txtLogs).contains("UNMOUNTED -> /mnt/sdcard"));
	}
}
