package com.cybetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CybeTroActivityTest {

	private static final int[] COUNTERS = { R.id.txtMounted, R.id.txtUnmounted,
			R.id.txtBadRemoval, R.id.txtRemoved, R.id.txtEjected };

	private final Application app = RuntimeEnvironment.getApplication();

	private static String text(CybeTroActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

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
		assertEquals(CybeTroService.class.getName(), nextStarted().getComponent().getClassName());
		assertNotNull(activity.getActionBar());
	}
}
