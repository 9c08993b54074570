/*
 * Drives the find-my-car shortcut and the terms screen against a MobilityService that
 * ServiceHarness creates fresh for each test, together with its own StandInServer. findMyCar opens
 * the NavigateToCar shortcut activity and delivers the start request it issues to the service by
 * hand. It then returns the activity the service launches in answer. The tests check that
 * activity's extras, press the dialogs' buttons, and poll for the walking-time broadcast that the
 * service sends from background work.
 */
package fenronor.parking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;

import fenronor.pd.service.util.ServerClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The terms screen, find my car and the walking time. */
@RunWith(RobolectricTestRunner.class)
public class FindMyCarTest {
	private ServiceHarness harness;
	private MobilityService service;

	@Before
	public void startService() throws Exception {
		harness = new ServiceHarness();
		service = harness.start();
		// Route lookups go to the harness server's gosmore path, so the walking-time work in the
		// second test reaches a server that is running.
		ServerClient.setYOURS_ROUTE_BASE(harness.server.url() + "api/1.0/gosmore.php?format=kml&flat=");
		// Services started while the service is created are cleared, so that getNextStartedService
		// in findMyCar returns only the shortcut's request.
		shadowOf(harness.app).clearStartedServices();
	}

	@After
	public void stopService() {
		harness.stop();
	}

	/** Opens find my car from its shortcut, as the user does. */
	private Intent findMyCar() {
		Robolectric.buildActivity(NavigateToCar.class).setup();
		// Robolectric records a started service without running it, so the request is taken from
		// the queue, checked to target MobilityService, and delivered through startCommand.
		Intent request = shadowOf(harness.app).getNextStartedService();
		assertTrue(MobilityService.class.getName().equals(request.getComponent().getClassName()));
		harness.controller.withIntent(request).startCommand(0, 1);
		return shadowOf(harness.app).getNextStartedActivity();
	}

	@Test
	public void withoutASpotNoParkingMessageShows() {
		Intent shown = findMyCar();
		assertEquals(NoParkingMessage.class.getName(), shown.getComponent().getClassName());

		// Clicking the positive button posts its handling to the main looper, and idle runs that
		// handling before isFinishing is checked.
		NoParkingMessage message = Robolectric.buildActivity(NoParkingMessage.class, shown).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServiceHarness.idle();
		assertTrue(message.isFinishing());
	}

	@Test
	public void withASpotTheWaysBackAndTheWalkingTimeAreGiven() throws Exception {
		// The parking time is set to ten minutes before now (600000 ms), and the test expects it
		// back unchanged in the parking-time extra.
		long parked = System.currentTimeMillis() - 600000;
		MobilityService.stateMonitor.set_state(3, 2, 32.08f, 34.78f, parked, parked, 4, parked, -1, true, -1, -1, 0,
				false, 0);
		LocationManager locations = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
		// This fix lies 0.008993° of latitude north of the spot, about 1 km. It goes through the
		// one listener the service registered on the network provider, even though its own
		// provider is GPS.
		shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).get(0)
				.onLocationChanged(ServiceHarness.fix(LocationManager.GPS_PROVIDER, 32.08 + 0.008993, 34.78, 1f, 5f));

		Intent shown = findMyCar();
		assertEquals(NavigateActivity.class.getName(), shown.getComponent().getClassName());
		String[] uris = shown.getStringArrayExtra(NavigateActivity.getUrisExtra());
		assertEquals(2, uris.length);
		assertTrue(uris[0].contains(String.valueOf(MobilityService.stateMonitor.getParkingSpotLat())));
		assertEquals(2, shown.getStringArrayExtra(NavigateActivity.getLabelsExtra()).length);
		assertEquals(Intent.ACTION_VIEW, shown.getStringArrayExtra(NavigateActivity.getActionsExtra())[1]);
		assertEquals(2, shown.getStringArrayExtra(NavigateActivity.getExtraNamesExtra()).length);
		assertEquals(parked, shown.getLongExtra(NavigateActivity.getParkingTimeExtra(), 0));
		// The screen's title is looked up by a name the code hides, and no such resource exists.
		assertThrows(Resources.NotFoundException.class,
				() -> Robolectric.buildActivity(NavigateActivity.class, shown).setup());

		// Polls every 50 ms, up to 200 times (about ten seconds). If no walking-time broadcast
		// arrives, walking stays null and the test fails at getExtras.
		Intent walking = null;
		for (int i = 0; i < 200 && walking == null; i++) {
			Thread.sleep(50);
			for (Intent sent : shadowOf(harness.app).getBroadcastIntents())
				if (MobilityService.FENRONOR_WALKING_TIME.equals(sent.getAction()))
					walking = sent;
		}
		// The key of the extra is not named here, so the first key in the bundle is read. This
		// only works while the broadcast carries a single extra.
		String extra = walking.getExtras().keySet().iterator().next();
		// The expected 720 seconds, within 1, equals 1000 m covered at 5 km/h.
		assertEquals(720, walking.getIntExtra(extra, 0), 1);
	}

	@Test
	public void termsDeclineClosesAndAcceptStopsAtTheMissingShortcutIcon() {
		StartActivity terms = Robolectric.buildActivity(StartActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Declining the terms must finish the activity once idle has run the posted click.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ServiceHarness.idle();
		assertTrue(terms.isFinishing());

		StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Broadcasts are cleared here, so the emptiness check further down covers only what
		// accepting the terms causes.
		shadowOf(harness.app).clearBroadcastIntents();
		// The shortcut's icon is looked up by a name the code hides, and no such resource exists.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The accept handling runs during idle and throws at the icon lookup. After that, no
		// broadcast has been sent, no service has been started, and the activity is still open.
		assertThrows(Resources.NotFoundException.class, ServiceHarness::idle);
		assertTrue(shadowOf(harness.app).getBroadcastIntents().isEmpty());
		assertNull(shadowOf(harness.app).getNextStartedService());
		assertTrue(!again.isFinishing());
	}
}
