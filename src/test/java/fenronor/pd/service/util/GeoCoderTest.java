/*
 * Runs GeoCoder.getPlaceNameFor with a Robolectric shadow in place of Geocoder.getFromLocation.
 * The shadow returns one address north of latitude 32 and an empty list elsewhere. The test checks
 * that a found address gives a name that holds both its address line and its locality, and that an
 * empty answer gives null.
 */
package fenronor.pd.service.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** GeoCoder names a place, or gives null where the Geocoder knows none. */
@RunWith(RobolectricTestRunner.class)
public class GeoCoderTest {

	/** A Geocoder that knows one street, north of latitude 32. */
	@Implements(Geocoder.class)
	public static class OneStreetGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			List<Address> found = new ArrayList<Address>();
			// 32.08 passes this test and gets the address; 31.0 fails it and gets an empty list,
			// which getPlaceNameFor turns into null.
			if (latitude > 32) {
				Address address = new Address(Locale.US);
				address.setAddressLine(0, "Dizengoff 50");
				address.setLocality("Tel Aviv");
				found.add(address);
			}
			return found;
		}
	}

	@Test
	@Config(shadows = OneStreetGeocoder.class)
	public void namesAKnownPlaceOnly() {
		String name = GeoCoder.getPlaceNameFor(RuntimeEnvironment.getApplication(), new Point(32.08, 34.78));
		assertTrue(name.contains("Dizengoff 50") && name.contains("Tel Aviv"));

		assertNull(GeoCoder.getPlaceNameFor(RuntimeEnvironment.getApplication(), new Point(31.0, 34.78)));
	}
}
