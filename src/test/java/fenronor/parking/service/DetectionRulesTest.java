/*
 * Drives MainAlgorithm, MobilityEstimation and BatteryReceiver directly with built inputs and
 * checks the states and values they reach. pass feeds the algorithm one sample after moving the
 * Robolectric clock one second; restore reinitialises it into a given state with a parking time
 * the given duration ago, so a test starts mid-journey instead of replaying a whole drive. Battery
 * readings share the static MobilityService.batteryState, which the battery test resets first.
 */
package fenronor.parking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;

import com.google.android.gms.location.DetectedActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The rules that parking detection rests on: the algorithm's states, the estimator, battery rates. */
@RunWith(RobolectricTestRunner.class)
public class DetectionRulesTest {
	private final MainAlgorithm algorithm = new MainAlgorithm();

	private void pass(int activity, boolean gps, double lat, double lon, float speed, Location location) {
		// Moving the clock before each run keeps the sample times rising.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		// The vehicle flag is 1 only for IN_VEHICLE and the GPS flag is 1 or 0; every other
		// argument is fixed.
		algorithm.run(false, false, false, activity == DetectedActivity.IN_VEHICLE ? 1 : 0, 0, 0, 0, lat, lon, speed,
				gps ? 1 : 0, 50, 5f, false, 0, location, false, activity, DetectedActivity.UNKNOWN, 0, false, 0);
	}

	/** The algorithm as restored in the given state, parked the given time ago. */
	private void restore(int state, Duration parkedAgo, int samples, boolean walkingDetected) {
		long parkingTime = System.currentTimeMillis() - parkedAgo.toMillis();
		// init comes first so nothing from an earlier case survives into set_state.
		algorithm.init();
		algorithm.set_state(state, state, 32.08f, 34.78f, parkingTime, parkingTime, samples, parkingTime, -1,
				walkingDetected, -1, -1, 0, false, 0);
	}

	@Test
	public void walkingWithoutSamplesParksAtTheNetworkFixAfterAMinute() {
		Location network = ServiceHarness.fix(LocationManager.NETWORK_PROVIDER, 32.09, 34.79, 0f, 40f);
		network.setTime(System.currentTimeMillis() + 1000);
		// At 30 seconds the state stays 2; at 61 it moves to 3, so the limit lies between them.
		restore(2, Duration.ofSeconds(30), 0, true);
		pass(DetectedActivity.ON_FOOT, false, 0, 0, 0f, network);
		assertEquals(2, algorithm.getState());

		restore(2, Duration.ofSeconds(61), 0, true);
		pass(DetectedActivity.ON_FOOT, false, 0, 0, 0f, network);
		assertEquals(3, algorithm.getState());
		// With no GPS samples the spot comes from the network fix, and the accuracy is -1.
		assertEquals(-1, algorithm.getParkAccuracy());
		assertEquals(32.09, algorithm.getParkingSpotLat(), 1e-9);
	}

	@Test
	public void stopWithoutWalkingFallsBackToIdleAfterFifteenMinutes() {
		// At 14 minutes the state stays 2; at 16 it drops to 0.
		restore(2, Duration.ofMinutes(14), 0, false);
		pass(DetectedActivity.STILL, false, 0, 0, 0f, null);
		assertEquals(2, algorithm.getState());

		restore(2, Duration.ofMinutes(16), 0, false);
		pass(DetectedActivity.STILL, false, 0, 0, 0f, null);
		assertEquals(0, algorithm.getState());
	}

	@Test
	public void parkedCarIsNearOrAwayByDistance() {
		restore(3, Duration.ofMinutes(2), 4, true);
		pass(DetectedActivity.STILL, true, 32.08, 34.78, 0f, null);
		assertEquals(3, algorithm.getState());

		// At two minutes the state stays 3; at four, with four samples at the spot, it moves to 5.
		restore(3, Duration.ofMinutes(4), 4, true);
		pass(DetectedActivity.STILL, true, 32.08, 34.78, 0f, null);
		assertEquals(5, algorithm.getState());
		// 0.001 degrees of latitude is about 111 m north of the spot, giving state 4; 32.0802 is
		// about 22 m away, giving 5 again.
		pass(DetectedActivity.ON_FOOT, true, 32.0810, 34.78, 1f, null);
		assertEquals(4, algorithm.getState());
		pass(DetectedActivity.ON_FOOT, true, 32.0802, 34.78, 1f, null);
		assertEquals(5, algorithm.getState());
	}

	@Test
	public void drivenDistanceAddsUpWestOfGreenwich() {
		restore(1, Duration.ZERO, 0, false);
		algorithm.SetDrivingDistance(true);
		// The two fixes lie 0.001 degrees of latitude apart at a negative longitude: about 111 m,
		// the distance expected.
		pass(DetectedActivity.IN_VEHICLE, true, 40.7000, -74.0000, 15f, null);
		pass(DetectedActivity.IN_VEHICLE, true, 40.7010, -74.0000, 15f, null);
		assertEquals(1, algorithm.getState());
		assertEquals(111, algorithm.getDrivenDistance());
	}

	/**
	 * Each cycle gives three samples at 9.8 plus high on the z axis, then three at 9.8 plus low.
	 */
	private static void feed(MobilityEstimation estimator, float high, float low, int cycles) {
		for (int i = 0; i < cycles; i++) {
			for (int k = 0; k < 3; k++)
				estimator.estimate(0f, 0f, 9.8f + high);
			for (int k = 0; k < 3; k++)
				estimator.estimate(0f, 0f, 9.8f + low);
		}
	}

	@Test
	public void estimatorTellsStepsFromVibration() {
		MobilityEstimation walk = new MobilityEstimation();
		walk.init();
		// Swings of +8 and -2 for 12 cycles read as walking; one decWalking call sets the walk
		// state back to 0.
		feed(walk, 8f, -2f, 12);
		assertEquals(1, walk.getWalkState());
		assertEquals(0, walk.getDriveState());
		walk.decWalking();
		assertEquals(0, walk.getWalkState());

		MobilityEstimation drive = new MobilityEstimation();
		drive.init();
		// Small swings of ±0.5 for 20 cycles read as driving.
		feed(drive, 0.5f, -0.5f, 20);
		assertEquals(1, drive.getDriveState());
		assertEquals(0, drive.getWalkState());

		// A device on its side holds the drive position; one jolt below -7 in hand doesn't.
		MobilityEstimation held = new MobilityEstimation();
		held.init();
		// An x of -8 with z of 5 is the side-on reading; one such sample followed by 12 upright
		// ones leaves no drive position, while 30 in a row set it.
		held.estimate(-8f, 0f, 5f);
		for (int i = 0; i < 12; i++)
			held.estimate(0f, 0f, 9.8f);
		assertFalse(held.getDrivePosition());
		for (int i = 0; i < 30; i++)
			held.estimate(-8f, 0f, 5f);
		assertTrue(held.getDrivePosition());
	}

	private void battery(BatteryReceiver receiver, int level, Duration later) {
		ShadowSystemClock.advanceBy(later);
		// The level is out of a scale of 100 and the status is always discharging; the clock moves
		// first.
		receiver.onReceive(null, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
	}

	@Test
	public void batteryDrainRatesAreMeasuredAfterCharging() {
		MobilityService.batteryState = new MobilityService.BatteryState();
		BatteryReceiver receiver = new BatteryReceiver(null);
		battery(receiver, 80, Duration.ZERO);
		// Even with a discharging status, the first reading leaves charging set.
		assertTrue(MobilityService.batteryState.charging);
		battery(receiver, 78, Duration.ofMinutes(15));
		// After 15 minutes no rate is set yet, so the minimum is still -1.
		assertEquals(-1f, MobilityService.batteryState.minRate, 0f);

		battery(receiver, 76, Duration.ofMinutes(30));
		// 78 to 76 over 30 minutes is 2 points per half hour, 4 per hour.
		assertEquals(4f, MobilityService.batteryState.rateSample, 0.01f);
		assertEquals(4f, MobilityService.batteryState.minRate, 0.01f);
		assertEquals(4f, MobilityService.batteryState.maxRate, 0.01f);

		battery(receiver, 75, Duration.ofMinutes(5));
		// 78 to 75 over 35 minutes is 3 × 3,600,000 / 2,100,000, about 5.14 per hour; min and max
		// stay at 4, so this reading, only five minutes after the last, changes the sample but not
		// the range.
		assertEquals(3.6e6f * 3 / (35 * 60000), MobilityService.batteryState.rateSample, 0.01f);
		assertEquals(4f, MobilityService.batteryState.minRate, 0.01f);
		assertEquals(4f, MobilityService.batteryState.maxRate, 0.01f);
	}
}
