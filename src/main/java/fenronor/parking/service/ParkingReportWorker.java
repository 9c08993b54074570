/*
 * Runs one report upload for a ParkingReporterTask. It drops the task's wifi and wake locks, waits
 * up to 90 s for a data connection, then advances a sequence counter between 0 and 99. It builds a
 * report and sends it to a server chosen by the task's type, making at most two attempts.
 * Afterwards it saves the counter, adds the report length to the task's byte total, and for two
 * type strings stores type, separator and response as the task's result before waking the main
 * loop with code 9. Both locks are released again in finally.
 */
package fenronor.parking.service;

import fenronor.pd.service.util.GeneralUtil;
import fenronor.pd.service.util.ServerClient;

import android.os.SystemClock;

class ParkingReportWorker implements Runnable {
   final ParkingReporterTask reporterTask;

   ParkingReportWorker(ParkingReporterTask task) {
      reporterTask = task;
   }

   @Override
   public void run() {
      try {
         int reportLength = 0;
         // The locks are released before the wait, so the wait of up to 90 s runs without them.
         if (reporterTask.wifiLock.isHeld()) {
            reporterTask.wifiLock.release();
         }
         if (reporterTask.wakeLock.isHeld()) {
            reporterTask.wakeLock.release();
         }
         GeneralUtil.WaitForDataConnection(reporterTask.context, 90000);
         String response = "";

         reporterTask.savedValue += 1;
         // The counter cycles from 0 to 99: at 99 it becomes 100 and is reset to 0.
         if (reporterTask.savedValue > 0x63) {
            reporterTask.savedValue = 0;
         }

         int n = reporterTask.savedValue;

         for (int i = 0; i < 2; i++) {
            // The second attempt adds 100, and mExceptionCode adds thousands. For example, counter
            // 5 with code 2 gives ids 2005 and then 2105.
            int n2 = i * 100 + n;
            String parkingContent = reporterTask
                    .buildReport(reporterTask.type, n2 + ServerClient.mExceptionCode * 1000);
            // A null report ends the loop without sending anything, and reportLength keeps the
            // previous attempt's length.
            if (parkingContent == null) {
               break;
            }
            reportLength = parkingContent.length();
            if (reporterTask.type
                    .equals(decode(encodedBytes[65] - 1, encodedBytes[40], 33))) {
               response = ServerClient.getDataFromServerSingle(ServerClient.KEEP_ALIVE_ADDR, parkingContent, decode(encodedBytes[8], encodedBytes[15], encodedBytes[15] | 0x2d), 30000);
            } else if (reporterTask.type
                           .equals(decode(encodedBytes[54] - 1, encodedBytes[10], encodedBytes[10] + 2))) {
               response = ServerClient.getDataFromServerSingle(ServerClient.TRAFFIC_SERVER_ADDR, parkingContent, decode(encodedBytes[8], encodedBytes[15], encodedBytes[15] | 0x2d), 30000);
            } else if (reporterTask.type.equals(decode(encodedBytes[5], seed & 0x3b, -encodedBytes[57]))) {
               response = ServerClient.getDataFromServerSingle(parkingContent, decode(encodedBytes[8], encodedBytes[15], encodedBytes[15] | 0x2d), 30000, false);
            } else {
               response = ServerClient.getDataFromServerSingle(parkingContent, decode(encodedBytes[8], encodedBytes[15], encodedBytes[15] | 0x2d), 30000, true);
            }
            // A non-null response ends the loop. Each null response increments mTotalTrials, so
            // one run adds at most 2.
            if (response != null) {
               break;
            }
            ++MobilityService.mTotalTrials;
         }
         // Only the last built report's length is added, once, even when two attempts were sent.
         reporterTask.bytes += reportLength;

         // The saved counter is read back on the next run through reporterTask.savedValue.
         MobilityService.WriteIntToPreferences(decode(seed & 0x3b, encodedBytes[60],
             encodedBytes[15]), reporterTask.savedValue);

         // These are the same decode arguments as in getAnsweredReportType.
         if (reporterTask.type.equals(decode(encodedBytes[0], -encodedBytes[58],
             -encodedBytes[64]))) {
            reporterTask.result = reporterTask.type + decode(
                encodedBytes[15], encodedBytes[15] | 0x1e,
                (encodedBytes[15] | 0x1e) + 3) + response;
            MobilityService.startMainLoop(9);
         } else if (reporterTask.type.equals(decode(encodedBytes[65] - 1,
             encodedBytes[40], 33))) {
            reporterTask.result = reporterTask.type + decode(
                encodedBytes[15], encodedBytes[15] | 0x1e,
                (encodedBytes[15] | 0x1e) + 3) + response;

            MobilityService.startMainLoop(9);
         }
      } finally {
         if (reporterTask.wifiLock.isHeld()) {
            reporterTask.wifiLock.release();
         }
         if (reporterTask.wakeLock.isHeld()) {
            reporterTask.wakeLock.release();
         }
      }
      // This runs only after the try completes normally; an exception thrown in the try skips the
      // cpuTime update.
      reporterTask.cpuTime += SystemClock.elapsedRealtime() - reporterTask.startElapsed;
   }

   private static final byte[] encodedBytes = new byte[]{5, -64, 52, -26, -46, 12, -7, -9, 7, 22,
       11, -18, -18, 6, 5, 0, -27, -1, -12, 46, -44, 2, -14, 16, -31, 16, -6, -1, -4, 5, 16, -20,
       -12, 0, -4, -3, -36, 11, 1, -20, 10, -7, 0, 27, -20, -12, 0, -4, -3, -20, -12, 0, -4, -3, 14,
       -14, 36, -25, -15, -1, 17, -7, 1, 27, -38, 9, -2, -20};
   private static int seed = 87;

   /** The report type whose server answer is kept as the task's result. */
   static String getAnsweredReportType() {
      return decode(encodedBytes[0], -encodedBytes[58], -encodedBytes[64]);
   }

   // Rebuilds a hidden string from encodedBytes.
   private static String decode(int length, int start, int offset) {
      // The output has length + 1 bytes, and its first byte is start + 65. Table reads begin at
      // encodedBytes[49 - offset], and each next byte is the previous value minus the table byte
      // minus 1.
      int value = start + 65;
      byte[] array = encodedBytes;
      int index = 49 - offset;
      int size = length + 1;
      byte[] array2 = new byte[size];
      int last = size - 1;
      int pos;
      if (array == null) {
         value = -value + index - 1;
         index++;
         pos = 0;
      } else {
         pos = 0;
      }
      while (true) {
         array2[pos] = (byte) value;
         int next = pos + 1;
         if (pos == last) {
            return new String(array2, 0);
         }
         value = -array[index] + value - 1;
         index++;
         pos = next;
      }
   }
}
