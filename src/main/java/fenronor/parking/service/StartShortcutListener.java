/*
 * On a dialog click, sends a broadcast whose extras hold a decoded string, a false flag, an inner
 * intent aimed at this package's NavigateToCar, and an icon resource looked up by name. It then
 * starts MobilityService with a decoded action and finishes the activity, so the broadcast and
 * service start happen before the activity closes.
 */
package fenronor.parking.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

class StartShortcutListener
  implements DialogInterface.OnClickListener
{
  final StartActivity activity;

  StartShortcutListener(StartActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    Intent shortcut = new Intent(decodeString(135, encodedBytes[43], encodedBytes[22]));
    ApplicationInfo appInfo = activity.getApplicationInfo();
    shortcut.putExtra(decodeString(encodedBytes[43], encodedBytes[142], encodedBytes[33]), decodeString(35, 33, encodedBytes[43]));
    shortcut.putExtra(decodeString(210, 35, encodedBytes[122]), false);
    // Pairs the app's package with NavigateToCar's class name, so the inner intent addresses that
    // component directly.
    ComponentName target = new ComponentName(appInfo.packageName, NavigateToCar.class.getName());
    // setComponent returns the same intent, so the explicit inner intent, with its decoded action,
    // can be passed inline as the extra.
    shortcut.putExtra(decodeString(202, encodedBytes[25], encodedBytes[33]), new Intent(decodeString(1 + encodedBytes[44], encodedBytes[7], encodedBytes[33])).setComponent(target));
    Context context = activity.getApplicationContext();
    String packageName = activity.getApplicationContext().getPackageName();
    int i = encodedBytes[30];
    String resourceType = decodeString(92, i + -1, encodedBytes[122]);
    int j = encodedBytes[95];
    // The icon id comes from activity.getResourseIdByName, called with the package, a decoded
    // resource type and a decoded name.
    Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(context, activity.getResourseIdByName(packageName, resourceType, decodeString(j + -1, (j + -1) & 0xF7, encodedBytes[154])));
    shortcut.putExtra(decodeString(85, -encodedBytes[63], encodedBytes[33]), icon);
    activity.sendBroadcast(shortcut);
    Intent serviceIntent = new Intent(decodeString(167, encodedBytes[139], encodedBytes[33]));
    // setClass makes the intent explicit for MobilityService while keeping the decoded action.
    serviceIntent.setClass(activity, MobilityService.class);
    activity.startService(serviceIntent);
    // Closes the activity once the shortcut is sent and the service has been asked to start.
    activity.finish();
  }
    private static final byte[] encodedBytes =
            new byte[]{49, -28, -34, 78, 23, -3, 16, 18, 2, -47, 76, -2, -44, 79, -4, 23, 14, -3, 4, 12, -45, 42, 29,
                    31, -3, 8, 4, 29, -5, -7, 37, -34, 40, 27, 27, 5, 6, 7, 4, 8, 29, -5, 23, 0, 24, 7, 4, 5, -44, 69,
                    15, 16, -5, 19, 16, -60, 65, 29, 6, 8, -7, -41, 79, -1, 17, 13, 12, -7, 28, 9, -60, 37, 15, 16,
                    -5, 19, 16, 23, -3, 16, 18, 2, -47, 76, -2, -44, 79, -4, 23, 14, -3, 4, 12, -45, 41, 44, -3, 17,
                    13, 7, 21, 15, -28, 28, 23, 14, -3, 4, 12, 22, 8, -53, 61, 23, 0, 24, 7, 4, 5, -44, 72, -1, 30, 3,
                    -1, 15, 7, 23, -58, 61, 12, 27, -1, 16, 9, -54, 37, 15, 15, 11, -9, 21, 10, 29, -2, -1, 17, 13,
                    12, -7, 28, 9, 24, -7, 32, -12, 11, 20, 3, 23, 0, 24, 7, 4, 5, -44, 69, 15, 16, -5, 19, 16, -60,
                    65, 29, 6, 8, -7, -41, 79, -1, 17, 13, 12, -7, 28, 9, -60, 37, 4, 22, 9, 27, -3, -3, 24, 6, 16, 7,
                    -5, 12, 13, 15, 0, 19, 22, -12, 8, 27, 45, 15, 0, -58, 55, 54, -79, 45, 40, 27, 23, 0, 24, 7, 4,
                    5, -44, 69, 15, 16, -5, 19, 16, -60, 61, 12, 27, -1, 16, 9, -54, 41, -2, 18, 15, 23, 0, 24, 7, 4,
                    5, -44, 69, 15, 16, -5, 19, 16, -60, 65, 29, 6, 8, -7, -41, 79, -1, 17, 13, 12, -7, 28, 9, -60, 42,
                    -3, 22, 2};
    private static int seed = 0x3A;

    // Decodes a string from the encoded byte table.
    private static String decodeString(int offset, int lengthBase, int valueBase) {
        // Reads from index 243 - offset upward, so an offset of 243 starts at 0 and reads from
        // index 1. The result has 44 - lengthBase bytes, with a first value of valueBase + 70. pos
        // starts at -1 and each later value adds the next table byte and subtracts 10.
        int index = 243 - offset;
        int pos = -1;
        int length = 44 - lengthBase;
        byte[] table = encodedBytes;
        int value = valueBase + 70;
        byte[] result = new byte[length];
        int last = length - 1;
        if (table == null) {
            value = value + index - 10;
        }
        while (true) {
            pos++;
            result[pos] = (byte) value;
            if (pos == last) {
                return new String(result, 0);
            }
            index++;
            value = table[index] + value - 10;
        }
    }
}
