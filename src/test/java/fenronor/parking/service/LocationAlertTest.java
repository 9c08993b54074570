/*
 * Tests LocationAlert on the application context: adding and removing alerts, reloading them, and
 * run() turning fixes into enter and exit broadcasts. Loaded alerts sit in a static map inside the
 * nested AlertStore, and they are also written to a file. forgetLoadedAlerts empties that map, so
 * the next new LocationAlert has to reload from the file, which shows what was actually kept. The
 * setup calls removeAll, so alerts from earlier tests never count.
 */
package fenronor.parking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Location alerts are kept, and run() broadcasts their enter and exit. */
@RunWith(RobolectricTestRunner.class)
public class LocationAlertTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private LocationAlert alerts;

	@Before
	public void emptyStore() {
		alerts = new LocationAlert(app);
		alerts.removeAll();
	}

	/** What a new process would see: the shared map empty until a new instance loads the file. */
	private static void forgetLoadedAlerts() throws Exception {
		// Reaches the private nested class and its field by name through reflection, so renaming
		// either of them breaks this helper.
		Map<?, ?> loaded = ReflectionHelpers.getStaticField(
				Class.forName("fenronor.parking.service.LocationAlert$AlertStore"), "alerts");
		loaded.clear();
	}

	@Test
	public void alertsAreAddedRemovedAndKept() throws Exception {
		alerts.newAlert(32.08, 34.78, 100, 0, 1, true, false, false);
		alerts.newAlert(32.09, 34.79, 100, 0, 2, false, true, false);
		// Only the third alert, with a radius of 5, is expected to raise exactly one toast; the
		// first two raise none that are counted.
		int toasts = ShadowToast.shownToastCount();
		alerts.newAlert(40.0, 40.0, 5, 0, 2, true, true, true);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());

		forgetLoadedAlerts();
		// The existing instance also reports empty once the map is cleared, which shows that
		// isEmpty reads the shared map and not a copy held by the instance.
		assertTrue(alerts.isEmpty());
		LocationAlert reloaded = new LocationAlert(app);
		assertFalse(reloaded.isEmpty());

		// Once id 1 is removed and the store is reloaded from the file, alert 2 must still be
		// there.
		reloaded.removeAlert(1);
		forgetLoadedAlerts();
		assertFalse(new LocationAlert(app).isEmpty());
		reloaded.removeAlert(2);
		assertTrue(reloaded.isEmpty());

		reloaded.newAlert(32.08, 34.78, 100, 0, 3, true, false, false);
		// removeAll must clear the file as well as the map, since a reload afterwards finds
		// nothing.
		reloaded.removeAll();
		forgetLoadedAlerts();
		assertTrue(new LocationAlert(app).isEmpty());
	}

	private void moveTo(double lat, double lon) {
		// Every flag and number passed to run is fixed, so only the position changes between
		// calls; the fix has speed 0 and accuracy 10 m.
		alerts.run(0, false, true, true, false, true, ServiceHarness.fix(LocationManager.GPS_PROVIDER, lat, lon, 0f, 10f), 0);
	}

	private Intent runAt(double lat, double lon) {
		shadowOf(app).clearBroadcastIntents();
		moveTo(lat, lon);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		return sent.get(0);
	}

	@Test
	public void runBroadcastsEnterAndExit() {
		// Each alert fires once, when a fix crosses the circle its way.
		alerts.newAlert(32.08, 34.78, 100, 0, 7, true, false, false);
		// This first fix sets a position outside the circle: 0.01° of latitude is about 1.1 km
		// from the centre, well past the 100 m radius. The next fix, 0.0001° away (about 11 m),
		// lies inside.
		moveTo(32.09, 34.78);
		Intent enter = runAt(32.0801, 34.78);
		alerts.removeAll();
		alerts.newAlert(32.08, 34.78, 100, 0, 7, false, true, false);
		moveTo(32.0801, 34.78);
		Intent exit = runAt(32.09, 34.78);

		// Enter and exit share one action and differ only in their two boolean extras. One extra
		// carries the alert id 7 as a Long.
		assertEquals(enter.getAction(), exit.getAction());
		List<String> flags = new ArrayList<String>();
		for (String key : enter.getExtras().keySet())
			if (enter.getExtras().get(key) instanceof Boolean)
				flags.add(key);
		assertEquals(2, flags.size());
		for (String flag : flags)
			assertNotEquals(enter.getBooleanExtra(flag, false), exit.getBooleanExtra(flag, false));
		assertTrue(enter.getExtras().keySet().stream()
				.anyMatch(k -> Long.valueOf(7L).equals(enter.getExtras().get(k))));
	}
}
