/*
 * Receives a broadcast and starts MobilityService with a decoded action, unless an opt-out boolean
 * in a private preference file is true. The file name, key and action are all rebuilt by decode
 * from DATA.
 */
package fenronor.parking.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class StartOnUser extends BroadcastReceiver
{
	private static final byte[] DATA = {
		13, 98, 1, -9, 7, -19, 0, 2, -14, -63, 60, -18, -60, 63, -20,
		7, -2, -19, -12, -4, -61, 25, 28, -19, 1, -3, -9, 5, -1, -44,
		12, 7, -2, -19, -12, -4, -20, 7, -2, -19, -12, -4, 20, -18,
		-5, -25, 13, -21, -32, 12, 7, -2, -19, -12, -4, -24, 27, -11,
		-5, -6, -17, -7
	};
	private static int decodeSeed = 56;
	// Decodes a string from the packed byte table
	private static String decode(int lenght, int seedValue, int index){
		// Builds lenght*2+13 bytes: the first is 109 - index*2, and each later one adds the next
		// table byte plus 6, reading from DATA[48 - seedValue*4] upward. Lenght 0 gives 13 bytes;
		// lenght -6 gives one byte and reads no table entry.
		int position = 48 - seedValue * 4;
		int size = lenght * 2 + 13;
		byte[] data = DATA;
		int key = 109 - index * 2;
		byte[] t = new byte[size];
		int last = size - 1;
		int counter = 0;
		if (data == null)
		{
			key = last + key + 6;
			position++;
		}
		while (true)
		{
			t[counter] = (byte) key;
			if (counter == last)
			{
				return new String(t, 0);
			}
			counter++;
			key = data[position] + key + 6;
			position++;
		}
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		SharedPreferences runOnBoot = context.getSharedPreferences(decode(DATA[6], -DATA[25], DATA[0]), Context.MODE_PRIVATE);
		// A missing file or key reads as false, so the service starts.
		boolean optedOut=runOnBoot.getBoolean(decode(DATA[2], DATA[6], DATA[6]), false);
		if (!optedOut)
		{
			Intent serviceIntent = new Intent();
			// No extra is added here, unlike StartOnBoot.
			serviceIntent.setAction(decode(10, -DATA[57], -DATA[59]));
			serviceIntent.setClass(context, MobilityService.class);
			context.startService(serviceIntent);
		}
	}
}
