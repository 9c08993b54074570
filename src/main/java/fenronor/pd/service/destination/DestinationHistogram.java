package fenronor.pd.service.destination;

import fenronor.parking.service.MobilityService;

import android.util.Log;

import java.sql.Timestamp;
import java.util.Arrays;

/**
 * Counts parkings per hour of the week in 168 slots, index = day * 24 + hour with day 0 as Sunday.
 */
public class DestinationHistogram {
	private double lat;
	private double lon;
	private int[] parkingHistogram;
	private Timestamp recentParkingEvent = null;
	private String address = null;
	private static final byte[] stringTable = new byte[] { 76, 111, -87, -77, 25, 3, 5, -84, 73, 10, -83, 66, 7, -2, 0, -2, 13, -82, 84, -12, -7, 13, -78, 18, 2, -20, 10, -10, 23, -23, 33, 14, 1, -11, 5, -13, 19, -11, 6, -1, -78, 40, 33, 10, 1, -5, -8, 11, -17, 12 };
	private static int key = 204;

	public DestinationHistogram(double lat, double lon,
			Timestamp recentParkingEvent) {
		this.lat = lat;
		this.lon = lon;
		// 7 days in hour format
		parkingHistogram = new int[24 * 7];
		update(recentParkingEvent);
	}

	/**
	 * Keeps the given array without copying it, so its length must be 168 for the sum methods to
	 * stay in range.
	 */
	public DestinationHistogram(double lat, double lon, int[] parkingHistogram,
			Timestamp recentParkingEvent, String address) {
		this.lat = lat;
		this.lon = lon;
		this.recentParkingEvent = recentParkingEvent;
		this.parkingHistogram = parkingHistogram;
		this.address = address;
	}

	/**
	 * Uses the deprecated Date day and hour getters, so the slot follows the device's local time
	 * zone; e.g. Tuesday 14:00 goes to 2 * 24 + 14 = 62.
	 */
	public void update(Timestamp recentParkingEvent) {
		int index = recentParkingEvent.getDay() * 24
				+ recentParkingEvent.getHours();
		// getDay and getHours stay within 0 to 6 and 0 to 23, so the index tops out at 167 and
		// this else branch is not reached for normal timestamps.
		if (index < 168) { // Invalid time?
			parkingHistogram[index]++;
		} else {
			if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
				Log.i(decodeString(stringTable[14], stringTable[32],
						stringTable[32]), decodeString(stringTable[32],
						stringTable[14], stringTable[14])
						+ recentParkingEvent.toString());
			}
		}
		// Keeps only the latest event time; an older event still adds to the counts.
		if (this.recentParkingEvent != null) { // Update if newer
			if (recentParkingEvent.after(this.recentParkingEvent)) {
				this.recentParkingEvent = recentParkingEvent;
			}
		} else {
			this.recentParkingEvent = recentParkingEvent;
		}

	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	/**
	 * Returns the internal array, so callers can change the counts directly.
	 */
	public int[] getParkingHistogram() {
		return parkingHistogram;
	}

	public Timestamp getRecentParkingEvent() {
		return recentParkingEvent;
	}

	public String serializeHistogram() {
		return Arrays.toString(parkingHistogram);
	}

	public void setLat(double newLat) {
		this.lat = newLat;
	}

	public void setLon(double newLon) {
		this.lon = newLon;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Sum all values in the histogram
	 * 
	 * @return
	 */
	public int histogramSum() {
		int sumOfParking = 0;
		for (int i = 0; i < parkingHistogram.length; i++) {
			sumOfParking += parkingHistogram[i];
		}
		return sumOfParking;
	}

	/**
	 * Sum all values in the histogram between the times given
	 * 
	 * @param firstTime -
	 *            time index in the histogram
	 * @param lastTime -
	 *            time index in the histogram
	 * @return
	 */
	public int histogramSum(int firstTime, int lastTime) {
		int sumOfParking = 0;
		if (firstTime <= lastTime) {
			for (int i = firstTime; i <= lastTime; i++) {
				sumOfParking += parkingHistogram[i];
			}
		} else { // If the interval cross a week border
			for (int i = firstTime; i < parkingHistogram.length; i++) {
				sumOfParking += parkingHistogram[i];
			}
			for (int i = 0; i <= lastTime; i++) {
				sumOfParking += parkingHistogram[i];
			}
		}

		return sumOfParking;
	}

	/**
	 * Sum all values in the histogram between the times given
	 * 
	 * @param fistTimeHour -
	 *            time of day
	 * @param lastTimeHour -
	 *            time of day
	 * @return
	 */
	public int histogramWeekDaySum(int fistTimeHour, int lastTimeHour) {
		int sumOfParking = 0;

		// Go from day 0 (Sunday) to day 4 (Thursday)
		for (int day = 0; day <= 4; day++) {
			if (fistTimeHour <= lastTimeHour) {
				for (int hour = fistTimeHour; hour <= lastTimeHour; hour++) {
					sumOfParking += parkingHistogram[day * 24 + hour];
				}
			} else { // If the interval cross a day border
				for (int hour = fistTimeHour; hour < 24; hour++) {
					sumOfParking += parkingHistogram[day * 24 + hour];
				}
				for (int hour = 0; hour <= lastTimeHour; hour++) {
					sumOfParking += parkingHistogram[day * 24 + hour];
				}
			}
		}
		return sumOfParking;
	}

	/**
	 * Adds three single slots; repeated indexes are counted again.
	 */
	public int histogramSum(int i, int j, int k) {
		int sumOfParking = 0;
		sumOfParking += parkingHistogram[i];
		sumOfParking += parkingHistogram[j];
		sumOfParking += parkingHistogram[k];
		return sumOfParking;
	}

	// Decodes an obfuscated string out of the string table
	private static String decodeString(int tableOffset, int valueOffset, int lengthOffset) {
		int index = 29 - tableOffset * 26;
		byte[] table = stringTable;
		int length = 27 - lengthOffset * 6;
		int value = 83 - valueOffset * 15;
		byte[] result = new byte[length];
		int pos;
		if (table == null) {
			value += length;
			pos = 0;
		} else {
			pos = 0;
		}
		while (true) {
			int next = pos + 1;
			result[pos] = (byte) value;
			index++;
			if (next == length) {
				return new String(result, 0);
			}
			value += table[index];
			pos = next;
		}
	}

}
