/*
 * Holds one lot's position and name, fixed when it is built, plus access and surface text set
 * afterwards; ServerClient fills all five from each JSON entry.
 */
package com.fenronor.carma.util;

/**
 * A parking lot as the parking lots server describes it.
 */
public class ParkingLot {
	private final double lat;
	private final double lon;
	private final String name;
	private String access;
	private String surface;

	/**
	 * The server sends the centre longitude first, so the caller must swap the order before
	 * calling.
	 */
	public ParkingLot(double lat, double lon, String name) {
		this.lat = lat;
		this.lon = lon;
		this.name = name;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public String getName() {
		return name;
	}

	public void setAccess(String access) {
		this.access = access;
	}

	public void setSurface(String surface) {
		this.surface = surface;
	}
}
