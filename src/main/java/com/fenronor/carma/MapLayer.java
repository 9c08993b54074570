package com.fenronor.carma;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

/**
 * This class represents a Map Layer. Each Map Layer is responsible to fetch and
 * update its items.
 */
public class MapLayer {
	private int ID;
	private boolean activated;
	/**
	 * Markers and items are null until set; findItem returns null while items is null.
	 */
	private List<Marker> markers;
	private List<LayerItem> items;
	private ItemsFetchHandler handler;
	private float percentRadiusFetchSize;
	private float percentZoomRefecth;
	private float percentPanRefetch;

	/**
	 * Radius and center of the last fetch: 0 and null until the first one is recorded.
	 */
	private double latestRadiusSize;
	private LatLng latestCenter;

	/**
	 * Construct a map layer
	 * 
	 * @param ID
	 *            - ID of the layer
	 * @param handler
	 *            - this handler will be used to fetch the Layer Items when
	 *            needed
	 * @param percentRadiusFetchSize
	 *            - radius size when fetching data in each time (1.5 means 1.5 *
	 *            the radius on screen)
	 * @param percentZoomRefecth
	 *            - data is fetched again when zoom level is increase
	 *            percentZoomRefecth%
	 * @param percentPanRefetch
	 *            - data is fetched again when moved on normalized length of
	 *            screen size percentPanRefetch
	 */
	public MapLayer(int ID, ItemsFetchHandler handler,
			float percentRadiusFetchSize, float percentZoomRefecth,
			float percentPanRefetch) {
		markers = null;
		items = null;
		this.percentRadiusFetchSize = 1.0f;
		this.ID = ID;
		this.handler = handler;
		activated = false;
		this.percentRadiusFetchSize = percentRadiusFetchSize;
		this.percentZoomRefecth = percentZoomRefecth;
		this.percentPanRefetch = percentPanRefetch;
	}

	/**
	 * Is this layer activated ? True means activated, false otherwise
	 */
	public boolean isActivated() {
		// Starts false; a new layer shows nothing until it is activated.
		return activated;
	}

	/**
	 * Set whether the layer is activated, irrespective of its previous state
	 * 
	 * @param activated
	 *            - true to activate the layer, false to deactivate it
	 */
	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	/**
	 * Get the layer ID
	 */
	public int getID() {
		return ID;
	}

	public ItemsFetchHandler getHandler() {
		return handler;
	}

	public float getPercentRadiusFetchSize() {
		return percentRadiusFetchSize;
	}

	public float getPercentZoomRefecth() {
		return percentZoomRefecth;
	}

	public float getPercentPanRefetch() {
		return percentPanRefetch;
	}

	public double getLatestRadiusSize() {
		return latestRadiusSize;
	}

	public void setLatestRadiusSize(double latestRadiusSize) {
		this.latestRadiusSize = latestRadiusSize;
	}

	public LatLng getLatestCenter() {
		return latestCenter;
	}

	public void setLatestCenter(LatLng latestCenter) {
		this.latestCenter = latestCenter;
	}

	public List<LayerItem> getItems() {
		return items;
	}

	public void setItems(List<LayerItem> items) {
		this.items = items;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public void setMarkers(List<Marker> markers) {
		this.markers = markers;
	}

	/**
	 * Given a location, find the Layer Item at the supplied location
	 * 
	 * @param point
	 *            - the location to find Layer Item there
	 * @return - the Layer Item at the supplied location
	 */
	public LayerItem findItem(LatLng point) {
		// Returns the first item whose coordinates equal the point exactly, or null when none
		// match or items is null. The point must carry the same double values as the item, such as
		// a marker placed at the item's location; nearby or rounded coordinates do not match.
		Log.i("Carma", "look for marker " + point.latitude + "," + point.longitude);
		LayerItem foundItem = null;
		if (this.items != null) {
			// find the corespondent Layer Item from the list of items to the
			// marker
			for (int j = 0; j < this.items.size(); j++) {
				LayerItem lItem = this.items.get(j);
				LatLng tmpLocation = lItem.getLocation();
				Log.i("Carma", "item location " + tmpLocation.latitude + "," + tmpLocation.longitude);
				// if their location are the same, we found it
				if (tmpLocation.latitude == point.latitude
						&& tmpLocation.longitude == point.longitude) {
					foundItem = lItem;
					break;
				}
			}
		}
		else
		{
			Log.i("Carma", "items is null");
		}
		
		return foundItem;

	}
}
