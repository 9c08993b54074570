package fenronor.pd.service.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import fenronor.parking.service.UIData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 15: each settings store gives back what it kept, through its own text or file. */
@RunWith(RobolectricTestRunner.class)
public class StoredDataTest {

	@Test
	public void uiDataComesBackFromItsText() {
		UIData data = new UIData();
		data.setParkingSpotLat(32.0853);
		data.setAlgorithmState(3);
		data.setReportInterval("900");
		data.playSound();

		UIData copy = new UIData();
		copy.loadFromString(data.saveToString());

		assertEquals(32.0853, copy.getParkingSpotLat(), 0.0);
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
	public void generalDataComesBackFromItsFile() {
		Context context = RuntimeEnvironment.getApplication();
		GeneralData data = GeneralData.getInstance(context);
		data.setInt("runs", 7);
		data.setString("name", "car");
		data.setBoolean("optOut", true);
		data.SaveToFile(context);
		data.setInt("runs", 8);

		data.ReadFromFile(context);

		assertEquals(7, data.getInt("runs"));
		assertEquals("car", data.getString("name", null));
		assertTrue(data.getBoolean("optOut"));
		assertEquals(5, data.getInt("missing", 5));
	}
}
