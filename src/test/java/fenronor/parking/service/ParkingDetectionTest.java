/*
 * Feeds MobilityService with activity-recognition results and GPS fixes, then checks the static
 * stateMonitor and the report the harness server receives. recognise delivers a result through the
 * Play services ActivityRecognition client and runs the ActivityRecognitionIntentService this
 * starts by hand. It then replays the start that service sends back to MobilityService. gps
 * advances the clock one second and pushes a fix through the listener the service registered. The
 * drive test depends on this order: vehicle, then fast fixes, then on foot, then slow fixes.
 */
package fenronor.parking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.sig.parking.server.StandInServer;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The service detects a parking from a drive and a walk, and takes activity results. */
@RunWith(RobolectricTestRunner.class)
public class ParkingDetectionTest {
	private ServiceHarness harness;
	private MobilityService service;
	private LocationListener forwarder;

	@Before
	public void startService() throws Exception {
		harness = new ServiceHarness();
		service = harness.start();
		LocationManager locations = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
		// The single listener the service registered on the network provider; fixes of any
		// provider are sent through it.
		forwarder = shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).get(0);
	}

	@After
	public void stopService() {
		harness.stop();
	}

	/**
	 * An activity result as Play services delivers it: through the service's own request to
	 * ActivityRecognitionIntentService.
	 */
	private void recognise(int type) throws Exception {
		// Each result ranks the given type at 90 percent confidence, ahead of STILL at 10.
		assertTrue(ActivityRecognition.getClient(service).deliver(new ActivityRecognitionResult(Arrays.asList(
				new DetectedActivity(type, 90), new DetectedActivity(DetectedActivity.STILL, 10)),
				System.currentTimeMillis())));
		// The result goes through two hops, each recorded and not run. The first start goes to the
		// recognition service, whose onHandleIntent is called directly. The second start, which
		// that service issues, goes to MobilityService.
		Intent result = shadowOf(service.getApplication()).getNextStartedService();
		ActivityRecognitionIntentService recognition = Robolectric
				.buildIntentService(ActivityRecognitionIntentService.class, result).create().get();
		recognition.onHandleIntent(result);
		harness.controller.withIntent(shadowOf(service.getApplication()).getNextStartedService()).startCommand(0, 1);
		ServiceHarness.idle();
	}

	private void gps(double lat, double lon, float speed) {
		// Moves the clock ahead one second, so consecutive fixes get distinct elapsed times.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		forwarder.onLocationChanged(ServiceHarness.fix(LocationManager.GPS_PROVIDER, lat, lon, speed, 5f));
		ServiceHarness.idle();
	}

	@Test
	public void activityResultBecomesTheCurrentActivity() throws Exception {
		recognise(DetectedActivity.IN_VEHICLE);
		recognise(DetectedActivity.ON_FOOT);

		// lastActivity holds the earlier result, and the confidence is the 90 of the top-ranked
		// entry.
		assertEquals(DetectedActivity.ON_FOOT, MobilityService.currentActivity);
		assertEquals(DetectedActivity.IN_VEHICLE, MobilityService.lastActivity);
		assertEquals(90, MobilityService.activityConfidence);
	}

	@Test
	public void driveThenWalkSavesAndReportsTheSpot() throws Exception {
		recognise(DetectedActivity.IN_VEHICLE);
		// Seven fixes, each 0.001° (about 111 m) further north, at 15 m/s.
		for (int i = 0; i < 7; i++)
			gps(32.070 + i * 0.001, 34.780, 15f);
		assertEquals(1, MobilityService.stateMonitor.getState());

		recognise(DetectedActivity.ON_FOOT);
		assertEquals(2, MobilityService.stateMonitor.getState());
		// Four fixes 0.00001° apart (about 1 m) at 0.5 m/s.
		for (int i = 0; i < 4; i++)
			gps(32.0800 + i * 0.00001, 34.7800, 0.5f);

		assertEquals(3, MobilityService.stateMonitor.getState());
		double lat = MobilityService.stateMonitor.getParkingSpotLat();
		// 32.080015 is the mean of the four slow fixes: (32.08000 + 32.08001 + 32.08002 +
		// 32.08003) / 4.
		assertEquals(32.080015, lat, 1e-6);
		harness.awaitRecorded(1);
		boolean reported = false;
		for (StandInServer.Request request : harness.server.recorded())
			reported |= request.report() != null && request.report().contains(String.valueOf((int) (lat * 1e6)));
		assertTrue(reported);

		// Destroying and recreating the service must keep the state and the spot; the tolerance is
		// looser here, at 1e-5.
		harness.controller.destroy();
		harness.start();
		assertEquals(3, MobilityService.stateMonitor.getState());
		assertEquals(lat, MobilityService.stateMonitor.getParkingSpotLat(), 1e-5);
	}
}
