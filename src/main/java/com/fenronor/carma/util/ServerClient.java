package com.fenronor.carma.util;

import android.util.Log;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The map's requests to the parking lots server.
 */
public class ServerClient {

	/**
	 * The lots inside the bounds; empty when the server does not answer.
	 */
	public static List<ParkingLot> getParkingLots(LatLngBounds bounds) {
		List<ParkingLot> lots = new ArrayList<ParkingLot>();
		String json = fenronor.pd.service.util.ServerClient.getParkingLots(bounds);
		// No answer gives an empty list.
		if (json == null)
			return lots;
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				// The center is "longitude latitude".
				String[] center = object.getString("parking_lot_center").split(" ");
				ParkingLot lot = new ParkingLot(Double.valueOf(center[1]), Double.valueOf(center[0]),
						object.getString("name"));
				lot.setAccess(object.getString("access"));
				lot.setSurface(object.getString("surface"));
				lots.add(lot);
			}
		} catch (JSONException e) {
			// A JSONException stops the loop. Lots parsed before it are still returned.
			Log.e("ServerClient", " Exception in parsing parking lots JSON " + e);
		}
		return lots;
	}
}
