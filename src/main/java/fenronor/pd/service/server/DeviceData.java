package fenronor.pd.service.server;

import android.content.Context;
import android.provider.Settings;

/**
 * Identifies this device to the servers.
 */
public class DeviceData
{
	public static String getDeviceId(Context context)
	{
		// Read from the system settings on each call; nothing is cached here.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
