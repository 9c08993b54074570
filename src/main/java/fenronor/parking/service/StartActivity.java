/*
 * Shows a dialog in onCreate with a decoded title, message and two buttons: the first is wired to
 * StartShortcutListener, the second to TermsDeclineListener, and both are given this activity. All
 * its strings come from decode over DATA. getResourseIdByName resolves a package, class and entry
 * name joined by two decoded separators.
 */
package fenronor.parking.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;

public class StartActivity extends Activity
{
	public static final String TERMS_OF_USE = "By clicking on \"Accept\" you confirm that: \n\n"
		+ "1.\tYou will recieve a FindMyCar icon on your homepage. pressing it will allow you to always find your parked car...";

	private static final byte[] DATA =
	{ 86, -30, -92, 32, -29, 6, -2, -9, -5, 14, 69, -33, -38, -11, 13, 0,
			-8, 8, -9, -6, -33, 2, -9, 3, -5, 9, -55, 89, -67, -9, 3, 6,
			-8, 2, -5, 7, 71, -79, 1, 78, -2, -31, -34, 0, -2, -11, -4,
			82, 2, -89, 10, -6, 85, -67, -12, 1, 8, -3, -9, 5, 77, -84,
			12, 7, -19, 58, 26, 22, 0, -39, 3, 37, -80, -22, -6, 85, -87,
			14, -3, 0, 76, -82, 13, 2, -6, 4, -17, 17, 69, -65, 65, -38,
			-35, -5, 10, 23, -44, 54, -30, -17, 82, -73, 6, -12, 1, 78,
			-79, 1, 78, -89, 10, -6, 3, 82, -72, -7, 2, 8, -11, 15, -6,
			2, 55, 14, -80, -2, 13, -14, 0, 10, -5, 7, 71, -73, -11, 84,
			-87, 14, -3, 0, 76, -65, -11, 0, -3, -8, 87, -89, 10, -6, 85,
			-84, 5, 79, -65, -11, -11, 22, -24, 6, 83, -70, -3, -5, 10, 68,
			-89, 10, -6, 3, 82, -80, 15, -17, 7, 6, 1, 68, -67, 2, -17,
			68, 0, 0, -34, 0, -2, -11, -4 };

	private static int decodeSeed = 172;
	// Decodes a string from the packed byte table
	private static String decode(int lenght, int seedValue, int index)
	{
		// Builds index+1 bytes: the first is lenght+47, and each later one subtracts the next
		// table byte, starting at DATA[seedValue+5]. For example, index 1 gives lenght+47, then
		// lenght+47-DATA[seedValue+5]. Here index sets the length and seedValue the start, unlike
		// NoParkingMessage's decode.
		int key = lenght + 47;
		int position = seedValue + 4;
		int size = index + 1;
		byte[] data = DATA;
		byte[] chars = new byte[size];
		int last = size - 1;
		int counter = 0;
		if (data == null)
		{
			key = last + -key;
		}
		while (true)
		{
			chars[counter] = (byte) key;
			if (counter == last)
			{
				return new String(chars, 0);
			}
			counter++;
			position++;
			key += -data[position];
		}
	}
	public int getResourseIdByName(String packageName, String className, String name) {
		// Both separators are decoded from the same start in the table and differ only in lenght,
		// which sets their first character.
		String fullname = packageName + decode(-DATA[13], -DATA[38], DATA[15])  + className+decode(DATA[15], -DATA[38], DATA[15]) + name;
		Resources res = getApplicationContext().getResources();
		// getIdentifier returns 0 when nothing matches.
		int resId = res.getIdentifier(fullname, null, null);
		return resId;
	}
	/** Called when the activity is first created. */ 
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		AlertDialog infoDlg = new AlertDialog.Builder(this).create(); 
		// Unary minus binds tighter than &, so the length argument is (-DATA[38])&16, either 0 or
		// 16, giving a 1- or 17-character title.
		infoDlg.setTitle(decode(-DATA[4], -DATA[38], -DATA[38]&16)); 
		// Index 158 gives a 159-byte message.
		infoDlg.setMessage(decode(-DATA[64], -DATA[64]+2, 158)); 
		infoDlg.setButton(
		decode(DATA[87]+1, (DATA[87]+1)|161, DATA[59]), new StartShortcutListener(this));
		// setButton2 adds the second button, which runs TermsDeclineListener.
		infoDlg.setButton2(decode(DATA[67]-1, DATA[119], DATA[5]), new TermsDeclineListener(this));
		infoDlg.show();
	
	}
}
