package com.fenronor.carma;

import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.fenronor.carma.util.RealTimeParkingLots;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sig.parking.R;

import fenronor.pd.service.util.ServerClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The map with its layers. Each layer fetches its items through its ItemsFetchHandler when it is
 * activated and again when the map moves or zooms far enough; layer 2 shows the live parking
 * spots, fetched around the map's centre every minute while it is active.
 */
public class MainFragment extends Fragment implements ItemsFetchHandler {

	public static final boolean FENRONOR_VERSION = true;
	public static final boolean PARX_VERSION = false;
	public static final boolean AVI_VERSION = false;
	public static final boolean TECHCRUNCH_VERSION = false;
	public static final boolean ALEXEY_VERSION = false;
	public static final boolean PANGO_VERSION = false;

	public static int mParkingFetchingMode = 1;

	/** Start places for the camera. */
	public static final int TA_CENTER = 0;
	private static final LatLng[] START_PLACES = { new LatLng(32.0853, 34.7818) };

	/** The layer of live parking spots. */
	static final int LIVE_PARKING = 2;
	/**
	 * A live layer that stays active is fetched again one period after each answer arrives.
	 */
	private static final long LIVE_PERIOD_MS = 60 * 1000L;
	/** Address that leaves the configured parking server in place. */
	private static final String ANY_SERVER = "0.0.0.0";

	public ToggleButton lot;
	public boolean mFetchSoundEnabled = false;

	private String server;
	private float zoom;
	private int startPlace;
	private FragmentReadyCallback readyCallback;
	private GoogleMap map;
	private final List<MapLayer> layers = new ArrayList<MapLayer>();
	private RealTimeParkingLots liveParking;
	private boolean liveFirstFetch;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Runs on the main looper. It does nothing once the live layer is deactivated, so a late run
	 * cannot bring markers back.
	 */
	private final Runnable liveRefetch = new Runnable() {
		public void run() {
			MapLayer live = findLayer(LIVE_PARKING);
			if (live != null && live.isActivated())
				fetch(live);
		}
	};

	/**
	 * @param server   - the live parking server's host, or 0.0.0.0 for the configured one
	 * @param zoom     - the map's first zoom level
	 * @param callback - told once the map is up
	 * @param place    - the first place the map shows, such as TA_CENTER
	 */
	public static MainFragment newInstance(String server, float zoom, FragmentReadyCallback callback, int place) {
		// The fields are set directly here, and onActivityCreated reads them.
		MainFragment fragment = new MainFragment();
		fragment.server = server;
		fragment.zoom = zoom;
		fragment.readyCallback = callback;
		fragment.startPlace = place;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fenronor_map, container, false);
		lot = (ToggleButton) view.findViewById(R.id.fenronor_lot);
		map = ((MapView) view.findViewById(R.id.map)).getMap();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (server != null && !ANY_SERVER.equals(server))
			ServerClient.setPARKING_SERVER_ADDR(server);
		liveParking = new RealTimeParkingLots(this, getActivity(), false, mParkingFetchingMode);
		// Fetch radius is the whole visible radius. A refetch comes after a 50% zoom change or a
		// pan of half the visible radius.
		addNewLayer(LIVE_PARKING, this, 1.0f, 0.5f, 0.5f);
		// startPlace indexes START_PLACES, which has one entry, so only TA_CENTER (0) is valid.
		// Any other value throws.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(START_PLACES[startPlace], zoom));
		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			public void onCameraChange(CameraPosition position) {
				for (MapLayer layer : layers)
					if (layer.isActivated() && needsRefetch(layer))
						fetch(layer);
			}
		});
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			public void onInfoWindowClick(Marker marker) {
				openItem(marker);
			}
		});
		// Called last, so a layer it activates finds the camera and listeners already in place.
		if (readyCallback != null)
			readyCallback.fragmentReady();
	}

	@Override
	public void onDestroy() {
		// Drops a queued live refetch so it does not run after the fragment is gone.
		handler.removeCallbacks(liveRefetch);
		super.onDestroy();
	}

	/**
	 * @return true when the activity should go back
	 */
	public boolean onBackPressed() {
		return true;
	}

	public void playSound(int code) {
		ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
		// The code is taken mod 16 and added to TONE_DTMF_0, so 1 and 17 play the same tone for
		// 150 ms.
		tone.startTone(ToneGenerator.TONE_DTMF_0 + code % 16, 150);
	}

	public void addNewLayer(int layerID, ItemsFetchHandler fetchHandler, float percentRadiusFetchSize,
			float percentZoomRefecth, float percentPanRefetch) {
		// IDs are not checked for duplicates. findLayer returns the first layer with the ID.
		layers.add(new MapLayer(layerID, fetchHandler, percentRadiusFetchSize, percentZoomRefecth, percentPanRefetch));
	}

	public void activateLayer(int layerID) {
		MapLayer layer = findLayer(layerID);
		// Already active means already fetched, so a second call does not fetch twice.
		if (layer == null || layer.isActivated())
			return;
		layer.setActivated(true);
		// Marks the next fetchItems call as the first one of this activation.
		if (layerID == LIVE_PARKING)
			liveFirstFetch = true;
		fetch(layer);
	}

	public void deactivateLayer(int layerID) {
		MapLayer layer = findLayer(layerID);
		if (layer == null)
			return;
		layer.setActivated(false);
		// The empty list removes the layer's markers. The null items make openItem skip this
		// layer.
		showMarkers(layer, new ArrayList<MarkerOptions>());
		layer.setItems(null);
		if (layerID == LIVE_PARKING) {
			handler.removeCallbacks(liveRefetch);
			liveParking.removeItems();
		}
	}

	/**
	 * The layer's markers become the given items: the item's selected or unselected image where
	 * set, else its icon resource.
	 */
	public void updateItems(int layerID, List<LayerItem> items) {
		MapLayer layer = findLayer(layerID);
		if (layer == null)
			return;
		List<MarkerOptions> options = new ArrayList<MarkerOptions>();
		// Icon precedence: the selected image (only while the item is selected), then the
		// unselected image, then the resource. -1 means no resource, so the default marker is
		// kept.
		for (LayerItem item : items) {
			MarkerOptions marker = new MarkerOptions().position(item.getLocation()).title(item.getTitle())
					.snippet(item.getSnippet());
			if (item.isSelected() && item.getSelectedImage() != null)
				marker.icon(BitmapDescriptorFactory.fromBitmap(item.getSelectedImage()));
			else if (item.getUnSelectedImage() != null)
				marker.icon(BitmapDescriptorFactory.fromBitmap(item.getUnSelectedImage()));
			else if (item.getIconResourceID() != -1)
				marker.icon(BitmapDescriptorFactory.fromResource(item.getIconResourceID()));
			options.add(marker);
		}
		// All old markers are replaced, never merged with the new ones.
		layer.setItems(items);
		showMarkers(layer, options);
	}

	/**
	 * Fetches the live parking spots around the center off the main thread.
	 */
	@Override
	public void fetchItems(int layerID, final LatLng center, final int radius, MainFragment fragment) {
		// Read and cleared on the main thread before the task starts, so only one fetch per
		// activation passes first=true.
		final boolean first = liveFirstFetch;
		liveFirstFetch = false;
		new AsyncTask<Void, Void, List<MarkerOptions>>() {
			@Override
			protected List<MarkerOptions> doInBackground(Void... params) {
				liveParking.getRealTimeParking(new com.fenronor.carma.jar.util.LatLng(center.latitude, center.longitude),
						radius, first, 0, 0);
				// The items are copied on the background thread, and onPostExecute gets the copy.
				return new ArrayList<MarkerOptions>(liveParking.getItems());
			}

			@Override
			protected void onPostExecute(List<MarkerOptions> markers) {
				MapLayer live = findLayer(LIVE_PARKING);
				// Deactivated while fetching: the answer is dropped and no refetch is scheduled.
				if (!live.isActivated())
					return;
				showMarkers(live, markers);
				// Removed before posting, so at most one refetch is ever pending.
				handler.removeCallbacks(liveRefetch);
				handler.postDelayed(liveRefetch, LIVE_PERIOD_MS);
			}
		}.execute();
	}

	private MapLayer findLayer(int layerID) {
		for (MapLayer layer : layers)
			if (layer.getID() == layerID)
				return layer;
		return null;
	}

	private void fetch(MapLayer layer) {
		CameraPosition camera = map.getCameraPosition();
		double radius = visibleRadius() * layer.getPercentRadiusFetchSize();
		// The centre and radius recorded here are the baseline that needsRefetch compares against.
		layer.setLatestCenter(camera.target);
		layer.setLatestRadiusSize(radius);
		// The radius is truncated to whole meters.
		layer.getHandler().fetchItems(layer.getID(), camera.target, (int) radius, this);
	}

	/**
	 * A layer is fetched again when the visible radius changed by more than its zoom fraction, or
	 * the centre moved by more than its pan fraction of the visible radius.
	 */
	private boolean needsRefetch(MapLayer layer) {
		// Example: last radius 2000 m with zoom fraction 0.5 refetches below 1000 m or above 3000
		// m. Only active layers reach here, and activateLayer has fetched them, so the latest
		// centre is set.
		double radius = visibleRadius() * layer.getPercentRadiusFetchSize();
		double latest = layer.getLatestRadiusSize();
		if (Math.abs(radius - latest) > latest * layer.getPercentZoomRefecth())
			return true;
		// The pan limit uses the visible radius without the layer's fetch size factor.
		return distance(map.getCameraPosition().target, layer.getLatestCenter()) > visibleRadius()
				* layer.getPercentPanRefetch();
	}

	/** Half the longer side of the screen, in meters, at the camera's zoom. */
	private double visibleRadius() {
		CameraPosition camera = map.getCameraPosition();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Example: zoom 15 at latitude 32 gives about 4.05 m per pixel. With 1920 px on the longer
		// side, that is about 3.9 km.
		double metersPerPixel = 156543.03392 * Math.cos(Math.toRadians(camera.target.latitude)) / Math.pow(2, camera.zoom);
		return metersPerPixel * Math.max(metrics.widthPixels, metrics.heightPixels) / 2;
	}

	private static double distance(LatLng a, LatLng b) {
		double dLat = Math.toRadians(b.latitude - a.latitude);
		// Flat approximation with the earth's mean radius in meters. The longitude span shrinks by
		// the cosine of a's latitude.
		double dLon = Math.toRadians(b.longitude - a.longitude) * Math.cos(Math.toRadians(a.latitude));
		return 6371000 * Math.sqrt(dLat * dLat + dLon * dLon);
	}

	private void showMarkers(MapLayer layer, List<MarkerOptions> options) {
		// The layer owns its markers: the old ones leave the map before the new ones are added.
		if (layer.getMarkers() != null)
			for (Marker marker : layer.getMarkers())
				marker.remove();
		List<Marker> markers = new ArrayList<Marker>();
		for (MarkerOptions option : options)
			markers.add(map.addMarker(option));
		layer.setMarkers(markers);
	}

	/**
	 * Runs the tapped item's click handler, or else opens navigation to it.
	 */
	private void openItem(Marker marker) {
		// The first layer holding an item at the marker's position with a handler wins. Layers
		// without items are skipped.
		for (MapLayer layer : layers) {
			if (layer.getItems() == null)
				continue;
			LayerItem item = layer.findItem(marker.getPosition());
			if (item != null && item.getClickEventHandler() != null) {
				item.getClickEventHandler().onItemClick(item);
				return;
			}
		}
		LatLng to = marker.getPosition();
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + to.latitude + "," + to.longitude)));
	}
}
