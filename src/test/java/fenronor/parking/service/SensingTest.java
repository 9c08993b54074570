/*
 * Sends broadcasts, location fixes and sensor events into a running MobilityService and checks the
 * static state objects it fills. The service's stateMonitor is replaced by CountingAlgorithm, a
 * MainAlgorithm that counts its run calls. This lets passesAfter tell how many main-loop passes
 * one broadcast caused. ServiceHarness resets the static state before each start, so no test sees
 * another's values.
 */
package fenronor.parking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.SystemClock;

import com.sig.parking.server.StandInServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** What the service senses, answers and logs. */
@RunWith(RobolectricTestRunner.class)
public class SensingTest {
	private ServiceHarness harness;
	private MobilityService service;
	private CountingAlgorithm algorithm;

	/** Counts the passes of the main loop. */
	static class CountingAlgorithm extends MainAlgorithm {
		int runs;

		@Override
		public void run(boolean inside, boolean suppressDrivingGps, boolean btConnected, int activityEnter,
				int walking, int volumeLevel, int batteryGauge, double latitude, double longitude, double speed,
				int gpsStatus, int batteryLevel, float accuracy, boolean charging, int wifiLevel, Location location,
				boolean driveReset, int curActivity, int lastActivity, int motionConfidence, boolean isMoving,
				int outsideTemperatureLevel) {
			// The count is raised before delegating, so a pass is counted even if super.run
			// throws.
			runs++;
			super.run(inside, suppressDrivingGps, btConnected, activityEnter, walking, volumeLevel, batteryGauge,
					latitude, longitude, speed, gpsStatus, batteryLevel, accuracy, charging, wifiLevel, location,
					driveReset, curActivity, lastActivity, motionConfidence, isMoving, outsideTemperatureLevel);
		}
	}

	@Before
	public void startService() throws Exception {
		harness = new ServiceHarness();
		service = harness.start();
		// The counting algorithm has to be installed after harness.start, because it replaces the
		// one in place when the service is created.
		algorithm = new CountingAlgorithm();
		algorithm.init();
		algorithm.set_state(0, 0, -1000, -1000, 0, 0, 0, 0, -1, false, -1, -1, 0, false, 0);
		MobilityService.stateMonitor = algorithm;
	}

	@After
	public void stopService() {
		harness.stop();
	}

	private int passesAfter(Intent broadcast) {
		int before = algorithm.runs;
		// Broadcasts are delivered on the main looper, so idle runs the receivers before the
		// passes are counted.
		service.sendBroadcast(broadcast);
		ServiceHarness.idle();
		return algorithm.runs - before;
	}

	@Test
	public void batteryChargingIsSensed() {
		// Level 40 of scale 100 while charging must give one pass, status 0, charging set, and
		// minLevel 40.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
				.putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
		assertEquals(1, passesAfter(battery));
		assertEquals(0, MobilityService.batteryState.status);
		assertTrue(MobilityService.batteryState.charging);
		assertEquals(40f, MobilityService.batteryState.minLevel, 0f);

		// The same intent is reused with level 39 and a discharging status; status must then
		// become 1.
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 39).putExtra(BatteryManager.EXTRA_STATUS,
				BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertEquals(1, passesAfter(battery));
		assertEquals(1, MobilityService.batteryState.status);
		assertFalse(MobilityService.batteryState.charging);
	}

	@Test
	public void carAudioConnectionIsTimedAndCleared() {
		// The device class is set to car audio, and the connection is expected to mark a device
		// present and store its name.
		BluetoothDevice car = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(car).setName("Car");
		shadowOf(car).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
				ClassParameter.from(int.class, BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO)));

		assertEquals(1, passesAfter(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, car)));
		assertTrue(MobilityService.sensorData.hasDevice);
		assertEquals("Car", service.connectedDeviceName);

		// The clock moves 60 s between connect and disconnect, so the first slot stored for "Car"
		// must hold 60000 ms.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
		service.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, car));
		ServiceHarness.idle();
		assertFalse(MobilityService.sensorData.hasDevice);
		assertNull(service.connectedDeviceName);
		assertEquals(60000L, service.deviceConnectionTimes.get("Car")[0]);
	}

	@Test
	public void wifiAndScreenAreSensed() {
		// A connected WiFi NetworkInfo, which must set the flag in both sensorState and the
		// algorithm.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		assertEquals(1, passesAfter(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi)));
		assertTrue(MobilityService.sensorState.wifiConnected);
		assertTrue(algorithm.getWifiState());

		// Screen off and screen on each cause one pass and switch serviceState.active.
		assertEquals(1, passesAfter(new Intent(Intent.ACTION_SCREEN_OFF)));
		assertFalse(MobilityService.serviceState.active);
		assertEquals(1, passesAfter(new Intent(Intent.ACTION_SCREEN_ON)));
		assertTrue(MobilityService.serviceState.active);
	}

	@Test
	public void locationsReachTheStateThroughTheForwarder() {
		LocationManager locations = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
		LocationListener forwarder = shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).get(0);
		int before = algorithm.runs;

		// The GPS fix at 32.08 sets latitude, speed and time in sensorState. The network fix at
		// 32.09 changes only detectionState.lastLocation, since sensorState still reads 32.08
		// afterwards. locationTime equals elapsedRealtime because the clock is not advanced.
		forwarder.onLocationChanged(ServiceHarness.fix(LocationManager.GPS_PROVIDER, 32.08, 34.78, 12f, 5f));
		forwarder.onLocationChanged(ServiceHarness.fix(LocationManager.NETWORK_PROVIDER, 32.09, 34.79, 0f, 40f));
		ServiceHarness.idle();

		assertEquals(32.08, MobilityService.sensorState.latitude, 0.0);
		assertEquals(12f, MobilityService.sensorState.speed, 0f);
		assertEquals(SystemClock.elapsedRealtime(), MobilityService.sensorState.locationTime);
		assertEquals(32.09, MobilityService.detectionState.lastLocation.getLatitude(), 0.0);
		assertTrue(algorithm.runs > before);
	}

	@Test
	public void accelerometerSamplesReachTheEstimator() {
		SensorManager sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		assertEquals(0, MobilityService.estimator.getMovement());

		// A single sample of 20 on the z axis must move the estimator's movement from 0 to 1 and
		// stamp lastTimestamp with the current elapsed time.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 0f, 0f, 20f }).build());

		assertEquals(1, MobilityService.estimator.getMovement());
		assertEquals(SystemClock.elapsedRealtime(), MobilityService.sensorData.lastTimestamp);
	}

	@Test
	public void packageNameRequestIsAnswered() {
		// Earlier broadcasts are cleared, so only replies to this request are scanned.
		shadowOf(service.getApplication()).clearBroadcastIntents();
		service.sendBroadcast(new Intent(PackageNameReceiver.getRequestAction()));
		ServiceHarness.idle();

		boolean answered = false;
		// Scans every extra of every broadcast for the package name, since the reply's action and
		// key are not named here.
		for (Intent reply : shadowOf(service.getApplication()).getBroadcastIntents())
			if (reply.getExtras() != null)
				for (String key : reply.getExtras().keySet())
					answered |= "com.sig.parking".equals(reply.getExtras().get(key));
		assertTrue(answered);
	}

	@Test
	public void logsSentInARowAllReachTheServer() throws Exception {
		// Two logs sent one after the other must both arrive, as POSTs with form-encoded bodies in
		// which a space becomes "+".
		MobilityService.SendLogToServer("engine off");
		MobilityService.SendLogToServer("door opened");
		harness.awaitRecorded(2);

		assertEquals(2, harness.server.recorded().size());
		String bodies = "";
		for (StandInServer.Request request : harness.server.recorded()) {
			assertEquals("POST", request.method);
			bodies += request.body + "\n";
		}
		assertTrue(bodies.contains("message=engine+off"));
		assertTrue(bodies.contains("message=door+opened"));
	}
}
