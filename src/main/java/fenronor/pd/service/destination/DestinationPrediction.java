/*
 * Builds destination predictions from stored per-location parking histograms, each indexed by
 * hour-of-week slot (day*24+hour, 168 slots). Each public method copies or defaults the timestamp,
 * loads histogram lists from DestinationPersistency, sorts them with comparators and sums window
 * slots. getAllPredictedDestinations returns ranked PredictedCluster lists tagged by category.
 * getClosePredictedDestination returns at most one PointAndOrig whose second argument is a code
 * telling which rule picked it. getDayPredictedDestination scans the next hours for up to three
 * distinct points, each with the hour offset it was found at.
 */
package fenronor.pd.service.destination;

import fenronor.parking.service.MobilityService;
import fenronor.pd.service.persistency.DestinationPersistency;
import fenronor.pd.service.util.ParkingSpot;
import fenronor.pd.service.util.Point;
import fenronor.pd.service.util.PointAndOrig;
import fenronor.pd.service.util.PointAtHour;
import fenronor.pd.service.util.PredictedCluster;

import android.content.Context;
import android.util.Log;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DestinationPrediction {
	/**
	 * predictedCluster divides the prediction in 6 categories
	 * 1.all histograms of the time_span
	 * 2.week-days histograms of the time_span
	 * 3.week-day mornings (5-11)
	 * 4.week-day afternoons and evenings (12-23)
	 * 5.week-days over the whole day
	 * 6.all days
	 * Categories 2 to 5 are only added on week-days.
	 */
	public static List<PredictedCluster> getAllPredictedDestinations(Timestamp time, Context context) {
		List<PredictedCluster> predictedClusters = new ArrayList<PredictedCluster>();

		// A null time means now; otherwise a new Timestamp is built from its millis, so the
		// caller's object is not modified.
		if (time == null) {
			time = new Timestamp(System.currentTimeMillis());
		} else {
			time = new Timestamp(time.getTime());
		}
		// getDay and getHours are the deprecated Date accessors and read the default time zone;
		// day picks the 24-slot block of the week and decides whether the days 0 to 4 branches
		// run.
		int day = time.getDay();
		int current_hour = time.getHours();


		DestinationPersistency destinationPersistency = DestinationPersistency.getInstance(context);
		// Each list comes from its own persistence call and is then sorted by its own comparator,
		// so every category can rank the same locations differently.
		List<DestinationHistogram> allHistograms = destinationPersistency.getDestinationHistogramAll();
		List<DestinationHistogram> timeSpanHistograms = destinationPersistency.getDestinationHistogramAll();
		List<DestinationHistogram> weekDayHistograms = destinationPersistency.getDestinationHistogramWeekDays();
		List<DestinationHistogram> timeSpanSameDayWeek = destinationPersistency.getDestinationHistogramWeekDays();
		List<DestinationHistogram> morningSameDayWeek = destinationPersistency.getDestinationHistogramWeekDays();
		List<DestinationHistogram> eveningSameDayWeek = destinationPersistency.getDestinationHistogramWeekDays();

		Collections.sort(allHistograms, new RecentSumOrder());
		// Wraps one hour back past midnight: hour 0 gives 23, hour 9 gives 8.
		int current_hour_minus1=current_hour-1;
		if (current_hour - 1 < 0) {
			current_hour_minus1=23;
		}
		// Wraps two hours ahead past midnight: hour 22 gives 0, hour 23 gives 1, hour 9 gives 11.
		int current_hour_plus2=current_hour+2;
		if (current_hour + 2 > 23) {
			current_hour_plus2=Math.abs(22 - current_hour);
		}
		// The weekday orderings are only needed on days 0 to 4, because only that branch below
		// reads these four lists.
		if (day >= 0 && day <= 4) {
			Collections.sort(weekDayHistograms, new WeekDayOrder());
			Collections.sort(morningSameDayWeek, new WeekDayMorningOrder());
			Collections.sort(eveningSameDayWeek, new EveningWeekDayOrder());
			Collections.sort(timeSpanSameDayWeek, new HourWindowOrder(current_hour_minus1, current_hour_plus2));

		}

		int threshold = 0;
		// Logging only happens when the debug mode has the logcat bit set; tag and message parts
		// come from decodeString.
		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			Log.i(decodeString(-ANA[16], 48, ANA[2]),
					decodeString(-ANA[23], ANA[66], ANA[37]) + allHistograms.size()
							+ decodeString(ANA[63], NEG & 0x17f, ANA[9]) + weekDayHistograms.size());
		}
		for (int i = 0; i < allHistograms.size(); i++) {
			threshold = threshold + allHistograms.get(i).histogramSum();
		}
		threshold = (int) (((double) threshold / 168)); // average parking events for one time span
		threshold = threshold * 3;
		int histogram_pos = 0;
		// Slot one hour before now, e.g. day 2, hour 9 gives 57. A value above 167 is reduced by
		// 168 (168 becomes 0), and day 0, hour 0 gives -1, which is clamped to slot 0.
		histogram_pos = (day * 24) + current_hour - 1;
		if (histogram_pos > 167) {
			histogram_pos = histogram_pos - 167;
			histogram_pos--;
		}
		if (histogram_pos < 0) {
			histogram_pos = 0;
		}
		int histogram_pos1 = (day * 24) + current_hour;
		if (histogram_pos1 > 167) {
			histogram_pos1 = histogram_pos1 - 167;
			histogram_pos1--;
		}
		int histogram_pos2 = (day * 24) + current_hour + 1;
		if (histogram_pos2 > 167) {
			histogram_pos2 = histogram_pos2 - 167;
			histogram_pos2--;
		}
		int histogram_pos3 = (day * 24) + current_hour + 2;
		if (histogram_pos3 > 167) {
			histogram_pos3 = histogram_pos3 - 167;
			histogram_pos3--;
		}
		// Ranks every location by its events between histogram_pos and histogram_pos3, e.g. slots
		// 56 and 59 for day 2, hour 9.
		Collections.sort(timeSpanHistograms, new SpanOrder(histogram_pos, histogram_pos3));
		
		// The top six of that ranking become category 1, each carrying its sum over the same slot
		// window and a staleness flag.
		for (int i = 0; i < Math.min(timeSpanHistograms.size(), 6); i++) {
			PredictedCluster cluster;
			DestinationHistogram histogram = timeSpanHistograms.get(i);	
			boolean stale = isStale(histogram);
			int sum = histogram.histogramSum(histogram_pos, histogram_pos3);
			cluster = new PredictedCluster(new Point(histogram.getLat(), histogram.getLon()), sum, 1, stale,histogram.getRecentParkingEvent(),histogram.getAddress());
			predictedClusters.add(cluster);
		}

		boolean early=false;//Use prediction either for the morning or for the afternoon
		
		if(current_hour<=11 || current_hour>23){
			early=true;
		}
		
		// Days 0 to 4 add categories 2 to 6 after the category 1 clusters; other days add only
		// category 6, so callers receive at most 36 or 12 clusters.
		if (day >= 0 && day <= 4) {
			// weekdays
			predictedClusters.addAll(weekDayClusters(early, allHistograms, weekDayHistograms, timeSpanSameDayWeek,
					morningSameDayWeek, eveningSameDayWeek, current_hour_minus1, current_hour_plus2));
		} else {
			predictedClusters.addAll(allDayClusters(allHistograms));
		}
	
		
		return predictedClusters;
	}

	private static List<PredictedCluster> weekDayClusters(boolean early, List<DestinationHistogram> allHistograms,
			List<DestinationHistogram> weekDayHistograms, List<DestinationHistogram> timeSpanSameDayWeek,
			List<DestinationHistogram> morningSameDayWeek, List<DestinationHistogram> eveningSameDayWeek,
			int startHour, int endHour) {
		// Appends categories 2, 3, 4, 5 and 6 in that order, each from its own pre-sorted list and
		// capped at six entries, so list position keeps the category blocks contiguous.
		List<PredictedCluster> clusters = new ArrayList<PredictedCluster>();
		clusters.addAll(collectClusters(timeSpanSameDayWeek, 2, 6, startHour, endHour));
		clusters.addAll(collectClusters(morningSameDayWeek, 3, 6, startHour, endHour));
		clusters.addAll(collectClusters(eveningSameDayWeek, 4, 6, startHour, endHour));
		clusters.addAll(collectClusters(weekDayHistograms, 5, 6, startHour, endHour));
		clusters.addAll(collectClusters(allHistograms, 6, 6, startHour, endHour));
		return clusters;
	}

	private static List<PredictedCluster> allDayClusters(List<DestinationHistogram> allHistograms) {
		List<PredictedCluster> clusters = new ArrayList<PredictedCluster>();
		// Category 6 ignores startHour and endHour in collectClusters, so the zeros passed here
		// have no effect.
		clusters.addAll(collectClusters(allHistograms, 6, 6, 0, 0));
		return clusters;
	}

	private static boolean isStale(DestinationHistogram histogram) {
		// A location is stale when its most recent parking event is more than MONTH (30 days)
		// before the current clock time, not before the requested time.
		boolean stale = new Timestamp(System.currentTimeMillis()).getTime() - histogram.getRecentParkingEvent().getTime() > MONTH;		
		return stale;
	}

	private static PredictedCluster firstCluster(List<DestinationHistogram> histograms, int category) {
		PredictedCluster cluster = null;
		if (histograms.size() > 0) {
			DestinationHistogram histogram = histograms.get(0);
			boolean stale = isStale(histogram);
			cluster = new PredictedCluster(new Point(histogram.getLat(), histogram.getLon()), histogram.histogramSum(), category, stale,histogram.getRecentParkingEvent(),histogram.getAddress());
		}
		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			Log.i(decodeString(-ANA[16], 48, ANA[2]),
					decodeString(ANA[14] + 1, ANA[19], ANA[8]) + histograms.size() + decodeString(89, 84, ANA[12]) + category);
		}
		return cluster;
	}

	/**
	 * Builds up to maxCount clusters of the given category; the category selects which sum is reported.
	 */
	private static List<PredictedCluster> collectClusters(List<DestinationHistogram> histograms, int category, int maxCount, int startHour, int endHour) {
		// Reads the first maxCount entries in the list's existing order, so the caller must sort
		// first. An empty list yields an empty result and is still logged.
		List<PredictedCluster> clusters = new ArrayList<PredictedCluster>();
		if (histograms.size() > 0) {
			for (int i = 0; i < Math.min(histograms.size(), maxCount); i++) {
				DestinationHistogram histogram = histograms.get(i);	
				boolean stale = isStale(histogram);
				int sum;
				// Categories 2 to 4 report weekday sums over an hour range (the caller's window, 5
				// to 11, or 12 to 23); categories 5, 6 and any other value report the full
				// histogram sum.
				switch (category) {
					case 2:
						sum = histogram.histogramWeekDaySum(startHour, endHour);
						break;
					case 3:
						sum = histogram.histogramWeekDaySum(5, 11);
						break;
					case 4:
						sum = histogram.histogramWeekDaySum(12, 23);
						break;
					case 5:
						sum = histogram.histogramSum();
						break;
					default:
						sum = histogram.histogramSum();
						break;
				}
				clusters.add(new PredictedCluster(new Point(histogram.getLat(), histogram.getLon()), sum, category, stale,histogram.getRecentParkingEvent(),histogram.getAddress()));
			}
		}
		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			Log.i(decodeString(-ANA[16], 48, ANA[2]),
					decodeString(ANA[14] + 1, ANA[19], ANA[8]) + histograms.size() + decodeString(89, 84, ANA[12]) + category);
		}
		return clusters;
	}

	
	private static boolean containsCluster(List<PredictedCluster> predictedClusters, PredictedCluster cluster) {
		boolean found = false;
		for (int i = 0; i < predictedClusters.size(); i++) {
			PredictedCluster point = predictedClusters.get(i);
			if (point.point.getLat() == cluster.point.getLat() && point.point.getLon() == cluster.point.getLon()) {
				found = true;
				break;
			}
		}
		return found;
	}

	
	/**
	 * Matches by exact double equality of latitude and longitude and returns -1 when no histogram
	 * has that position.
	 */
	private static int indexOfSpot(List<DestinationHistogram> parkingSpots, ParkingSpot spot) {
		for (int i = 0; i < parkingSpots.size(); i++) {
			DestinationHistogram point = parkingSpots.get(i);
			if (point.getLat() == spot.point.getLat() && point.getLon() == spot.point.getLon()) {
				return i;
			}
		}
		return -1;
	}

	private static int indexOfPoint(List<DestinationHistogram> parkingSpots, Point spot) {
		for (int i = 0; i < parkingSpots.size(); i++) {
			DestinationHistogram point = parkingSpots.get(i);
			if (point.getLat() == spot.getLat() && point.getLon() == spot.getLon()) {
				return i;
			}
		}
		return -1;
	}

	
	// orders the spots by their position in the reference list
	private static List<ParkingSpot> sortSpots(List<DestinationHistogram> reference, List<ParkingSpot> unsorted) {
		// Uses repeated adjacent swaps by reference index; a spot absent from the reference gets
		// index -1 and so moves ahead of spots that are present.
		for (int i = 0; i < unsorted.size(); i++) {
			for (int j = 1; j < unsorted.size() - 1; j++) {
				if (indexOfSpot(reference, unsorted.get(j - 1)) > indexOfSpot(reference, unsorted.get(j))) {
					ParkingSpot spot = unsorted.get(j - 1);
					unsorted.set(j - 1, unsorted.get(j));
					unsorted.set(j, spot);
				}
			}
		}
		return unsorted;
	}
		
	// orders the points by their position in the reference list
	private static List<Point> sortPoints(List<DestinationHistogram> reference, List<Point> unsorted) {
		// Same swap scheme as sortSpots, using indexOfPoint for the Point type.
		for (int i = 0; i < unsorted.size(); i++) {
			for (int j = 1; j < unsorted.size() - 1; j++) {
				if (indexOfPoint(reference, unsorted.get(j - 1)) > indexOfPoint(reference, unsorted.get(j))) {
					Point spot = unsorted.get(j - 1);
					unsorted.set(j - 1, unsorted.get(j));
					unsorted.set(j, spot);
				}
			}
		}
		return unsorted;
	}
	
	
	/**
	 * Millisecond lengths; the trailing long literal makes the last multiply long, which matters
	 * because 30 days is 2,592,000,000 ms, above the int maximum.
	 */
	public static final long DAY = 24 * 60 * 60 * 1000l;
	public static final long WEEK = 7 * 24 * 60 * 60 * 1000l;
	public static final long MONTH = 30 * 24 * 60 * 60 * 1000l;
	public static final long YEAR = 365 * 24 * 60 * 60 * 1000l;

	/*
	 * Value mixed into some decoder arguments
	 */
	private static int NEG = 0xd4;
	
	/*
	 * Base offset for the decoder's index into ANA
	 */
	private static int POS = 0x68;

	/**
	 * Encoded strings for this application
	 */
	private static final byte[] ANA = { 0x3, 0x5f, 0xe, -0x1c, 0x6, 0x1, 0x50, -0x4e, 0x4, 0x9, 0x45,
			-0x4d, 0x0, -0x7, 0x3e, 0x1b, -0x53, -0x4, 0xa, 0xc, 0x2c, 0x1b, -0x20, -0xd, 0x0, 0xc, -0x4,
			0xe, -0x12, 0xc, -0x5, 0x2, 0x1f, -0x21, 0xe, 0x2, -0x4, 0x7, -0x10, 0xc, -0x5, 0x2, 0x0,
			-0x9, 0x0, 0x55, -0x52, 0xb, -0x10, 0x16, 0x2c, 0x1b, -0x2b, -0x22, 0x2, 0x8, 0x2e, 0x1b, -0x43,
			0x0, -0x6, -0x7, 0x14, 0x28, 0x1b, -0x56, 0x13, 0x1, -0x5, 0x24, -0x20, -0x9, 0x0, 0x55, -0x52, 0xb,
			-0x10, 0x16, 0x2c, 0x1b, 0x6, 0x1, 0x50, -0x4e, 0x4, 0x9, 0x45, -0x2b, -0x14, -0x12, 0x3b, 0x1b,
			-0xa, 0x1, 0x25, -0x20, -0x9, 0x0, 0x55, -0x52, 0xb, -0x10, 0x16, 0x2c, 0x1b, -0x53, 0xc, -0x3, 0x9,
			0x2c, 0x1b };

	/**
	 * String decoder only for this application
	 */
	private static String decodeString(int n1, int n2, int n3) {

		// Output length is 7 + n3 bytes. The first byte is 116 - n2, and each later byte is the
		// previous one plus 1 minus the next ANA entry, read from index POS - n1 + 1 onward.
		n1 = POS - n1;
		n2 = 116 - n2;
		byte[] byteArray = ANA;
		byte[] elem = new byte[7 + n3];
		int n = 0;

		if (byteArray == null) {
			n2 = (n2 + 1) + (-(7 + n3) + n);
			n = 0;
		}

		do {

			n3 = n + 1;
			elem[n] = (byte) n2;
			if (n3 == elem.length) {

				n2 = 0;
				return new String(elem, n2);
			}

			n1++;
			n2 = (n2 + 1) + (-byteArray[n1]);
			n = n3;

		} while (true);

	}

	
	
	
	
	/**
	 * Returns at most one prediction for the next few hours. Its code is -1 when no location has
	 * events in the window, -2 when the best location is stale, -3 when several locations tie for
	 * the best and the first is recent, and 0 for a single recent best.
	 */
	public static List<PointAndOrig> getClosePredictedDestination(Timestamp time, Context context) {

		List<PointAndOrig> predictedParkings = new ArrayList<PointAndOrig>();

		if (time == null) {
			time = new Timestamp(System.currentTimeMillis());
		} else {
			time = new Timestamp(time.getTime());
		}
		int day = time.getDay();
		int current_hour = time.getHours();


		DestinationPersistency destinationPersistency = DestinationPersistency.getInstance(context);
		List<DestinationHistogram> allHistograms = destinationPersistency.getDestinationHistogramAll();
		List<DestinationHistogram> weekdayHistogram = destinationPersistency.getDestinationHistogramWeekDays();

		// allHistograms order decides which spot wins among ties, through sortSpots.
		Collections.sort(allHistograms, new TotalSumOrder());
		if((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0){
			Log.i(decodeString(-ANA[16], 48, ANA[2]), decodeString(-ANA[23], ANA[66], ANA[37]) + allHistograms.size()
					+ decodeString(ANA[63], NEG & 0x17f, ANA[9]) + weekdayHistogram.size());
		}

		int threshold = 0;
		for (int i = 0; i < allHistograms.size(); i++) {
			threshold = threshold + allHistograms.get(i).histogramSum();
		}
		threshold = (int) (((double) threshold / 168)); // average parking events for one time span
		threshold = threshold * 3;

		// Three consecutive slots starting at the current hour, each wrapped past 167 the same
		// way, e.g. day 2, hour 9 gives 57, 58 and 59.
		int histogram_position = (day * 24) + current_hour;//starting of 2 hour partition
		if (histogram_position > 167) {
			histogram_position = histogram_position - 167;
			histogram_position--;
		}
		int histogram_position1 = (day * 24) + current_hour + 1;//'middle' of 2 hour partition
		if (histogram_position1 > 167) {
			histogram_position1 = histogram_position1 - 167;
			histogram_position1--;
		}
		int histogram_position2 = (day * 24) + current_hour + 2;//ending of 2 hour partition
		if (histogram_position2 > 167) {
			histogram_position2 = histogram_position2 - 167;
			histogram_position2--;
		}
		// The weekday list is ranked by weekday events from the current hour to two hours later,
		// and it is the fallback whenever the window has no usable recent spot.
		int current_hour_plus2=current_hour+2;
		if (current_hour + 2 > 23) {
			current_hour_plus2=Math.abs(22 - current_hour);
		}
		if (day >= 0 && day <= 4) {
			Collections.sort(weekdayHistogram, new HourWindowOrder(current_hour, current_hour_plus2));
		}

		Timestamp timestamp = new Timestamp(System.currentTimeMillis());

		int max_park_2 = 0;
		// Finds the largest three-slot event count over all locations; it stays 0 when every
		// location has no events there or the list is empty.
		for (int i = 0; i < allHistograms.size(); i++) {//getting max of current 2 hours partition
			int a=allHistograms.get(i).getParkingHistogram()[histogram_position];
			int b=allHistograms.get(i).getParkingHistogram()[histogram_position1];
			int c=b+a;
			int d=allHistograms.get(i).getParkingHistogram()[histogram_position2];
			int e=d+c;
			if (e >= max_park_2) {
				max_park_2 = e;
			}
		}
		// Fallback code -1: the top of the weekday ranking with its full sum and no originating
		// point, and only on days 0 to 4; other days return an empty list.
		if(max_park_2==0){//no parking in the current 2 hours partition
			if(weekdayHistogram.size()>0 && day >= 0 && day <= 4){//only for weekdays 
				predictedParkings.add(new PointAndOrig(new Point(weekdayHistogram.get(0).getLat(), weekdayHistogram.get(0).getLon()), -1, weekdayHistogram.get(0).histogramSum(), null));				
			}
		} else {
			// Collects every location whose three-slot count equals the maximum, keeping its most
			// recent parking time for the staleness check.
			List<ParkingSpot> multiplePredictions = new ArrayList<ParkingSpot>();	
			for (int i = 0; i < allHistograms.size(); i++) {//get all Points with same Histogram that spans 2 hours
				int a=allHistograms.get(i).getParkingHistogram()[histogram_position];
				int b=allHistograms.get(i).getParkingHistogram()[histogram_position1];
				int c=b+a;
				int d=allHistograms.get(i).getParkingHistogram()[histogram_position2];
				int e=d+c;
				if (e == max_park_2) {//max Histogram found
					ParkingSpot maxSpot = new ParkingSpot(new Point(allHistograms.get(i).getLat(), allHistograms.get(i).getLon()), allHistograms.get(i).getRecentParkingEvent());
					multiplePredictions.add(maxSpot);
				}	
			}
			// Ties are ordered by position in allHistograms, and the first one is judged for
			// staleness. Index 1 is valid here because size is above 1.
			if(multiplePredictions.size()>1) {//this occurs when there are multiple points sharing the max Histogram(2 hours time span)
				List<ParkingSpot> sortedPredictions = sortSpots(allHistograms, multiplePredictions);
				long dif=timestamp.getTime()-sortedPredictions.get(0).recentParking.getTime();
				// Stale best spot: falls back to the weekday ranking with code -2 and passes the
				// stale spot as the originating point; other days add nothing.
				if(dif>MONTH){ //if the last parking event of the highest rated prediction is older than 1 month
					if((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0){
						Log.i(decodeString(-ANA[16], 48, ANA[2]), decodeString(25, ANA[12], ANA[4])+ sortedPredictions.get(0).point.getLat() + decodeString(NEG >>> 2, NEG & 0x17f, ANA[12])+ sortedPredictions.get(0).point.getLon()+decodeString(ANA[12], ANA[12] | 0x54, ANA[12])+ sortedPredictions.get(0).recentParking.toString());
						Log.i(decodeString(-ANA[16], 48, ANA[2]), decodeString(101, ANA[12], ANA[4])+ timestamp.toString() + decodeString(ANA[56]+1, NEG&0x17f, ANA[5])+dif);
					}
					if(weekdayHistogram.size()>0 && day >= 0 && day <= 4){
						predictedParkings.add(new PointAndOrig(new Point(weekdayHistogram.get(0).getLat(), weekdayHistogram.get(0).getLon()), -2, weekdayHistogram.get(0).histogramSum(), sortedPredictions.get(0).point));
					}
				} else {//if the last parking event of the highest rated prediction is newer than 1 month
					// Code -3 reports the window maximum, with the runner-up tie as the second
					// point.
					predictedParkings.add(new PointAndOrig(sortedPredictions.get(0).point,-3,max_park_2, sortedPredictions.get(1).point));
				}

			} else if(multiplePredictions.size()==1){//if there is just one max Histogram
				long dif=timestamp.getTime()-multiplePredictions.get(0).recentParking.getTime();

				if(dif>MONTH){ //if the last parking event of the highest rated prediction is older than 1 month
					if(weekdayHistogram.size()>0 && day >= 0 && day <= 4){
						predictedParkings.add(new PointAndOrig(new Point(weekdayHistogram.get(0).getLat(), weekdayHistogram.get(0).getLon()), -2, weekdayHistogram.get(0).histogramSum(), multiplePredictions.get(0).point));
					}
				} else { // if the last parking event of the highest rated prediction is newer than 1 month
					// Code 0: one clear, recent winner, reported with its window count and no
					// second point.
					predictedParkings.add(new PointAndOrig(multiplePredictions.get(0).point,0, max_park_2, null));
				}
			}

		}	
		return predictedParkings;
	}


	/**
	 * Walks hour offsets 0 to 24 from the given time and collects up to three distinct locations
	 * whose three-slot count beats the threshold, recording the offset each was first found at.
	 * Missing places are filled from the RecentSumOrder ranking with hour -1.
	 */
	public static List<PointAtHour> getDayPredictedDestination(Timestamp time, Context context) {
		List<Point> predictedPoints = new ArrayList<Point>();
		List<Integer> predictedPointsHours = new ArrayList<Integer>();

		if (time == null) {
			time = new Timestamp(System.currentTimeMillis());
		} else {
			time = new Timestamp(time.getTime());
		}
		int day = time.getDay();
		int current_hour = time.getHours();

		DestinationPersistency destinationPersistency = DestinationPersistency.getInstance(context);
		List<DestinationHistogram> weekday_day0 = destinationPersistency.getDestinationHistogramAll();
		Collections.sort(weekday_day0, new RecentSumOrder());

		int threshold = 0;
		for (int i = 0; i < weekday_day0.size(); i++) {
			threshold = threshold + weekday_day0.get(i).histogramSum();
		}
		// Threshold is three times the mean events per slot, e.g. 336 total events give 336/168 =
		// 2, so a three-slot window must exceed 6.
		threshold = (int) (((double) threshold / 168)); // average parking
		// events for one
		// time span
		threshold = threshold * 3;

		// Once three points are found, the remaining iterations do nothing. Offsets up to 24 plus
		// the two later slots reach at most 26 hours ahead, wrapped past slot 167.
		histogram: for (int t = 0; t <= 24; t++) {

			int tempPred = 0;
			if (predictedPoints.size() < 3) {// continue searching if we have less than 3 predictions

				int histogram_position = (day * 24) + current_hour + t;
				if (histogram_position > 167) {
					histogram_position = histogram_position - 167;
					histogram_position--;
				}
				int histogram_position1 = (day * 24) + current_hour + t + 1;
				if (histogram_position1 > 167) {
					histogram_position1 = histogram_position1 - 167;
					histogram_position1--;
				}
				int histogram_position2 = (day * 24) + current_hour + t + 2;
				if (histogram_position2 > 167) {
					histogram_position2 = histogram_position2 - 167;
					histogram_position2--;
				}

				for (int i = 0; i < weekday_day0.size(); i++) {
					int a = weekday_day0.get(i).getParkingHistogram()[histogram_position];
					int b = weekday_day0.get(i).getParkingHistogram()[histogram_position1];
					int c = b + a;
					int d = weekday_day0.get(i).getParkingHistogram()[histogram_position2];
					int e = d + c;
					// tempPred becomes the largest window count above the threshold; it stays 0
					// only when no location passes, which skips this offset.
					if (e > threshold && e >= tempPred) {
						tempPred = e;

					}
				}

				if (tempPred == 0) {
					continue histogram;
				} else {

					List<Point> tempPoints = new ArrayList<Point>();

					for (int i = 0; i < weekday_day0.size(); i++) {
						int a = weekday_day0.get(i).getParkingHistogram()[histogram_position];
						int b = weekday_day0.get(i).getParkingHistogram()[histogram_position1];
						int c = b + a;
						int d = weekday_day0.get(i).getParkingHistogram()[histogram_position2];
						int e = d + c;
						if (e > threshold && e == tempPred) {
							tempPoints.add(new Point(weekday_day0.get(i).getLat(), weekday_day0.get(i).getLon()));

						}
					}

					// Ties are ordered by the RecentSumOrder ranking before being added, so the
					// cap of three keeps the better-ranked ones, and points already taken at an
					// earlier offset are skipped.
					if (tempPoints.size() > 1) {// multiple predictions
						List<Point> sortedPoints = sortPoints(weekday_day0, tempPoints);

						for (int l = 0; l < sortedPoints.size(); l++) {
							if (predictedPoints.size() < 3) {
								if (!containsPoint(predictedPoints, sortedPoints.get(l))) {// skip points already predicted
									predictedPoints.add(sortedPoints.get(l));
									predictedPointsHours.add(t);
								}
							}

						}
					} else if (tempPoints.size() != 0) {// one prediction
						if (!containsPoint(predictedPoints, tempPoints.get(0))) {
							predictedPoints.add(tempPoints.get(0));
							predictedPointsHours.add(t);
						}

					}
				}

			}

		}

		// The fill-up walks the same ranking and skips duplicates. With fewer than three stored
		// locations, the result holds fewer than three entries.
		if (predictedPoints.size() < 3) {// if 3 predictions are not found try to get them from the recently parked


			for (int l = 0; l < weekday_day0.size(); l++) {
				if (predictedPoints.size() < 3) {
					Point p = new Point(weekday_day0.get(l).getLat(), weekday_day0.get(l).getLon());
					if (!containsPoint(predictedPoints, p)) {// skip points already predicted
						predictedPoints.add(p);
						predictedPointsHours.add(-1);
					}

				}

			}
		}

		// predictedPoints and predictedPointsHours grow together, so index p pairs each point with
		// its offset.
		List<PointAtHour> predictedPointsSet = new ArrayList<PointAtHour>();
		for (int p = 0; p < predictedPoints.size(); p++) {
			PointAtHour pointAtHour = new PointAtHour(predictedPoints.get(p), predictedPointsHours.get(p));
			predictedPointsSet.add(pointAtHour);
		}

		return predictedPointsSet;
	}

	/**
	 * Exact double comparison, matching how points are built from the same histogram coordinates.
	 */
	private static boolean containsPoint(List<Point> predictedPoints, Point point) {
		boolean found = false;
		for (int i = 0; i < predictedPoints.size(); i++) {
			Point point1 = predictedPoints.get(i);
			if (point1.getLat() == point.getLat() && point1.getLon() == point.getLon()) {
				found = true;
				break;
			}
		}
		return found;
	}

}
