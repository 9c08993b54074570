/*
 * Receives activity recognition results on the service's worker thread and forwards them to
 * MobilityService in a new explicit intent. The intent carries the most probable activity's type,
 * confidence and name, plus separate confidences for five activities. The action, the extra names,
 * the log text and the worker thread name are all built at runtime by decode from the shared
 * encodedBytes table. getTypeExtra and getConfidenceExtra call decode with the same arguments as
 * the type and confidence extras, so code that reads the forwarded intent gets matching names. An
 * intent without a recognition result is only logged.
 */
package fenronor.parking.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

public class ActivityRecognitionIntentService extends IntentService {
   /**
    * Every decode call in this class walks this one table, so changing, inserting or removing a
    * byte changes each string whose range covers it. The index arguments used as decode parameters
    * also read their values from here.
    */
   private static final byte[] encodedBytes  = new byte[]{126, 7, -60, -53, -10, 10, -28, 12, -8, -6, 1, -14, 2, -7, -22, -12, -7, 1, 29, -49, -4, 3, -8, 0, -6, -14, 6, -7, -6, 6, -8, -5, 36, -49, -4, 3, -8, 0, -6, -14, 6, -7, -6, 6, -8, -5, 6, -8, -13, 44, -49, -4, 3, -8, 0, -6, -14, 6, -7, -4, 10, -12, -14, -5, -10, 2, -2, -8, -6, -13, 4, -17, -4, 3, -8, 0, -6, -14, 6, -7, -10, 4, 6, -4, 10, -8, -12, 1, -27, 17, -14, 2, -3, -22, 42, -49, -4, 3, -8, 0, -6, -14, 6, -7, 6, -8, -13, 6, -10, 2, -18, 8, -11, -13, 3, 52, -71, 7, 49, -74, 9, -18, -9, 8, 1, -7, 50, -36, -39, 8, -12, -8, -2, -16, -10, 33, -23, -18, -9, 8, 1, -7, 8, -17, 3, -14, -5, -10, 44, -49, -4, 3, -8, 0, -6, -14, 6, -7, -18, 8, -11, -13, 3, 52, -71, 7, 49, -74, 9, -18, -9, 8, 1, -7, 50, -24, -7, -22, 6, -18, 8, -16, -10, -11, 5, 0, 7, -2, -24, 10, -7, -22, 6, -18, 8, -16, -10, 84, -83, 8, -17, 3, 64, -51, -6, -4, 4, 32, -6, -5, -5, -5, -7, -22, 6, -18, 8, -16, -10};
   private static       int    seed            = 45;

   /**
    * Maps the activity type code to a name; each known type has its own name, and any other code
    * gets the same name as UNKNOWN.
    */
   private String getActivityTypeName(int n) {
      String s;
      switch (n) {
         case DetectedActivity.IN_VEHICLE: {
            s = decode(208, encodedBytes[1], encodedBytes[7]);
            break;
         }
         case DetectedActivity.ON_BICYCLE: {
            s = decode(129, encodedBytes[1], encodedBytes[26]);
            break;
         }
         case DetectedActivity.ON_FOOT: {
            s = decode(153, encodedBytes[70], encodedBytes[26]);
            break;
         }
         case DetectedActivity.STILL: {
            // The same table byte serves as both the length and the starting value argument.
            byte b = encodedBytes[12];
            s = decode(170, b, b);
            break;
         }
         case DetectedActivity.UNKNOWN: {
            s = decode(147, encodedBytes[70], encodedBytes[23]);
            break;
         }
         case DetectedActivity.TILTING: {
            s = decode(108, encodedBytes[70], encodedBytes[10]);
            break;
         }
         default: {
            s = decode(147, encodedBytes[70], encodedBytes[23]);
            break;
         }
      }
      return s;
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      // Only an intent that carries a recognition result is unpacked; any other intent goes to the
      // error log branch.
      if (ActivityRecognitionResult.hasResult(intent)) {
         ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
         DetectedActivity mostProbableActivity = result.getMostProbableActivity();
         int confidence = mostProbableActivity.getConfidence();
         int type = mostProbableActivity.getType();
         String activityTypeName = getActivityTypeName(type);
         // Confidences are read for in vehicle, on bicycle, on foot, still and tilting; unknown is
         // not forwarded as a separate extra.
         int inVehicleConfidence = result.getActivityConfidence(DetectedActivity.IN_VEHICLE);
         int onBicycleConfidence = result.getActivityConfidence(DetectedActivity.ON_BICYCLE);
         int onFootConfidence = result.getActivityConfidence(DetectedActivity.ON_FOOT);
         int stillConfidence = result.getActivityConfidence(DetectedActivity.STILL);
         int tiltingConfidence = result.getActivityConfidence(DetectedActivity.TILTING);
         // The explicit class keeps the forwarded intent inside this app.
         Intent forward = new Intent(decode(54, encodedBytes[18] + 1, encodedBytes[18] + 1 & 0x75));
         forward.setClass(this, MobilityService.class);
         // These decode arguments are identical to getConfidenceExtra's, so that method returns
         // this extra's name.
         forward.putExtra(decode(141, encodedBytes[1], -encodedBytes[110]), confidence);
         // These decode arguments are identical to getTypeExtra's, so that method returns this
         // extra's name.
         forward.putExtra(decode(132, encodedBytes[10], encodedBytes[10]), type);
         forward.putExtra(decode(70, encodedBytes[10], encodedBytes[1]), activityTypeName);
         forward.putExtra(decode(120, encodedBytes[5], -encodedBytes[110]), inVehicleConfidence);
         forward.putExtra(decode(197, -encodedBytes[112], 19), onBicycleConfidence);
         forward.putExtra(decode(67, -encodedBytes[112], -encodedBytes[112] + 4), onFootConfidence);
         forward.putExtra(decode(184, encodedBytes[7], encodedBytes[12]), stillConfidence);
         forward.putExtra(decode(166, -encodedBytes[112], encodedBytes[10]), tiltingConfidence);
         // Each result produces one startService call, which delivers the intent to
         // MobilityService.
         this.startService(forward);
      } else {
         Log.e(decode(199, encodedBytes[23], encodedBytes[115]), decode(-encodedBytes[14], -encodedBytes[14] - 2, -encodedBytes[14] - 2));
      }
   }

   public ActivityRecognitionIntentService() {
      // The name passed to IntentService, which it uses for its worker thread, is also produced by
      // decode.
      super(decode(encodedBytes[23], encodedBytes[184], encodedBytes[184] << 2));
   }

   /** Name of the extra that carries the most probable activity type. */
   static String getTypeExtra() {
      return decode(132, encodedBytes[10], encodedBytes[10]);
   }

   /** Name of the extra that carries the most probable activity's confidence. */
   static String getConfidenceExtra() {
      return decode(141, encodedBytes[1], -encodedBytes[110]);
   }

   // Rebuilds a hidden string from encodedBytes.
   private static String decode(int offset, int count, int seed) {
      byte[] eb = encodedBytes;
      // The output has count + 3 bytes. Its first byte is 117 - seed, and table reads begin at
      // index 212 - offset; for example, offset 208 starts reading at encodedBytes[4].
      int o = 117 - seed;
      int i = 212 - offset;
      int max = count + 3;
      byte[] encoded = new byte[max];
      int max1 = max - 1;
      int pos;
      int index;
      if (eb == null) {
         pos = 0;
         index = i;
         index++;
         o = -o + i - 5;
      } else {
         pos = 0;
         index = i;
      }
      // Each byte after the first equals the previous value minus the next table byte minus 5,
      // truncated by the cast. That makes count + 2 reads, which must all stay inside
      // encodedBytes, or an ArrayIndexOutOfBoundsException is thrown.
      while (true) {
         encoded[pos] = (byte) o;
         if (pos == max1) {
            // The String(byte[], int hibyte) constructor with hibyte 0 maps each byte to the char
            // (b & 0xff). No charset is involved, so the result is always in the range 0 to 255.
            return new String(encoded, 0);
         }
         pos++;
         byte b = eb[index];
         index++;
         o = -b + o - 5;
      }
   }
}
