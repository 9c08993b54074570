/*
 * Builds per-location parking histograms for destination prediction and serves prediction
 * requests. One shared instance is kept. When DestinationPersistency is empty, the user's parking
 * history is downloaded from the server, its parking events are grouped in memory into histograms
 * by distance, and all of them are written to persistency. Later events from addParkingEvent are
 * matched against the persisted spots. Prediction calls refill persistency if it is empty and then
 * pass the work to DestinationPrediction.
 */
package fenronor.pd.service.destination;

import fenronor.parking.service.MobilityService;
import fenronor.pd.service.persistency.DestinationPersistency;
import fenronor.pd.service.util.EncodingUtil;
import fenronor.pd.service.util.GeneralUtil;
import fenronor.pd.service.util.Point;
import fenronor.pd.service.util.PointAndOrig;
import fenronor.pd.service.util.PredictedCluster;
import fenronor.pd.service.util.ServerClient;

import android.content.Context;
import android.util.Log;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DestinationCalc {
	/**
	 * Created by the first getInstance call; later calls return it and do not use their own userId
	 * or context.
	 */
	private static DestinationCalc instance = null;
	/**
	 * Distance threshold compared with GeneralUtil.getAbsDistance results: a point farther than
	 * this from every existing cluster starts a new histogram.
	 */
	public final int CLUSTER_LEVEL = 1000;
	private List<DestinationHistogram> histograms;
	/**
	 * Weight kept by the old cluster centre when an event is merged into it; the new point gets
	 * the remaining 0.1.
	 */
	private final double decayFactor = 0.9;
	private String userId = null;
	private static final byte[] stringTable = new byte[] { 6, -63, -30, -3, -17, -17, 7, 6, 1, -33, -14, -1, 11, -5, 13, -19, 11, -6, 1, 78, -48, -34, 13, 1, -5, 6, -17, 11, -6, 1, -3, 0, 68, -80, 15, -17, 7, 2, -5, 7, 71, -69, -17, 17, -9, -6, 84, -84, 5, 79, -84, 12, 3, 69, -72, -1, -10, -1, 5, 8, -11, 17, -12, 47, -49, 2, 14, -13, 53, -33, -14, -1, 11, -5, 13, -19, 11, -6, 1, 30, -34, 13, 1, -5, 6, -17, 11, -6, 1, -30, -15, 84, -68, 3, -19, 19, 65, -70, -12, 3, 2, 77, -84, 12, 3, 69, -83, 14, -13, -4, 17, -13, -31, -1, -5, 9, 11, -19, 15, 69, -80, 15, -17, 7, 2, -5, 7, 71, -72, -1, -10, -1, 5, -3, -7, 53, -55, 8, -8, 65, -68, 14, -13, -4, 13, 6, -2, -14, 68, -53, 5, -17, 66, -66, 8, -8, 49, -49, 15, -17, 17, -12, -6, 54, -19, -14, -2, 9, -8, 84, -73, -10, 83, -78, -7, 9, 0 };
	private static int key = 51;

	/**
	 * The server fetch is skipped when persistency already holds histograms, so in that case the
	 * in-memory histograms list is not created here.
	 */
	private DestinationCalc(String userId, Context context) {
		this.userId = userId;
		// When already fetched use stored histograms - no need to fetch from
		// server
		if (DestinationPersistency.getInstance(context).isEmpty()) {
			fetchHistory(userId, context);
		}
	}

	public static DestinationCalc getInstance(String userId, Context context) {
		if (instance == null) {
			instance = new DestinationCalc(userId, context);
		}
		return instance;
	}

	/**
	 * Starts from an empty list on each call, so a repeated fetch rebuilds the clusters from
	 * scratch rather than adding to earlier ones; nothing is saved when the server returns null.
	 */
	private void fetchHistory(String userId, Context context) {
		histograms = new ArrayList<DestinationHistogram>();
		String history = getParkingHistory(userId);
		if (history != null) {
			parseHistory(history);
			saveHistograms(context);
		} else if ((MobilityService.mDebugMode
				& MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			Log.i(decodeString(stringTable[14], stringTable[156],
					stringTable[96]), decodeString(stringTable[95] + 1,
					key & 239, 160));
		}
	}

	/**
	 * The request string is a decoded prefix followed by the encoded, trimmed text of a second
	 * decoded prefix plus userId. Spaces are then turned into underscores before the request is
	 * sent with a 45000 limit. Returns whatever the server call returns, which may be null.
	 */
	public String getParkingHistory(String userId) {
		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			Log.i(decodeString(stringTable[14], stringTable[156],
					stringTable[96]),
					decodeString(-stringTable[56], -stringTable[56] | 36,
							stringTable[46] + 1));
		}
		String paramStr = decodeString(stringTable[0], stringTable[48],
				stringTable[48] | 128)
				+ EncodingUtil
						.encodeString((decodeString(stringTable[79] - 1,
								stringTable[31], stringTable[31] | 61)
								+ userId).trim());
		String query = paramStr.replace(' ', '_');
		String historyStr = ServerClient.getDataFromServer(query, decodeString(
				stringTable[51], stringTable[156], stringTable[48]), 45000,
				true);
		return historyStr;

	}

	/**
	 * Each event is split into fields: integer latitude and longitude, a type, and an optional
	 * timestamp. Only events of the parking type are clustered.
	 */
	private void parseHistory(String history) {
		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			Log.i(decodeString(stringTable[14], stringTable[156],
					stringTable[96]),
					decodeString(-stringTable[56], 37, 108));
		}
		String[] events = history.split(decodeString(-stringTable[112],
				-stringTable[112] - 5, 131));
		String[] parts; // 0 lat, 1 lon, 2 type and third get the parking event
						// date.
		for (int i = 1; i < events.length; i++) {
			try {
				parts = events[i]
						.split(decodeString(-stringTable[112],
								-stringTable[112] - 5, (-stringTable[112] - 5)
										| 33));
				// Coordinates arrive as integers scaled by 1E6, e.g. 32085300 becomes 32.0853 degrees.
				int lat = Integer.parseInt(parts[0]);
				int lon = Integer.parseInt(parts[1]);
				String type = parts[2];
				// Events without a fourth field are stamped with the current time, which puts them
				// in the histogram slot for now.
				Timestamp recentParkingEvent = new Timestamp(
						System.currentTimeMillis());
				if (parts.length >= 4) {
					String parkingTime = parts[3];
					recentParkingEvent = Timestamp.valueOf(parkingTime);
				}
				boolean isParkingEvent = type.equals(decodeString(28, 37,
						stringTable[31]));
				if (isParkingEvent) {
					recordEvent(lat, lon, recentParkingEvent);
				}
			} catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
				// A short, non-numeric or badly dated record is skipped.
			}
		}

	}

	/**
	 * Finds the nearest current histogram by a linear scan. An empty list leaves minDist at
	 * Double.MAX_VALUE, so the first event always creates a histogram.
	 */
	private void recordEvent(int lat, int lon, Timestamp recentParkingEvent) {
		Point point = new Point((double) lat / 1E6, (double) lon / 1E6);
		List<Point> histogramLocations = getHistogramLocations();
		double minDist = Double.MAX_VALUE;
		int closestIndex = -1;
		for (int i = 0; i < histogramLocations.size(); i++) {
			double dis = GeneralUtil.getAbsDistance(point,
					histogramLocations.get(i));
			if (dis < minDist) {
				minDist = dis;
				closestIndex = i;
			}
		}

		if (minDist > CLUSTER_LEVEL) { // New histogram
			DestinationHistogram newHistogram = new DestinationHistogram(
					(double) lat / 1E6, (double) lon / 1E6, recentParkingEvent);
			histograms.add(newHistogram);
		} else { // One histogram can be affected
			// Merging moves the centre toward the new point. Example: a centre at lat 32.0 and an
			// event at 32.01 give 0.9*32.0 + 0.1*32.01 = 32.001.
			DestinationHistogram closestHistogram = histograms.get(closestIndex);
			closestHistogram.update(recentParkingEvent);
			double prevLat = closestHistogram.getLat();
			double prevLon = closestHistogram.getLon();
			double newLat = decayFactor * prevLat + (1 - decayFactor)
					* lat / 1E6;
			double newLon = decayFactor * prevLon + (1 - decayFactor)
					* lon / 1E6;
			closestHistogram.setLat(newLat);
			closestHistogram.setLon(newLon);
			// Setting the same object back into the list has no extra effect; the setters above
			// have already changed it in place.
			histograms.set(closestIndex, closestHistogram);
		}

	}

	/**
	 * Works against persisted spots rather than the in-memory list, so it also works when this
	 * instance never fetched the history. Coordinates use the same 1E6 scaling as the server
	 * history.
	 */
	public void addParkingEvent(int lat, int lon, Timestamp eventTime,
			Context context) {
		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			Log.i(decodeString(stringTable[14], stringTable[156],
					stringTable[96]), decodeString(stringTable[31],
					stringTable[31] | 20, 26));
		}
		Timestamp parkingTime = null;
		if (eventTime == null) {
			parkingTime = new Timestamp(System.currentTimeMillis());
		} else {
			// Copies eventTime so the stored histogram does not share the caller's Timestamp
			// object.
			parkingTime = new Timestamp(eventTime.getTime());
		}
		Point p = new Point((double) lat / 1E6, (double) lon / 1E6);
		DestinationPersistency persistancy = DestinationPersistency
				.getInstance(context);
		List<Point> parkingSpots = persistancy.getParkingSpots();
		double minDist = Double.MAX_VALUE;
		int closestIndex = -1;
		for (int i = 0; i < parkingSpots.size(); i++) {
			double dis = GeneralUtil.getAbsDistance(p, parkingSpots.get(i));
			if (dis < minDist) {
				minDist = dis;
				closestIndex = i;
			}
		}
		// Too far from every stored spot, or no spots stored, so a new histogram is persisted
		// holding just this event.
		if (minDist > CLUSTER_LEVEL) {
			DestinationHistogram hist = new DestinationHistogram(
					(double) lat / 1E6, (double) lon / 1E6, parkingTime);
			persistancy.addDestinationHistogram((double) lat / 1E6,
					(double) lon / 1E6, hist.getParkingHistogram(), parkingTime);
		} else {
			Point clusterP = parkingSpots.get(closestIndex);
			DestinationHistogram hist = persistancy
					.getDestinationHistogramFor(clusterP.getLat(),
							clusterP.getLon());
			if (hist != null) {
				hist.update(parkingTime);
				// The stored entry is keyed by clusterP, and the cluster centre is not moved
				// here.
				persistancy.updateDestinationHistogram(clusterP.getLat(),
						clusterP.getLon(), hist.getParkingHistogram(),
						parkingTime);
			}
		}
	}

	private List<Point> getHistogramLocations() {
		List<Point> points = new ArrayList<Point>();
		Iterator<DestinationHistogram> it = histograms.iterator();
		while (it.hasNext()) {
			DestinationHistogram histogram = it.next();
			points.add(new Point(histogram.getLat(), histogram.getLon()));
		}
		return points;
	}

	private void saveHistograms(Context context) {
		DestinationPersistency persistency = DestinationPersistency
				.getInstance(context);
		Iterator<DestinationHistogram> it = histograms.iterator();
		while (it.hasNext()) {
			DestinationHistogram histogram = it.next();
			persistency.addDestinationHistogram(histogram.getLat(),
					histogram.getLon(), histogram.getParkingHistogram(),
					histogram.getRecentParkingEvent());
		}
	}

	/**
	 * Refills persistency first so that DestinationPrediction has histograms to read; otherwise
	 * the result comes straight from DestinationPrediction.
	 */
	public List<PointAndOrig> getPredictedDestination(Timestamp timestamp,
			Context context) {
		if (DestinationPersistency.getInstance(context).isEmpty()) {
			fetchHistory(userId, context);
		}
		return DestinationPrediction.getClosePredictedDestination(timestamp,
				context);
	}

	public List<PredictedCluster> getAllPredictedDestinations(
			Timestamp timestamp, Context context) {
		if (DestinationPersistency.getInstance(context).isEmpty()) {
			fetchHistory(userId, context);
		}
		return DestinationPrediction.getAllPredictedDestinations(timestamp,
				context);
	}

	/**
	 * Looks up the stored histogram by the point's exact latitude and longitude, so p should come
	 * from a stored spot.
	 */
	public void updateDestinationHistogramAddress(Point p, String address,
			Context context) {
		DestinationPersistency persistency = DestinationPersistency
				.getInstance(context);
		persistency.updateDestinationHistogramAddress(p.getLat(), p.getLon(),
				address);
	}

	/** The pattern that separates the events of a history, as parseHistory splits by it. */
	static String getEventSeparator() {
		return decodeString(-stringTable[112], -stringTable[112] - 5, 131);
	}

	/** The pattern that separates the fields of an event, as parseHistory splits by it. */
	static String getFieldSeparator() {
		return decodeString(-stringTable[112], -stringTable[112] - 5, (-stringTable[112] - 5) | 33);
	}

	/** The type of a parking event in a history. */
	static String getParkingEventType() {
		return decodeString(28, 37, stringTable[31]);
	}

	// Decodes an obfuscated string out of the string table
	private static String decodeString(int lengthOffset, int valueOffset, int tableOffset) {
		byte[] table = stringTable;
		// The output length is 34 - lengthOffset, and the first character is 117 - valueOffset.
		// Each later character is the previous one minus the next table byte, read from
		// tableOffset + 4 onward.
		int length = 34 - lengthOffset;
		int index = tableOffset + 4;
		int value = 117 - valueOffset;
		byte[] result = new byte[length];
		int pos;
		if (table == null) {
			value = length + -value;
			index++;
			pos = 0;
		} else {
			pos = 0;
		}
		while (true) {
			int next = pos + 1;
			result[pos] = (byte) value;
			if (next == length) {
				// The bytes are widened to chars with a high byte of 0, so each character equals
				// its byte value.
				return new String(result, 0);
			}
			value += -table[index];
			index++;
			pos = next;
		}
	}

}
