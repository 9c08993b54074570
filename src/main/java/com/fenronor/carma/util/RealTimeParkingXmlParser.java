/*
 * Builds one Parking for each start tag named parking, at any depth, by walking the reply with
 * Android's pull parser and reading each attribute without a namespace; every other event is
 * passed over.
 */
package com.fenronor.carma.util;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the live parking reply in its XML format: one parking element a spot, with the attributes
 * serviceNo, type, lat, lng, accuracy, age, residential, busStation, parkingLot and underground
 * (flags 0 or 1).
 */
public class RealTimeParkingXmlParser {

	public static List<RealTimeParkingLots.Parking> getParkingElements(String reply)
			throws XmlPullParserException, IOException {
		List<RealTimeParkingLots.Parking> list = new ArrayList<RealTimeParkingLots.Parking>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(reply));
		// The walk starts at the current event and stops at END_DOCUMENT; malformed XML throws
		// XmlPullParserException to the caller.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG || !"parking".equals(parser.getName()))
				continue;
			RealTimeParkingLots.Parking parking = new RealTimeParkingLots.Parking();
			// A missing attribute gives null, and bad text gives a bad number; either way the
			// parse throws and the whole reply fails, unlike the property parser, which skips only
			// the bad line.
			parking.mServiceNo = Long.parseLong(parser.getAttributeValue(null, "serviceNo"));
			parking.mType = Integer.parseInt(parser.getAttributeValue(null, "type"));
			parking.mLat = Double.parseDouble(parser.getAttributeValue(null, "lat"));
			parking.mLng = Double.parseDouble(parser.getAttributeValue(null, "lng"));
			parking.mAccuracyRadius = Integer.parseInt(parser.getAttributeValue(null, "accuracy"));
			parking.mAge = Integer.parseInt(parser.getAttributeValue(null, "age"));
			// A missing flag attribute gives null, which reads as false.
			parking.mResidential = "1".equals(parser.getAttributeValue(null, "residential"));
			parking.mBusStation = "1".equals(parser.getAttributeValue(null, "busStation"));
			parking.mParkingLot = "1".equals(parser.getAttributeValue(null, "parkingLot"));
			parking.mUnderground = "1".equals(parser.getAttributeValue(null, "underground"));
			list.add(parking);
		}
		return list;
	}
}
