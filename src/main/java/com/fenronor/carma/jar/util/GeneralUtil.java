package com.fenronor.carma.jar.util;

/**
 * Geographic helpers for the map.
 */
public class GeneralUtil {
	private static final double METERS_PER_DEGREE = 111320.0;

	/**
	 * The rectangle that holds the circle of the given radius, in meters, around the center.
	 */
	public static LatLngBounds getBoundingBox(LatLng center, int radiusMeters) {
		// Example: 1000 m gives 0.00898° of latitude. At latitude 60 the cosine halves the degree,
		// giving 0.01797° of longitude.
		double dLat = radiusMeters / METERS_PER_DEGREE;
		double dLon = radiusMeters / (METERS_PER_DEGREE * Math.cos(Math.toRadians(center.latitude)));
		// Near the poles the cosine nears zero and the longitude span grows very large.
		return new LatLngBounds(new LatLng(center.latitude - dLat, center.longitude - dLon),
				new LatLng(center.latitude + dLat, center.longitude + dLon));
	}
}
