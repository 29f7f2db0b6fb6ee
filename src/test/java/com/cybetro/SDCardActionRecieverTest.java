/*
 * Robolectric tests for SDCardActionReciever's bookkeeping and its wiring. Direct onReceive calls
 * check the per-action counters and the newline-separated log in preferences. Real broadcasts
 * check that a running CybeTroService receives media intents with file data, and that boot
 * completion starts the service unless it is switched off.
 */
package com.cybetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SDCardActionRecieverTest {

	private static final String[] ACTIONS = CybeTroActivityTest.ACTIONS;

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences(
			CybeTroActivity.APP_NAME, Context.MODE_PRIVATE);

	/**
	 * Robolectric queues broadcasts on the main looper; without the idle call, the receivers would
	 * not run before the assertions.
	 */
	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The receiver's log line uses this URI's path, /mnt/sdcard.
	 */
	static Intent media(String action) {
		return new Intent(action, Uri.parse("file:///mnt/sdcard"));
	}

	@Test
	public void eachMediaActionCountsItselfAndAppendsLogLine() {
		SDCardActionReciever receiver = new SDCardActionReciever();
		for (int i = 0; i < ACTIONS.length; i++) {
			receiver.onReceive(app, media(ACTIONS[i]));
			// After the i-th action only actions 0 through i are at 1; at i=1, MOUNTED and
			// UNMOUNTED are 1 and the other three are 0.
			for (int j = 0; j < ACTIONS.length; j++)
				assertEquals(ACTIONS[j], j <= i ? 1 : 0, prefs.getInt(ACTIONS[j], 0));
		}

		String[] lines = prefs.getString(CybeTroActivity.PREF_KEY_LOG, "").split("\n");
		assertEquals(5, lines.length);
		// Each line is a timestamp (three word characters, a two-digit number, hours, minutes,
		// seconds), then the action suffix and the path.
		assertTrue(lines[0], lines[0].matches("\\w{3} \\d{2}, \\d{1,2}:\\d{2}:\\d{2}: MOUNTED -> /mnt/sdcard"));
		assertTrue(lines[2], lines[2].endsWith(": BAD_REMOVAL -> /mnt/sdcard"));
	}

	@Test
	public void eventWithoutDataIsCountedButNotLogged() {
		new SDCardActionReciever().onReceive(app, new Intent(Intent.ACTION_MEDIA_REMOVED));

		assertEquals(1, prefs.getInt(Intent.ACTION_MEDIA_REMOVED, 0));
		assertFalse(prefs.contains(CybeTroActivity.PREF_KEY_LOG));
	}

	@Test
	public void runningServiceReceivesFileMediaBroadcastsUntilDestroyed() {
		ServiceController<CybeTroService> service = Robolectric.buildService(CybeTroService.class)
				.create();

		for (String action : ACTIONS)
			broadcast(media(action));
		// A MOUNTED intent without data must not reach the receiver, so MOUNTED stays at 1; the
		// service's registration only matches intents with file data.
		broadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
		for (String action : ACTIONS)
			assertEquals(action, 1, prefs.getInt(action, 0));

		// Destroying the service unregisters its receiver, so the next MOUNTED broadcast leaves
		// the count at 1.
		service.destroy();
		broadcast(media(Intent.ACTION_MEDIA_MOUNTED));
		assertEquals(1, prefs.getInt(Intent.ACTION_MEDIA_MOUNTED, 0));
	}

	@Test
	public void bootStartsServiceUnlessSwitchedOff() {
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(CybeTroService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// commit writes synchronously, so the boot handler sees false on the next broadcast.
		prefs.edit().putBoolean(CybeTroActivity.PREF_KEY_SMARTSD_SERVICE_STARTED, false).commit();
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The first boot's start request was already popped, so null means the second boot started
		// nothing.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
