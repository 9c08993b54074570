/*
 * Holds one camera parsed from a delimited text line and tests whether a position lies inside a
 * square box around it. The constructor splits the line with a delimiter that decodeString
 * rebuilds from the byte table, parses the fields in order, and logs when debug output is on.
 * getFieldDelimiter rebuilds the same delimiter for other callers, and isNear compares coordinate
 * differences with DETECTION_GEO_DISTANCE.
 */
package fenronor.pd.service.camera;

import fenronor.parking.service.MobilityService;

import android.util.Log;

public class SpeedCamera {
	/**
	 * Half-width, in coordinate degrees, of the box isNear accepts; it is a mutable static, so
	 * changing it affects every camera at once.
	 */
	public static double DETECTION_GEO_DISTANCE = 0.0225; 
	public static double ALERT_GEO_DISTANCE = 0.0045; 
	   
	static final public int SPEED_BELOW_THE_LIMIT = 0;
	static final public int SPEED_LIMIT_EXCEEDING = 1;		
	static final public int UNDEFINED_SPEED_LIMIT = 2;
	
	
	//	significant location data
	public double mLongitude = 0.0;
	public double mLatitude = 0.0;

	public int mType = 0;
	public int mSpeedLimit = 0;
	public int mDirType = 0;	
	public int mDirection = 0;

	public String mLocation = "";
	public String mNumber = "";
	
	/**
	 * Create camera object with parameters from a delimited string
	 * @param str - string
	 */	
	public SpeedCamera(String str) {
		byte delimiterSeed = encodedStrings[11];
		String [] values = str.split(decodeString(delimiterSeed, delimiterSeed | 0x74, encodedStrings[17]));
		
		// Fewer than six fields only logs a warning; parsing below still runs.
		if (values.length < 6) {
			if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
				Log.e(decodeString(encodedStrings[126], encodedStrings[11], encodedStrings[24]), decodeString(decodeSeed & 0x79, 97, 43)+ str);
			}
		}
		
		// Fields assigned before a failure keep their parsed values: a seven-field line fills
		// everything up to mLocation, then values[7] throws, the catch logs, and mNumber stays
		// empty.
		try {
			mLongitude  = Double.parseDouble(values[0]);
			mLatitude   = Double.parseDouble(values[1]);

			mType       = Integer.parseInt(values[2]);
			mSpeedLimit = Integer.parseInt(values[3]);

			mDirType    = Integer.parseInt(values[4]);
			mDirection  = Integer.parseInt(values[5]);
			mLocation   = values[6];
			mNumber     = values[7];
			
			if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
				Log.e(decodeString(encodedStrings[126], encodedStrings[11], encodedStrings[24]),
						decodeString(-encodedStrings[16], encodedStrings[32] + 1, encodedStrings[11]) + mLatitude
						+ decodeString(encodedStrings[19], encodedStrings[15], encodedStrings[30]) + mLongitude
						+ decodeString(encodedStrings[61], 118, encodedStrings[30]) + mSpeedLimit);
			}
			
		} catch (Exception e) {
			if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
				Log.e(decodeString(encodedStrings[126], encodedStrings[11], encodedStrings[24]), decodeString(decodeSeed, encodedStrings[84], 43)+ str);
			}			
		}

	}	
	
	/**
	 * Check whether the position is within detection distance of the camera
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	boolean isNear(double latitude, double longitude) {
		boolean result = false;
		
		// Each axis is tested separately, so the accepted area is a square. Example: camera at
		// latitude 50.0, longitude 10.0 and a position at 50.02, 10.01 gives differences 0.01 and
		// 0.02, both within 0.0225, so the result is true.
		double distance_a = Math.abs(longitude - mLongitude) ;
		double distance_b = Math.abs(latitude - mLatitude);
		
			// A difference exactly equal to the limit still counts as near, since only a strictly
			// greater one rejects.
			if (!(distance_a > DETECTION_GEO_DISTANCE || distance_b > DETECTION_GEO_DISTANCE))
			{
				if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
					Log.i(decodeString(-encodedStrings[26], encodedStrings[0], decodeSeed + 4), decodeString(-encodedStrings[9], encodedStrings[24], encodedStrings[101] + 1));
				}
				result = true;
			}
		
		return result;
	}
	
	/** The pattern that separates the fields of a camera line, as the constructor splits by it. */
	static String getFieldDelimiter() {
		// Passes the same arguments as the constructor's split, so the two calls must change
		// together.
		byte delimiterSeed = encodedStrings[11];
		return decodeString(delimiterSeed, delimiterSeed | 0x74, encodedStrings[17]);
	}

	/**
	 * Each string is stored as a run of deltas, so editing one entry alters every string whose run
	 * covers it.
	 */
	private static final byte[] encodedStrings = {
		87, 112, -79, -35, 46, -12, 7, 9, -7, -22, -11, 0, 31, 13, -7, 14, -16, 19, 77, 4, 0, -6, -44, -25, 45, 7, -8, -7, 11, -70, 78, -83,
		68, 13, 0, 9, -16, 14, 3, -83, 66, -64, 84, 2, -1, -8, 6, -6, -70, 31, 11, -78, 81, 0, -5, 6, 7, -83, 68, 10, 4, 5, -13, -68, 85,
		-4, -78, 68, -1, 13, -7, 14, -16, -8, 19, -86, 68, -1, 13, -7, 14, -16, -64, 66, 20, -83, 77, -10, 20, -57, -25, 30, -10, 1, 0,
		-32, 31, 13, -7, 14, -16, 38, -2, -1, 9, -74, 84, 2, -1, -8, 6, -6, -70, 71, 10, 4, -4, -11, 20, -83, -31, 35, 77, -2, 5, -3,
		12, -57, -25};


	// Decodes a string stored in encodedStrings
	private static String decodeString(int param1, int param2, int key) {
		// Builds param1 + 3 bytes. The first is 110 - key, and each later one is the previous plus
		// the next table entry, read from param2 + 4 onward, minus 1. The bytes become chars with
		// a zero high byte through the String(byte[], int) constructor.
		byte[] local = encodedStrings;
		int index = param2 + 4;
		int value = 110 - key;
		int size = param1 + 3;
		byte[] bt = new byte[size];
		int last = size - 1;
		int i;
		if (local == null) {
			i = 0;
			index++;
			value = value + last - 1;
		} else {
			i = 0;
		}
		while (true) {
			bt[i] = (byte) value;
			if (i == last) {
				return new String(bt, 0);
			}
			byte b = local[index];
			i++;
			index++;
			value = b + value - 1;
		}
	}

	
	/**
	 * Passed as an argument in several decodeString calls, so changing it changes those logged
	 * texts.
	 */
	private static int decodeSeed = 23;

	
}
