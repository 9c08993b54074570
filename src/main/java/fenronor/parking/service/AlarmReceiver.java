/*
 * Handles a broadcast by checking an opt-out flag and, unless the flag is set, starting
 * MobilityService. The preference file name, the flag key and the action set on the service intent
 * are all built by decode from this class's own encodedBytes table.
 */
package fenronor.parking.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
   public static final String CUSTOM_INTENT = "fenronor.pd.service.MobilityService";
   private static final String LOG_TAG = "MobilityPD";
   private static final byte[] encodedBytes =
       new byte[]{3, 95, 14, -28, -32, 12, 7, -2, -19, -12, -4, -24, 27, -11, -5, -6, -17, -7, -20,
           7, -2, -19, -12, -4, 20, -18, -5, -25, 13, -21, 7, -19, 0, 2, -14, -63, 60, -18, -60, 63,
           -20, 7, -2, -19, -12, -4, -61, 25, 28, -19, 1, -3, -9, 5, -1, -44, 12, 7, -2, -19, -12,
           -4, 39, -19, 0, 2, -14, -29, -18};
   private static int seed = 46;

   @Override
   public void onReceive(Context context, Intent intent) {
      // The preference file is opened in private mode, and a missing flag reads as false, so
      // the service is started by default.
      boolean optedOut = context
          .getSharedPreferences(decode(encodedBytes[28], encodedBytes[53], -encodedBytes[52]),
              Context.MODE_PRIVATE).getBoolean(decode(encodedBytes[54], encodedBytes[6], 22), false);

      if (!optedOut) {
         Intent serviceIntent = new Intent();

         byte b = encodedBytes[47];
         // The same table byte is passed as start, length and the base of the offset argument.
         serviceIntent.setAction(decode(b, b, b & 0x74));

         // Setting the class makes the intent explicit, so it reaches MobilityService whatever the
         // action string is.
         serviceIntent.setClass(context, MobilityService.class);

         context.startService(serviceIntent);
      }
   }

   // Rebuilds a hidden string from encodedBytes.
   private static String decode(int start, int length, int offset) {
      // The output is length + 8 bytes long, and its first byte is offset * 2 + 65. Because index
      // is incremented before each read, table reads begin at encodedBytes[start + 5].
      int value = offset * 2 + 65;
      int index = start + 4;
      int size = length + 8;
      byte[] table = encodedBytes;
      byte[] array = new byte[size];
      int pos;
      if (table == null) {
         value = value + index + 6;
         pos = 0;
      } else {
         pos = 0;
      }
      while (true) {
         index++;
         int next = pos + 1;
         array[pos] = (byte) value;
         if (next == size) {
            return new String(array, 0);
         }
         // Each next byte is the table byte plus the previous value plus 6, truncated to a byte
         // when it is stored.
         value = table[index] + value + 6;
         pos = next;
      }
   }
}
