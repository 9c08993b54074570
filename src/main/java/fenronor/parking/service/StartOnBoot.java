/*
 * Receives a broadcast and, unless a stored opt-out flag is true, starts MobilityService with a
 * decoded action and one decoded string extra. The preference file name, flag key, action, extra
 * key and value are all rebuilt by decode from DATA.
 */
package fenronor.parking.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class StartOnBoot extends BroadcastReceiver
{
	private static final byte[] DATA = { 
		39, -90, -97, 89, -7, 19, 0, -2, 14, 63, -60, 18, 60, -63, 20, -7,
		2, 19, 12, 4, 61, -25, -28, 19, -1, 3, 9, -5, 1, 44, -12, -7,
		2, 19, 12, 4, 8, 3, 22, 20, -7, 2, 19, 12, 4, -20, 18, 5,
		25, -13, 21, 32, -12, -7, 2, 19, 12, 4, 24, -27, 11, 5, 6, 17,
		7, -39, 6, 1
	};
	private static int decodeSeed = 59;
	// Decodes a string from the packed byte table
	private static String decode(int lenght, int seedValue, int index) {
		// Builds 33 - index bytes: the first is 116 - seedValue, and each later one is the
		// previous minus the next table byte plus 6. Because position is incremented before use,
		// reading starts at DATA[lenght+5]. Index 32 gives one byte; index 31 gives two.
		int position = lenght + 4;
		int size = 33 - index;
		byte[] data = DATA;
		int key = 116 - seedValue;
		byte[] chars = new byte[size];
		int counter = 0;
		if (data == null)
		{
			key = -size + key + 6;
		}
		while (true)
		{
			position++;
			chars[counter] = (byte) key;
			if (++counter == size)
			{
				return new String(chars, 0);
			}
			key = -data[position] + key + 6;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// getBoolean defaults to false, so a missing file or key counts as not opted out and the
		// service starts.
		SharedPreferences runOnBoot = context.getSharedPreferences(decode(decodeSeed & 0xe6, (decodeSeed & 0xe6) - 1, DATA[14]), Context.MODE_PRIVATE);
		boolean optedOut=runOnBoot.getBoolean(decode(46, DATA[64], DATA[11]), false);
		if (!optedOut)
		{
			Intent serviceIntent = new Intent();
			serviceIntent.setAction(decode(DATA[24], DATA[5], DATA[6]));
			serviceIntent.setClass(context, MobilityService.class);
			// Unlike StartOnUser, this receiver adds one string extra, with both key and value
			// decoded.
			serviceIntent.putExtra(decode(DATA[12], decodeSeed & 0xf6, decodeSeed >>> 1), decode(DATA[51] - 1, DATA[6], DATA[6] | 0x1d));
			context.startService(serviceIntent);
		}
	}
}
