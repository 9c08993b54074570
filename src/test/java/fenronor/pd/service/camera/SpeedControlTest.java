package fenronor.pd.service.camera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import fenronor.parking.service.MobilityService;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Job 13, as far as it can be reached: SpeedCamera splits its lines by a delimiter the code
 * hides, so no line here parses, and such a camera keeps its defaults at latitude and longitude 0.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedControlTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void camerasComeFromTheFileAndItsUpdates() throws Exception {
		SpeedControl control = new SpeedControl(app, "cameras.txt");
		assertFalse(control.checkIfCameraNear(0, 0, 0.001));
		assertFalse(control.checkAlert(app, 0, 0, 100, 0, true));

		try (FileOutputStream file = app.openFileOutput("cameras.txt", Context.MODE_PRIVATE)) {
			file.write("camera\nanother camera\n".getBytes("UTF-8"));
		}
		control.update();

		assertTrue(control.checkIfCameraNear(0, 0, 0.001));
		assertFalse(control.checkIfCameraNear(32.08, 34.78, 0.02));
		assertFalse(control.checkAlert(app, 32.08, 34.78, 100, 0, true));
		assertFalse(control.checkAlert(app, 0, 0, 0, 0, true));
	}

	@Test
	public void alertStopsAtTheHiddenImageNames() throws Exception {
		MobilityService.myContext = app;
		try (FileOutputStream file = app.openFileOutput("cameras.txt", Context.MODE_PRIVATE)) {
			file.write("camera\n".getBytes("UTF-8"));
		}
		SpeedControl control = new SpeedControl(app, "cameras.txt");
		// Alert toasts wait four seconds after start-up.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));

		// The alert's image and animation are looked up by names the code hides; none exists.
		assertThrows(Resources.NotFoundException.class, () -> control.checkAlert(app, 0, 0, 100, 0, true));
	}
}
