package com.fenronor.carma.jar.util;

/**
 * A rectangle given by its south-west and north-east corners.
 */
public class LatLngBounds {
	/**
	 * Corners are stored as given, with no check of their order.
	 */
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}
}
