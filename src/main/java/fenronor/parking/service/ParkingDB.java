package fenronor.parking.service;

/**
 * Records of the parking places kept in the parking data file.
 */
public class ParkingDB {

	/**
	 * One parking place and when the car was parked there: by day of the week, by length and by
	 * hour of the day.
	 */
	public static class ParkingPlaceData {
		public float PatkingLat;
		public float PatkingLong;
		public long CurrentParkingStartTime;
		public int CurrentParkingStartHour;
		public int TotalParkingsAtThisSpot;
		/**
		 * One slot a day of the week.
		 */
		public int[] DayOfParkingAtThisSpot = new int[7];
		/**
		 * Ten buckets of parking length.
		 */
		public int[] LengthOfParkingAtThisSpot = new int[10];
		/**
		 * One slot an hour of the day, 0..23.
		 */
		public int[] HourOfParkingAtThisSpot = new int[24];
	}
}
