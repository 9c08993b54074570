/*
 * Hosts the map fragment and feeds one of its layers with parking-lot items from two sources: a
 * background server query for an area, and a JSON list broadcast to the activity while it is
 * started. onCreate installs the fragment with this activity as its callback object; fragmentReady
 * then registers the parking-lots layer with this activity as its fetch handler, and fetchItems
 * answers area requests for it. Both sources turn lot records into LayerItem objects the same way
 * and hand the whole list to updateItems on the UI thread. Unless PANGO_VERSION is set, a toggle
 * wired in onStart switches the layer on and off.
 */
package com.fenronor.carma;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.fenronor.carma.jar.util.GeneralUtil;
import com.fenronor.carma.jar.util.LatLngBounds;
import com.fenronor.carma.util.ParkingLot;
import com.fenronor.carma.util.ServerClient;
import com.google.android.gms.maps.model.LatLng;
import com.sig.parking.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the main activity of the app and display the map
 * fragment
 */
public class MainActivity extends FragmentActivity
		implements ItemsFetchHandler, FragmentReadyCallback {

	/**
	 * A new receiver is created in every onStart and unregistered in onStop, so registering and
	 * unregistering stay paired across start/stop cycles.
	 */
	LotsReceiver lotsReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the display awake for as long as this activity's window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.fenronor_main);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The activity is passed as the fragment's callback object; it implements both
		// ItemsFetchHandler and FragmentReadyCallback.
		mainFragment = MainFragment.newInstance("0.0.0.0", 16f,
				MainActivity.this, MainFragment.TA_CENTER);
		// replace, not add, so any fragment already in the container is swapped out rather than
		// stacked on top.
		ft.replace(R.id.main_fragment, mainFragment);
		ft.commit();
	}

	/**
	 * Set in onCreate and refreshed in onBackPressed; the toggle listener, the receiver and the
	 * async task read this field when they run, not when they were created.
	 */
	MainFragment mainFragment;

	@Override
	public void onBackPressed() {
		// Reads back the fragment actually in the container, so the call goes to the live
		// instance.
		mainFragment = (MainFragment) (getSupportFragmentManager().findFragmentById(R.id.main_fragment));

		// Default back handling only runs when the fragment returns true; false means it handled
		// the press itself.
		if (mainFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The toggle is wired only when PANGO_VERSION is false, and this relies on the fragment's
		// view already existing when onStart runs.
		if (!MainFragment.PANGO_VERSION) {

			mainFragment.lot = (ToggleButton) mainFragment.getView()
					.findViewById(R.id.fenronor_lot);

			mainFragment.lot
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean checked) {
							// Checked shows the layer and switches to the green "on" drawable;
							// unchecked hides it and restores the blue drawable.
							if (checked) {
								mainFragment.activateLayer(PARKING_LOTS);
								mainFragment.lot
										.setBackgroundDrawable(mainFragment
												.getResources()
												.getDrawable(
														R.drawable.car_park_green_on));
							} else {
								mainFragment.deactivateLayer(PARKING_LOTS);
								mainFragment.lot
										.setBackgroundDrawable(mainFragment
												.getResources()
												.getDrawable(
														R.drawable.car_park_blue));
							}
						}
					});
		}
		IntentFilter lotsIntent = new IntentFilter();
		// The same action string is checked again inside LotsReceiver.onReceive.
		lotsIntent.addAction("fenronor.pd.service.intent.PARKING_LOTS");

		lotsReceiver = new LotsReceiver();
		registerReceiver(lotsReceiver, lotsIntent);
	}

	@Override
	protected void onStop() {
		// Unregisters the instance registered in onStart; calling this without a matching
		// registration makes Android throw.
		unregisterReceiver(lotsReceiver);
		super.onStop();
	}

	// ID of the parking lots layer
	private final static int PARKING_LOTS = 3;

	@Override
	public void fragmentReady() {

		mainFragment.addNewLayer(PARKING_LOTS, // layer ID
				MainActivity.this, // the object which implements the
									// ItemsFetchHandler
				1.5f, // radius size when fetching data in each time (1.5 means
						// 1.5 * the radius on screen)
				0.5f, // the data is fetched again when zoom level is
						// increase 50%
				0.5f); // the data is fetched again when moved on normalized
						// length of screen size

		if (MainFragment.PANGO_VERSION)
			mainFragment.activateLayer(MainFragment.LIVE_PARKING);
	}

	/**
	 * Builds a box around the center with GeneralUtil, then rebuilds it as a Maps LatLngBounds
	 * from its southwest and northeast corners, the type GetParkingLots casts its parameter to.
	 */
	@Override
	public void fetchItems(int layerID, LatLng center, int radius,
			final MainFragment fragment) {
		// calculate the rectangle bound for the map
		LatLngBounds bounds = GeneralUtil.getBoundingBox(new com.fenronor.carma.jar.util.LatLng(
				center.latitude, center.longitude), radius);
		// call the async task
		com.google.android.gms.maps.model.LatLngBounds b = new com.google.android.gms.maps.model.LatLngBounds(
				new com.google.android.gms.maps.model.LatLng(
						bounds.southwest.latitude, bounds.southwest.longitude),
				new com.google.android.gms.maps.model.LatLng(bounds.northeast.latitude,
						bounds.northeast.longitude));
		// Every call starts its own task, and each finished task replaces the layer's entire item
		// list, in whatever order the tasks complete.
		new GetParkingLots().execute(b);
	}

	/**
	 * Fetch the parking lots
	 */
	private class GetParkingLots extends
			AsyncTask<Object, Integer, List<LayerItem>> {
		/**
		 * Runs on a worker thread, so the blocking ServerClient call stays off the UI thread.
		 */
		@Override
		protected List<LayerItem> doInBackground(Object... params) {
			List<LayerItem> items = new ArrayList<LayerItem>();

			com.google.android.gms.maps.model.LatLngBounds box = (com.google.android.gms.maps.model.LatLngBounds) params[0];

			List<ParkingLot> lots = ServerClient.getParkingLots(box);
			// fill the data for each Layer Item
			for (int i = 0; i < lots.size(); i++) {
				ParkingLot lot = lots.get(i);
				// The item ID is the lot's index in this response, so IDs restart at 0 on every
				// fetch.
				LayerItem item = new LayerItem(i, new LatLng(
						lot.getLat(), lot.getLon()));
				item.setTitle("Parking Lot");
				item.setSnippet(lot.getName());
				// A lot named Central gets the snippet "navigate to Central"; a null name leaves
				// just "navigate to".
				if (item.getSnippet() != null)
					item.setSnippet("navigate to " + item.getSnippet());
				else
					item.setSnippet("navigate to");
				item.setIconResourceID(R.drawable.fenronor_park);

				items.add(item);

			}

			return items;
		}

		/**
		 * Runs on the UI thread, where the fragment's markers can be changed.
		 */
		@Override
		protected void onPostExecute(List<LayerItem> items) {
			super.onPostExecute(items);
			// update items with the new list
			mainFragment.updateItems(PARKING_LOTS, items);
		}

	}

	public class LotsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is compared here as well as in the filter, so only this action's intents
			// are processed.
			if (intent.getAction().equals(
					"fenronor.pd.service.intent.PARKING_LOTS")) {
				Bundle bundle = intent.getExtras();

				// The payload is read as a JSON array string from the "Lots" extra.
				String jsonLots = bundle.getString("Lots");
				Log.i("Carma", "Parking lots response from the service "
						+ jsonLots);
				List<ParkingLot> lots = new ArrayList<ParkingLot>();

				try {
					JSONArray jArray = new JSONArray(jsonLots);
					for (int i = 0; i < jArray.length(); i++) {
						// Per-object try: an object missing any of the four required fields is
						// skipped, and the remaining objects still load.
						try {
							JSONObject oneObject = jArray.getJSONObject(i);
							// Pulling items from the array
							String center = oneObject
									.getString("parking_lot_center");
							String name = oneObject.getString("name");
							String access = oneObject.getString("access");
							String surface = oneObject.getString("surface");

							// The center string is "lon lat" separated by a space, so "34.78
							// 32.08" gives lon 34.78 and lat 32.08.
							String[] parts = center.split(" ");
							double lat = Double.valueOf(parts[1]);
							double lon = Double.valueOf(parts[0]);
							ParkingLot lot = new ParkingLot(lat, lon, name);
							lot.setAccess(access);
							lot.setSurface(surface);
							lots.add(lot);
						} catch (JSONException e) {
						}
					}
				} catch (JSONException exc) {
					// If the string is not a JSON array, lots stays empty and the layer is updated
					// to show no items.
					Log.e("ServerClient",
							" Exception in parsing parking lots JSON " + exc);
				}

				// Same conversion as in GetParkingLots, so items from either source carry the same
				// title, snippet and icon.
				List<LayerItem> items = new ArrayList<LayerItem>();

				// fill the data for each Layer Item
				for (int i = 0; i < lots.size(); i++) {
					ParkingLot lot = lots.get(i);
					LayerItem item = new LayerItem(i, new LatLng(
							lot.getLat(), lot.getLon()));
					item.setTitle("Parking Lot");
					item.setSnippet(lot.getName());
					if (item.getSnippet() != null)
						item.setSnippet("navigate to " + item.getSnippet());
					else
						item.setSnippet("navigate to");
					item.setIconResourceID(R.drawable.fenronor_park);

					items.add(item);

				}

				// update items with the new list
				mainFragment.updateItems(PARKING_LOTS, items);
			}
		}
	}
}
