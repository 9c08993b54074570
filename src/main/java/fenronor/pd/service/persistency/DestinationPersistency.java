/*
 * Keeps one row per parking spot in a SQLite table whose primary key is the text of the latitude
 * and longitude, so every read or write finds a spot only by those exact strings. One helper is
 * shared through getInstance, which replaces it when it is handed a different application context.
 * Writes pass through values(), which serialises the histogram through DestinationHistogram and
 * stores the recent time as epoch milliseconds. Reads pass through query(), which parses both back
 * in rowid order, and the other list methods filter or project that full read.
 */
package fenronor.pd.service.persistency;

import fenronor.pd.service.destination.DestinationHistogram;
import fenronor.pd.service.util.Point;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The destination histograms in SQLite, one row a parking spot. A spot is keyed by its latitude
 * and longitude as written by Double.toString, so a lookup must give the stored coordinates.
 */
public class DestinationPersistency extends SQLiteOpenHelper {
	private static final String DATABASE = "destinations.db";
	private static final int VERSION = 1;
	private static final String TABLE = "histograms";
	/**
	 * The order here fixes the cursor indices that query reads: 0 lat, 1 lon, 2 histogram, 3
	 * recent, 4 address.
	 */
	private static final String[] COLUMNS = { "lat", "lon", "histogram", "recent", "address" };
	/**
	 * Both arguments must be Double.toString text, as spot builds them, or no stored key matches.
	 */
	private static final String WHERE_SPOT = "lat = ? AND lon = ?";

	private static DestinationPersistency instance = null;
	private final Context context;

	private DestinationPersistency(Context context) {
		super(context, DATABASE, null, VERSION);
		this.context = context;
	}

	public static synchronized DestinationPersistency getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Comparing against the application context means every caller of one app shares one
		// helper; a new one is made only when that application context differs.
		if (instance == null || instance.context != app)
			instance = new DestinationPersistency(app);
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The composite key means a second insert for the same lat and lon text cannot add a
		// duplicate row.
		db.execSQL("CREATE TABLE " + TABLE + " (lat TEXT NOT NULL, lon TEXT NOT NULL, histogram TEXT NOT NULL, "
				+ "recent INTEGER, address TEXT, PRIMARY KEY (lat, lon))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops every stored histogram and starts empty; no rows are carried
		// over.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public boolean isEmpty() {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
		try {
			// A missing first row is treated like a count of zero.
			return !cursor.moveToFirst() || cursor.getInt(0) == 0;
		} finally {
			cursor.close();
		}
	}

	public List<Point> getParkingSpots() {
		List<Point> spots = new ArrayList<Point>();
		// Reads every full row, histograms included, only to keep the coordinates, in query's
		// rowid order.
		for (DestinationHistogram histogram : getDestinationHistogramAll())
			spots.add(new Point(histogram.getLat(), histogram.getLon()));
		return spots;
	}

	/**
	 * @return the histogram stored for exactly these coordinates, or null
	 */
	public DestinationHistogram getDestinationHistogramFor(double lat, double lon) {
		// The key needs exact text equality, so 32.08 and 32.0800001 are different spots.
		List<DestinationHistogram> found = query(WHERE_SPOT, spot(lat, lon));
		return found.isEmpty() ? null : found.get(0);
	}

	public void addDestinationHistogram(double lat, double lon, int[] histogram, Timestamp recentParkingEvent) {
		ContentValues values = values(lat, lon, histogram, recentParkingEvent);
		// Only insert sets the key columns; values() leaves them out because update matches rows
		// by them instead.
		values.put("lat", Double.toString(lat));
		values.put("lon", Double.toString(lon));
		getWritableDatabase().insert(TABLE, null, values);
	}

	public void updateDestinationHistogram(double lat, double lon, int[] histogram, Timestamp recentParkingEvent) {
		// The address column is left as it is, since values() carries only histogram and recent;
		// no row changes when no key matches these coordinates.
		getWritableDatabase().update(TABLE, values(lat, lon, histogram, recentParkingEvent), WHERE_SPOT, spot(lat, lon));
	}

	public void updateDestinationHistogramAddress(double lat, double lon, String address) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		getWritableDatabase().update(TABLE, values, WHERE_SPOT, spot(lat, lon));
	}

	public List<DestinationHistogram> getDestinationHistogramAll() {
		return query(null, null);
	}

	/**
	 * The histograms with parkings on week-days (Sunday to Thursday).
	 */
	public List<DestinationHistogram> getDestinationHistogramWeekDays() {
		List<DestinationHistogram> weekDays = new ArrayList<DestinationHistogram>();
		for (DestinationHistogram histogram : getDestinationHistogramAll())
			if (histogram.histogramWeekDaySum(0, 23) > 0)
				weekDays.add(histogram);
		return weekDays;
	}

	private static String[] spot(double lat, double lon) {
		return new String[] { Double.toString(lat), Double.toString(lon) };
	}

	private static ContentValues values(double lat, double lon, int[] histogram, Timestamp recentParkingEvent) {
		ContentValues values = new ContentValues();
		// A histogram object is built only for its serialiser; its null address never reaches the
		// table.
		values.put("histogram", new DestinationHistogram(lat, lon, histogram, recentParkingEvent, null).serializeHistogram());
		// A null time is stored as SQL NULL, which query turns back into a null Timestamp.
		values.put("recent", recentParkingEvent != null ? recentParkingEvent.getTime() : null);
		return values;
	}

	private List<DestinationHistogram> query(String where, String[] args) {
		List<DestinationHistogram> histograms = new ArrayList<DestinationHistogram>();
		Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, where, args, null, null, "rowid");
		try {
			while (cursor.moveToNext()) {
				// The histogram is stored as Arrays.toString writes it: "[1, 0, 2, ...]".
				String[] counts = cursor.getString(2).replaceAll("[\\[\\] ]", "").split(",");
				// For example "[1, 0, 2]" becomes "1,0,2" and then {1, 0, 2}; the array length
				// follows the stored text.
				int[] histogram = new int[counts.length];
				for (int i = 0; i < counts.length; i++)
					histogram[i] = Integer.parseInt(counts[i]);
				// The isNull check is needed because getLong returns 0 for NULL, which would read
				// as a time at the epoch.
				Timestamp recent = cursor.isNull(3) ? null : new Timestamp(cursor.getLong(3));
				// Double.parseDouble reverses Double.toString exactly, so coordinates read here
				// match their own row again.
				histograms.add(new DestinationHistogram(Double.parseDouble(cursor.getString(0)),
						Double.parseDouble(cursor.getString(1)), histogram, recent, cursor.getString(4)));
			}
		} finally {
			// Closed in finally, so a row that fails to parse still releases the cursor.
			cursor.close();
		}
		return histograms;
	}
}
