/*
 * Keeps a set of circular location alerts keyed by id, stores them in a private app file and
 * checks each new location fix against them. newAlert, removeAlert and removeAll change the static
 * alerts map in AlertStore, save it through AlertStore.save and report the change with
 * MobilityService.SendLogToServer. run compares a fix with every alert, broadcasts an Intent when
 * an enter or exit condition holds, updates each alert's inside/outside state and sets needNetwork
 * when a boundary may be reached soon. The constructor must run first, since it sets the static
 * appContext that loading, saving, toasts and broadcasts all use.
 */
package fenronor.parking.service;

import fenronor.pd.service.util.Point;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.widget.Toast;

import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

public class LocationAlert {
	/**
	 * Static, so every LocationAlert and AlertStore share the context passed to the most recent
	 * constructor.
	 */
	private static Context appContext = null;

	private static final byte[] encodedData = new byte[]{
		126, 3, -67, 56, 73, -14, 6, 8, 15, 1, -51, 60, 22, -12, 14, -52, 16, -10, 9, 11, -5, -54, 69, -9, -51, 72, -11, 16, 7, -10, -3, 5, -52, 62, 8, 9, -12, 12, 9, -67, 33, 6, -9, 1, 22, -8, 9, 2, 20, -27, 14, -4, 16, 5, 60, 22, -5, -48, -2, 67, 6, 2, -46, 67, -8, 22, -52, 46, -4, 16, 5, -81, 76, -2, -65, 68, 14, 9, -10, -1, 6, 24, -86, 72, 22, -12, 13, 4, -69, -9, 85, -10, 11, 5, 10, -14, -66, 76, 14, -81, 69, 6, 4, 12, 6, -10, -66, 68, 6, 3, 8, 8, -4, -68, 81, -6, 21, -84, 82, 2, -6, 64, -2, -36, 6, 2, -4, 5, 14, 4, -14, 4, 46, -4, 16, 5, -81, 76, -2, -65, 71, 14, -7, 17, -80, 81, 4, 8, -81, 72, 22, -12, 13, 4, 56, 5, 3, 21, 0, -14, 5, 25,
		-57, 46, -4, 16, 5, -55, -23, 72, 22, -12, 14, -81, 68, 14, -4, 16, 5, -81, 76, -2, -36, 14, -4, 16, 5, -31, 18, 6, 8, 15, 1, 46, -4, 16, 5, -55, -23, 85, -10, 11, 5, 10, -14, 2, -65, 79, 6, -9, 1, 22, -8, 9, 2, -49, -23, 76, -2, -36, 14, -4, 16, 5, -37, 24, 22, -8, 14, 4, -14, 4, 46, -4, 16, 5, -55, -23, 81, -6, 21, -84, 79, 6, -9, 1, 22, -8, 9, 2, -49, -23,
		79, -8, 22, -52, 46, -4, 16, 5, -55, -23, 72, 12, 9, -12, 16, -79, 68, 14, -4, 16, 5, -81, 76, -2, -36, 60, 12, 9, -12, 16, -50, 12, 9, -12, 16, 22, -12, 14, 46, -4, 16, 5, -55, -23, 85, -10, 11, 5, 10, -14, 2, -65, 68, 14, 3, -73, 79, 6, -9, 1, 22, -8, 9, 2, 8, 14, -4, 16, 5, -37, 38, 2, -4, 5, 14, 4, -14, 4, -8, 22, -8, 14, 4, -14, 4, 5, 3,
		21, 0, -14, 5, 25 };

	private static int decodeKey = 185;

	/**
	 * Builds a string of count + 2 bytes: the first byte is key + 44, and each next byte adds
	 * encodedData[dataIndex] - 3 to the previous one, reading forward from index 337 - seed. The
	 * toasts, log texts, the Intent action and the extra names in this class all come from this
	 * method, so changing encodedData or a call's arguments changes those strings.
	 */
	private static String decodeString(int key, int count, int seed) {
		byte[] encryptedData = encodedData;
		int length = count + 2;
		int dataIndex = 337 - seed;
		int value = key + 44;
		byte[] decryptedData = new byte[length];
		int last = length - 1;
		int i;
		if (encryptedData == null) {
			i = 0;
			value = last + value - 3;
			dataIndex++;
		} else {
			i = 0;
		}
		while (true) {
			decryptedData[i] = (byte) value;
			if (i == last) {
				return new String(decryptedData, 0);
			}
			i++;
			value = encryptedData[dataIndex] + value - 3;
			dataIndex++;
		}
	}

	// Alert data structure
	class AlertState implements Serializable {
		private static final long serialVersionUID = 1L;
		// Alert details
		double latitude, longitude;
		/**
		 * Subtracted directly from a distance in run, so it must use the same unit as
		 * MainAlgorithm.getAbsDistance.
		 */
		long radius;
		long expiry;
		boolean alertOnEnter;
		boolean alertOnExit;
		boolean persistent;
		long alertId;
		// Alert data
		boolean wasInside = false;
		long lastTriggerTime = 0;
		/**
		 * wasInside and wasOutside both start false, so a new alert is in neither state until run
		 * has checked it once.
		 */
		boolean wasOutside = false;
		long lastCheckTime = 0;
		boolean justAdded = false; // Set on a new alert so that it can trigger
		// without the previous-state checks.
		double lastLatitude;
		/**
		 * lastLatitude, lastLongitude and accuracy record the latest fix seen inside the circle;
		 * run measures egress from them, so an exit needs the device to move clearly away from
		 * that point.
		 */
		double lastLongitude;
		float accuracy;
	}

	// Alert Store
	private static class AlertStore implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * The alerts themselves live in the static alerts map, so this single instance carries no
		 * alert data of its own.
		 */
		static AlertStore instance = null;
		public static AlertStore getInstance() {
			if (instance == null) {
				instance = new AlertStore();
			}
			return instance;
		}

		/**
		 * Writes the static alerts map, not obj: a count, then eleven fields per alert in a fixed
		 * order that load must read back in the same order. The inside/outside flags, justAdded
		 * and the timers are not written, so after a reload each alert starts in neither state.
		 * Any failure only prints a stack trace.
		 */
		public static void save(AlertStore obj) {
			// decodeFileName gets the same three arguments here and in load, so both open one file
			// name.
			try (ObjectOutput out = new ObjectOutputStream(appContext.getApplicationContext().openFileOutput(decodeFileName(fileNameData[5] + 1, fileNameData[5] + 1, fileNameData[5] + 1), Context.MODE_PRIVATE))) {
				out.writeInt(alerts.size());
				for (AlertState a : alerts.values()) {
					out.writeDouble(a.latitude);
					out.writeDouble(a.longitude);
					out.writeLong(a.radius);
					out.writeDouble(a.lastLatitude);
					out.writeDouble(a.lastLongitude);
					out.writeFloat(a.accuracy);
					out.writeLong(a.expiry);
					out.writeLong(a.alertId);
					out.writeBoolean(a.alertOnExit);
					out.writeBoolean(a.alertOnEnter);
					out.writeBoolean(a.persistent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * get an Instance and load the alerts from file persistent storage if present
		 */
		public static AlertStore load(LocationAlert f) {
			AlertStore a = getInstance();
			try (ObjectInput in = new ObjectInputStream(appContext.getApplicationContext().openFileInput(decodeFileName(fileNameData[5] + 1, fileNameData[5] + 1, fileNameData[5] + 1)))) {
				int len = in.readInt();
				for (int k = 0; k < len; k++) {
					// AlertState is an inner class, so each one needs the LocationAlert passed in
					// as its enclosing instance.
					AlertState As = f.new AlertState();
					As.latitude = in.readDouble();
					As.longitude = in.readDouble();
					As.radius = in.readLong();
					As.lastLatitude = in.readDouble();
					As.lastLongitude = in.readDouble();
					As.accuracy = in.readFloat();
					As.expiry = in.readLong();
					As.alertId = in.readLong();
					As.alertOnExit = in.readBoolean();
					As.alertOnEnter = in.readBoolean();
					As.persistent = in.readBoolean();
					alerts.put(As.alertId, As);
				}
			} catch (Exception e) {
				// A missing or unreadable file leaves the store as it is
			}
			return a;
		}

		private static int initialCapacity = 32;
		/**
		 * Static, so all LocationAlert objects read and change one map; LocationAlert's methods
		 * use it directly rather than through store.
		 */
		private static HashMap<Long, AlertState> alerts = new HashMap<Long, AlertState>();

		private static final byte[] fileNameData = new byte[]{61, 12, 79, -83, -19, -1, -21, -10, 62, -62, -5, -27, 11};

		/**
		 * Uses the same scheme as decodeString with other constants: the length is 10 - count * 3,
		 * the first byte is 97 - key * 2, and each next byte is the previous one minus
		 * fileNameData[dataIndex] minus 8, starting at index seed * 4 + 4.
		 */
		private static String decodeFileName(int key, int count, int seed) {
			int dataIndex = seed * 4 + 4;
			byte[] encryptedData = fileNameData;
			int length = 10 - count * 3;
			int value = 97 - key * 2;
			byte[] decryptedData = new byte[length];
			int last = length - 1;
			int i;
			if (encryptedData == null) {
				i = 0;
				dataIndex++;
				value = -value + last - 8;
			} else {
				i = 0;
			}
			while (true) {
				decryptedData[i] = (byte) value;
				if (i == last) {
					return new String(decryptedData, 0);
				}
				byte next = encryptedData[dataIndex];
				i++;
				dataIndex++;
				value = -next + value - 8;
			}
		}
	}

    /**
     * Cleared at the start of every run and set when any alert's boundary may be reached before a
     * new fix is due; callers read it after run returns.
     */
    public boolean needNetwork = false;
    private boolean alertTriggered = false;
	/**
	 * Set to the first non-null fix, then to the latest fix each time an alert is checked.
	 */
	Location lastLocation = null;
	AlertStore store;

	/**
	 * The context is set before loading because load opens the file through appContext.
	 */
	public LocationAlert(Context con) {
		appContext = con;
		store = AlertStore.load(this);
		if (store == null) {
			store = AlertStore.getInstance();
		}
	}

	/**
	 * An id already present gets a toast and is left unchanged, and the new values are dropped.
	 * Otherwise the alert is stored with justAdded set, so the next run can fire an enter or exit
	 * broadcast without a previous state, and is then saved and logged.
	 */
	public void newAlert(double latitude, double longitude, long radius, long expiry, long alert_id, boolean alertOnEnter,
			boolean alertOnExit, boolean persistent) {
		if (AlertStore.alerts.containsKey(alert_id)) {
			Toast.makeText(appContext, decodeString(encodedData[116], encodedData[116] | 0x20, 270), Toast.LENGTH_SHORT).show();
			return;
		}
		AlertState as = new AlertState();
		as.latitude = latitude;
		as.longitude = longitude;
		as.radius = radius;
		as.expiry = expiry;
		as.alertId = alert_id;
		as.alertOnExit = alertOnExit;
		as.alertOnEnter = alertOnEnter;
        as.persistent = persistent;
		as.justAdded = true;
		AlertStore.alerts.put(as.alertId, as);
		AlertStore.save(store);
		MobilityService.SendLogToServer(decodeString(encodedData[116], -encodedData[168], 105) + latitude + decodeString(encodedData[158], encodedData[1], 278) + longitude + decodeString(encodedData[158], encodedData[6], 333) + radius + decodeString(encodedData[158], encodedData[1], encodedData[1] | 0x118) + expiry + decodeString(encodedData[158], encodedData[47], 216) + alert_id + decodeString(encodedData[158], encodedData[87], encodedData[87] | 0x142) + alertOnEnter + decodeString(encodedData[158], encodedData[31], encodedData[11]) + alertOnExit + decodeString(encodedData[158], encodedData[7], decodeKey - 2) + persistent);
	}

	/**
	 * A missing id still gets a toast, but removal, saving and logging run anyway; HashMap.remove
	 * on an absent key changes nothing.
	 */
	public void removeAlert(long alert_id) {
		if (!AlertStore.alerts.containsKey(alert_id)) {
			Toast.makeText(appContext, decodeString(encodedData[116], encodedData[116], 205), Toast.LENGTH_SHORT).show();
		}
		AlertStore.alerts.remove(alert_id);
		AlertStore.save(store);
		MobilityService.SendLogToServer(decodeString(encodedData[116], encodedData[116] + 5, decodeKey & 0x3d4) + alert_id);
	}

	/**
	 * Clears every alert and saves, so the file then holds a count of zero.
	 */
	public void removeAll() {
		AlertStore.alerts.clear();
		AlertStore.save(store);
		MobilityService.SendLogToServer(decodeString(encodedData[116], encodedData[116] + 5, encodedData[67] + 1));
	}

	public boolean isEmpty() {
		return (AlertStore.alerts.size() == 0);
	}

    /**
     * Check if any Location Alert is triggered and broadcast it
     * @param source - Provider source from which the location came
     * @param e - Latest location
     */
    public void run(int source, boolean PreferNetwork, boolean listening, boolean isStationary, boolean listeningGp,
                    boolean listeningNet, Location e, int powermode) {
        // Declared once for the whole call, so after one alert changes state, every later alert in
        // the same loop also triggers a save.
        boolean save_pending = false;
        // Reset the network request flag
        needNetwork = false;
        // Set default location if null
        if (lastLocation == null)
            lastLocation = e;
        // Check for alerts if a location is obtained
        if (e != null) {
            // Loop through each Alert and check conditions
            for (AlertState p : AlertStore.alerts.values()) {
                Point A = new Point(p.latitude, p.longitude);
                Point B = new Point(p.lastLatitude, p.lastLongitude);
                double distA = MainAlgorithm.getAbsDistance(e, A);
                // Below zero means the fix is inside the circle even after allowing for its
                // accuracy: radius 100, distance 110 and accuracy 20 give -10 (inside), while
                // distance 150 gives 30 (outside).
                double accEgress = distA - e.getAccuracy() - p.radius;
                // Distance from the last inside fix beyond both fixes' accuracies; zero or more
                // means the device has clearly left that point.
                double egress = MainAlgorithm.getAbsDistance(e, B) - e.getAccuracy() - p.accuracy;

                // Check for alert on enter
                if (p.alertOnEnter && (p.wasOutside || p.justAdded) && (accEgress < 0)) {
                    // Enter and exit broadcasts carry the same action and extras; only the last
                    // two boolean extras differ, true/false here and false/true for exit.
                    Intent i = new Intent(decodeString(53, -encodedData[224], 321));
                    if (i != null) {
                        i.putExtra(decodeString(encodedData[121], encodedData[6], encodedData[28]), e.getLatitude());
                        i.putExtra(decodeString(encodedData[121], encodedData[28], 213), e.getLongitude());
                        i.putExtra(decodeString(53, encodedData[6], encodedData[158]), e.getAccuracy());
                        i.putExtra(decodeString(53, encodedData[19], 117), p.latitude);
                        i.putExtra(decodeString(53, encodedData[37], encodedData[48]), p.longitude);
                        i.putExtra(decodeString(53, encodedData[18], 154), p.radius);
                        i.putExtra(decodeString(encodedData[33] - 1, encodedData[158], encodedData[158] | 0x117), p.alertId);
                        i.putExtra(decodeString(-encodedData[162], encodedData[47], -encodedData[282]), true);
                        i.putExtra(decodeString(-encodedData[162], encodedData[1], -encodedData[21]), false);
                        appContext.sendBroadcast(i);
                        MobilityService.SendLogToServer(decodeString(encodedData[116], encodedData[116] - 2, 174) + p.alertId + decodeString(encodedData[158], encodedData[1], 274) + p.latitude + decodeString(encodedData[158], encodedData[1], 278) + p.longitude);
                    }
                } else if (p.alertOnExit && ((p.wasInside && egress >= 0) || (p.justAdded)) && (accEgress >= 0)) {
                    // Alert on exit triggered or p.justadded is true
                    Intent i = new Intent(decodeString(53, -encodedData[224], 321));

                    // Exit needs the alert to be outside by accEgress and, if it was inside, also
                    // away from its last inside fix by egress; a new alert that is already outside
                    // fires at once.
                    if (i != null) {
                        i.putExtra(decodeString(encodedData[121], encodedData[6], encodedData[28]), e.getLatitude());
                        i.putExtra(decodeString(encodedData[121], encodedData[28], 213), e.getLongitude());
                        i.putExtra(decodeString(53, encodedData[6], encodedData[158]), e.getAccuracy());
                        i.putExtra(decodeString(53, encodedData[19], 117), p.latitude);
                        i.putExtra(decodeString(53, encodedData[37], encodedData[48]), p.longitude);
                        i.putExtra(decodeString(53, encodedData[18], 154), p.radius);
                        i.putExtra(decodeString(encodedData[33] - 1, encodedData[158], encodedData[158] | 0x117), p.alertId);
                        i.putExtra(decodeString(-encodedData[162], encodedData[47], -encodedData[282]), false);
                        i.putExtra(decodeString(-encodedData[162], encodedData[1], -encodedData[21]), true);
                        appContext.sendBroadcast(i);
                        MobilityService.SendLogToServer(decodeString(encodedData[116], encodedData[48], encodedData[114]) + p.alertId + decodeString(encodedData[158], encodedData[1], 274) + p.latitude + decodeString(encodedData[158], encodedData[1], 278) + p.longitude);
                    }
                }
                // Manage alert state
                if (accEgress >= 0) // Outside the alert radius
                {

                    // The outside state is taken only when the alert was not inside, the fix is
                    // clear of the last inside fix, or the alert is new. A fix just past the edge
                    // but still near the last inside point keeps the inside state, so the state
                    // does not flip back and forth at the boundary.
                    if ((p.wasInside == false) || (egress >= 0) || (p.justAdded == true)) {
                        // Marks a save only on a real change: leaving the inside state, or
                        // recording outside for the first time.
                        if (p.wasInside || !p.wasOutside)
                            save_pending = true;
                        p.wasOutside = true;
                        p.wasInside = false;
                        // Network is requested only for enter alerts, so that an approach is seen
                        // in time.
                        if (p.alertOnEnter) {
                            if (source == 1) {
                                // Estimates when the boundary could be reached at 50 distance
                                // units per second, less a 30 s margin: accEgress 2000 gives
                                // e.getTime() + 40000 - 30000, i.e. 10 s after the fix; once the
                                // clock passes that, needNetwork is set.
                                double exit = (accEgress / 50.0) * 1000 - 30000 + e.getTime();
                                if (exit < System.currentTimeMillis())
                                    needNetwork = true;
                            } else {
                                if (PreferNetwork) {
                                    // The same estimate for other sources, only when PreferNetwork
                                    // is set, at 2 units per second with a 60 s margin: accEgress
                                    // 200 gives 100 s - 60 s, i.e. 40 s after the fix.
                                    double exit = (accEgress / 2.0) * 1000 - 60000 + e.getTime();
                                    if (exit < System.currentTimeMillis())
                                        needNetwork = true;
                                }
                            }
                        }
                    }
                } else {
                    // Inside the alert radius, set the inside manager
                    if ((p.wasInside == false) || (p.wasOutside)) {
                        save_pending = true;
                    }
                    p.wasInside = true;
                    p.wasOutside = false;
                    // Records this fix as the last inside point; egress for later fixes is
                    // measured from it.
                    p.lastLatitude = e.getLatitude();
                    p.lastLongitude = e.getLongitude();
                    p.accuracy = e.getAccuracy();

                    //Only manage if not stationary
                    if (!isStationary) {
                        if (source == 1) {

                            // Same timing as the outside branch, but using the distance left to
                            // the edge, radius - distA - accuracy. It runs for every alert inside,
                            // whether or not the alert has alertOnExit.
                            double exit = ((p.radius - distA - e.getAccuracy()) / 50.0) * 1000 - 30000 + e.getTime();
                            if (exit < System.currentTimeMillis())
                                needNetwork = true;
                        } else {
                            if (PreferNetwork) {
                                double exit = ((p.radius - distA - e.getAccuracy()) / 2.0) * 1000 - 60000 + e.getTime();
                                if (exit < System.currentTimeMillis())
                                    needNetwork = true;
                            }
                        }
                    }
                }

                lastLocation = e;
                // Cleared after the first check, so later fixes need a real transition to fire.
                p.justAdded = false; // Reset justAdded to false
                // The save sits inside the loop, so one call may write the file several times.
                if (save_pending) {
                    AlertStore.save(store);
                }
            }
        }
    }
}
