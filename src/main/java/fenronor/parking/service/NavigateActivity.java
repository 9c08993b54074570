/*
 * Shows a list screen built from parallel string arrays in the launching intent's extras: labels
 * fill the rows, and tapping row N starts a new activity from actions[N] and uris[N], then closes
 * this screen. The title starts as a string resource and is then replaced by a weekday, hour and
 * minute taken from a timestamp extra. Extra keys, resource names and log messages are rebuilt at
 * run time by xor from DATA, and the static getters rebuild the same keys so a launcher can fill
 * the intent. Log messages all go through one UpdateTask, each run on a new thread.
 */
package fenronor.parking.service;

import fenronor.pd.service.server.DeviceData;
import fenronor.pd.service.server.UpdateTask;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Calendar;

public class NavigateActivity extends ListActivity
{
	/**
	 * Read only by xor: each byte, minus 12, is added to the running character code, so changing
	 * one byte alters every later character of any string whose walk passes over it.
	 */
	private static final byte[] DATA = {
		72, 79, -60, 56, 1, 16, 4, 13, 9, 31, -2, 13, -4, 26, -3, 9, 36, 45, 9, 31, -2,
		-11, 46, -1, 11, 17, 6, 29, 1, 18, 11, -66, 65, 42, -2, 25, -19, 30, 19, 5, 10, 29, -3, 11, -20, 45, 26, 13,
		1, 17, -1, 31, 1, 18, 11, -66, -6, 11, 22, 3, 26, -3, 9, 36, 45, 9, 31, -2, -11, 46, -1, 11, 17, 6, 29, 1,
		18, 11, -66, 58, 45, 17, 1, 9, 15, 6, 10, 31, 1, 18, 11, -18, 46, -1, 26, 12, -2, 11, 24, 10, 12, 0, 25, 2,
		27, 14, 5, 2, 9, 36, 13, 10, 3, 17, 5, 14, 29, 1, 18, 11, 17, 24, 3, 7, 9, 36, -6, 31, 13, 9, -2, 9, 36, 14,
		11, 2, 9, 36, 0, 25, 9, 13, -3, 9, 36, 13, 26, 13, 1, 17, -1, 31, 1, 18, 11, 17, -8, 33, 1, 23, 4, 5, 15,
		12, 26, -1, 26, 12
	};
	
	private static int decodeSeed = 195;

	public int getResourseIdByName(String packageName, String className, String name) {
		// getIdentifier gets a null type and package, so fullname must carry package, type and
		// entry in one string; it returns 0 when nothing matches, and getString(0) in onCreate
		// would then throw NotFoundException.
		String fullname = packageName + xor(DATA[101], DATA[13], DATA[103])  + className+xor(DATA[101], DATA[84], DATA[103]) + name;
		Resources res = getApplicationContext().getResources();
		int resId = res.getIdentifier(fullname, null, null);
		return resId;
	}

	private UpdateTask updateTask;
	private Thread uploadThread = null;

	String[] uris = null, labels=null, actions = null, exNames=null;
	ArrayAdapter<String> listAdapter = null;
	
	private DeviceData deviceData;

	/**
	 * Stores the message on the single updateTask built in onCreate, then runs that task on a new
	 * thread, so onCreate must run before any call.
	 */
	public void SendLogToServer(String msgData)
	{
		updateTask.setValue(msgData);
		uploadThread = new Thread(updateTask);
		uploadThread.start();
	}
	
	Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		deviceData = new DeviceData();
		// The device id and server URL are fixed when the activity is created.
		updateTask = new UpdateTask(deviceData.getDeviceId(getBaseContext()), MobilityService.serverUrl);
		Resources resources = getResources();
		String pkgName = getApplicationContext().getPackageName();
		setTitle(resources.getString(getResourseIdByName(pkgName, xor(DATA[39], 83, 105), xor(DATA[25], DATA[25] << 2, 140))));
		setTitleColor(Color.GRAY);
		context=this;
		// Without extras the arrays stay null, no adapter or long-click listener is set, and the
		// resource title remains.
		if (this.getIntent().getExtras()!=null)
		{
			//Get uris,labels,actions,extraNames
			uris = this.getIntent().getExtras().getStringArray(xor(DATA[123], decodeSeed & 0x17f, 93));
			labels = this.getIntent().getExtras().getStringArray(xor(DATA[26], DATA[32], 157));
			actions = this.getIntent().getExtras().getStringArray(xor(DATA[26], DATA[32], 110));
			exNames = this.getIntent().getExtras().getStringArray(xor(DATA[6], DATA[6] | 0x40, DATA[103]));
			// getLong returns 0 when the key is missing, which gives the epoch instant in the
			// device's time zone.
			long timestamp=this.getIntent().getExtras().getLong(xor(DATA[59], 84, DATA[23]));
			Calendar time= Calendar.getInstance();
			time.setTimeInMillis(timestamp);
			int hour = time.get(Calendar.HOUR_OF_DAY);
			int min = time.get(Calendar.MINUTE);
			int day = time.get(Calendar.DAY_OF_WEEK);
			String dayString="";
			// DAY_OF_WEEK yields 1 (Sunday) to 7 (Saturday); any other value falls to default and
			// leaves dayString empty.
			switch (day)
			{
				case 0:
					dayString=xor(DATA[39], 51, 100);
					break;
				case 1:
					dayString=xor(DATA[39], 51, 100);
					break;
				case 2:
					dayString=xor(DATA[39], DATA[17], decodeSeed & 0x3a0);
					break;
				case 3:
					dayString=xor(DATA[26], 52, DATA[26]);
					break;
				case 4:
					dayString=xor(-DATA[156], DATA[3]-1, DATA[3]-1-4);
					break;
				case 5:
					dayString=xor(DATA[123], 52, 133);
					break;
				case 6:
					dayString=xor(DATA[39], 38, 116);
					break;
				case 7:
					dayString=xor(DATA[123], 51, 121);
					break;
				default:
			}
			// Hour and minute are appended as plain ints, so minute 5 shows as 5, not 05.
			setTitle(dayString+xor(DATA[101], DATA[101], DATA[103])+hour+xor(DATA[101], DATA[13], DATA[103])+min);
			//set dataAdapter
			if (uris!=null&&labels!=null&&actions!=null)
			{
				// exNames is not checked, so the list and this log appear whenever uris, labels
				// and actions are all present; labels supplies the row text.
				SendLogToServer(xor(DATA[157] + 1, DATA[16], DATA[79] + 1));
				listAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,labels);
				setListAdapter(listAdapter);
			}
			// Set even when no adapter was attached.
			getListView().setOnItemLongClickListener(new NavigateItemLongClickListener(this));
		}
	}
	
	@Override
	protected void onListItemClick(ListView listView, View view, int position,long id)
	{
		super.onListItemClick(listView, view, position, id);
		// position indexes uris and actions directly, so both arrays must be at least as long as
		// labels.
		String uri = uris[position];
		String action = actions[position];
		SendLogToServer(xor(39, DATA[16], DATA[95])  + labels[position]);
		//Start the related intent
		if ((uri != null )&&(action!=null))
		{
			Intent intent = new Intent(action,Uri.parse(uri));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		//Close current activity
		finish();
	}
	
	/** Names of the extras this screen reads from its launching intent. */
	static String getUrisExtra()
	{
		return xor(DATA[123], decodeSeed & 0x17f, 93);
	}

	static String getLabelsExtra()
	{
		return xor(DATA[26], DATA[32], 157);
	}

	static String getActionsExtra()
	{
		return xor(DATA[26], DATA[32], 110);
	}

	static String getExtraNamesExtra()
	{
		return xor(DATA[6], DATA[6] | 0x40, DATA[103]);
	}

	static String getParkingTimeExtra()
	{
		return xor(DATA[59], 84, DATA[23]);
	}

	// Decodes a string of lenght+1 bytes from the packed byte table
	private static String xor(int lenght, int seed值, int index)
	{
		// The first byte is seed+32 and each later byte is the previous plus the next table byte
		// minus 12, reading DATA[index+5] onward; e.g. lenght 2 gives seed+32, then
		// +DATA[index+5]-12, then +DATA[index+6]-12. Each sum is cast to byte, and new
		// String(chars, 0) turns each byte into a char with high byte 0, so negative bytes become
		// chars 128 to 255.
		int position = index + 4;
		int key = seed值 + 32;
		byte[] data = DATA;
		byte[] chars = new byte[lenght + 1];
		int last = lenght;
		int counter = -1;
		if (data == null)
		{
			key = last + position - 12;
		}
		while (true)
		{
			counter++;
			chars[counter] = (byte) key;
			if (counter == last)
			{
				return new String(chars, 0);
			}
			position++;
			key = data[position] + key - 12;
		}
	}
}
