/*
 * Stores a set of typed values (longs, ints, doubles, floats and one boolean) as text entries in a
 * single Properties table, and converts the whole table to and from one string. Each setter
 * formats its argument with the matching toString and stores it; each getter reads the text back
 * and parses it with the matching valueOf. Entry keys and most defaults are not literals:
 * decodeString rebuilds them on every call from the static byte table and the static seed. A
 * getter and its setter reach the same entry only because they pass identical decodeString
 * arguments. loadFromString merges saved text into the table and saveToString writes it back out.
 */
package fenronor.pd.service.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class PreferenceData {

	public static final String DATA_LAST_ACTIVITY_TIME = "dataLastActivityTime";
	public static final String DATA_ELLAPSED_TIME = "dataEllapsedTime";	
	public static final String DATA_STATE_VARS_ALGORITHM_STATE = "dataStateVarsAlgorithmState";
	public static final String DATA_STATE_VARS_PARKING_SPOT_LAT = "dataStateVarsParkingSpotLat";
	public static final String DATA_STATE_VARS_PARKING_SPOT_LONG = "dataStateVarsParkingSpotLong";	
	public static final String DATA_STATE_VARS_TOTAL_ON_TIME = "dataStateVarsTotalOnTime";
	public static final String DATA_STATE_VARS_TOTAL_GPS_TIME = "dataStateVarsTotalGpsTime";	
	public static final String DATA_STATE_VARS_PARKING_TIME = "dataStateVarsParkingTime";
	public static final String DATA_STATE_VARS_PARKING_STORED = "dataStateVarsParkingStored";
	public static final String DATA_STATE_VARS_MAX_DISTANCE_FROM_CAR = "dataStateVarsMaxDistanceFromCar";
	public static final String DATA_STATE_VARS_TIME_SINCE_MAYBE_PARKED = "dataStateVarsTimeSinceMaybeParked";
	public static final String DATA_STATE_VARS_WALKING_WAS_DETECTED = "dataStateVarsWalkingWasDetected";
	public static final String DATA_STATE_VARS_BEFORE_DRV_TIME_OUT = "dataStateVarsBeforeFDrvTomeOut";
	public static final String DATA_STATE_VARS_APPROACHING_REPORTED_CTR = "dataStateVarsApproachingReportedCtr";	
	
	public static final String DATA_STATE_VARS_LAST_KNOWN_DISTANCE_FROM_CAR = "dataStateVarsLastKnownDistanceFromCar";
	public static final String DATA_STATE_VARS_MINIMAL_DISTANCE_FROM_CAR = "dataStateVarsMinimalDistanceFromCar";	
	public static final String DATA_STATE_VARS_LASTALGORITHM_STATE = "dataStateVarsLastAlgorithmState";
	
	public static final String ACC_WORK_IN_STANDBY = "accWorkInStandby";
	public static final String CAR_BLUETOOTH_PRESENT = "carBlueToothPresents";
	
	public static final String POWER_CONSAMPTIONS_MAX = "powerConsamptionsMax";
	public static final String POWER_CONSAMPTIONS_MIN = "powerConsamptionsMin";
	public static final String POWER_CONSAMPTIONS_AVERAGE = "powerConsamptionsAverage";
	
	
	/**
	 * Single backing store shared by every accessor and by both string conversions; values live
	 * here only as text, so every read pays for a parse.
	 */
	Properties properties = new Properties();	

	long activityTimeMillis = 0;
	long ellapsedTimeMillis = 0;
	long totalTimeMillis = 0;

	/**
	 * No default is passed here, so when the entry is absent getProperty returns null and
	 * Long.valueOf throws NumberFormatException; call the setter or load saved text first.
	 */
	public long getDataLastActivityTime() {
		return Long.valueOf(properties.getProperty(decodeString(encodedBytes[11], seed | 0x11, encodedBytes[351])));
	}

	/**
	 * The key expression must stay identical to the getter's, including the seed term, or the two
	 * methods address different entries.
	 */
	public void setDataLastActivityTime(long last_activity_time) {
		properties.setProperty(decodeString(encodedBytes[11], seed | 0x11, encodedBytes[351]),Long.toString(last_activity_time));
	}
	
	/**
	 * Like getDataLastActivityTime, this getter has no default, so reading before the entry is set
	 * or loaded throws NumberFormatException.
	 */
	public long getDataEllapsedTime() {
		return Long.valueOf(properties.getProperty(decodeString(encodedBytes[11], 123, encodedBytes[413])));
	}

	public void setDataEllapsedTime(long elapsedTime) {
		properties.setProperty(decodeString(encodedBytes[11], 123, encodedBytes[413]),Long.toString(elapsedTime));
	}
	
	/**
	 * This pair shares the first and third decodeString arguments with the ParkingSpotLat pair and
	 * differs only in the second (280 vs 231). That shifts the starting offset into the table, so
	 * the two keys are built from different bytes.
	 */
	public int getDataStateVarsAlgorithmState() {
		return Integer.valueOf(properties.getProperty(decodeString(encodedBytes[11], 280, encodedBytes[149]),decodeString(70, 235, encodedBytes[472])));
	}
	
	public void setDataStateVarsAlgorithmState(int algorithmState) {
		properties.setProperty(decodeString(encodedBytes[11], 280, encodedBytes[149]),Integer.toString(algorithmState));
	}		
	
	public int getDataStateVarsLastAlgorithmState() {
		return Integer.valueOf(properties.getProperty(decodeString(encodedBytes[11], 334, encodedBytes[398]),decodeString(70, 235, encodedBytes[472])));
	}
	
	public void setDataStateVarsLastAlgorithmState(int algorithmState) {
		properties.setProperty(decodeString(encodedBytes[11], 334, encodedBytes[398]),Integer.toString(algorithmState));
	}	

	/**
	 * Double.toString in the setter can yield exponent forms such as 1.0E-5, which Double.valueOf
	 * accepts, so any stored double reads back exactly.
	 */
	public double getDataStateVarsParkingSpotLat() {
		return Double.valueOf(properties.getProperty(decodeString(encodedBytes[11], 231, encodedBytes[149]),decodeString(70, 235, encodedBytes[472])));
	}

	public void setDataStateVarsParkingSpotLat(double parkingSpotLat) {
		properties.setProperty(decodeString(encodedBytes[11], 231, encodedBytes[149]),Double.toString(parkingSpotLat));
	}
	
	public double getDataStateVarsParkingSpotLong() {
		return Double.valueOf(properties.getProperty(decodeString(encodedBytes[11], 413, encodedBytes[24]),decodeString(70, 235, encodedBytes[472])));
	}
	
	public void setDataStateVarsParkingSpotLong(double parkingSpotLong) {
		properties.setProperty(decodeString(encodedBytes[11], 413, encodedBytes[24]),Double.toString(parkingSpotLong));
	}
	
	public long getDataStateVarsTotalOnTime() {
		return Long.valueOf(properties.getProperty(decodeString(encodedBytes[11], 357, encodedBytes[135]),decodeString(70, 235, encodedBytes[472])));
	}	
	
	public void setDataStateVarsTotalOnTime(long dataStateVarsTotalOnTime) {
		properties.setProperty(decodeString(encodedBytes[11], 357, encodedBytes[135]),Long.toString(dataStateVarsTotalOnTime));
	}		
	
	public long getDataStateVarsTotalGpsTime() {
		return Long.valueOf(properties.getProperty(decodeString(encodedBytes[11], 304, encodedBytes[139]),decodeString(70, 235, encodedBytes[472])));
	}		
	
	public void setDataStateVarsTotalGpsTime(long dataStateVarsTotalGpsTime) {
		properties.setProperty(decodeString(encodedBytes[11], 304, encodedBytes[139]),Long.toString(dataStateVarsTotalGpsTime));
	}		
	
	public long getDataStateVarsParkingTime() {
		return Long.valueOf(properties.getProperty(decodeString(encodedBytes[11], seed | 0x152, encodedBytes[135]),decodeString(70, 235, encodedBytes[472])));
	}

	public void setDataStateVarsParkingTime(long parkingTime) {
		properties.setProperty(decodeString(encodedBytes[11], seed | 0x152, encodedBytes[135]),Long.toString(parkingTime));
	}			

	/**
	 * Any stored or default text that is not a plain decimal int makes Integer.valueOf throw
	 * NumberFormatException; nothing here catches it.
	 */
	public int getDataStateVarsParkingStored() {
		return Integer.valueOf(properties.getProperty(decodeString(encodedBytes[11], 487, encodedBytes[31]),decodeString(70, 235, encodedBytes[472])));
	}	
	
	public void setDataStateVarsParkingStored(int parkingStored) {
		properties.setProperty(decodeString(encodedBytes[11], 487, encodedBytes[31]),Integer.toString(parkingStored));
	}						
	
	/**
	 * The second argument mixes a byte read from the table with a constant, so editing that table
	 * entry silently moves this key to another offset.
	 */
	public int getDataStateVarsMaxDistanceFromCar() {
		return Integer.valueOf(properties.getProperty(decodeString(encodedBytes[11], encodedBytes[11] | 0x220, encodedBytes[398]),decodeString(70, 235, encodedBytes[472])));
	}			
	
	public void setDataStateVarsMaxDistanceFromCar(int maxDistanceFromCar) {
		properties.setProperty(decodeString(encodedBytes[11], encodedBytes[11] | 0x220, encodedBytes[398]),Integer.toString(maxDistanceFromCar));
	}
	
	/**
	 * The third argument is negated, so the key length becomes 37 plus the table byte rather than
	 * 37 minus it.
	 */
	public long getDataStateVarsTimeSinceMaybeParked() {
		return Long.valueOf(properties.getProperty(decodeString(encodedBytes[11], encodedBytes[472], -encodedBytes[81]),decodeString(70, 235, encodedBytes[472])));
	}			
	
	public void setDataStateVarsTimeSinceMaybeParked(long timeSinceMaybeParked) {
		properties.setProperty(decodeString(encodedBytes[11], encodedBytes[472], -encodedBytes[81]),Long.toString(timeSinceMaybeParked));
	}	
	
	/**
	 * Boolean.valueOf never throws: only the text true, in any letter case, gives true, and
	 * anything else, including a malformed entry, gives false. The default uses a different
	 * expression from the numeric getters.
	 */
	public boolean getDataStateVarsWalkingWasDetected() {
		return Boolean.valueOf(properties.getProperty(decodeString(encodedBytes[11], seed - 2, encodedBytes[398]),decodeString(encodedBytes[135], 85, encodedBytes[472])));
	}			
	
	public void setDataStateVarsWalkingWasDetected(boolean walkingWasDetected) {
		properties.setProperty(decodeString(encodedBytes[11], seed - 2, encodedBytes[398]),Boolean.toString(walkingWasDetected));
	}	
	
	/**
	 * Uses a default built from constant arguments only, unlike the numeric getters above that
	 * read a table byte for their last argument.
	 */
	public int getDataStateVarsBeforeFDrvTomeOut() {
		return Integer.valueOf(properties.getProperty(decodeString(encodedBytes[11], 386, encodedBytes[104]),decodeString(67, 559, 36)));
	}			
	
	public void setDataStateVarsBeforeFDrvTomeOut(int drvTimeout) {
		properties.setProperty(decodeString(encodedBytes[11], 386, encodedBytes[104]),Integer.toString(drvTimeout));
	}	
	
	public int getDataStateVarsApproachingReportedCtr() {
		return Integer.valueOf(properties.getProperty(decodeString(encodedBytes[11], 81, encodedBytes[36]),decodeString(67, 559, 36)));
	}			
	
	public void setDataStateVarsApproachingReportedCtr(int drvTimeout) {
		properties.setProperty(decodeString(encodedBytes[11], 81, encodedBytes[36]),Integer.toString(drvTimeout));
	}
	
	public int getDataStateVarsLastKnownDistanceFromCar() {
		return Integer.valueOf(properties.getProperty(decodeString(encodedBytes[11], 595, encodedBytes[138]),decodeString(70, 235, encodedBytes[472])));
	}			
	
	public void setDataStateVarsLastKnownDistanceFromCar(int latestKnownDistanceFromCar) {
		properties.setProperty(decodeString(encodedBytes[11], 595, encodedBytes[138]),Integer.toString(latestKnownDistanceFromCar));
	}	
	
	/**
	 * Unlike its setter's neighbours this getter passes no default, so a missing entry throws
	 * NumberFormatException from Integer.valueOf.
	 */
	public int getDataStateVarsMinimalDistanceFromCar() {
		return Integer.valueOf(properties.getProperty(decodeString(encodedBytes[11], encodedBytes[11] | 0x1b0, encodedBytes[36])));
	}			
	
	public void setDataStateVarsMinimalDistanceFromCar(int latestKnownDistanceFromCar) {
		properties.setProperty(decodeString(encodedBytes[11], encodedBytes[11] | 0x1b0, encodedBytes[36]),Integer.toString(latestKnownDistanceFromCar));
	}

	/**
	 * Float.valueOf on a malformed stored string throws NumberFormatException; the default
	 * expression here depends on seed as well as the table.
	 */
	public float getPowerConsamptionsMin() {
		return Float.valueOf(properties.getProperty(decodeString(encodedBytes[4], 108, encodedBytes[351]),decodeString(70, seed | 0x12, encodedBytes[101])));
	}	
	
	public void setPowerConsamptionsMin(float minAveragedPowerConsumption) {
		properties.setProperty(decodeString(encodedBytes[4], 108, encodedBytes[351]),Float.toString(minAveragedPowerConsumption));
	}	
	
	public float getPowerConsamptionsMax() {
		return Float.valueOf(properties.getProperty(decodeString(encodedBytes[4], 529, encodedBytes[351]),decodeString(70, seed | 0x12, encodedBytes[101])));
	}	
	
	public void setPowerConsamptionsMax(float maxAveragedPowerConsumption) {
		properties.setProperty(decodeString(encodedBytes[4], 529, encodedBytes[351]), Float.toString(maxAveragedPowerConsumption));
	}	
	
	public int getAccWorkInStandby() {
		return Integer.valueOf(properties.getProperty(decodeString(encodedBytes[72], 462, encodedBytes[413]),decodeString(70, seed | 0x12, encodedBytes[101])));
	}	
	
	public void setAccWorkInStandby(int accWorkInStandby) {
		properties.setProperty(decodeString(encodedBytes[72], 462, encodedBytes[413]), Integer.toString(accWorkInStandby));
	}	
	
	/**
	 * The first two arguments both come from the same table byte, the second with extra bits ORed
	 * in, so changing that byte shifts both the starting value and the offset.
	 */
	public int getCarBlueToothPresents() {
		return Integer.valueOf(properties.getProperty(decodeString(encodedBytes[350], encodedBytes[350] | 0xee, encodedBytes[351]),decodeString(70, seed | 0x12, encodedBytes[101])));
	}	
	
	public void setCarBlueToothPresents(int carBlueToothPresents) {
		properties.setProperty(decodeString(encodedBytes[350], encodedBytes[350] | 0xee, encodedBytes[351]), Integer.toString(carBlueToothPresents));
	}	
	
	public float getPowerConsamptionsAverage() {
		return Float.valueOf(properties.getProperty(decodeString(encodedBytes[4], encodedBytes[138], encodedBytes[135]),decodeString(70, seed | 0x12, encodedBytes[101])));
	}	
	
	public void setPowerConsamptionsAverage(float averagedPowerConsumption) {
		properties.setProperty(decodeString(encodedBytes[4], encodedBytes[138], encodedBytes[135]), Float.toString(averagedPowerConsumption));
	}

	//Get set service params
	
	public long getServiceTotalTime() {
		// The service getters share one default expression with several state getters; their keys
		// start from a different table byte than the state entries.
		return Long.valueOf(properties.getProperty(decodeString(encodedBytes[138], encodedBytes[74], encodedBytes[413]),decodeString(67, 559, 36)));
	}	
	
	public void setServiceTotalTime(long serviceTotalTime) {
		properties.setProperty(decodeString(encodedBytes[138], encodedBytes[74], encodedBytes[413]), Long.toString(serviceTotalTime));
	}	
	
	public long getServiceCurrentTime() {
		return Long.valueOf(properties.getProperty(decodeString(encodedBytes[138], encodedBytes[138] | 0x8c, encodedBytes[6]),decodeString(67, 559, 36)));
	}	
	
	public void setServiceCurrentTime(long serviceCurrentTime) {
		properties.setProperty(decodeString(encodedBytes[138], encodedBytes[138] | 0x8c, encodedBytes[6]), Long.toString(serviceCurrentTime));
	}	
	
	public long getServiceNumOfRuns() {
		return Long.valueOf(properties.getProperty(decodeString(encodedBytes[138], encodedBytes[138] | 0xcd, encodedBytes[413]),decodeString(67, 559, 36)));
	}	
	
	public void setServiceNumOfRuns(long serviceNumOfRuns) {
		properties.setProperty(decodeString(encodedBytes[138], encodedBytes[138] | 0xcd, encodedBytes[413]), Long.toString(serviceNumOfRuns));
	}						

	/**
	 * Delta table read by decodeString: each key or default is a run of consecutive entries, and
	 * each entry is subtracted from the running character value to get the next character.
	 * Editing, inserting or removing any byte changes every string whose run covers it.
	 */
	private static final byte[] encodedBytes = new byte[]{
		90, -44, 93, 24, 3, -19, 19, 14, -33, 19, -19, 15, 15, -11, -17, -1, 39, -21, -18, -1, 41, -35, -1, -8, 9, 42, -37, -10, -1, 19, -13, 11, -2, 31, -44, 3, 2, 42, -30, -17, 3, -19, 19, 14, -33, 19, -19, 15, 15, -11, -17, -1, 38, -20, -23, 52, -37, -10, -1, 19, -13, 11, -2, 31, -44, 3, 2, 42, -30, -17, 1, -8, 18, -13, 47, -44, 1, -5, 18, -12, -3, -4, 11, -6, 1, -5, 38, -20, -23, 3, -19, 19, 14, -33, 19, -19, 15, 15, -11, -17, -1, 35, -17, -17, 7, 2, -5, 7, 19, -21, -4, 8, 3, -19, 19, 14, -33, 19, -19, 15, 15, -11, -17, -1, 35, -17, -17, 7, 2, -5, 7, 20, -33, 5, -3, 13, 1, -2, 0, 12, -24, -3, 7, 34, -37, 27, -33, 19, -13, 10, 2, -23, 3, -19, 19, 14, -33, 19, -19, 15, 15, -11, -17, -1, 38, -28, -5, 5, -4, 12, -11, 40, -37, -10, -1, 19, -13, 11, -2, 31, -44, 3, 2, 42, -30, -17, 3, -19, 19, 14, -33, 19, -19, 15, 15, -11, -17, -1, 35, -17, -17, 7, 2, -5, 7, 20, -29, 1, -5, 40, -35, 1, 7, 3, -19, 19, 14, -33, 19, -19, 15, 15, -11, -17, -1, 49, -35, -1, -9, -3, 13, 31, 2, -46, -4, 34, -27, 2, 8, 22, -38, 1, 3, -19, 19, 14, -33, 19, -19, 15, 15, -11, -17, -1, 31, -27, -5, 19, -11, 29, -31, 26, -21, -4, 8, 3, -19, 19, 14, -33, 19, -19, 15, 15, -11, -17, -1, 39, -21, -18, -1, 51, -43, 5, -8, -3, 9, -11, 12, -5, 26, -33, 19, -19, 15, 3, -19, 19, 14, -33, 19, -19, 15, 15, -11, -17, -1, 31, -27, -5, 19, -11, 37, -41, -3, 31, -21, -4, 8, 3, -19, 19, 14, -33, 19, -19, 15, 15, -11, -17, -1, 50, -43, 5, -8, -3, 9, -11, 12, -5, 26, -33, 19, -19, 15, 2, -17, 48, -42, -9, 16, 17, -27, 0, -5, 12, 24, -34, 13, -14, 14, -9, -6, 1, -4, 1, 0, 0, 3, -19, 19, 14, -33, 19, -19, 15, 15, -11, -17, -1, 35, -17, -17, 7, 2, -5, 7, 20, -29, 1, -5, 40, -21, -19, 14, -13, -4, 13, 6, -2, 23, -39, 8, 30, -23, 20, -35, 7, -5, -4, 3, -19, 19, 21, -21, -18, -1, 51, -34, -17, 11, -13, 13, -11, -5, 37, -21, -4, 8, 3, -19, 19, 14, -33, 19, -19, 15, 15, -11, -17, -1, 28, -10, -11, 1, 2, -5, 7, 16, -10, -18, 47, -33, -15, 15, 2, -17, 15, 1, 14, -13, -4, 13, 6, -2, 34, -50, 3, 0, 13, -9, -6, 32, -21, -4, 8, 3, -19, 19, 28, -39, 0, 11, -15, -3, 14, 1, 16, -21, -4, 8, 1, -8, 18, -13, 47, -44, 1, -5, 18, -12, -3, -4, 11, -6, 1, -5, 38, -28, -5, 1, 14, 25, -11, 5, -11, -7, 14, 3, -19, 19, 14, -33, 19, -19, 15, 15, -11, -17, -1, 50, -47, 0, -2, 3, 14, -2, -5, -1, -5, 7, 21, -19, -11, 1, -3, -2, 15, 1, 33, -49, 2, 14, -13, -4, 13, 6, -2, 17, -27, -5, 19, -11, 24, -21, -4, 8, 3, -19, 19, 14, -33, 19, -19, 15, 15, -11, -17, -1, 31, -21, -4, 8, 18, -22, -5, 11, -2, 24, -20, -24, 23, -3, 21, -17, -17, 7, 6, 1, 1, -8, 18, -13, 47, -44, 1, -5, 18, -12, -3, -4, 11, -6, 1, -5, 50, -53, 17, -13, 17, -6, 2
	};
	/**
	 * Not final: several accessors compute key arguments from it on each call, so assigning a new
	 * value changes which entries those accessors read and write.
	 */
	private static int seed = 172;

	/**
	 * Properties.load adds to the existing table without clearing it, so keys absent from the text
	 * keep their current values and keys present overwrite them. A null string throws
	 * NullPointerException, which is not caught.
	 */
	public void loadFromString(String string) {
		try {
			// The charset name passed to getBytes is itself rebuilt by decodeString; if the
			// platform does not know it, getBytes throws UnsupportedEncodingException and the
			// table stays unchanged.
			properties.load(new ByteArrayInputStream(string.getBytes(decodeString(encodedBytes[403], encodedBytes[0] - 1, encodedBytes[472]))));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Pairs with loadFromString: the returned text loaded into a fresh instance restores the same
	 * entries, though Properties gives no fixed entry order.
	 */
	public String saveToString() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try {
			// Properties.store writes a comment line for the empty comment and a timestamp line
			// before the escaped entries, so two saves of the same data differ in text.
			properties.store(stream, "");
			// Decodes the bytes with the same decodeString-built charset name that loadFromString
			// uses for encoding.
			return stream.toString(decodeString(encodedBytes[403], encodedBytes[0] - 1, encodedBytes[472]));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after an exception was printed; callers get an empty string, which
		// loadFromString accepts and treats as adding no entries.
		return "";
	}	
	
	// Rebuilds a string by walking the delta-encoded byte table from a computed offset
	static private String decodeString(int start, int size, int secretKey) {
		// The first output byte is 115 minus start; with start 10 the first character byte would
		// be 105.
		int current = 115 - start;
		byte[] source = encodedBytes;
		// Starting position in the table is 599 minus the second argument; it must be at least 0,
		// and it plus the length minus 2 must stay inside the table, or reading throws
		// ArrayIndexOutOfBoundsException.
		int index = 599 - size;
		// Output length is 37 minus the third argument. A result of 0 makes the first store throw
		// ArrayIndexOutOfBoundsException and a negative one makes the allocation throw
		// NegativeArraySizeException.
		int length = 37 - secretKey;
		byte[] result = new byte[length];
		int count;
		// The table is a static final array initialized in place, so the else path runs; count
		// starts at 0 in both branches.
		if (source == null) {
			current = index + -length;
			index++;
			count = 0;
		} else {
			count = 0;
		}
		// Writes length bytes in all and reads length minus 1 table entries: a length of 1 returns
		// after storing only the first byte.
		while (true) {
			int next = count + 1;
			// The cast keeps the low 8 bits, so a running value that drifts past the byte range
			// wraps instead of failing.
			result[count] = (byte) current;
			if (next == length) {
				// The String constructor with a high byte of 0 maps each byte to the character
				// with the same unsigned value, so no charset is involved.
				return new String(result, 0);
			}
			// Subtracting the table entry gives the next character: with a current value of 105
			// and made-up entries 2 then -3, the bytes would run 105, 103, 106.
			current += -source[index];
			index++;
			count = next;
		}
	}	
}
