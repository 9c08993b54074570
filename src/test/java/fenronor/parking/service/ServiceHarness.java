/*
 * Prepares what each test needs before MobilityService is created. This covers fresh static state
 * objects, a StandInServer on a free port whose address goes to ServerClient and MobilityService,
 * the location permissions, and an accelerometer. Tests construct a harness, call start (which
 * only creates the service), and call stop at the end to destroy the service and stop the server.
 * idle, fix and awaitRecorded are helpers the tests call in between.
 */
package fenronor.parking.service;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.DetectedActivity;
import com.sig.parking.server.StandInServer;

import fenronor.pd.service.util.ServerClient;

import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSensor;

/** Starts the service as the host does, with an accelerometer and the stand-in server. */
class ServiceHarness {
	final Application app = RuntimeEnvironment.getApplication();
	final StandInServer server;
	ServiceController<MobilityService> controller;

	ServiceHarness() throws IOException {
		// MobilityService keeps these objects in static fields that outlive a test, so new ones
		// here keep one test's values out of the next.
		MobilityService.batteryState = new MobilityService.BatteryState();
		MobilityService.sensorData = new MobilityService.SensorData();
		MobilityService.sensorState = new MobilityService.SensorState();
		MobilityService.detectionState = new MobilityService.DetectionState();
		MobilityService.serviceState = new MobilityService.ServiceState();
		MobilityService.currentActivity = MobilityService.lastActivity = DetectedActivity.UNKNOWN;
		// Port 0 lets the system choose a free port, and the server's address is then handed out
		// to the code that sends requests.
		server = new StandInServer(0, "stubs/server/standin-data.txt");
		ServerClient.setPARKING_SERVER_ADDR(server.hostAndPort());
		MobilityService.serverUrl = server.url();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The sensor is added only when it is missing, so building another harness in the same
		// process never adds a second accelerometer.
		if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null)
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	MobilityService start() {
		// Only create runs; tests deliver start intents themselves through controller.
		controller = Robolectric.buildService(MobilityService.class).create();
		return controller.get();
	}

	void stop() {
		// controller is null when start was never called.
		if (controller != null)
			controller.destroy();
		server.stop();
	}

	static void idle() {
		// Runs every task queued on the main looper, including posted broadcast deliveries and
		// click handlers.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Location fix(String provider, double lat, double lon, float speed, float accuracy) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setSpeed(speed);
		location.setAccuracy(accuracy);
		// The time is wall-clock time, not elapsed realtime.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** Waits up to ten seconds for the stand-in server to record n requests. */
	void awaitRecorded(int n) throws InterruptedException {
		// 200 tries of 50 ms each. On timeout the method returns quietly, so callers must check
		// the count themselves.
		for (int i = 0; i < 200 && server.recorded().size() < n; i++)
			Thread.sleep(50);
	}
}
