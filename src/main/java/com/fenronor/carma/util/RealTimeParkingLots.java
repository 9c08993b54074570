/*
 * Fetches parking events near a position from a server and turns each into a Google Maps
 * MarkerOptions whose icon reflects the event type, the place style and an age level. On later
 * fetches it ages the markers it keeps. getRealTimeParking drives each cycle: it builds the
 * request, parses the reply with the XML or property parser, loads a time-based aging scheme on
 * the first fetch, hands the items to handleNewParkingItems, and on incremental calls runs
 * manageParkingAges. mMarkerItems and mParkedItems are parallel lists that are changed under
 * mSyncPark. MARKERS and AGE_LEVELS are static tables indexed [fetching mode][event
 * type][style][age level] and are shared by every instance.
 */
package com.fenronor.carma.util;

import android.content.Context;
import android.util.Log;

import com.fenronor.carma.MainFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sig.parking.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds the per-instance lists and last service number, while the icon and threshold tables it
 * reads are static and shared.
 */
public class RealTimeParkingLots {

	private static final String TAG = "RealTime";
	/**
	 * Seconds. Thresholds in AGE_LEVELS are multiples of it and are compared with ages that grow
	 * by elapsed wall-clock seconds.
	 */
	private static final int ONE_MINUTE = 60;
	/**
	 * Event types index the second dimension of MARKERS and AGE_LEVELS: APPROACH 0, DEPART 1,
	 * PARKED 2.
	 */
	public static final int APPROACH = 0;
	public static final int DEPART = 1;

	/**
	 * These labels line up with the event type indexes and with the style indexes returned by
	 * getItemStyle.
	 */
	private static final String[] TYPE_STRING = {"Approach", "Depart", "Parked"};
	private static final String[] STYLE_STRING = {"Regular", "Highway", "Parking Lot", "Bus Station"};

	public static final int PARKED = 2;
	/**
	 * Style indexes for the third table dimension; the highway style 1 has no constant and appears
	 * as a literal 1.
	 */
	private static final int REG = 0;
	private static final int LOT = 2;
	private static final int BUS = 3;

	/**
	 * Drawable resource ids, built by the first constructor call and then reused by every
	 * instance.
	 */
	private static int[][][][] MARKERS = null;
	/**
	 * Thresholds in seconds for each level, created together with MARKERS; updateAgeLevels
	 * overwrites entries in place, so a change made through one instance is seen by all.
	 */
	private static int[][][][] AGE_LEVELS;

	/**
	 * mMarkerItems and mParkedItems are parallel: index i in one belongs to index i in the other,
	 * so any add or remove must touch both.
	 */
	List<MarkerOptions> mMarkerItems = new ArrayList<MarkerOptions>();
	/**
	 * Items accepted by the most recent fetch; cleared at the start of each getRealTimeParking
	 * call.
	 */
	List<Parking> mNewItems = new ArrayList<Parking>();
	List<Parking> mParkedItems = new ArrayList<Parking>();

	/**
	 * Indexes removed by the last manageParkingAges call; stays null until the first incremental
	 * fetch.
	 */
	List<Integer> mRemovedItems = null;

	/**
	 * Highest service number seen, sent as lastIndex so the server is asked only for newer items.
	 */
	private long mLastParkingID = 0;
	/**
	 * Time in seconds of the last fetch, static and so shared across instances; manageParkingAges
	 * ages items by the difference from it.
	 */
	private static int mLastUpdatedTime;
	private static final int NUM_AGE_LEVELS = 4;
	private static final int FALSE = 1;
	Context mContext;
	/**
	 * Number of items appended by the current incremental fetch. manageParkingAges skips that many
	 * at the tail, so new items are not aged in the call that added them.
	 */
	int mNewItemsCounter = 0;
	/**
	 * Lock for changes to the marker and parking lists.
	 */
	Object mSyncPark = new Object();

	/**
	 * True requests and parses XML; false uses the property parser, which is the only path that
	 * also reads the aging scheme.
	 */
	private boolean mParkingInputFormat = false;
	/**
	 * First index of both static tables, so it must be 0, 1 or 2 to stay within their bounds.
	 */
	private int mParkingFetchingMode = 1;

	/**
	 * One parking event as parsed from the server: its position, event type, age in seconds, and
	 * the flags that select its icon style.
	 */
	public static class Parking {
		public long mServiceNo;
		public int mType;
		public double mLat;
		public double mLng;
		public int mAccuracyRadius;
		public int mAge;
		public int mAgeLevel;
		public boolean mParkingAllowed;
		public boolean mResidential;
		public boolean mBusStation;
		public boolean mParkingLot;
		public boolean mUnderground;
		
		/**
		 * Maps the flags to a style index, checked in order. A non-residential item is highway (1)
		 * whatever its other flags; otherwise bus station (3), then parking lot (2), else regular
		 * (0).
		 */
		public int getItemStyle() {

			if (!mResidential)
				return 1; // highway
			if (mBusStation)
				return BUS;
			if (mParkingLot)
				return LOT;
			return REG;
		}

		/**
		 * Adds to mAgeLevel the number of thresholds for this mode, type and style that mAge
		 * exceeds. Example in mode 1 for a regular DEPART item, with thresholds 180, 480, 720 and
		 * 3600: an age of 600 passes the first two, so a level starting at 0 becomes 2. An age
		 * above 3600 gives 4, which handleNewParkingItems treats as too old to show. The
		 * comparison is strict, so an age of exactly 180 does not count.
		 */
		public void setAgeLevel(int parkingFetchingMode) {
			Log.i("Carma", "Parking age is " + mAge);
			Log.i("Carma", "Maximal age is " + AGE_LEVELS[parkingFetchingMode][mType][getItemStyle()][NUM_AGE_LEVELS - 1]);
			for (int i = 0; i < NUM_AGE_LEVELS; i++) {
				if (mAge > AGE_LEVELS[parkingFetchingMode][mType][getItemStyle()][i]) {
					mAgeLevel = mAgeLevel + 1;
				}
			}
		}
	}

	/**
	 * One aging rule as parsed from the property reply: a day and an hour, each a single value or
	 * an a-b range, a comma-separated threshold list, and the event name it applies to.
	 */
	public static class Aging {
		public String dayOfWeek;
		public String timeOfDay;
		public String scheme;
		public String event;
	}

	/**
	 * Starts mLastParkingID at -1 so the first non-negative service number raises it, then builds
	 * the static tables if they are not yet built.
	 */
	public RealTimeParkingLots(MainFragment activity, Context context, boolean parkingInputFormat, int parkingFetchingMode) {
		mLastParkingID = -1;
		mContext = context;
		mActivity = activity;
		mParkingInputFormat = parkingInputFormat;
		mParkingFetchingMode = parkingFetchingMode;
		initMarkers();
	}
	
	/**
	 * Takes effect on the next fetch, both in the URL and in the choice of parser.
	 */
	public void setParkingInputFormat(boolean parkingInputFormat) {
		mParkingInputFormat = parkingInputFormat;
	}
	
	/**
	 * Takes effect on the next table lookup, since setAgeLevel, aging and icon choice index with
	 * it directly.
	 */
	public void setParkingFetchingMode(int parkingFetchingMode) {
		mParkingFetchingMode = parkingFetchingMode;
	}

	/**
	 * Turns a parsed batch into markers under the lock. Each item gets its level from setAgeLevel,
	 * and only items below NUM_AGE_LEVELS are appended to the parallel lists and to mNewItems.
	 * Every item, shown or not, can raise mLastParkingID, so a dropped old item is not asked for
	 * again.
	 */
	private void handleNewParkingItems(boolean first, List<Parking> beacon_list, int firstPeriod, int parkingPeriod) {

		synchronized (mSyncPark) {

			Log.i("Carma", "fetched " + beacon_list.size() + " parking elements");
			for (int i = 0; i < beacon_list.size(); i++) {
				Parking parking = beacon_list.get(i);
				
				// Determine Parking age level based on its style and age
				parking.setAgeLevel(mParkingFetchingMode);
				
				// A level of 4 means older than every threshold, so the item gets no marker.
				if (parking.mAgeLevel < NUM_AGE_LEVELS) {
					// filter pings 
					MarkerOptions marker = new MarkerOptions();
					marker.position(new LatLng(parking.mLat,parking.mLng));
					// The icon is looked up with the same mode, type, style and level used for the
					// threshold, so all four indexes must fit the 3x3x4x4 table.
					marker.icon(BitmapDescriptorFactory.fromResource(MARKERS[mParkingFetchingMode][parking.mType][parking.getItemStyle()][parking.mAgeLevel]));
					marker.title(mContext.getResources().getString(R.string.spot));
					// The navigate snippet is added unless that build flag on MainFragment is set.
					if (!MainFragment.PANGO_VERSION)
						marker.snippet(mContext.getResources().getString(R.string.navigate));
					mMarkerItems.add(marker);
					mParkedItems.add(parking);
					// On the first fetch the counter is held at 0, since manageParkingAges does
					// not run then. On incremental fetches it counts the items appended at the
					// tail so the aging pass can skip them. Example: 5 kept items plus 2 new
					// accepted gives size 7 and counter 2, and aging visits indexes 0 to 4.
					if (first == true)
						mNewItemsCounter = 0;
					else
						mNewItemsCounter = mNewItemsCounter + 1;
					mNewItems.add(parking);
				}
				// Checked for every item, including dropped ones.
				if (mLastParkingID < parking.mServiceNo)
					mLastParkingID = parking.mServiceNo;
			}
		}
	}

	MainFragment mActivity;
	
	/**
	 * Runs one fetch cycle and returns the highest service number seen. The aging scheme is loaded
	 * before the batch is handled, so its thresholds apply to that batch. New items are added
	 * before aging, so the counter can exclude them. The timestamp is stored last, so the next
	 * aging measures from this fetch.
	 */
	public long getRealTimeParking(com.fenronor.carma.jar.util.LatLng position, double distance, boolean firstTime, int firstPeriod, int parkingPeriod) {
		mNewItems.clear();
		List<Parking> parkingList = new ArrayList<Parking>();
		// The key comes from the first matching build flag on MainFragment and stays empty if none
		// is set. The first branch reads the static fetching mode on MainFragment, not this
		// instance's field.
		String API_KEY = "";
		if (MainFragment.FENRONOR_VERSION) {
			if (MainFragment.mParkingFetchingMode == 1)
				API_KEY = "API_KEY_PLACEHOLDER_1";
			else	
				API_KEY = "API_KEY_PLACEHOLDER_2";
		}
		else if (MainFragment.PARX_VERSION)
			API_KEY = "API_KEY_PLACEHOLDER_3";
		else if (MainFragment.AVI_VERSION)
			API_KEY = "API_KEY_PLACEHOLDER_4";
		else if (MainFragment.TECHCRUNCH_VERSION)
			API_KEY = "API_KEY_PLACEHOLDER_5";
		else if (MainFragment.ALEXEY_VERSION)
			API_KEY = "API_KEY_PLACEHOLDER_6";
		else if (MainFragment.PANGO_VERSION)
			API_KEY = "API_KEY_PLACEHOLDER_7";

		// Coordinates are appended with Java's default double-to-string formatting.
		String parkingUrl = "php/real_time/rtp4.php?API_KEY=" + API_KEY + "&topic=parking&task=getNew&lat1="
				+ position.latitude + "&long1=" + position.longitude;
		if (mParkingInputFormat) {
			parkingUrl += "&format=xml";
		}
		// Only incremental fetches send lastIndex; the first fetch asks for everything near the
		// position.
		if (firstTime == false)
			parkingUrl = parkingUrl + "&lastIndex=" + mLastParkingID;
		// Every space in the URL, from the key or elsewhere, becomes an underscore.
		parkingUrl = parkingUrl.replace(' ', '_');

		// When fetch sounds are on, sounds 3 and 4 bracket the server call.
		if (mActivity.mFetchSoundEnabled)
			mActivity.playSound(3);
		// Passes TAG and the value 30 * 1000. The reply holds XML or property text depending on
		// mParkingInputFormat.
		String jsonString = fenronor.pd.service.util.ServerClient.getDataFromServer(parkingUrl, TAG, 30 * 1000, true);
		if (mActivity.mFetchSoundEnabled)
			mActivity.playSound(4);
		// A null reply skips parsing and adding, but aging and the timestamp below still run.
		if (jsonString != null) {
			// On a parse exception the trace is printed and parkingList stays the empty list
			// created above, so no items are added.
			if (mParkingInputFormat) {
				try {
					parkingList = RealTimeParkingXmlParser.getParkingElements(jsonString);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else {
				parkingList = RealTimeParkingPropParser.getParkingElements(jsonString);
				// The aging scheme is read only from the property format and only on the first
				// fetch. A non-numeric range or scheme value throws NumberFormatException out of
				// this call.
				if (firstTime == true)
					updateAgeLevels(jsonString);
			}

			handleNewParkingItems(firstTime, parkingList, firstPeriod, parkingPeriod);
		}
		// Aging runs only on incremental fetches, so the first call needs firstTime true. With
		// false, updateAge would be measured from whatever mLastUpdatedTime held, which is 0 if it
		// was never set.
		if (firstTime == false)
			mRemovedItems = manageParkingAges();

		// Stored after aging, so the next call's updateAge covers exactly the time since this
		// fetch.
		mLastUpdatedTime = (int) (System.currentTimeMillis() / 1000L);
		return mLastParkingID;
	}

	/**
	 * Applies the aging entries whose day and hour ranges contain the current time. Calendar
	 * counts days from 1 (Sunday) to 7 (Saturday) and hours from 0 to 23, and a field is either a
	 * single value or an inclusive range written a-b. Example: dayOfWeek 2-6 with timeOfDay 7-10
	 * matches Monday to Friday from 07:00 to 10:59. A matching entry's scheme replaces the leading
	 * thresholds for its event in all four styles of the current mode. PARKED thresholds are never
	 * changed here, and a later matching entry overwrites an earlier one.
	 */
	private void updateAgeLevels(String jsonString) {
		Calendar cal = Calendar.getInstance();
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		int timeOfDay = cal.get(Calendar.HOUR_OF_DAY);
		List<Aging> agingList = RealTimeParkingPropParser.getAgingScheme(jsonString);
		boolean day, time;
		for (int i = 0; i < agingList.size(); i++) {
			Aging aging = agingList.get(i);
			day = false;
			time = false;
			if (aging.dayOfWeek.contains("-")) {
				String[] partial = aging.dayOfWeek.split("-");
				if (dayOfWeek >= Integer.valueOf(partial[0]) && dayOfWeek <= Integer.valueOf(partial[1]))
					day = true;
			} else if (aging.dayOfWeek.equalsIgnoreCase(String.valueOf(dayOfWeek)))
				day = true;
			// The hour is checked only when the day matched, so time being true implies both
			// matched.
			if (day) {
				if (aging.timeOfDay.contains("-")) {
					String[] partial = aging.timeOfDay.split("-");
					if (timeOfDay >= Integer.valueOf(partial[0]) && timeOfDay <= Integer.valueOf(partial[1]))
						time = true;
				} else if (aging.timeOfDay.equalsIgnoreCase(String.valueOf(timeOfDay)))
					time = true;
			}
			if (time) {
				// Values are used as seconds, like the defaults. A scheme with fewer than four
				// values leaves the remaining levels unchanged.
				String[] partial = aging.scheme.split(",");
				if (aging.event.equalsIgnoreCase("Depart")) {
					for (int j = 0; j < partial.length; j++) {
						AGE_LEVELS[mParkingFetchingMode][DEPART][REG][j] = Integer.valueOf(partial[j]);
						AGE_LEVELS[mParkingFetchingMode][DEPART][1][j] = Integer.valueOf(partial[j]);
						AGE_LEVELS[mParkingFetchingMode][DEPART][LOT][j] = Integer.valueOf(partial[j]);
						AGE_LEVELS[mParkingFetchingMode][DEPART][BUS][j] = Integer.valueOf(partial[j]);
					}
				}
				// Event names are compared ignoring case; any other event name changes nothing.
				if (aging.event.equalsIgnoreCase("Approach")) {
					for (int j = 0; j < partial.length; j++) {
						AGE_LEVELS[mParkingFetchingMode][APPROACH][REG][j] = Integer.valueOf(partial[j]);
						AGE_LEVELS[mParkingFetchingMode][APPROACH][1][j] = Integer.valueOf(partial[j]);
						AGE_LEVELS[mParkingFetchingMode][APPROACH][LOT][j] = Integer.valueOf(partial[j]);
						AGE_LEVELS[mParkingFetchingMode][APPROACH][BUS][j] = Integer.valueOf(partial[j]);
					}
				}
			}
		}
	}

	/**
	 * Ages each item that was present before this fetch by the seconds since the last fetch and
	 * moves it at most one level per call, rebuilding its marker icon. Items already at
	 * NUM_AGE_LEVELS are removed from both parallel lists. Returns the removed indexes in removal
	 * order and clears mNewItemsCounter.
	 */
	private List<Integer> manageParkingAges() {
		synchronized (mSyncPark) {
			int curTime = (int) (System.currentTimeMillis() / 1000L);
			int updateAge = curTime - mLastUpdatedTime;
	
			List<Integer> removed = new LinkedList<Integer>();
	
			// The bound is re-read on each pass, so it shrinks as items are removed, while the
			// newest mNewItemsCounter items at the tail are left alone.
			for (int i = 0; i < mParkedItems.size() - mNewItemsCounter; i++) {
				Parking parking = mParkedItems.get(i);
				// Any exception for one item is swallowed and the loop goes on to the next.
				try {
					if (parking == null)
						continue;
					// Example: an age of 450 s plus 60 s since the last fetch gives 510.
					parking.mAge = parking.mAge + updateAge;
					// An item only reaches this branch after an earlier call raised its level to
					// NUM_AGE_LEVELS, because handleNewParkingItems never adds one at that level.
					// Removal therefore comes one call after the final step.
					if (parking.mAgeLevel >= NUM_AGE_LEVELS) {
						mParkedItems.remove(i);
						mMarkerItems.remove(i);
						// The recorded index is the one in use at the moment of removal. The next
						// item moves into it and is checked next.
						removed.add(i);
						i--;
						continue;
					}
					// Only the current level's threshold is checked, so one call moves at most one
					// level even if several thresholds were passed. Example: mode 1 DEPART at
					// level 1 has threshold 480, so an age of 510 moves it to level 2.
					if (parking.mAge > AGE_LEVELS[mParkingFetchingMode][parking.mType][parking.getItemStyle()][parking.mAgeLevel])
						parking.mAgeLevel++;
					// A new MarkerOptions is built at the old position. When the level has just
					// become NUM_AGE_LEVELS, the icon lookup below has no such index; the
					// exception is caught, and the old marker stays until the next call removes
					// the item.
					MarkerOptions item = new MarkerOptions();
					item.position(mMarkerItems.get(i).getPosition());
					item.title(mContext.getResources().getString(R.string.spot));
					if (!MainFragment.PANGO_VERSION)
						item.snippet(mContext.getResources().getString(R.string.navigate));
					item.icon(BitmapDescriptorFactory.fromResource(MARKERS[mParkingFetchingMode][parking.mType][parking.getItemStyle()][parking.mAgeLevel]));
					// Removing and then inserting at i keeps the marker aligned with mParkedItems.
					mMarkerItems.remove(i);
					mMarkerItems.add(i, item);
				} catch (Exception e) {
				}
			}
			// Reset so the next aging pass covers all kept items, including this fetch's new ones.
			mNewItemsCounter = 0;
	
			return removed;
		}
	}

	/**
	 * Returns the live list, not a copy. The lock covers only reading the field, so a caller
	 * iterating it can still meet later changes.
	 */
	public List<MarkerOptions> getItems() {
		synchronized (mSyncPark) {
			return mMarkerItems;
		}
	}

	/**
	 * Same indexes as getItems; this read is not synchronized.
	 */
	public List<Parking> getParkedItems() {
		return mParkedItems;
	}

	/**
	 * Builds both static tables once, while MARKERS is still null. Later constructions skip the
	 * whole block, so thresholds changed by updateAgeLevels are not reset to these defaults.
	 */
	private void initMarkers() {

		if (MARKERS == null) {

			// Dimensions: 3 fetching modes, 3 event types, 4 styles and 4 age levels.
			int[] dims = new int[4];
			dims[0] = 3;
			dims[1] = 3;
			dims[2] = 4;
			dims[3] = 4;
			
			// Marker icons indexed by [fetching mode][event type][style][age level]
			MARKERS = new int[dims[0]][dims[1]][dims[2]][dims[3]];
			
			// PARKED icons do not change with level. Modes 0 and 1 use one drawable for every
			// style, while mode 2 uses a different one per style.
			MARKERS[0][PARKED][REG][0] = R.drawable.pin_white_24x24;
			MARKERS[0][PARKED][REG][1] = R.drawable.pin_white_24x24;
			MARKERS[0][PARKED][REG][2] = R.drawable.pin_white_24x24;
			MARKERS[0][PARKED][REG][3] = R.drawable.pin_white_24x24;
			MARKERS[1][PARKED][REG][0] = R.drawable.pin_white_24x24;
			MARKERS[1][PARKED][REG][1] = R.drawable.pin_white_24x24;
			MARKERS[1][PARKED][REG][2] = R.drawable.pin_white_24x24;
			MARKERS[1][PARKED][REG][3] = R.drawable.pin_white_24x24;
			MARKERS[2][PARKED][REG][0] = R.drawable.poi_prk_grey24x24;
			MARKERS[2][PARKED][REG][1] = R.drawable.poi_prk_grey24x24;
			MARKERS[2][PARKED][REG][2] = R.drawable.poi_prk_grey24x24;
			MARKERS[2][PARKED][REG][3] = R.drawable.poi_prk_grey24x24;
			
			MARKERS[0][PARKED][1][0] = R.drawable.pin_white_24x24;
			MARKERS[0][PARKED][1][1] = R.drawable.pin_white_24x24;
			MARKERS[0][PARKED][1][2] = R.drawable.pin_white_24x24;
			MARKERS[0][PARKED][1][3] = R.drawable.pin_white_24x24;
			MARKERS[1][PARKED][1][0] = R.drawable.pin_white_24x24;
			MARKERS[1][PARKED][1][1] = R.drawable.pin_white_24x24;
			MARKERS[1][PARKED][1][2] = R.drawable.pin_white_24x24;
			MARKERS[1][PARKED][1][3] = R.drawable.pin_white_24x24;
			MARKERS[2][PARKED][1][0] = R.drawable.poi_prk_false_grey24x24;
			MARKERS[2][PARKED][1][1] = R.drawable.poi_prk_false_grey24x24;
			MARKERS[2][PARKED][1][2] = R.drawable.poi_prk_false_grey24x24;
			MARKERS[2][PARKED][1][3] = R.drawable.poi_prk_false_grey24x24;

			MARKERS[0][PARKED][LOT][0] = R.drawable.pin_white_24x24;
			MARKERS[0][PARKED][LOT][1] = R.drawable.pin_white_24x24;
			MARKERS[0][PARKED][LOT][2] = R.drawable.pin_white_24x24;
			MARKERS[0][PARKED][LOT][3] = R.drawable.pin_white_24x24;
			MARKERS[1][PARKED][LOT][0] = R.drawable.pin_white_24x24;
			MARKERS[1][PARKED][LOT][1] = R.drawable.pin_white_24x24;
			MARKERS[1][PARKED][LOT][2] = R.drawable.pin_white_24x24;
			MARKERS[1][PARKED][LOT][3] = R.drawable.pin_white_24x24;
			MARKERS[2][PARKED][LOT][0] = R.drawable.poi_prk_lot_grey24x24;
			MARKERS[2][PARKED][LOT][1] = R.drawable.poi_prk_lot_grey24x24;
			MARKERS[2][PARKED][LOT][2] = R.drawable.poi_prk_lot_grey24x24;
			MARKERS[2][PARKED][LOT][3] = R.drawable.poi_prk_lot_grey24x24;

			MARKERS[0][PARKED][3][0] = R.drawable.pin_white_24x24;
			MARKERS[0][PARKED][3][1] = R.drawable.pin_white_24x24;
			MARKERS[0][PARKED][3][2] = R.drawable.pin_white_24x24;
			MARKERS[0][PARKED][3][3] = R.drawable.pin_white_24x24;
			MARKERS[1][PARKED][3][0] = R.drawable.pin_white_24x24;
			MARKERS[1][PARKED][3][1] = R.drawable.pin_white_24x24;
			MARKERS[1][PARKED][3][2] = R.drawable.pin_white_24x24;
			MARKERS[1][PARKED][3][3] = R.drawable.pin_white_24x24;
			MARKERS[2][PARKED][3][0] = R.drawable.poi_prk_bus_grey24x24;
			MARKERS[2][PARKED][3][1] = R.drawable.poi_prk_bus_grey24x24;
			MARKERS[2][PARKED][3][2] = R.drawable.poi_prk_bus_grey24x24;
			MARKERS[2][PARKED][3][3] = R.drawable.poi_prk_bus_grey24x24;

			// DEPART is the only type whose icon differs by age level, with one drawable per level
			// in every mode.
			MARKERS[0][DEPART][REG][0] = R.drawable.icon_size_24x24_40opacity_1;
			MARKERS[0][DEPART][REG][1] = R.drawable.icon_size_24x24_40opacity_2;
			MARKERS[0][DEPART][REG][2] = R.drawable.icon_size_24x24_40opacity_3;
			MARKERS[0][DEPART][REG][3] = R.drawable.icon_size_24x24_40opacity_4;
			MARKERS[1][DEPART][REG][0] = R.drawable.icon_size_24x24_40opacity_1;
			MARKERS[1][DEPART][REG][1] = R.drawable.icon_size_24x24_40opacity_2;
			MARKERS[1][DEPART][REG][2] = R.drawable.icon_size_24x24_40opacity_3;
			MARKERS[1][DEPART][REG][3] = R.drawable.icon_size_24x24_40opacity_4;
			MARKERS[2][DEPART][REG][0] = R.drawable.poi_prk_darkred24x24;
			MARKERS[2][DEPART][REG][1] = R.drawable.poi_prk_red24x24;
			MARKERS[2][DEPART][REG][2] = R.drawable.poi_prk_orange24x24;
			MARKERS[2][DEPART][REG][3] = R.drawable.poi_prk_yellow24x24;
			
			MARKERS[0][DEPART][1][0] = R.drawable.icon_size_24x24_40opacity_1;
			MARKERS[0][DEPART][1][1] = R.drawable.icon_size_24x24_40opacity_2;
			MARKERS[0][DEPART][1][2] = R.drawable.icon_size_24x24_40opacity_3;
			MARKERS[0][DEPART][1][3] = R.drawable.icon_size_24x24_40opacity_4;
			MARKERS[1][DEPART][1][0] = R.drawable.icon_size_24x24_40opacity_1;
			MARKERS[1][DEPART][1][1] = R.drawable.icon_size_24x24_40opacity_2;
			MARKERS[1][DEPART][1][2] = R.drawable.icon_size_24x24_40opacity_3;
			MARKERS[1][DEPART][1][3] = R.drawable.icon_size_24x24_40opacity_4;
			MARKERS[2][DEPART][1][0] = R.drawable.poi_prk_false_darkred24x24;
			MARKERS[2][DEPART][1][1] = R.drawable.poi_prk_false_red24x24;
			MARKERS[2][DEPART][1][2] = R.drawable.poi_prk_false_orange24x24;
			MARKERS[2][DEPART][1][3] = R.drawable.poi_prk_false_yellow24x24;
			
			MARKERS[0][DEPART][LOT][0] = R.drawable.icon_size_24x24_40opacity_1;
			MARKERS[0][DEPART][LOT][1] = R.drawable.icon_size_24x24_40opacity_2;
			MARKERS[0][DEPART][LOT][2] = R.drawable.icon_size_24x24_40opacity_3;
			MARKERS[0][DEPART][LOT][3] = R.drawable.icon_size_24x24_40opacity_4;
			MARKERS[1][DEPART][LOT][0] = R.drawable.icon_size_24x24_40opacity_1;
			MARKERS[1][DEPART][LOT][1] = R.drawable.icon_size_24x24_40opacity_2;
			MARKERS[1][DEPART][LOT][2] = R.drawable.icon_size_24x24_40opacity_3;
			MARKERS[1][DEPART][LOT][3] = R.drawable.icon_size_24x24_40opacity_4;
			MARKERS[2][DEPART][LOT][0] = R.drawable.poi_prk_lot_darkred24x24;
			MARKERS[2][DEPART][LOT][1] = R.drawable.poi_prk_lot_red24x24;
			MARKERS[2][DEPART][LOT][2] = R.drawable.poi_prk_lot_orange24x24;
			MARKERS[2][DEPART][LOT][3] = R.drawable.poi_prk_lot_yellow24x24;
			
			MARKERS[0][DEPART][3][0] = R.drawable.icon_size_24x24_40opacity_1;
			MARKERS[0][DEPART][3][1] = R.drawable.icon_size_24x24_40opacity_2;
			MARKERS[0][DEPART][3][2] = R.drawable.icon_size_24x24_40opacity_3;
			MARKERS[0][DEPART][3][3] = R.drawable.icon_size_24x24_40opacity_4;
			MARKERS[1][DEPART][3][0] = R.drawable.icon_size_24x24_40opacity_1;
			MARKERS[1][DEPART][3][1] = R.drawable.icon_size_24x24_40opacity_2;
			MARKERS[1][DEPART][3][2] = R.drawable.icon_size_24x24_40opacity_3;
			MARKERS[1][DEPART][3][3] = R.drawable.icon_size_24x24_40opacity_4;
			MARKERS[2][DEPART][3][0] = R.drawable.poi_prk_bus_darkred24x24;
			MARKERS[2][DEPART][3][1] = R.drawable.poi_prk_bus_red24x24;
			MARKERS[2][DEPART][3][2] = R.drawable.poi_prk_bus_orange24x24;
			MARKERS[2][DEPART][3][3] = R.drawable.poi_prk_bus_yellow24x24;

			// APPROACH, like PARKED, uses one drawable for all levels of a style.
			MARKERS[0][APPROACH][REG][0] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[0][APPROACH][REG][1] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[0][APPROACH][REG][2] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[0][APPROACH][REG][3] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[1][APPROACH][REG][0] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[1][APPROACH][REG][1] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[1][APPROACH][REG][2] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[1][APPROACH][REG][3] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[2][APPROACH][REG][0] = R.drawable.poi_prk_purple24x24;
			MARKERS[2][APPROACH][REG][1] = R.drawable.poi_prk_purple24x24;
			MARKERS[2][APPROACH][REG][2] = R.drawable.poi_prk_purple24x24;
			MARKERS[2][APPROACH][REG][3] = R.drawable.poi_prk_purple24x24;
			
			MARKERS[0][APPROACH][1][0] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[0][APPROACH][1][1] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[0][APPROACH][1][2] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[0][APPROACH][1][3] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[1][APPROACH][1][0] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[1][APPROACH][1][1] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[1][APPROACH][1][2] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[1][APPROACH][1][3] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[2][APPROACH][1][0] = R.drawable.poi_prk_purple_false24x24;
			MARKERS[2][APPROACH][1][1] = R.drawable.poi_prk_purple_false24x24;
			MARKERS[2][APPROACH][1][2] = R.drawable.poi_prk_purple_false24x24;
			MARKERS[2][APPROACH][1][3] = R.drawable.poi_prk_purple_false24x24;
			
			MARKERS[0][APPROACH][LOT][0] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[0][APPROACH][LOT][1] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[0][APPROACH][LOT][2] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[0][APPROACH][LOT][3] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[1][APPROACH][LOT][0] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[1][APPROACH][LOT][1] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[1][APPROACH][LOT][2] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[1][APPROACH][LOT][3] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[2][APPROACH][LOT][0] = R.drawable.poi_prk_lot_purple24x24;
			MARKERS[2][APPROACH][LOT][1] = R.drawable.poi_prk_lot_purple24x24;
			MARKERS[2][APPROACH][LOT][2] = R.drawable.poi_prk_lot_purple24x24;
			MARKERS[2][APPROACH][LOT][3] = R.drawable.poi_prk_lot_purple24x24;
			
			MARKERS[0][APPROACH][3][0] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[0][APPROACH][3][1] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[0][APPROACH][3][2] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[0][APPROACH][3][3] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[1][APPROACH][3][0] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[1][APPROACH][3][1] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[1][APPROACH][3][2] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[1][APPROACH][3][3] = R.drawable.icon_size_24x24_40opacity_1_sagol;
			MARKERS[2][APPROACH][3][0] = R.drawable.poi_prk_bus_purple24x24;
			MARKERS[2][APPROACH][3][1] = R.drawable.poi_prk_bus_purple24x24;
			MARKERS[2][APPROACH][3][2] = R.drawable.poi_prk_bus_purple24x24;
			MARKERS[2][APPROACH][3][3] = R.drawable.poi_prk_bus_purple24x24;

			dims = new int[4];
			dims[0] = 3;
			dims[1] = 3;
			dims[2] = 4;
			dims[3] = 4;
			
			// Age thresholds in seconds, indexed like MARKERS
			AGE_LEVELS = new int[dims[0]][dims[1]][dims[2]][dims[3]];

			// APPROACH: 
			AGE_LEVELS[0][APPROACH][REG][0] = ONE_MINUTE;
			// setAgeLevel counts passed thresholds, while manageParkingAges checks only the
			// current one; the two agree only while each row increases. APPROACH defaults are 60,
			// 120, 180 and 240 seconds in every mode and style.
			AGE_LEVELS[0][APPROACH][REG][1] = 2 * ONE_MINUTE;
			AGE_LEVELS[0][APPROACH][REG][2] = 3 * ONE_MINUTE;
			AGE_LEVELS[0][APPROACH][REG][3] = 4 * ONE_MINUTE;
			AGE_LEVELS[0][APPROACH][1][0] = ONE_MINUTE;
			AGE_LEVELS[0][APPROACH][1][1] = 2 * ONE_MINUTE;
			AGE_LEVELS[0][APPROACH][1][2] = 3 * ONE_MINUTE;
			AGE_LEVELS[0][APPROACH][1][3] = 4 * ONE_MINUTE;
			AGE_LEVELS[0][APPROACH][LOT][0] = ONE_MINUTE;
			AGE_LEVELS[0][APPROACH][LOT][1] = 2 * ONE_MINUTE;
			AGE_LEVELS[0][APPROACH][LOT][2] = 3 * ONE_MINUTE;
			AGE_LEVELS[0][APPROACH][LOT][3] = 4 * ONE_MINUTE;			
			AGE_LEVELS[0][APPROACH][BUS][0] = ONE_MINUTE;
			AGE_LEVELS[0][APPROACH][BUS][1] = 2 * ONE_MINUTE;
			AGE_LEVELS[0][APPROACH][BUS][2] = 3 * ONE_MINUTE;
			AGE_LEVELS[0][APPROACH][BUS][3] = 4 * ONE_MINUTE;

			AGE_LEVELS[1][APPROACH][REG][0] = ONE_MINUTE;
			AGE_LEVELS[1][APPROACH][REG][1] = 2 * ONE_MINUTE;
			AGE_LEVELS[1][APPROACH][REG][2] = 3 * ONE_MINUTE;
			AGE_LEVELS[1][APPROACH][REG][3] = 4 * ONE_MINUTE;
			AGE_LEVELS[1][APPROACH][1][0] = ONE_MINUTE;
			AGE_LEVELS[1][APPROACH][1][1] = 2 * ONE_MINUTE;
			AGE_LEVELS[1][APPROACH][1][2] = 3 * ONE_MINUTE;
			AGE_LEVELS[1][APPROACH][1][3] = 4 * ONE_MINUTE;
			AGE_LEVELS[1][APPROACH][LOT][0] = ONE_MINUTE;
			AGE_LEVELS[1][APPROACH][LOT][1] = 2 * ONE_MINUTE;
			AGE_LEVELS[1][APPROACH][LOT][2] = 3 * ONE_MINUTE;
			AGE_LEVELS[1][APPROACH][LOT][3] = 4 * ONE_MINUTE;			
			AGE_LEVELS[1][APPROACH][BUS][0] = ONE_MINUTE;
			AGE_LEVELS[1][APPROACH][BUS][1] = 2 * ONE_MINUTE;
			AGE_LEVELS[1][APPROACH][BUS][2] = 3 * ONE_MINUTE;
			AGE_LEVELS[1][APPROACH][BUS][3] = 4 * ONE_MINUTE;			

			AGE_LEVELS[2][APPROACH][REG][0] = ONE_MINUTE;
			AGE_LEVELS[2][APPROACH][REG][1] = 2 * ONE_MINUTE;
			AGE_LEVELS[2][APPROACH][REG][2] = 3 * ONE_MINUTE;
			AGE_LEVELS[2][APPROACH][REG][3] = 4 * ONE_MINUTE;
			AGE_LEVELS[2][APPROACH][1][0] = ONE_MINUTE;
			AGE_LEVELS[2][APPROACH][1][1] = 2 * ONE_MINUTE;
			AGE_LEVELS[2][APPROACH][1][2] = 3 * ONE_MINUTE;
			AGE_LEVELS[2][APPROACH][1][3] = 4 * ONE_MINUTE;
			AGE_LEVELS[2][APPROACH][LOT][0] = ONE_MINUTE;
			AGE_LEVELS[2][APPROACH][LOT][1] = 2 * ONE_MINUTE;
			AGE_LEVELS[2][APPROACH][LOT][2] = 3 * ONE_MINUTE;
			AGE_LEVELS[2][APPROACH][LOT][3] = 4 * ONE_MINUTE;			
			AGE_LEVELS[2][APPROACH][BUS][0] = ONE_MINUTE;
			AGE_LEVELS[2][APPROACH][BUS][1] = 2 * ONE_MINUTE;
			AGE_LEVELS[2][APPROACH][BUS][2] = 3 * ONE_MINUTE;
			AGE_LEVELS[2][APPROACH][BUS][3] = 4 * ONE_MINUTE;

			// DEPART:		
			AGE_LEVELS[0][DEPART][REG][0] = ONE_MINUTE;
			// DEPART in mode 0 uses 60, 120, 180 and 300 seconds; modes 1 and 2 below use 180,
			// 480, 720 and 3600.
			AGE_LEVELS[0][DEPART][REG][1] = 2 * ONE_MINUTE;
			AGE_LEVELS[0][DEPART][REG][2] = 3 * ONE_MINUTE;
			AGE_LEVELS[0][DEPART][REG][3] = 5 * ONE_MINUTE;
			AGE_LEVELS[0][DEPART][1][0] = ONE_MINUTE;
			AGE_LEVELS[0][DEPART][1][1] = 2 * ONE_MINUTE;
			AGE_LEVELS[0][DEPART][1][2] = 3 * ONE_MINUTE;
			AGE_LEVELS[0][DEPART][1][3] = 5 * ONE_MINUTE;
			AGE_LEVELS[0][DEPART][LOT][0] = ONE_MINUTE;
			AGE_LEVELS[0][DEPART][LOT][1] = 2 * ONE_MINUTE;
			AGE_LEVELS[0][DEPART][LOT][2] = 3 * ONE_MINUTE;
			AGE_LEVELS[0][DEPART][LOT][3] = 5 * ONE_MINUTE;			
			AGE_LEVELS[0][DEPART][BUS][0] = ONE_MINUTE;
			AGE_LEVELS[0][DEPART][BUS][1] = 2 * ONE_MINUTE;
			AGE_LEVELS[0][DEPART][BUS][2] = 3 * ONE_MINUTE;
			AGE_LEVELS[0][DEPART][BUS][3] = 5 * ONE_MINUTE;

			AGE_LEVELS[1][DEPART][REG][0] = 3 * ONE_MINUTE;
			AGE_LEVELS[1][DEPART][REG][1] = 8 * ONE_MINUTE;
			AGE_LEVELS[1][DEPART][REG][2] = 12 * ONE_MINUTE;
			AGE_LEVELS[1][DEPART][REG][3] = 60 * ONE_MINUTE;
			AGE_LEVELS[1][DEPART][1][0] = 3 * ONE_MINUTE;
			AGE_LEVELS[1][DEPART][1][1] = 8 * ONE_MINUTE;
			AGE_LEVELS[1][DEPART][1][2] = 12 * ONE_MINUTE;
			AGE_LEVELS[1][DEPART][1][3] = 60 * ONE_MINUTE;
			AGE_LEVELS[1][DEPART][LOT][0] = 3 * ONE_MINUTE;
			AGE_LEVELS[1][DEPART][LOT][1] = 8 * ONE_MINUTE;
			AGE_LEVELS[1][DEPART][LOT][2] = 12 * ONE_MINUTE;
			AGE_LEVELS[1][DEPART][LOT][3] = 60 * ONE_MINUTE;			
			AGE_LEVELS[1][DEPART][BUS][0] = 3 * ONE_MINUTE;
			AGE_LEVELS[1][DEPART][BUS][1] = 8 * ONE_MINUTE;
			AGE_LEVELS[1][DEPART][BUS][2] = 12 * ONE_MINUTE;
			AGE_LEVELS[1][DEPART][BUS][3] = 60 * ONE_MINUTE;

			AGE_LEVELS[2][DEPART][REG][0] = 3 * ONE_MINUTE;
			AGE_LEVELS[2][DEPART][REG][1] = 8 * ONE_MINUTE;
			AGE_LEVELS[2][DEPART][REG][2] = 12 * ONE_MINUTE;
			AGE_LEVELS[2][DEPART][REG][3] = 60 * ONE_MINUTE;
			AGE_LEVELS[2][DEPART][1][0] = 3 * ONE_MINUTE;
			AGE_LEVELS[2][DEPART][1][1] = 8 * ONE_MINUTE;
			AGE_LEVELS[2][DEPART][1][2] = 12 * ONE_MINUTE;
			AGE_LEVELS[2][DEPART][1][3] = 60 * ONE_MINUTE;
			AGE_LEVELS[2][DEPART][LOT][0] = 3 * ONE_MINUTE;
			AGE_LEVELS[2][DEPART][LOT][1] = 8 * ONE_MINUTE;
			AGE_LEVELS[2][DEPART][LOT][2] = 12 * ONE_MINUTE;
			AGE_LEVELS[2][DEPART][LOT][3] = 60 * ONE_MINUTE;			
			AGE_LEVELS[2][DEPART][BUS][0] = 3 * ONE_MINUTE;
			AGE_LEVELS[2][DEPART][BUS][1] = 8 * ONE_MINUTE;
			AGE_LEVELS[2][DEPART][BUS][2] = 12 * ONE_MINUTE;
			AGE_LEVELS[2][DEPART][BUS][3] = 60 * ONE_MINUTE;

			// PARKED:			
			AGE_LEVELS[0][PARKED][REG][0] = ONE_MINUTE;
			// PARKED in mode 0 matches DEPART; modes 1 and 2 use 300, 600, 900 and 3600 seconds.
			AGE_LEVELS[0][PARKED][REG][1] = 2 * ONE_MINUTE;
			AGE_LEVELS[0][PARKED][REG][2] = 3 * ONE_MINUTE;
			AGE_LEVELS[0][PARKED][REG][3] = 5 * ONE_MINUTE;
			AGE_LEVELS[0][PARKED][1][0] = ONE_MINUTE;
			AGE_LEVELS[0][PARKED][1][1] = 2 * ONE_MINUTE;
			AGE_LEVELS[0][PARKED][1][2] = 3 * ONE_MINUTE;
			AGE_LEVELS[0][PARKED][1][3] = 5 * ONE_MINUTE;
			AGE_LEVELS[0][PARKED][LOT][0] = ONE_MINUTE;
			AGE_LEVELS[0][PARKED][LOT][1] = 2 * ONE_MINUTE;
			AGE_LEVELS[0][PARKED][LOT][2] = 3 * ONE_MINUTE;
			AGE_LEVELS[0][PARKED][LOT][3] = 5 * ONE_MINUTE;			
			AGE_LEVELS[0][PARKED][BUS][0] = ONE_MINUTE;
			AGE_LEVELS[0][PARKED][BUS][1] = 2 * ONE_MINUTE;
			AGE_LEVELS[0][PARKED][BUS][2] = 3 * ONE_MINUTE;
			AGE_LEVELS[0][PARKED][BUS][3] = 5 * ONE_MINUTE;

			AGE_LEVELS[1][PARKED][REG][0] = 5 * ONE_MINUTE;
			AGE_LEVELS[1][PARKED][REG][1] = 10 * ONE_MINUTE;
			AGE_LEVELS[1][PARKED][REG][2] = 15 * ONE_MINUTE;
			AGE_LEVELS[1][PARKED][REG][3] = 60 * ONE_MINUTE;
			AGE_LEVELS[1][PARKED][1][0] = 5 * ONE_MINUTE;
			AGE_LEVELS[1][PARKED][1][1] = 10 * ONE_MINUTE;
			AGE_LEVELS[1][PARKED][1][2] = 15 * ONE_MINUTE;
			AGE_LEVELS[1][PARKED][1][3] = 60 * ONE_MINUTE;
			AGE_LEVELS[1][PARKED][LOT][0] = 5 * ONE_MINUTE;
			AGE_LEVELS[1][PARKED][LOT][1] = 10 * ONE_MINUTE;
			AGE_LEVELS[1][PARKED][LOT][2] = 15 * ONE_MINUTE;
			AGE_LEVELS[1][PARKED][LOT][3] = 60 * ONE_MINUTE;			
			AGE_LEVELS[1][PARKED][BUS][0] = 5 * ONE_MINUTE;
			AGE_LEVELS[1][PARKED][BUS][1] = 10 * ONE_MINUTE;
			AGE_LEVELS[1][PARKED][BUS][2] = 15 * ONE_MINUTE;
			AGE_LEVELS[1][PARKED][BUS][3] = 60 * ONE_MINUTE;
			
			AGE_LEVELS[2][PARKED][REG][0] = 5 * ONE_MINUTE;
			AGE_LEVELS[2][PARKED][REG][1] = 10 * ONE_MINUTE;
			AGE_LEVELS[2][PARKED][REG][2] = 15 * ONE_MINUTE;
			AGE_LEVELS[2][PARKED][REG][3] = 60 * ONE_MINUTE;
			AGE_LEVELS[2][PARKED][1][0] = 5 * ONE_MINUTE;
			AGE_LEVELS[2][PARKED][1][1] = 10 * ONE_MINUTE;
			AGE_LEVELS[2][PARKED][1][2] = 15 * ONE_MINUTE;
			AGE_LEVELS[2][PARKED][1][3] = 60 * ONE_MINUTE;
			AGE_LEVELS[2][PARKED][LOT][0] = 5 * ONE_MINUTE;
			AGE_LEVELS[2][PARKED][LOT][1] = 10 * ONE_MINUTE;
			AGE_LEVELS[2][PARKED][LOT][2] = 15 * ONE_MINUTE;
			AGE_LEVELS[2][PARKED][LOT][3] = 60 * ONE_MINUTE;			
			AGE_LEVELS[2][PARKED][BUS][0] = 5 * ONE_MINUTE;
			AGE_LEVELS[2][PARKED][BUS][1] = 10 * ONE_MINUTE;
			AGE_LEVELS[2][PARKED][BUS][2] = 15 * ONE_MINUTE;
			AGE_LEVELS[2][PARKED][BUS][3] = 60 * ONE_MINUTE;
		}
	}

	/**
	 * Items accepted by the last getRealTimeParking call, returned as the live list.
	 */
	public List<Parking> getNewItems() {
		return mNewItems;
	}

	/**
	 * Replaces the three lists with new ones rather than clearing them, so lists already handed
	 * out keep their contents. mLastParkingID, mNewItemsCounter and mRemovedItems are left
	 * unchanged, so the next incremental fetch still asks only for items newer than the old last
	 * index.
	 */
	public void removeItems() {
		synchronized (mSyncPark) {		
			mMarkerItems = new ArrayList<MarkerOptions>();
			mNewItems = new ArrayList<Parking>();
			mParkedItems = new ArrayList<Parking>();
		}
	}

	/**
	 * Indexes as recorded by manageParkingAges, or null before the first incremental fetch.
	 */
	public List<Integer> getRemovedItems() {
		return mRemovedItems;
	}

}
