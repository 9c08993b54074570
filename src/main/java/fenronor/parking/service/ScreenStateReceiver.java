/*
 * Compares each broadcast action with two strings decoded from its table. On the first match it
 * marks serviceState active, wakes the main loop with code 5, and may restart detection. On the
 * second it marks serviceState inactive and wakes the loop with code 5. Handling time is added to
 * batteryState.totalNanos unless the status is 0 or 3.
 */
package fenronor.parking.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenStateReceiver extends BroadcastReceiver
{
  final MobilityService service;

  ScreenStateReceiver(MobilityService service)
  {
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    long nanoTime = System.nanoTime();
    // Used with equals below, so a broadcast with a null action throws.
    String action = intent.getAction();
    byte b1 = encodedBytes[9];
    if (action.equals(decodeString(b1, b1, b1)))
    {
      MobilityService.serviceState.active = true;
      MobilityService.startMainLoop(5);
      // Detection restarts only if the last change was under 600000 ms ago, there are fewer than
      // 30 changes, detection is enabled and none is in progress. Example: a change 300000 ms ago
      // with 12 changes restarts detection.
      if ((System.currentTimeMillis() - MobilityService.serviceState.lastChangeTime < 600000L) && (MobilityService.serviceState.changeCount < 30) && (MobilityService.detectionEnabled) && (!MobilityService.serviceState.inProgress))
        MobilityService.restartDetection();
    }
    byte b2 = encodedBytes[9];
    int i = -encodedBytes[8];
    // Different arguments from the first check give a second decoded action; both checks run on
    // every broadcast.
    if (action.equals(decodeString(b2, i, i)))
    {
      MobilityService.serviceState.active = false;
      MobilityService.startMainLoop(5);
    }
    if ((MobilityService.batteryState.status != 0) && (MobilityService.batteryState.status != 3))
      MobilityService.batteryState.totalNanos += System.nanoTime() - nanoTime;
  }

    private static final byte[] encodedBytes =
            new byte[]{34, -24, 7, 35, 18, -5, 19, 2, -1, 0, -49, 64, 10, 11, -10, 14, 11, -65, 56, 7, 22, -6, 11, 4,
                    -59, 42, -11, 20, -8, 5, 14, 22, -11, -4, 5, 18, -5, 19, 2, -1, 0, -49, 64, 10, 11, -10, 14, 11,
                    -65, 56, 7, 22, -6, 11, 4, -59, 42, -11, 20, -8, 5, 14, 22, -11, 4};
    private static int seed = 0xB8;

    // Decodes a string from the encoded byte table.
    private static String decodeString(int valueFactor, int offsetFactor, int lengthBase) {
        int length = lengthBase + 31;
        int index = 34 - offsetFactor * 31;
        int value = 97 - valueFactor * 3;
        byte[] table = encodedBytes;
        byte[] result = new byte[length];
        int last = length - 1;
        int pos;
        if (table == null) {
            pos = -1;
            value = index + last - 5;
        } else {
            pos = -1;
        }
        while (true) {
            pos++;
            result[pos] = (byte) value;
            if (pos == last) {
                return new String(result, 0);
            }
            index++;
            value = table[index] + value - 5;
        }
    }
}
