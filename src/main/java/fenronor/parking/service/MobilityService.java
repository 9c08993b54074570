/*
 * A started, sticky background service that sets up battery, Bluetooth, connectivity, screen and
 * package receivers, the accelerometer, location updates, GPS status and activity recognition in
 * onCreate, and removes them all in onDestroy. Each startMainLoop call, such as one for an
 * activity-recognition result, posts a single runPass on the main looper. The pass feeds the
 * static holders into the state algorithm, switches GPS as the algorithm commands, saves the
 * algorithm state to a private file when the state changes, and reports parking on the step from
 * state 2 to 3. A one-shot wakeup alarm is set ten minutes after creation. startMainLoop and
 * restartDetection do nothing while instance is null.
 */
package fenronor.parking.service;

import fenronor.pd.service.data.GeneralData;
import fenronor.pd.service.data.PreferenceData;
import fenronor.pd.service.server.DeviceData;
import fenronor.pd.service.server.UpdateTask;
import fenronor.pd.service.util.ServerClient;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;

/**
 * The background service: it senses driving, walking, Bluetooth, battery and location, runs the
 * parking detection on every change, reports a new parking spot and leads the user back to it.
 * Its state lives in static holders that the receivers and listeners of this package update.
 */
public class MobilityService extends Service {

	/**
	 * Bit flags combined in mDebugMode and tested one by one with &, so several can be on at once;
	 * for example, 3 turns on both logcat output and the log files.
	 */
	public static final int DEBUG_LOGCAT_OUTPUT = 1;
	public static final int DEBUG_LOG_FILE = 2;
	public static final int DEBUG_PARK_ALL_OVER = 4;
	/**
	 * Zero, so logging and the log files stay off until bits are set.
	 */
	public static int mDebugMode = 0;

	public static final String FENRONOR_WALKING_TIME = "fenronor.pd.service.intent.WALKING_TIME";

	private static final String TAG = "MobilityService";
	private static final String STATE_FILE = "mobility_state.txt";
	/**
	 * The wakeup alarm fires 600000 ms after scheduleCheck, on the elapsed-realtime clock.
	 */
	private static final long CHECK_INTERVAL_MS = 10 * 60 * 1000L;
	/**
	 * In runPass, a GPS fix younger than this, measured on elapsedRealtime, counts as live and
	 * gives gpsStatus 1.
	 */
	private static final long GPS_FIX_FRESH_MS = 10 * 1000L;
	/**
	 * Network interval while not charging; charging drops it to 0, so updates come as often as the
	 * provider gives them.
	 */
	private static final long NETWORK_INTERVAL_MS = 60 * 1000L;
	private static final long GPS_INTERVAL_MS = 1000L;
	private static final long ACTIVITY_INTERVAL_MS = 30 * 1000L;

	/**
	 * The shown code reads status, minLevel and charging here, writes batteryLevel on each pass
	 * and sets lastCheckTime in scheduleCheck.
	 */
	static class BatteryState {
		// 0 charging, 1 discharging, 2 not charging, 3 full, 4 anything else
		int status = 4;
		boolean charging;
		long chargeStartTime;
		long lastCheckTime;
		boolean suspended;
		float minLevel;
		float previousLevel;
		float lastLevel;
		long minLevelTime;
		long lastReferenceTime;
		long peakLevelTime;
		float rateSample;
		float minRate = -1;
		float maxRate = -1;
		long totalNanos;
		long maxInterval;
		int batteryLevel;
		int connectionType;
	}

	static class SensorData {
		LocationListener gpsListener;
		LocationListener networkListener;
		boolean hasDevice;
		long lastTimestamp;
		long previousTimestamp = -1;
		long intervalSum;
		long intervalCount;
		long averageInterval;
		int sampleRate;
		int sampleCounter;
		float x, y, z;
	}

	/**
	 * locationTime is on the elapsedRealtime clock and stays 0 until a GPS fix is stored; runPass
	 * and newestLocation both depend on that.
	 */
	static class SensorState {
		boolean wifiConnected;
		int gpsStatusEvents;
		int satellitesInFix;
		LocationManager locationManager;
		double latitude;
		double longitude;
		float speed;
		float bearing;
		double altitude;
		float accuracy;
		long locationTime;
	}

	/**
	 * newestLocation returns lastLocation instead of the GPS values when it is newer or when no
	 * GPS fix exists.
	 */
	static class DetectionState {
		Location lastLocation;
	}

	static class ServiceState {
		// true while the screen is on
		boolean active;
		long lastChangeTime;
		int changeCount;
		boolean inProgress;
		int locationUpdateCount;
	}

	/**
	 * Append-mode writers, opened by reopenLogs only when DEBUG_LOG_FILE is set, and null after
	 * closeLogs, so callers must check for null.
	 */
	static class LogWriters {
		Writer primaryWriter;
		Writer secondaryWriter;
	}

	/**
	 * These holders are static, so they outlive each service instance, and a recreated service
	 * starts with the previous values.
	 */
	static BatteryState batteryState = new BatteryState();
	static SensorData sensorData = new SensorData();
	static SensorState sensorState = new SensorState();
	static DetectionState detectionState = new DetectionState();
	static ServiceState serviceState = new ServiceState();
	static LogWriters logWriters = new LogWriters();

	/**
	 * Both are created anew in each onCreate. Passes run on the main looper only after onCreate
	 * returns, so the restored state is in place before the first pass.
	 */
	static MainAlgorithm stateMonitor;
	static MobilityEstimation estimator;

	static boolean active;
	static boolean resetFlag;
	static boolean detectionEnabled;
	static boolean sessionTimingEnabled;
	static String deviceNote;
	static String bluetoothStatus;
	static long lastFlushA;
	static long lastFlushB;
	public static int mExceptions;
	public static String mExceptionStr;
	public static int mTotalTrials;
	public static GeneralData mPreferencesData;
	public static String serverUrl = ServerClient.getServerAddress();
	public static String sim_Country;
	public static String network_COUNTRY;
	public static Context myContext;

	// Activity recognition results, in DetectedActivity's codes
	static int currentActivity = DetectedActivity.UNKNOWN;
	/**
	 * Every new result shifts currentActivity into lastActivity, so the two always hold the latest
	 * result and the one before it.
	 */
	static int lastActivity = DetectedActivity.UNKNOWN;
	static int activityConfidence;

	private static MobilityService instance;

	String connectedDeviceName;
	long connectionStartTime;
	HashMap<String, long[]> deviceConnectionTimes = new HashMap<String, long[]>();
	HashMap<String, long[]> sessionConnectionTimes = new HashMap<String, long[]>();
	String logBuffer = "";
	String secondBuffer = "";

	private Handler handler;
	/**
	 * True from the time startMainLoop posts the pass until the pass starts.
	 */
	private boolean passPending;
	private final Runnable pass = new Runnable() {
		public void run() {
			// Inside the anonymous Runnable, this is pass itself, so this block takes the same
			// lock as startMainLoop's synchronized (service.pass).
			synchronized (this) {
				// The flag is cleared before runPass rather than after, so a request that arrives
				// during a pass queues one more pass instead of being lost.
				passPending = false;
			}
			runPass();
		}
	};
	/**
	 * Parallel to the filters array in onCreate: receiver i is registered with filter i, so the
	 * two orders must match.
	 */
	private BroadcastReceiver[] receivers;
	private SensorManager sensorManager;
	private AccelerometerListener accelerometerListener;
	private LocationForwarder locationForwarder;
	private GpsStatusListener gpsStatusListener;
	private boolean gpsOn;
	private LocationAlert locationAlert;
	private ParkingReporterTask reporter;
	private PendingIntent activityUpdates;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything is registered, so startMainLoop and restartDetection already find
		// this service if a receiver or listener calls them.
		instance = this;
		myContext = this;
		handler = new Handler(Looper.getMainLooper());
		mPreferencesData = GeneralData.getInstance(this);
		mPreferencesData.ReadFromFile(this);
		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		sim_Country = telephony.getSimCountryIso();
		network_COUNTRY = telephony.getNetworkCountryIso();

		stateMonitor = new MainAlgorithm();
		stateMonitor.init();
		// The saved state is applied right after init, before anything reads the algorithm.
		restoreState();
		estimator = new MobilityEstimation();
		estimator.init();
		locationAlert = new LocationAlert(this);
		// versionName is an empty string when the package lookup fails.
		reporter = new ParkingReporterTask(DeviceData.getDeviceId(this), versionName(), 0, 0, this);

		IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_ON);
		screen.addAction(Intent.ACTION_SCREEN_OFF);
		receivers = new BroadcastReceiver[] { new BatteryReceiver(this), new BluetoothReceiver(this),
				new BluetoothDeviceReceiver(this), new ConnectivityReceiver(this), new ScreenStateReceiver(this),
				new PackageNameReceiver(this) };
		// In receiver order: battery, ACL connected, ACL disconnected, Wi-Fi network state, screen
		// on and off, package request.
		IntentFilter[] filters = { new IntentFilter(Intent.ACTION_BATTERY_CHANGED),
				new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED),
				new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED),
				new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION), screen,
				new IntentFilter(PackageNameReceiver.getRequestAction()) };
		for (int i = 0; i < receivers.length; i++)
			registerReceiver(receivers[i], filters[i]);

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerometerListener = new AccelerometerListener(this);
		sensorState.locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		sensorData.gpsListener = new LocationUpdateListener(this);
		sensorData.networkListener = new NetworkLocationListener(this);
		locationForwarder = new LocationForwarder(this);
		// registerSensing reads the restored algorithm's GPS command, so it has to come after
		// restoreState.
		registerSensing();
		gpsStatusListener = new GpsStatusListener(this);
		try {
			sensorState.locationManager.addGpsStatusListener(gpsStatusListener);
		} catch (RuntimeException e) {
			// Some platforms refuse GpsStatus; the satellite count then stays unknown.
			Log.w(TAG, "GPS status not available: " + e);
		}
		// The same PendingIntent is kept in a field so that onDestroy removes exactly these
		// updates.
		activityUpdates = PendingIntent.getService(this, 0, new Intent(this, ActivityRecognitionIntentService.class), 0);
		ActivityRecognition.getClient(this).requestActivityUpdates(ACTIVITY_INTERVAL_MS, activityUpdates);

		active = true;
		detectionEnabled = true;
		serviceState.lastChangeTime = System.currentTimeMillis();
		reopenLogs();
		// Arms the first wakeup alarm, ten minutes from now.
		scheduleCheck();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart can deliver a null intent, which only gets START_STICKY back.
		if (intent != null) {
			// A navigation request opens the screens for getting back to the car; an intent with
			// the activity-type extra updates the activity fields and asks for a pass with reason
			// 2.
			if (NavigateToCar.getNavigateAction().equals(intent.getAction())) {
				leadToCar();
			} else if (intent.hasExtra(ActivityRecognitionIntentService.getTypeExtra())) {
				lastActivity = currentActivity;
				currentActivity = intent.getIntExtra(ActivityRecognitionIntentService.getTypeExtra(),
						DetectedActivity.UNKNOWN);
				// Confidence is 0 when the extra is missing.
				activityConfidence = intent.getIntExtra(ActivityRecognitionIntentService.getConfidenceExtra(), 0);
				startMainLoop(2);
			}
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Removes a posted pass and clears the flag, so no pass runs after teardown and a later
		// startMainLoop would not be blocked.
		handler.removeCallbacks(pass);
		passPending = false;
		for (BroadcastReceiver receiver : receivers)
			unregisterReceiver(receiver);
		sensorManager.unregisterListener(accelerometerListener);
		sensorState.locationManager.removeUpdates(locationForwarder);
		try {
			sensorState.locationManager.removeGpsStatusListener(gpsStatusListener);
		} catch (RuntimeException e) {
			Log.w(TAG, "GPS status not available: " + e);
		}
		ActivityRecognition.getClient(this).removeActivityUpdates(activityUpdates);
		AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
		// checkIntent rebuilds an equal PendingIntent, with the same action, class and request
		// code 0, so cancel matches the alarm that scheduleCheck set.
		alarms.cancel(checkIntent(this));
		closeLogs();
		active = false;
		detectionEnabled = false;
		// With instance null, startMainLoop and restartDetection return at once.
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused; the service only runs by being started.
		return null;
	}

	/**
	 * Runs one pass of the main loop on the service's handler. A pass already waiting takes in
	 * the new reason too, so passes never overlap or pile up.
	 */
	static void startMainLoop(int reason) {
		// instance is read once, so an onDestroy in between cannot null it between the check and
		// the use.
		MobilityService service = instance;
		if (service == null)
			return;
		// The test and set happen under one lock, so when two threads call at once only one of
		// them posts.
		synchronized (service.pass) {
			if (service.passPending)
				return;
			service.passPending = true;
		}
		// Only the reason that posted the pass is logged; later reasons return above and are
		// absorbed into the waiting pass.
		if ((mDebugMode & DEBUG_LOGCAT_OUTPUT) > 0)
			Log.i(TAG, "main loop, reason " + reason);
		service.handler.post(service.pass);
	}

	private void runPass() {
		// previousState is taken before run so that the transitions below compare the state before
		// and after this pass.
		int previousState = stateMonitor.getState();
		// A fix 5 s old gives gpsStatus 1; one 12 s old, or no fix at all (locationTime 0), gives
		// 0.
		int gpsStatus = sensorState.locationTime > 0
				&& SystemClock.elapsedRealtime() - sensorState.locationTime < GPS_FIX_FRESH_MS ? 1 : 0;
		Location location = newestLocation();
		// The algorithm gets minLevel cut to an int, so 57.9 becomes 57.
		batteryState.batteryLevel = (int) batteryState.minLevel;
		// Activity recognition can mark driving on its own: the drive flag passed to the algorithm
		// is 1 when the estimator's drive state is 1 or the current activity is IN_VEHICLE.
		boolean inVehicle = currentActivity == DetectedActivity.IN_VEHICLE;
		stateMonitor.run(sensorState.wifiConnected, false, sensorData.hasDevice,
				estimator.getDriveState() == 1 || inVehicle ? 1 : 0, estimator.getWalkState(), 0, 0,
				sensorState.latitude, sensorState.longitude, sensorState.speed, gpsStatus,
				batteryState.batteryLevel, sensorState.accuracy, batteryState.charging, 0, location, false,
				currentActivity, lastActivity, activityConfidence, estimator.getMovement() == 1, 0);
		// The estimator's dec calls come after run, once the algorithm has read getDriveState,
		// getWalkState and getMovement for this pass.
		estimator.decWalking();
		estimator.decDriving();
		estimator.decMovement();
		estimator.decLargeMovement();
		estimator.decSumDrive();

		// Location is re-requested only when the command differs from gpsOn, so an unchanged pass
		// does not register again; charging here means status 0 or 3.
		boolean gpsWanted = stateMonitor.getGpsControlCommand() == 1;
		if (gpsWanted != gpsOn)
			requestLocations(gpsWanted, batteryState.status == 0 || batteryState.status == 3);

		int state = stateMonitor.getState();
		// sessionTimingEnabled is set on entering state 1 and is not cleared here.
		if (state == 1 && previousState != 1)
			sessionTimingEnabled = true;
		// The file is written only on a state change, so a pass with no change does no file I/O.
		if (state != previousState)
			saveState();
		// Only the step from 2 to 3 sends a report; reaching 3 from any other state sends nothing.
		if (state == 3 && previousState == 2)
			reportParking();
		// With no fix at all the alert is skipped; the first argument is 1 for a GPS-provider
		// location and 0 otherwise.
		if (location != null)
			locationAlert.run(LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 1 : 0, false, true,
					estimator.getMovement() == 0, gpsOn, true, location, 0);
	}

	/**
	 * The newest fix: the last GPS fix, rebuilt from the sensed values, or the last network fix.
	 */
	private Location newestLocation() {
		Location network = detectionState.lastLocation;
		// With no GPS fix yet, the network fix is returned, and it may be null.
		if (sensorState.locationTime == 0)
			return network;
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setLatitude(sensorState.latitude);
		gps.setLongitude(sensorState.longitude);
		gps.setSpeed(sensorState.speed);
		gps.setBearing(sensorState.bearing);
		gps.setAltitude(sensorState.altitude);
		gps.setAccuracy(sensorState.accuracy);
		// Converts the elapsed-realtime stamp to wall time: a fix taken 3000 ms of elapsed time
		// ago gets now minus 3000 ms, so it can be compared with the network fix's getTime.
		gps.setTime(System.currentTimeMillis() - (SystemClock.elapsedRealtime() - sensorState.locationTime));
		// A tie goes to the rebuilt GPS fix.
		if (network != null && network.getTime() > gps.getTime())
			return network;
		return gps;
	}

	private void reportParking() {
		// Coordinates go as integer microdegrees, so 32.5 becomes 32500000, and the driven
		// distance is cut to an int.
		reporter.TaskUpdate("parking", "park", ParkingReporterTask.getParkingReportType(),
				(int) stateMonitor.getDrivenDistance(), (int) (stateMonitor.getParkingSpotLat() * 1e6),
				(int) (stateMonitor.getParkingSpotLong() * 1e6), stateMonitor.getParkingTime(),
				stateMonitor.getStatus());
		reporter.run(this);
	}

	private void saveState() {
		// Both the state and the last-state field are stored from getState(), so after a restore
		// the two are equal.
		PreferenceData data = new PreferenceData();
		data.setDataStateVarsAlgorithmState(stateMonitor.getState());
		data.setDataStateVarsLastAlgorithmState(stateMonitor.getState());
		data.setDataStateVarsParkingSpotLat(stateMonitor.getParkingSpotLat());
		data.setDataStateVarsParkingSpotLong(stateMonitor.getParkingSpotLong());
		data.setDataStateVarsParkingTime(stateMonitor.getParkingTime());
		data.setDataStateVarsParkingStored(stateMonitor.getParkingStored());
		data.setDataStateVarsMaxDistanceFromCar(stateMonitor.getMaxDistanceFromCar());
		data.setDataStateVarsWalkingWasDetected(stateMonitor.getWalkingWasDetected());
		data.setDataStateVarsLastKnownDistanceFromCar(stateMonitor.getLastKnownDistanceFromCar());
		try {
			// MODE_PRIVATE replaces the whole file on each save; UTF-8 matches the reader in
			// restoreState.
			Writer out = new OutputStreamWriter(openFileOutput(STATE_FILE, MODE_PRIVATE), "UTF-8");
			try {
				out.write(data.saveToString());
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A failed save is only counted and kept as text; the pass goes on.
			mExceptions++;
			mExceptionStr = e.toString();
		}
	}

	/**
	 * Puts the algorithm back in the saved state, or with no parking spot when nothing was saved.
	 */
	private void restoreState() {
		if (!new File(getFilesDir(), STATE_FILE).exists()) {
			// A missing file starts state 0 with the spot at -1000,-1000, which leadToCar treats
			// as having no spot.
			stateMonitor.set_state(0, 0, -1000, -1000, 0, 0, 0, 0, -1, false, -1, -1, 0, false, 0);
			return;
		}
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(openFileInput(STATE_FILE), "UTF-8"));
			try {
				// Lines are joined again with \n for loadFromString.
				for (String line = in.readLine(); line != null; line = in.readLine())
					text.append(line).append('\n');
			} finally {
				in.close();
			}
		} catch (IOException e) {
			mExceptions++;
			mExceptionStr = e.toString();
		}
		// After a read error the text is partial or empty, and it is still loaded.
		PreferenceData data = new PreferenceData();
		data.loadFromString(text.toString());
		// The saved parking time fills three set_state arguments.
		long parkingTime = data.getDataStateVarsParkingTime();
		stateMonitor.set_state(data.getDataStateVarsAlgorithmState(), data.getDataStateVarsLastAlgorithmState(),
				(float) data.getDataStateVarsParkingSpotLat(), (float) data.getDataStateVarsParkingSpotLong(),
				parkingTime, parkingTime, data.getDataStateVarsParkingStored(), parkingTime,
				data.getDataStateVarsMaxDistanceFromCar(), data.getDataStateVarsWalkingWasDetected(),
				data.getDataStateVarsLastKnownDistanceFromCar(), -1, 0, false, 0);
	}

	/**
	 * Opens the list of ways back to the car, and asks for the walking time when a fix is known;
	 * without a parking spot it says so.
	 */
	private void leadToCar() {
		double lat = stateMonitor.getParkingSpotLat();
		double lon = stateMonitor.getParkingSpotLong();
		// No stored spot, or a latitude still at the -1000 default, shows the no-parking message
		// instead.
		if (stateMonitor.getParkingStored() == 0 || lat == -1000) {
			startActivity(new Intent(this, NoParkingMessage.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return;
		}
		// A spot of 32.08,34.78 goes into a walking-navigation URI and into a geo URI whose query
		// is the same pair, encoded.
		String spot = lat + "," + lon;
		Intent intent = new Intent(this, NavigateActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The URI, label, action and name arrays are parallel: index 0 is walking directions and
		// index 1 is the map view.
		intent.putExtra(NavigateActivity.getUrisExtra(), new String[] {
				"google.navigation:q=" + spot + "&mode=w", "geo:" + spot + "?q=" + Uri.encode(spot) });
		intent.putExtra(NavigateActivity.getLabelsExtra(), new String[] { "Walk to my car", "Show my car on the map" });
		intent.putExtra(NavigateActivity.getActionsExtra(), new String[] { Intent.ACTION_VIEW, Intent.ACTION_VIEW });
		intent.putExtra(NavigateActivity.getExtraNamesExtra(),
				new String[] { "Walking directions to " + spot, "The map at " + spot });
		intent.putExtra(NavigateActivity.getParkingTimeExtra(), stateMonitor.getParkingTime());
		startActivity(intent);
		// The list screen opens first; the walking time is asked for only when some fix exists,
		// with a new task for each request.
		Location here = newestLocation();
		if (here != null)
			new YoursTask(this).requestWalkingTime(here.getLatitude(), here.getLongitude(), lat, lon);
	}

	private void registerSensing() {
		// The accelerometer is optional; without one, only location is requested.
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null)
			sensorManager.registerListener(accelerometerListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		requestLocations(stateMonitor.getGpsControlCommand() == 1, batteryState.status == 0 || batteryState.status == 3);
	}

	/**
	 * Network updates always, faster while charging; GPS updates only while asked for.
	 */
	private void requestLocations(boolean gps, boolean charging) {
		LocationManager manager = sensorState.locationManager;
		// Clearing first is what turns GPS off: with gps false, only the network request is made
		// again.
		manager.removeUpdates(locationForwarder);
		manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, charging ? 0 : NETWORK_INTERVAL_MS, 0,
				locationForwarder, Looper.getMainLooper());
		if (gps)
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_INTERVAL_MS, 0, locationForwarder,
					Looper.getMainLooper());
		// gpsOn records what was requested, so runPass can tell when the command changes.
		gpsOn = gps;
	}

	/**
	 * Needs myContext, so it works only after an onCreate; setting the alarm again with an equal
	 * PendingIntent replaces the one already pending.
	 */
	static void scheduleCheck() {
		Context context = myContext;
		AlarmManager alarms = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + CHECK_INTERVAL_MS,
				checkIntent(context));
		// Wall-clock time, unlike the elapsed-realtime alarm.
		batteryState.lastCheckTime = System.currentTimeMillis();
	}

	private static PendingIntent checkIntent(Context context) {
		Intent intent = new Intent(AlarmReceiver.CUSTOM_INTENT);
		intent.setClass(context, AlarmReceiver.class);
		// Request code 0 and flags 0 give an equal PendingIntent on every call, which lets cancel
		// and a new set find the same alarm.
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	/**
	 * Registers the accelerometer and location listeners again.
	 */
	static void restartDetection() {
		MobilityService service = instance;
		if (service == null)
			return;
		// inProgress is true only while the re-registration runs on the calling thread.
		serviceState.inProgress = true;
		service.sensorManager.unregisterListener(service.accelerometerListener);
		// This also requests location again, with the current GPS command and battery status.
		service.registerSensing();
		serviceState.lastChangeTime = System.currentTimeMillis();
		serviceState.changeCount++;
		serviceState.inProgress = false;
	}

	void checkNetworkStatus(boolean charging) {
		// Keeps the current GPS choice, so only the network interval follows the charging flag.
		requestLocations(gpsOn, charging);
	}

	/**
	 * With DEBUG_LOG_FILE set, opens the two accelerometer logs in the app's files.
	 */
	static void reopenLogs() {
		// Without DEBUG_LOG_FILE, nothing is opened and the writers are left as they are.
		if ((mDebugMode & DEBUG_LOG_FILE) == 0 || myContext == null)
			return;
		// Any open pair is closed first, so reopening does not leave a writer open.
		closeLogs();
		try {
			// true opens in append mode, so the logs grow across service runs.
			logWriters.primaryWriter = new FileWriter(new File(myContext.getFilesDir(), "accelerometer_all.txt"), true);
			logWriters.secondaryWriter = new FileWriter(new File(myContext.getFilesDir(), "accelerometer.txt"), true);
		} catch (IOException e) {
			mExceptions++;
			mExceptionStr = e.toString();
		}
	}

	private static void closeLogs() {
		// Each writer is closed on its own, so a failure on the first still closes the second, and
		// both are set to null afterwards.
		for (Writer writer : new Writer[] { logWriters.primaryWriter, logWriters.secondaryWriter }) {
			try {
				if (writer != null)
					writer.close();
			} catch (IOException e) {
				mExceptions++;
			}
		}
		logWriters.primaryWriter = null;
		logWriters.secondaryWriter = null;
	}

	static void playSound(int code) {
		try {
			ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
			// code % 16 picks one of the sixteen DTMF tones, so code 18 plays TONE_DTMF_0 + 2, for
			// 200 ms.
			tone.startTone(ToneGenerator.TONE_DTMF_0 + code % 16, 200);
		} catch (RuntimeException e) {
			// A ToneGenerator that cannot be created throws; the failure is counted and no sound
			// plays.
			mExceptions++;
		}
	}

	/**
	 * Sends the message to the log server on its own thread, with a task of its own.
	 */
	public static void SendLogToServer(String msgData) {
		if (myContext == null)
			return;
		// serverUrl was read once when the class loaded; nothing is sent until a service has set
		// myContext.
		UpdateTask updateTask = new UpdateTask(DeviceData.getDeviceId(myContext), serverUrl);
		updateTask.setValue(msgData);
		new Thread(updateTask).start();
	}

	static void WriteIntToPreferences(String key, int value) {
		// Every single write saves the whole preferences file.
		mPreferencesData.setInt(key, value);
		mPreferencesData.SaveToFile(myContext);
	}

	public static int getResourseIdByName(String packageName, String className, String name) {
		// getIdentifier returns 0 when there is no such resource; myContext must already be set.
		return myContext.getResources().getIdentifier(name, className, packageName);
	}

	/**
	 * A device counts as the car's when it was connected during a driving session.
	 */
	boolean isCarConnectionKnown(String name) {
		// Only whether the name is a key matters; the stored times are not read.
		return sessionConnectionTimes.containsKey(name);
	}

	private String versionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any failure gives an empty version name instead of breaking onCreate.
			return "";
		}
	}
}
