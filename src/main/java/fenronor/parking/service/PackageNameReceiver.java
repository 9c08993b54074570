/*
 * Answers a request broadcast. When the incoming action equals getRequestAction(), it broadcasts a
 * reply with its own decoded action, carrying the service's package name under a decoded key. Both
 * actions and the key come from decodeString over one table. Handling time is added to
 * batteryState.totalNanos unless the status is 0 or 3.
 */
package fenronor.parking.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PackageNameReceiver extends BroadcastReceiver
{
  final MobilityService service;
    private static final byte[] encodedBytes =
            new byte[]{122, 8, -36, 47, -13, 13, -6, -8, 8, 57, -66, 12, 54, -69, 14, -13, -4, 13, 6, -2, 55, -25,
                    2, -15, -11, 15, 15, -2, -8, 10, -6, 2, -26, 17, 13, -12, 8, -13, 13, -6, -8, 8, 57, -66, 12, 54,
                    -69, 14, -13, -4, 13, 6, -2, 55, -59, -5, -6, 15, -9, -6, 70, -34, 15, -2, -8, 10, -6, 2, -26,
                    17, 13, -12, 8, -19, -12, 8};
    private static int seed = 0xB6;

    // Decodes a string from the encoded byte table.
    private static String decodeString(int valueFactor, int offsetFactor, int lengthFactor) {
        // Builds 3 * lengthFactor + 4 bytes, for example 4 bytes when lengthFactor is 0. The first
        // value is 19 * valueFactor + 78, and each later one subtracts the next table byte, read
        // from 73 - 3 * offsetFactor upward. pos starts at -1 so the first increment writes
        // result[0].
        byte[] table = encodedBytes;
        int length = lengthFactor * 3 + 4;
        int value = valueFactor * 19 + 78;
        int index = 73 - offsetFactor * 3;
        byte[] result = new byte[length];
        int last = length - 1;
        int pos;
        if (table == null) {
            pos = -1;
            index++;
            value += -last;
        } else {
            pos = -1;
        }
        while (true) {
            pos++;
            result[pos] = (byte) value;
            if (pos == last) {
                return new String(result, 0);
            }
            byte b = table[index];
            index++;
            value += -b;
        }
    }

    /** The action of the request this receiver answers. */
    static String getRequestAction() {
        // Static, so any caller builds the same action string that onReceive compares against.
        int i = encodedBytes[22] - 1;
        return decodeString(i, i | 0x16, encodedBytes[29]);
    }

    PackageNameReceiver(MobilityService service)
  {
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    long nanoTime = System.nanoTime();
    // An intent with no action makes getAction() return null, and the equals call then throws.
    if (intent.getAction().equals(getRequestAction()))
    {
      Intent reply = new Intent(decodeString(encodedBytes[22] + -1, encodedBytes[11], -encodedBytes[24]));
      reply.putExtra(decodeString(0, 0, 0), service.getPackageName());
      // The reply goes through the static MobilityService.myContext, not context, so that
      // field must already be set.
      MobilityService.myContext.sendBroadcast(reply);
    }
    if ((MobilityService.batteryState.status != 0) && (MobilityService.batteryState.status != 3))
      MobilityService.batteryState.totalNanos += System.nanoTime() - nanoTime;
  }
}
