/*
 * Supplies static helpers: a great-circle distance in meters between two latitude/longitude
 * points, and a blocking wait that polls Android's active network until it is connected or a
 * timeout passes. Strings the helpers log or record are built at run time by decodeString from the
 * class's byte table.
 */
package fenronor.pd.service.util;

import fenronor.parking.service.MobilityService;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.util.Log;

/**
 * Various utility functions
 * 
 */

public class GeneralUtil 
{
	/*
	 * Returns approximate distance between 2 points in meters.
	 */
	public static double getAbsDistance(Point pt1,Point pt2)
	{
		// Degrees become radians, which the sine and cosine calls below need.
		double rlat1 =  pt1.getLat() / 180 * Math.PI;
		double rlat2 =  pt2.getLat() / 180 * Math.PI;
		double rlon1 =  pt1.getLon() / 180 * Math.PI;
		double rlon2 =  pt2.getLon() / 180 * Math.PI;

		double theta = rlon2 - rlon1;

		// Spherical law of cosines: this is the cosine of the central angle, and its arccosine
		// times 6371000, the mean Earth radius in meters, gives the arc length.
		double dist = Math.sin(rlat1) * Math.sin(rlat2) + Math.cos(rlat1)*Math.cos(rlat2)*Math.cos(theta);
		// Rounding can push the cosine just past 1 for the same point, where acos gives NaN.
		if (dist > 1) dist = 1;
		// Antipodal points can drift just below -1 the same way; once clamped, acos gives pi,
		// which is about 20,015 km.
		if (dist < -1) dist = -1;
		dist = 6371000 * Math.acos(dist);
		return StrictMath.abs(dist);
	}

	/*
	 * Waits for data connection. Returns true when up, or returns false when timed-out
	 */
	public static Boolean WaitForDataConnection(Context context, int timeoutMsec)
	{
        // elapsedRealtime is monotonic, so a wall-clock change cannot stretch or shorten the
        // timeout.
        long start = SystemClock.elapsedRealtime();
		boolean isOnline = false; 
		do {
			try {
				isOnline = false;
				ConnectivityManager cm =
						(ConnectivityManager) context.getSystemService(decodeString(encodedStrings[26], encodedStrings[26], encodedStrings[26] | 0x11));
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
					isOnline = true;
				}
			} catch (Exception e) {
				System.out.println(decodeString(stringKey & 0xa8, 65, encodedStrings[26]) + e.getMessage());
				// Failures are counted in shared MobilityService state, and polling goes on.
				MobilityService.mExceptions++;
				MobilityService.mExceptionStr = decodeString(stringKey & 0xa8, -encodedStrings[95], -encodedStrings[95] >>> 2); 
				isOnline = false;
			}

			if (!isOnline) {
				SystemClock.sleep(1000);
				if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
					Log.i(decodeString(encodedStrings[26], encodedStrings[26] | 0x23, encodedStrings[13]), decodeString(67, encodedStrings[56], -encodedStrings[22])); 
				}
			}
			// The deadline is checked only after the poll and any one-second sleep, so the call
			// can return up to about a second past timeoutMsec.
			if (SystemClock.elapsedRealtime() > start + timeoutMsec)
				return false;

		} while (!isOnline);
		return true;
	}

	private final static byte[] encodedStrings = { 23,126,-100,107,15,2,3,-6,1,20,-8,16,-10,14,8,85,-10,18,1,10,-13,8,-4,-68,83,2,0,3,-73,70,15,2,3,-6,1,20,-8,9,2,15,2,3,-6,1,20,-81,55,-9,13,-10,-1,6,-7,40,0,1,11,-37,47,2,3,-6,1,20,-8,16,-10,14,8,40,0,1,11,-37,47,2,3,-6,1,20,-8,16,-10,14,8,-86,40,54,-18,5,14,7,-8,9,2,-49,-23 };
	private static int stringKey = 116;

	// Decodes a string stored in encodedStrings
	private static String decodeString(int key1, int key2, int key3) {
		// The output has 29 minus key3 bytes. The first byte is 99 minus key1, and each later byte
		// adds the next table byte, read from index key2 + 4, minus 3 to the previous byte.
		int length = 29 - key3;
		int value = 99 - key1;
		byte[] byteArray = encodedStrings;
		int index = key2 + 4;
		byte[] bytes = new byte[length];
		int offset = 0;

		if (byteArray == null) {
			value = index + value - 3;
			index++;
		}

		while (true) {
			bytes[offset] = (byte) value;
			if (++offset == length) {
				return new String(bytes, 0);
			}

			value = byteArray[index++] + value - 3;
		}
	}
}
