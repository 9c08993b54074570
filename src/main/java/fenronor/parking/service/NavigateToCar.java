package fenronor.parking.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Has no layout of its own; it only starts the service and closes.
 */
public class NavigateToCar extends Activity
{
	private static final byte[] DATA = {
		73, 73, 105, 42, -7, 19, 0, -2, 14, 63, -60, 18, 60, -63, 20,
		-7, 2, 19, 12, 4, 61, -25, -28, 19, -1, 3, 9, -5, 1, 44, -12, -7, 2, 19, 12, 4, -7, 19, 0, -2, 14, 63, -60,
		18, 60, -63, 20, -7, 2, 19, 12, 4, 61, -26, 19, -15, 19, 8, 12, -13, 21, -20, 17, 11, -10, 34, 8, -11
	};
	private static int decodeSeed = 9;
	// Decodes a string from the packed byte table
	private static String decode(int lenght, int seedValue, int index)
	{
		int size = 33 - lenght * 4;
		byte[] data = DATA;
		int position = 35 - seedValue * 32;
		int key = 97 - index * 2;
		byte[] chars = new byte[size];
		int counter = 0;
		if (data == null)
		{
			key = -position + key + 6;
		}
		while (true)
		{
			chars[counter] = (byte) key;
			if (++counter == size)
			{
				return new String(chars, 0);
			}
			position++;
			key = -data[position] + key + 6;
		}
	}
	/** The action of the request this screen sends to the service. */
	static String getNavigateAction()
	{
		return decode(DATA[6], DATA[6], DATA[6]);
	}
	/** Called when the activity is first created. */ 
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
	} 
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// start the service and close this activity
		Intent activeIntent = new Intent(decode(DATA[6], DATA[6], DATA[6]));
		activeIntent.setClass(this, MobilityService.class);
		startService(activeIntent); 
		finish();
	}
}
