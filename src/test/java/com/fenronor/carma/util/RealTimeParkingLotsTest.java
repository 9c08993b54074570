/*
 * Checks the markers RealTimeParkingLots builds from the StandInServer's live spots, once per
 * reply format, and that expired spots are removed. fetchIcons builds a fresh instance for the
 * given format, fetches once around a fixed point and maps each marker's latitude to its icon
 * resource.
 */
package com.fenronor.carma.util;

import static org.junit.Assert.assertEquals;

import com.fenronor.carma.MainFragment;
import com.fenronor.carma.jar.util.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sig.parking.R;
import com.sig.parking.server.StandInServer;

import fenronor.pd.service.util.ServerClient;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The live spots' markers by style and age, in both reply formats. */
@RunWith(RobolectricTestRunner.class)
public class RealTimeParkingLotsTest {

	private static Map<Double, Integer> fetchIcons(boolean xml) {
		RealTimeParkingLots live = new RealTimeParkingLots(new MainFragment(), RuntimeEnvironment.getApplication(), xml, 2);
		// The first fetch passes true in the third argument.
		live.getRealTimeParking(new LatLng(32.0853, 34.7818), 0, true, 0, 0);
		Map<Double, Integer> icons = new HashMap<Double, Integer>();
		for (MarkerOptions marker : live.getItems())
			icons.put(marker.getPosition().latitude, marker.getIcon().getResourceId());
		return icons;
	}

	@Test
	public void markersFollowStyleAgeAndFormat() throws Exception {
		StandInServer server = new StandInServer(0, "stubs/server/standin-data.txt");
		ServerClient.setPARKING_SERVER_ADDR(server.hostAndPort());
		try {
			Map<Double, Integer> xml = fetchIcons(true);
			assertEquals(5, xml.size());
			// In the XML format the spots at 32.0800 and 32.0770 get different icons.
			assertEquals(R.drawable.poi_prk_bus_darkred24x24, (int) xml.get(32.0800));
			assertEquals(R.drawable.poi_prk_lot_darkred24x24, (int) xml.get(32.0770));
			assertEquals(R.drawable.poi_prk_purple_false24x24, (int) xml.get(32.0810));
			assertEquals(R.drawable.poi_prk_red24x24, (int) xml.get(32.0790));

			Map<Double, Integer> prop = fetchIcons(false);
			assertEquals(R.drawable.poi_prk_bus_darkred24x24, (int) prop.get(32.0800));
			// The spot at 32.0790 gets a different icon than in the XML format, while the one at
			// 32.0800 keeps the same icon.
			assertEquals(R.drawable.poi_prk_yellow24x24, (int) prop.get(32.0790));

			// Two expired spots in a row both go at the next aging pass.
			RealTimeParkingLots live = new RealTimeParkingLots(new MainFragment(), RuntimeEnvironment.getApplication(), false, 2);
			LatLng here = new LatLng(32.0853, 34.7818);
			live.getRealTimeParking(here, 0, true, 0, 0);
			// Items 1 and 2 sit next to each other; an age level of 4 marks both as expired.
			live.getParkedItems().get(1).mAgeLevel = 4;
			live.getParkedItems().get(2).mAgeLevel = 4;
			// This second call passes false in the third argument, unlike the first fetch.
			live.getRealTimeParking(here, 0, false, 0, 0);
			// Five spots minus the two expired ones leave three, in both the parked list and the
			// markers, so removing one item does not skip the item after it.
			assertEquals(3, live.getParkedItems().size());
			assertEquals(3, live.getItems().size());
		} finally {
			// In finally, so the server stops even when an assert fails.
			server.stop();
		}
	}
}
