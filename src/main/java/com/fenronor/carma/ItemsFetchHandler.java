package com.fenronor.carma;

import com.google.android.gms.maps.model.LatLng;

/**
 * Fetches the items of a map layer around a point; the items are handed back through
 * MainFragment.updateItems.
 */
public interface ItemsFetchHandler {
	/**
	 * The radius is in whole meters. The items may come back later, asynchronously.
	 */
	void fetchItems(int layerID, LatLng center, int radius, MainFragment fragment);
}
