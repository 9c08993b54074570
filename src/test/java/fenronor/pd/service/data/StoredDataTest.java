/*
 * Four round-trip tests: each store is filled, saved to its text or file, read back and compared
 * value by value. UIData and PreferenceData go through saveToString and loadFromString into a
 * fresh object. ParkingData goes through SaveToFile and then ReadFromFile on a second instance
 * made on the same context. GeneralData uses the one object from getInstance, and a value is
 * changed after saving, so reading back has to restore the saved one.
 */
package fenronor.pd.service.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import fenronor.parking.service.ParkingDB;
import fenronor.parking.service.UIData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each store gives back what it kept, through its own text or file. */
@RunWith(RobolectricTestRunner.class)
public class StoredDataTest {

	@Test
	public void uiDataComesBackFromItsText() {
		UIData data = new UIData();
		data.setParkingSpotLat(32.0853);
		data.setAlgorithmState(3);
		data.setReportInterval("900");
		// Only the play flag is set, so the copy must come back with isPlaySound true and
		// isPlayStopSound false; the two flags have to travel separately in the text.
		data.playSound();

		UIData copy = new UIData();
		copy.loadFromString(data.saveToString());

		assertEquals(32.0853, copy.getParkingSpotLat(), 0.0);
		// The delta of 0 means the state set as 3 must come back exactly 3.
		assertEquals(3.0, copy.getAlgorithmState(), 0.0);
		assertEquals("900", copy.getReportInterval());
		assertTrue(copy.isPlaySound());
		assertFalse(copy.isPlayStopSound());
	}

	@Test
	public void preferenceDataComesBackFromItsText() {
		PreferenceData data = new PreferenceData();
		data.setDataStateVarsAlgorithmState(4);
		data.setDataStateVarsParkingSpotLat(32.0853);
		data.setDataStateVarsParkingTime(1234567L);
		data.setDataStateVarsWalkingWasDetected(true);

		PreferenceData copy = new PreferenceData();
		copy.loadFromString(data.saveToString());

		assertEquals(4, copy.getDataStateVarsAlgorithmState());
		assertEquals(32.0853, copy.getDataStateVarsParkingSpotLat(), 0.0);
		assertEquals(1234567L, copy.getDataStateVarsParkingTime());
		assertTrue(copy.getDataStateVarsWalkingWasDetected());
	}

	@Test
	public void parkingPlacesComeBackFromTheDataFile() {
		ParkingDB.ParkingPlaceData place = new ParkingDB.ParkingPlaceData();
		place.PatkingLat = 32.08f;
		place.PatkingLong = 34.78f;
		place.CurrentParkingStartTime = 1234567L;
		place.CurrentParkingStartHour = 8;
		place.TotalParkingsAtThisSpot = 3;
		// Entries at a low, a middle and a high index (1, 9, 23) of the three arrays must each
		// come back at the same index.
		place.DayOfParkingAtThisSpot[1] = 2;
		place.LengthOfParkingAtThisSpot[9] = 1;
		place.HourOfParkingAtThisSpot[23] = 3;
		Context context = RuntimeEnvironment.getApplication();
		ParkingData data = new ParkingData(context);
		// The place is kept at slot 4 and read back from slot 4; the counter set next is a
		// separate value, 5, so the two can't be confused.
		data.setParkingData(place, 4);
		data.setParkingPlaceCounter(5);
		data.SaveToFile();

		// Kept in the app's private files, not on shared storage.
		assertFalse(Environment.getExternalStorageDirectory().exists()
				&& Environment.getExternalStorageDirectory().list().length > 0);
		// A second object reads the file, so every value asserted below can only have come from
		// what SaveToFile wrote.
		ParkingData read = new ParkingData(context);
		read.ReadFromFile();
		ParkingDB.ParkingPlaceData back = read.getParkingData(4, new ParkingDB.ParkingPlaceData());

		assertEquals(5, read.getParkingPlaceCounter());
		assertEquals(32.08f, back.PatkingLat, 0f);
		assertEquals(34.78f, back.PatkingLong, 0f);
		assertEquals(1234567L, back.CurrentParkingStartTime);
		assertEquals(8, back.CurrentParkingStartHour);
		assertEquals(3, back.TotalParkingsAtThisSpot);
		assertEquals(2, back.DayOfParkingAtThisSpot[1]);
		assertEquals(1, back.LengthOfParkingAtThisSpot[9]);
		assertEquals(3, back.HourOfParkingAtThisSpot[23]);
	}

	@Test
	public void generalDataComesBackFromItsFile() {
		Context context = RuntimeEnvironment.getApplication();
		GeneralData data = GeneralData.getInstance(context);
		data.setInt("runs", 7);
		data.setString("name", "car");
		data.setBoolean("optOut", true);
		data.SaveToFile(context);
		// Changed after saving: the 7 asserted below proves that ReadFromFile replaced the
		// in-memory 8 with the file's value.
		data.setInt("runs", 8);

		data.ReadFromFile(context);

		assertEquals(7, data.getInt("runs"));
		assertEquals("car", data.getString("name", null));
		assertTrue(data.getBoolean("optOut"));
		// A key that was never set gives back the default passed in, here 5.
		assertEquals(5, data.getInt("missing", 5));
	}
}
