package fenronor.pd.service.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import fenronor.parking.service.MobilityService;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** Speed cameras from the camera file, their near and alert checks. */
@RunWith(RobolectricTestRunner.class)
public class SpeedControlTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * A camera line in SpeedCamera's order: longitude, latitude, type, speed limit, direction
	 * type, direction, location, number. SpeedCamera splits by a pattern, so the fields are
	 * joined with the first character that its pattern matches.
	 */
	private static String camera(Object... fields) {
		String delimiter = null;
		// Tries characters from the space upward with no upper bound, so the pattern has to match
		// some character or this never ends.
		for (char c = ' '; delimiter == null; c++)
			if (String.valueOf(c).matches(SpeedCamera.getFieldDelimiter()))
				delimiter = String.valueOf(c);
		StringBuilder line = new StringBuilder();
		for (Object field : fields)
			line.append(line.length() > 0 ? delimiter : "").append(field);
		return line.append('\n').toString();
	}

	@Before
	public void writeCameras() throws Exception {
		// Rewritten before each test into the app's private files; the tests read it by this name.
		try (FileOutputStream file = app.openFileOutput("cameras.txt", Context.MODE_PRIVATE)) {
			// One camera facing east (90 degrees) at 50, one facing every way at 80.
			file.write((camera(34.9000, 32.3000, 1, 80, 0, 0, "Junction", 2)
					+ camera(34.7800, 32.0800, 1, 50, 1, 90, "Avenue", 1)).getBytes("UTF-8"));
		}
	}

	@Test
	public void camerasComeFromTheFileAndItsUpdates() throws Exception {
		SpeedControl control = new SpeedControl(app, "none.txt");
		// A file that does not exist gives no cameras rather than an error.
		assertFalse(control.checkIfCameraNear(32.0801, 34.7801, SpeedCamera.DETECTION_GEO_DISTANCE));

		control = new SpeedControl(app, "cameras.txt");
		assertTrue(control.checkIfCameraNear(32.0801, 34.7801, SpeedCamera.DETECTION_GEO_DISTANCE));
		assertFalse(control.checkIfCameraNear(31.5000, 34.5000, SpeedCamera.DETECTION_GEO_DISTANCE));
		// Over the limit, heading the camera's way: an alert.
		assertTrue(control.checkAlert(app, 32.0801, 34.7801, 70, 90, true));

		// update() reads the file again, so with it deleted the camera is gone.
		app.deleteFile("cameras.txt");
		control.update();
		assertFalse(control.checkIfCameraNear(32.0801, 34.7801, SpeedCamera.DETECTION_GEO_DISTANCE));
	}

	@Test
	public void alertNeedsTheCamerasDirectionAndASpeedOverItsLimit() {
		CamerasDataBase cameras = new CamerasDataBase(app, "cameras.txt");
		// Heading 100 against the camera's 90 still alerts. Index 0 is the Avenue camera, although
		// it is the second line of the file.
		CamerasDataBase.Alert alert = cameras.checkCamerasForAlert(32.0801, 34.7801, 70, 100, true);
		assertTrue(alert.isAlert);
		assertEquals(50, alert.speedLimit);
		assertEquals(0, alert.cameraIndex);

		// 40 is under the limit of 50.
		assertFalse(cameras.checkCamerasForAlert(32.0801, 34.7801, 40, 90, true).isAlert);
		// 270 is the opposite way to the camera.
		assertFalse(cameras.checkCamerasForAlert(32.0801, 34.7801, 70, 270, true).isAlert);
		// 0.0099 degrees of latitude further north, about 1.1 km, is out of range.
		assertFalse(cameras.checkCamerasForAlert(32.0900, 34.7801, 70, 90, true).isAlert);
		// Without a speed the limit isn't checked.
		assertTrue(cameras.checkCamerasForAlert(32.0801, 34.7801, 0, 90, false).isAlert);

		// A camera of direction type 0 faces every way.
		alert = cameras.checkCamerasForAlert(32.3001, 34.9001, 100, 200, true);
		// Junction alerts at any heading, and its index is 1.
		assertTrue(alert.isAlert);
		assertEquals(80, alert.speedLimit);
		assertEquals(1, alert.cameraIndex);
	}

	@Test
	public void alertStopsAtTheHiddenImageNames() throws Exception {
		MobilityService.myContext = app;
		SpeedControl control = new SpeedControl(app, "cameras.txt");
		// Alert toasts wait four seconds after start-up.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));

		// The alert's image and animation are looked up by names the code hides; none exists.
		assertThrows(Resources.NotFoundException.class, () -> control.checkAlert(app, 32.0801, 34.7801, 70, 90, true));
	}
}
