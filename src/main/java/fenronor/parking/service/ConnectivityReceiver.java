/*
 * Keeps MobilityService's wifi state current. On a broadcast whose action matches a decoded
 * string, it reads the NetworkInfo extra, sets the shared sensorState flag and the stateMonitor
 * flag, and restarts the main loop with code 6. The time spent in the handler is added to
 * batteryState.totalNanos except when the battery status is 0 or 3. All state it touches is static
 * on MobilityService, so the service reference held here is not needed to update it.
 */
package fenronor.parking.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

class ConnectivityReceiver extends BroadcastReceiver {
   final MobilityService service;

   ConnectivityReceiver(MobilityService service) {
      this.service = service;
   }

   private static final byte[] encodedBytes = new byte[]{39, -90, -97, 89, -12, 11, -13, 4, 7, 6,
       55, -63, 10, -14, 71, -72, 15, 4, -2, 60, -36, 0, 20, -18, 16, -25, 29, -4, 8, -12, 8, 3, 10,
       -14, -2, 9, -2, 8, 35, -36, 9, -8};
   private static int seed = 150;

   @Override
   public void onReceive(Context context, Intent intent) {
      // The time is taken at entry so that the battery accounting at the end covers the whole
      // handler, decode calls included.
      long nanoTime = System.nanoTime();
      String action = intent.getAction();
      if (action
          .equals(decode(encodedBytes[21], encodedBytes[21] + 1, encodedBytes[21] + 1))) {
         NetworkInfo mNetworkInfo = intent
             .getParcelableExtra(decode(encodedBytes[21] + 1, encodedBytes[21], encodedBytes[21]));
         // A state other than CONNECTED or DISCONNECTED, such as CONNECTING, leaves both flags
         // unchanged, but the main loop is still restarted below.
         if (mNetworkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
            MobilityService.sensorState.wifiConnected = true;
            MobilityService.stateMonitor.setWifiState(true);
         }
         if (mNetworkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
            MobilityService.sensorState.wifiConnected = false;
            MobilityService.stateMonitor.setWifiState(false);
         }
         MobilityService.startMainLoop(6);
      }
      if (MobilityService.batteryState.status != 0 && MobilityService.batteryState.status != 3) {
         MobilityService.batteryState.totalNanos += System.nanoTime() - nanoTime;
      }
   }

   // Rebuilds a hidden string from encodedBytes.
   private static String decode(int start, int length, int offset) {
      // The output has length * 18 + 11 bytes, and table reads begin at encodedBytes[32 - offset *
      // 28]. With encodedBytes[21] equal to 0, the action call gives 29 bytes read from index 4,
      // and the extra-name call gives 11 bytes read from index 32.
      int n2 = start * 13 + 97;
      int n3 = length * 18 + 11;
      int n4 = 31 - offset * 28;
      byte[] array = encodedBytes;
      byte[] array2 = new byte[n3];
      int n10 = n3 - 1;
      int n5;
      if (array == null) {
         n2 = -n2 + n4 + 1;
         n5 = 0;
      } else {
         n5 = 0;
      }
      while (true) {
         n4++;
         array2[n5] = (byte) n2;
         int next = n5 + 1;
         if (n5 == n10) {
            return new String(array2, 0);
         }
         // Each next byte is the previous value minus the table byte plus 1.
         n2 = -array[n4] + n2 + 1;
         n5 = next;
      }
   }
}
