/*
 * Turns a Point into a one-line place name with Android's Geocoder in the default locale. The
 * lookup is tried up to 10 times, and null comes back when no address is found.
 */
package fenronor.pd.service.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 
 * Geocoder class : supplies address string for geo point
 */
public class GeoCoder {

	public static String getPlaceNameFor(Context ctx,
			Point pt)
	{
		Geocoder gc = new Geocoder(ctx, Locale.getDefault());
		List<Address> addrs = null;
		String addressString = null;
		int busyWaitCount = 0;

		// The loop repeats only while the geocoder returns null. A non-null but empty list ends it
		// with addressString still null.
		while ((addrs == null) && (busyWaitCount < 10))
		{
			try
			{
				addrs = gc.getFromLocation (pt.getLat(), pt.getLon (), 1);
				if (addrs != null && addrs.size() > 0)
				{
					// The decoded format takes the first address line and the locality, each
					// replaced by an empty string when absent.
					addressString = String.format(decodeString(0, 0, 0),
							addrs.get(0).getMaxAddressLineIndex() >= 0 ? addrs.get(0).getAddressLine(0) : "",
							addrs.get(0).getLocality() != null? addrs.get(0).getLocality() : "");
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
				// Invalid coordinates would fail the same way on every try, so the loop stops here
				// instead of retrying.
				break;
			}

			busyWaitCount++;
		}

		return addressString;
	}

	private static final byte[] encodedStrings = { 72,79,-60,56,-75,74,15,-2,-75 };
	private static int stringKey = 156;

	// Decodes a string stored in encodedStrings
	private static String decodeString(int key1, int key2, int key3) {
		// For keys (0,0,0) the result is 6 bytes, read from index 4. Each byte is the previous one
		// minus the table byte plus 3.
		int value = 37 - key1 * 4;
		int length = key3 * 2 + 6;
		int index = key2 * 3 + 4;
		byte[] byteArray = encodedStrings;
		byte[] bytes = new byte[length];
		int last = length - 1;
		int offset = -1;

		if (byteArray == null) {
			index++;
			value = -last + value + 3;
		}

		while (true) {
			offset++;
			bytes[offset] = (byte) value;
			if (offset == last) {
				return new String(bytes, 0);
			}

			value = -byteArray[index++] + value + 3;
		}
	}
}
