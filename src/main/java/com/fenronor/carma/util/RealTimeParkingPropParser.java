/*
 * Picks Parking and Aging records out of a text reply by checking each line for its prefix and
 * splitting the rest on commas or semicolons. Each method reads the whole reply on its own, so one
 * reply can mix both kinds of lines and each call keeps only its own kind.
 */
package com.fenronor.carma.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the live parking reply in its property format, one entry a line:
 * "parking=serviceNo,type,lat,lng,accuracy,age,residential,busStation,parkingLot,underground"
 * (flags 0 or 1) and "aging=dayOfWeek;timeOfDay;scheme;event". Other lines are skipped.
 */
public class RealTimeParkingPropParser {
	private static final String PARKING = "parking=";
	private static final String AGING = "aging=";

	public static List<RealTimeParkingLots.Parking> getParkingElements(String reply) {
		List<RealTimeParkingLots.Parking> list = new ArrayList<RealTimeParkingLots.Parking>();
		// Lines are split on \n only; trim then drops the \r left by \r\n endings.
		for (String line : reply.split("\n")) {
			line = line.trim();
			if (!line.startsWith(PARKING))
				continue;
			String[] v = line.substring(PARKING.length()).split(",");
			// Fields past the tenth are ignored.
			if (v.length < 10)
				continue;
			RealTimeParkingLots.Parking parking = new RealTimeParkingLots.Parking();
			// One bad number drops just that line, along with the half-filled Parking.
			try {
				parking.mServiceNo = Long.parseLong(v[0]);
				parking.mType = Integer.parseInt(v[1]);
				parking.mLat = Double.parseDouble(v[2]);
				parking.mLng = Double.parseDouble(v[3]);
				parking.mAccuracyRadius = Integer.parseInt(v[4]);
				parking.mAge = Integer.parseInt(v[5]);
			} catch (NumberFormatException e) {
				continue;
			}
			// Fields are not trimmed, so a reply written as "1, 1" gives " 1", which reads as
			// false, as does any text other than exactly "1".
			parking.mResidential = "1".equals(v[6]);
			parking.mBusStation = "1".equals(v[7]);
			parking.mParkingLot = "1".equals(v[8]);
			parking.mUnderground = "1".equals(v[9]);
			list.add(parking);
		}
		return list;
	}

	public static List<RealTimeParkingLots.Aging> getAgingScheme(String reply) {
		List<RealTimeParkingLots.Aging> list = new ArrayList<RealTimeParkingLots.Aging>();
		for (String line : reply.split("\n")) {
			line = line.trim();
			if (!line.startsWith(AGING))
				continue;
			String[] v = line.substring(AGING.length()).split(";");
			// split drops trailing empty fields, so "a;b;c;" gives three fields and is skipped;
			// the fields that are kept stay as raw strings.
			if (v.length < 4)
				continue;
			RealTimeParkingLots.Aging aging = new RealTimeParkingLots.Aging();
			aging.dayOfWeek = v[0];
			aging.timeOfDay = v[1];
			aging.scheme = v[2];
			aging.event = v[3];
			list.add(aging);
		}
		return list;
	}
}
