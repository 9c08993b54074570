/*
 * Fetches a route between two coordinate pairs via ServerClient.getRouteFromYOURS and reads its
 * travel time with XmlParser. It logs the inputs and the result, then broadcasts the time under
 * MobilityService.FENRONOR_WALKING_TIME using the stored context. A null route leaves the time at
 * 0, which is still broadcast. run blocks until the route call returns.
 */
package fenronor.parking.service;

import fenronor.pd.service.util.ServerClient;
import fenronor.pd.service.util.XmlParser;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

class RouteTravelTimeTask implements Runnable {
  final Context context;
  final double startLat;
  final double startLng;
  final double endLat;
  final double endLng;

  final YoursTask task;

  private static final byte[] encodedBytes = new byte[] { 0, -128, 57, -27, -98, 16, 31, -7, 31, 7, 38, -7, 10, 22, 16, -1, 3, 22, 36, 3, 15, 16, 9, 21, -10, 25, 25, 10, 22, -70, 19, 49, -7, -5, 69, -56, 2, 17, 16, 47, -21, 15, 63, 2, 17, 16, 47, -7, -5, 69, -70, 25, 10, 22, 54, -4, 1, 10, 27, 20, 12, -70, 19, 49, -21, 15, 63, 5, 14, 9 };

  private static int seed = 30;

  // Decodes a string from the encoded byte table.
  private static String decodeString(int offset, int lengthBase, int valueBase) {
    int index = 67 - offset;
    int value = valueBase + 32;
    int length = 16 - lengthBase;
    byte[] table = encodedBytes;
    byte[] result = new byte[length];
    int pos;
    if (table == null) {
      index++;
      value = -length + value + 14;
      pos = 0;
    } else {
      pos = 0;
    }
    while (true) {
      int next = pos + 1;
      result[pos] = (byte) value;
      if (next == length) {
        return new String(result, 0);
      }
      byte b = table[index];
      index++;
      value = -b + value + 14;
      pos = next;
    }
  }

  RouteTravelTimeTask(YoursTask yoursTask, double startLat, double startLng, double endLat, double endLng, Context context) {
      task = yoursTask;
      this.startLat = startLat;
      this.startLng = startLng;
      this.endLat = endLat;
      this.endLng = endLng;
      this.context = context;
  }

  @Override
  public void run() {
      // Coordinates go out as Double.toString text; for example 52.5 becomes "52.5".
      String route = ServerClient.getRouteFromYOURS(Double.toString(startLat), Double.toString(startLng), Double.toString(endLat), Double.toString(endLng), decodeString(encodedBytes[60], encodedBytes[22], 51), 8000, decodeString(encodedBytes[0], encodedBytes[60], encodedBytes.length));
      int travelTime = 0;
      if (route != null) {
          // Parsed only when a route came back; otherwise the 0 set above stands.
          travelTime = new XmlParser(route).getRouteTravelTime();
      }
      Log.i(decodeString(encodedBytes[54] - 1, encodedBytes[0], encodedBytes[0] | 0x27),
              decodeString(seed & 0x78, (seed & 0x78) & 0x2e, encodedBytes.length) + startLat + decodeString(seed + 2, encodedBytes[9], encodedBytes[0]) + startLng + decodeString(encodedBytes[10], encodedBytes[22], encodedBytes[0]) + endLat + decodeString(seed & 7, encodedBytes[22], encodedBytes[0]) + endLng + decodeString(encodedBytes[37], encodedBytes[12], encodedBytes[0]) + travelTime);
      Intent walkingTime = new Intent(MobilityService.FENRONOR_WALKING_TIME);
      // The extra carries the parsed travel time, or 0 on failure, to receivers of
      // MobilityService.FENRONOR_WALKING_TIME.
      walkingTime.putExtra(decodeString(seed | 0x20, (seed | 0x20) & 0x7, 84), travelTime);
      // Sent through the context given to the constructor, not the task.
      context.sendBroadcast(walkingTime);
  }
}
