/*
 * Shows an alert dialog straight from onCreate, with no layout of its own; its title, message and
 * single button label are rebuilt by decode from DATA, and the button is handed to
 * NoParkingDismissListener along with this activity. getResourseIdByName joins a package, class
 * and entry name with two decoded separators and resolves the result through the app's resources.
 */
package fenronor.parking.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;

public class NoParkingMessage extends Activity
{
	public static final String NO_CAR_LOCATION = "Car location is not available \r\n"
		+ "In order to enable automatic car finding, please make sure GPS and Network location are enabled.\r\n"
		+ "Please try again after the next time you park your car.";
	private static final byte[] DATA = {
		49, -28, -34, 78, -28, -35, -5, 10, 68, -45, -44, 89, -35, -30, -17,
		-30, -17, 82, -76, -3, 12, 2, -19, 11, -6, 1, 78, -73, -10, 83,
		-78, -1, -5, 84, -65, -21, 21, -8, -3, 11, -1, -10, 7, 69, 19,
		3, -63, -37, 78, -79, -3, 14, -1, -13, 82, -84, 5, 79, -69, -9,
		13, -1, -10, 7, 69, -65, -20, 1, 5, 2, 12, -19, 11, 6, 67,
		-67, 2, -17, 82, -70, -3, -5, 10, -5, -5, 7, 59, 12, -80, 4,
		7, 4, -18, 14, 69, -77, 12, -10, 6, 69, -83, -2, 3, 13, 69,
		-39, -9, -3, 51, -65, -13, 10, 68, -46, -23, -15, -3, 8, -3, 7,
		75, -76, -3, 12, 2, -19, 11, -6, 1, 78, -65, -17, 13, 69, -69,
		-9, 13, -1, -10, 7, 1, 54, 33, 3, -70, -28, 7, 4, -18, 14,
		69, -84, 2, -7, 89, -65, -6, 6, -8, -5, 78, -65, -5, -14, 15,
		-13, 82, -84, 12, 3, 69, -78, 9, -19, 4, 84, -84, 11, -4, 8,
		69, -89, 10, -6, 85, -80, 15, -17, 7, 75, -89, 10, -6, 3, 82,
		-67, 2, -17, 68
	};
	private static int decodeSeed = 116;	
	// Decodes a string from the packed byte table
	private static String decode(int lenght, int seedValue, int index)
	{
		byte[] data = DATA;
		// Builds 185 - seedValue bytes: the first is lenght + 47, and each later one subtracts the
		// next table byte, starting at DATA[index+4]. So seedValue 184 gives one byte, and 183
		// gives two, (lenght+47) then (lenght+47 - DATA[index+4]). A seedValue above 185 makes a
		// negative array size and throws NegativeArraySizeException.
		int position = index + 4;
		int key = lenght + 47;
		int size = 185 - seedValue;
		byte[] chars = new byte[size];
		int last = size - 1;
		int counter = 0;
		if (data == null)
		{
			key = last + -position;
			position++;
		}
		while (true)
		{
			chars[counter] = (byte) key;
			if (counter == last)
			{
				return new String(chars, 0);
			}
			key += -data[position];
			position++;
			counter++;
		}
	}
	public int getResourseIdByName(String packageName, String className, String name) {
	    // The first separator is a single character because seedValue 184 gives size 1.
	    String fullname = packageName + decode(DATA[23], 184, DATA[25]-1)  + className+decode(DATA[25]-1, (DATA[25]-1)|184, DATA[25]-1) + name;
	    Resources res = getApplicationContext().getResources();
	    // getIdentifier returns 0 when no resource matches the joined name.
	    int resId = res.getIdentifier(fullname, null, null);
	    return resId;
	}
	/** Called when the activity is first created. */ 
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		// The dialog is created, configured and shown in onCreate, tied to this activity.
		AlertDialog infoDlg = new AlertDialog.Builder(this).create(); 
		infoDlg.setTitle(decode(-DATA[114], 174, DATA[25])); 
		infoDlg.setMessage(decode(-DATA[66], DATA[25]-1, DATA[23])); 
		// The listener is given this activity.
		infoDlg.setButton(decode(decodeSeed&168, decodeSeed&168|151, DATA[25]-1), new NoParkingDismissListener(this));
		infoDlg.show();	
	}
}
