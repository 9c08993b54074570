package fenronor.pd.service.camera;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The speed cameras of a file in the app's files, one camera a line, kept in ascending order of
 * longitude so that a check looks only at the cameras in its longitude band.
 */
public class CamerasDataBase {
	/** A camera's heading counts as the car's within this many degrees. */
	private static final int DIRECTION_TOLERANCE = 45;

	/** The answer of an alert check. */
	public static class Alert {
		public boolean isAlert;
		public int cameraIndex = -1;
		public int speedLimit;
	}

	private final Context context;
	private final String fileName;
	/**
	 * Replaced whole on each update and never changed in place, so a method that copies the
	 * reference reads one consistent sorted list.
	 */
	private List<SpeedCamera> cameras = new ArrayList<SpeedCamera>();

	public CamerasDataBase(Context context, String fileName) {
		this.context = context;
		this.fileName = fileName;
		update();
	}

	/**
	 * Reads the file again; a missing or unreadable file leaves no cameras.
	 */
	@SuppressWarnings("unchecked")
	public void update() {
		List<SpeedCamera> read = new ArrayList<SpeedCamera>();
		try {
			// A missing file throws FileNotFoundException, an IOException, so it ends in the catch
			// below with an empty list.
			BufferedReader in = new BufferedReader(new InputStreamReader(context.openFileInput(fileName), "UTF-8"));
			try {
				// Blank lines are skipped; every other line becomes one camera.
				for (String line = in.readLine(); line != null; line = in.readLine())
					if (line.trim().length() > 0)
						read.add(new SpeedCamera(line));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.i("CamerasDataBase", "No cameras from " + fileName + ": " + e);
		}
		// The binary search in firstInBand and the early stop of both scans need this ascending
		// longitude order.
		Collections.sort(read, new CameraLongitudeComparator(this));
		cameras = read;
	}

	/**
	 * @return whether a camera lies within the given distance, in degrees, on both axes
	 */
	public boolean checkCamerasDistance(double lat, double lng, double distance) {
		return nearest(lat, lng, distance) != -1;
	}

	/**
	 * The camera within SpeedCamera.ALERT_GEO_DISTANCE that faces the car's direction (a camera
	 * with direction type 0 faces every way) alerts; with a speed present, only when the speed is
	 * over its limit.
	 */
	public Alert checkCamerasForAlert(double lat, double lng, int speed, int direction, boolean ifSpeedPresent) {
		Alert alert = new Alert();
		List<SpeedCamera> all = cameras;
		// Starts at the first camera at or east of lng - distance and stops at the first one past
		// lng + distance.
		for (int i = firstInBand(all, lng - SpeedCamera.ALERT_GEO_DISTANCE); i < all.size()
				&& all.get(i).mLongitude <= lng + SpeedCamera.ALERT_GEO_DISTANCE; i++) {
			SpeedCamera camera = all.get(i);
			if (Math.abs(camera.mLatitude - lat) > SpeedCamera.ALERT_GEO_DISTANCE || !faces(camera, direction))
				continue;
			if (ifSpeedPresent && speed <= camera.mSpeedLimit)
				continue;
			alert.isAlert = true;
			alert.cameraIndex = i;
			alert.speedLimit = camera.mSpeedLimit;
			// The first match in longitude order wins, which need not be the closest camera.
			break;
		}
		return alert;
	}

	private static boolean faces(SpeedCamera camera, int direction) {
		if (camera.mDirType == 0)
			return true;
		// Example: camera at 350, car at 10 gives 340, and min(340, 20) = 20 is within the
		// tolerance.
		int difference = Math.abs(camera.mDirection - direction) % 360;
		return Math.min(difference, 360 - difference) <= DIRECTION_TOLERANCE;
	}

	/**
	 * Returns the first camera in longitude order inside the box, not the closest one, or -1.
	 */
	private int nearest(double lat, double lng, double distance) {
		List<SpeedCamera> all = cameras;
		for (int i = firstInBand(all, lng - distance); i < all.size() && all.get(i).mLongitude <= lng + distance; i++)
			if (Math.abs(all.get(i).mLatitude - lat) <= distance)
				return i;
		return -1;
	}

	/** The index of the first camera at or east of the longitude. */
	private static int firstInBand(List<SpeedCamera> all, double lng) {
		// Ends at all.size() when every camera lies west of lng, which makes the scans run zero
		// times.
		int low = 0, high = all.size();
		while (low < high) {
			// The unsigned shift keeps the midpoint right even if low + high overflows int.
			int middle = (low + high) >>> 1;
			if (all.get(middle).mLongitude < lng)
				low = middle + 1;
			else
				high = middle;
		}
		return low;
	}
}
