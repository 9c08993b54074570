/*
 * Robolectric tests of the map screen of MainActivity against a StandInServer. Before each test a
 * server is started with port 0 and a stub data file, ServerClient's lot and parking addresses are
 * pointed at it, and the activity is built. Markers arrive from background fetches, so tests poll
 * the map through awaitMarkers while idling the main looper; the server is stopped after each
 * test.
 */
package com.fenronor.carma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenronor.carma.util.RealTimeParkingLots;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.sig.parking.R;
import com.sig.parking.server.StandInServer;

import fenronor.pd.service.util.ServerClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The map screen, its parking lots and its live parking spots. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
	private StandInServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private MainFragment fragment;

	@Before
	public void openMap() throws Exception {
		server = new StandInServer(0, "stubs/server/standin-data.txt");
		ServerClient.setPARKING_LOTS_SERVER(server.hostAndPort());
		ServerClient.setPARKING_SERVER_ADDR(server.hostAndPort());
		// setup runs the activity through create, start and resume, so the fragment and its map
		// view exist before a test begins.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		fragment = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private GoogleMap map() {
		return ((MapView) fragment.getView().findViewById(R.id.map)).getMap();
	}

	/** Lets background fetches finish until the map holds n markers, for up to ten seconds. */
	private List<Marker> awaitMarkers(int n) throws InterruptedException {
		// At most 200 tries of 50 ms, ten seconds in all; when the count never matches, the
		// markers present are returned so the asserts show the actual count.
		for (int i = 0; i < 200 && map().getMarkers().size() != n; i++) {
			Thread.sleep(50);
			// Idling runs work posted to the main thread, which is how results from background
			// threads reach the map.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return map().getMarkers();
	}

	@Test
	public void lotButtonShowsAndHidesTheLots() throws Exception {
		fragment.lot.performClick();
		List<Marker> lots = awaitMarkers(2);

		assertEquals(2, lots.size());
		assertEquals("navigate to Dizengoff Lot", lots.get(0).getSnippet());
		assertEquals(R.drawable.fenronor_park, lots.get(1).getIcon().getResourceId());
		// The button's background resource shows the toggle state: green when on, blue after the
		// second click.
		assertEquals(R.drawable.car_park_green_on, shadowOf(fragment.lot.getBackground()).getCreatedFromResId());

		fragment.lot.performClick();
		// Checked without waiting, so hiding the lots must clear the markers within the click
		// itself.
		assertEquals(0, map().getMarkers().size());
		assertEquals(R.drawable.car_park_blue, shadowOf(fragment.lot.getBackground()).getCreatedFromResId());
	}

	@Test
	public void parkingLotsBroadcastShowsItsLots() {
		// Back on screen after a stop: one receiver, not one per start.
		controller.pause().stop().restart().resume();
		// Counts receivers of the LotsReceiver type registered on the application after a full
		// stop and restart cycle.
		assertEquals(1, shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
				.filter(r -> r.getBroadcastReceiver() instanceof MainActivity.LotsReceiver).count());
		// The center text puts longitude first, "34.78 32.08", which is why the marker latitude
		// expected is 32.08.
		activity.sendBroadcast(new Intent("fenronor.pd.service.intent.PARKING_LOTS").putExtra("Lots",
				"[{\"parking_lot_center\":\"34.78 32.08\",\"name\":\"Square\",\"access\":\"public\",\"surface\":\"paved\"}]"));
		// Delivers the broadcast, which runs on the main looper.
		shadowOf(Looper.getMainLooper()).idle();

		List<Marker> lots = map().getMarkers();
		assertEquals(1, lots.size());
		assertEquals(32.08, lots.get(0).getPosition().latitude, 0.0);
		assertEquals("Parking Lot", lots.get(0).getTitle());
	}

	private static Map<Double, Integer> iconsByLatitude(List<Marker> markers) {
		// Keyed by latitude, so markers that share a latitude collapse into one entry.
		Map<Double, Integer> icons = new HashMap<Double, Integer>();
		for (Marker marker : markers)
			icons.put(marker.getPosition().latitude, marker.getIcon().getResourceId());
		return icons;
	}

	@Test
	public void liveLayerShowsAgedSpotsAndAsksOnlyForNewOnes() throws Exception {
		fragment.activateLayer(MainFragment.LIVE_PARKING);
		Map<Double, Integer> icons = iconsByLatitude(awaitMarkers(5));

		assertEquals(5, icons.size());
		// Each spot's icon differs by its age in the stub data.
		assertEquals(R.drawable.pin_white_24x24, (int) icons.get(32.0780));
		assertEquals(R.drawable.icon_size_24x24_40opacity_4, (int) icons.get(32.0790));
		assertEquals(R.drawable.icon_size_24x24_40opacity_1_sagol, (int) icons.get(32.0810));

		// liveParking is a private field, read through reflection.
		RealTimeParkingLots live = ReflectionHelpers.getField(fragment, "liveParking");
		List<Integer> ages = new ArrayList<Integer>();
		for (RealTimeParkingLots.Parking parking : live.getParkedItems())
			ages.add(parking.mAge);
		// A real pause of 1.1 s lets wall-clock time pass, then the looper's clock moves 61
		// seconds to run any delayed work posted in that span, and two more seconds of polling let
		// the fetches finish.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		for (int i = 0; i < 40; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		// The count stays at five after the refresh.
		assertEquals(5, map().getMarkers().size());
		// Compared by index, so the parked list must keep its order across the refresh.
		for (int i = 0; i < ages.size(); i++)
			assertTrue(live.getParkedItems().get(i).mAge > ages.get(i));
	}
}
