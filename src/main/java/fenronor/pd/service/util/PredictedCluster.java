/*
 * Holds one predicted parking location: a point, a grade, a type code, a too-old flag, the last
 * parking event time and an address. It offers getters and a text form.
 */
package fenronor.pd.service.util;

import java.sql.Timestamp;

public class PredictedCluster
{
	public Point point;
	public int grade;
	/**
	 * Expected to be one of the type constants below; the constructor does not check it.
	 */
	public int type;
	public boolean tooOld;
	public String address;
	public Timestamp lastParkingEvent;

	public final static int CANDIDATE = 1; 
	public final static int POPULAR_IN_SPOT = 2; 
	public final static int POPULAR_IN_MORNING = 3; 
	public final static int POPULAR_IN_EVENING = 4; 
	public final static int POPULAR_IN_WEKKDAYS = 5; 
	public final static int POPULAR_IN_WEEK = 6;


	public PredictedCluster(Point point, int grade, int type, boolean tooOld, Timestamp lastParkingEvent, String address)
	{
		this.point = point;
		this.grade = grade;
		this.type = type;
		this.tooOld = tooOld;
		this.lastParkingEvent = lastParkingEvent;
		this.address = address;
	}

	public Point getPoint()
	{
		return point;
	}
	public int getGrade()
	{
		return grade;
	}	
	public int getType()
	{
		return type;
	}
	public boolean isTooOld()
	{
		return tooOld;
	}
	public String getAddress()
	{
		return address;
	}

	@Override
	public String toString()
	{
		// Decoded labels alternate with the fields. stringKey & 1 is 1 here, so those calls yield
		// 7-byte labels. point and lastParkingEvent must be non-null, or this throws
		// NullPointerException.
		return (decodeString(-encodedStrings[33], encodedStrings[6], encodedStrings[6] - 5) + point.getLat() + decodeString(stringKey & 1, encodedStrings[1], 0)+point.getLon() + decodeString(stringKey & 1, (stringKey & 1) - 1, (stringKey & 1) - 1) + type + decodeString(0,33,0) +
				grade + decodeString(-encodedStrings[16],stringKey & 0x18,0) + tooOld + decodeString(stringKey & 1,-encodedStrings[27],0) + lastParkingEvent.toString() + decodeString(stringKey & 1, (stringKey & 1) | 0x1a, 0) + address);
	}

	private static final byte[] encodedStrings = { 127,10,85,-121,-55,-40,6,8,40,23,-24,-22,55,23,-47,-38,-2,4,42,23,-50,-32,5,39,23,-47,-24,-21,-4,55,23,-36,-38,-3,-17,53,23,-42,-46,14,-6,-4,40,23 };
	private static int stringKey = 119;

	// Decodes a string stored in encodedStrings
	private static String decodeString(int key1, int key2, int key3) {
		byte[] byteArray = encodedStrings;
		// The output has 8 minus key1 bytes and starts at key3 * 44 + 32. Each later byte
		// subtracts the next table byte, read from index key2 + 4, and then 3.
		int value = key3 * 44 + 32;
		int index = key2 + 4;
		int length = 8 - key1;
		byte[] bytes = new byte[length];
		int last = length - 1;
		int offset = 0;

		if (byteArray == null) {
			value = -last + value - 3;
			index++;
		}

		while (true) {
			bytes[offset] = (byte) value;
			if (offset == last) {
				return new String(bytes, 0);
			}

			++offset;
			value = -byteArray[index++] + value - 3;
		}
	}
}
