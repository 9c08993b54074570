/*
 * Forwards location fixes to one of two listeners held in MobilityService.sensorData, chosen by a
 * case-insensitive match on the fix's provider name.
 */
package fenronor.parking.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class LocationForwarder implements LocationListener {

	final MobilityService service;
	
	LocationForwarder (MobilityService s) {
		service = s;
	}
	
    /**
     * The first decoded name routes to gpsListener and the second to networkListener, and fixes
     * from any other provider are dropped.
     */
    public void onLocationChanged(Location location) {
		if (location.getProvider().equalsIgnoreCase(
				decodeString(strTable[6],strTable[6],strTable[6]+1)
				))
			MobilityService.sensorData.gpsListener.onLocationChanged(location);
		else if (location.getProvider().equalsIgnoreCase(
				decodeString(salt&1,salt&1,strTable[6])
				))
			MobilityService.sensorData.networkListener.onLocationChanged(location);
    }

    /**
     * Provider enable, disable and status changes are ignored.
     */
    public void onProviderDisabled(String provider) {
		
	}

	public void onProviderEnabled(String provider) {
		
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

    // Decodes an obfuscated string from strTable
    private static String decodeString (int a, int b, int c) {
        // Builds 3 + 4a chars: the first is the low byte of 110 - 7c, and each next one adds
        // strTable[off] + 3, reading from index 10 - 6b.
        char[] strChars = new char[3 +(a * 4)];
        int off = 10-b*6; int asc = 110 -c*7;
        for (int i = 0; i < strChars.length; ++i) {
            strChars[i] = (char) (asc & 0xFF);
            if (i == strChars.length -1 )
                break;
            else
                asc += (strTable[off] + 3);
            off++;
        }
        return new String(strChars);
    }
    private static final byte[] strTable =
    	{ 16, -45, 92, 10, -12, 12, 0, -11, 0, -10, 6, 0};
    private static int salt = 23;

}
