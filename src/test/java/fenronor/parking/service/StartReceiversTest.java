/*
 * Checks that StartOnBoot, StartOnUser and AlarmReceiver each start MobilityService on their
 * action, and stop doing so once their opt-out flag is stored. The preference file and key are not
 * named in the test. storeOptOut finds them by running the receiver against a ContextWrapper whose
 * preferences are wrapped in a Proxy. That Proxy records the key passed to getBoolean, and the
 * flag is then written as true.
 */
package fenronor.parking.service;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Boot, user present and the alarm start the service unless the stored opt-out flag is set. */
@RunWith(RobolectricTestRunner.class)
public class StartReceiversTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Lets the receiver run once with the real preferences, noting which file and flag it reads,
	 * then stores that flag as true. The names stay inside the test.
	 */
	private void storeOptOut(BroadcastReceiver receiver) {
		// Slot 0 receives the preference file name and slot 1 the boolean key the receiver reads.
		final String[] asked = new String[2];
		// The receiver runs with an empty intent and may start the service here, which is why
		// started services are cleared afterwards.
		receiver.onReceive(new ContextWrapper(app) {
			@Override
			public SharedPreferences getSharedPreferences(String name, int mode) {
				asked[0] = name;
				final SharedPreferences real = super.getSharedPreferences(name, mode);
				return (SharedPreferences) Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class<?>[] { SharedPreferences.class }, (proxy, method, args) -> {
							// If the receiver reads several booleans, only the last key read is
							// kept.
							if (method.getName().equals("getBoolean"))
								asked[1] = (String) args[0];
							// Every call is forwarded to the real preferences, so the receiver
							// behaves as it normally would.
							return method.invoke(real, args);
						});
			}
		}, new Intent());
		// commit writes synchronously, so the next onReceive reads the stored flag.
		app.getSharedPreferences(asked[0], 0).edit().putBoolean(asked[1], true).commit();
		shadowOf(app).clearStartedServices();
	}

	private void checkStartsUnlessOptedOut(BroadcastReceiver receiver, String action) {
		// Without the flag, the action must start MobilityService.
		receiver.onReceive(app, new Intent(action));
		assertTrue(MobilityService.class.getName()
				.equals(shadowOf(app).getNextStartedService().getComponent().getClassName()));

		storeOptOut(receiver);
		// With the flag stored, the same action must start nothing.
		receiver.onReceive(app, new Intent(action));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void bootStartsTheService() {
		checkStartsUnlessOptedOut(new StartOnBoot(), Intent.ACTION_BOOT_COMPLETED);
	}

	@Test
	public void userPresentStartsTheService() {
		checkStartsUnlessOptedOut(new StartOnUser(), Intent.ACTION_USER_PRESENT);
	}

	@Test
	public void alarmStartsTheService() {
		checkStartsUnlessOptedOut(new AlarmReceiver(), AlarmReceiver.CUSTOM_INTENT);
	}
}
