/*
 * Receives broadcasts that carry a BluetoothDevice and uses them to close out timing for the
 * device that MobilityService is tracking. If the device's name (or address) equals
 * service.connectedDeviceName and a start time is set, it adds the elapsed time to the per-device
 * totals, and also to the session totals while session timing is on. For any device that reports a
 * class, it then clears sensorData.hasDevice for some audio and misc classes, clears
 * connectedDeviceName and sets a decoded bluetoothStatus. Time spent in onReceive is added to
 * batteryState.totalNanos unless the battery status is 0 or 3.
 */
package fenronor.parking.service;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.Toast;

class BluetoothDeviceReceiver extends BroadcastReceiver
{
  /**
   * Owner of the connection fields and time maps that this receiver reads and updates.
   */
  final MobilityService service;
    /**
     * Source bytes for decodeString; each call walks its own slice, starting at an index derived
     * from its arguments.
     */
    private static final byte[] encodedBytes =
            new byte[]{68, 36, -9, -22, -45, -12, 13, -18, 2, -3, -8, 9, 69, -3, -43, 0, 1, -6, -18, 11, -18, 49, -71,
                    -8, -13, 13, -15, -2, -3, 6, -1, -20, 12, -2, 65, -45, -12, 13, -18, 2, -3, -8, 9, 69, -3,
                    -56, 4, 0, -6, -4, -11, 6, 43, -71, -8, -13, 13, -15, -2, -3, 6, -1, -20, 12, -2, 65, -45,
                    -12, 13, -18, 2, -3, -8, 9, 69, -3, -38, -1, -20, -16, 27, -23, 14, -8, -9, 44, -71, -8,
                    -13, 13, -15, -2, -3, 6, -1, -20, 12, -2, 65, -45, -12, 13, -18, 2, -3, -8, 9, 69, -43,
                    4, -16, 7, -18, 10, -15, 10, -3, 34, -71, -8, -13, 13, -15, -2, -3, 6, -1, -20, 12, -2,
                    65, -4, -2, 6, -16, 7, -17, 0, 3, 2, 51, -55, -13, -12, 13, -18, 2, -3, -8, 9, 55, -57,
                    -4, -20, 10, 3, -5, 52, -58, -22, 1, -1, 14, 48, -25, -4, -20, 10, 3,
                    -5, -16, -3, 0, -6, 47, -74, -1, -18, 81, -37, -21, 49, -81, 10, -15,
                    5, -45, -12, 13, -18, 2, -3, -8, 9, 69, -3, -43, 0, 1, -6, -15, 5,
                    -10, -2, 6, -17, 48, -71, -8, -13, 13, -15, -2, -3, 6, -1, -20, 12, -2, 65};
    /**
     * ORed into some offsets passed to decodeString.
     */
    private static int seed = 0x82;

    // Decodes a string from the encoded byte table.
    private static String decodeString(int offset, int lengthBase, int valueBase) {
        byte[] table = encodedBytes;
        int index = 185 - offset;
        int value = 110 - valueBase;
        int length = 37 - lengthBase;
        byte[] result = new byte[length];
        int last = length - 1;
        int pos;
        if (table == null) {
            value = -last + index - 3;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            result[pos] = (byte) value;
            int next = pos + 1;
            if (pos == last) {
                // The (byte[], hibyte) String constructor builds each char as (0 << 8) | (b &
                // 0xff), so every byte maps to a char from 0 to 255.
                return new String(result, 0);
            }
            index++;
            value = -table[index] + value - 3;
            pos = next;
        }
    }

    BluetoothDeviceReceiver(MobilityService service)
  {
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Start of the window charged to batteryState.totalNanos at the end, including the null-intent
    // path.
    long nanoTime = System.nanoTime();
    if (intent != null)
    {
      // The extra key is decoded from the table; if the intent has no such extra, device is null
      // and only the battery accounting runs.
      BluetoothDevice device = intent.getParcelableExtra(decodeString(encodedBytes[157], encodedBytes[15], encodedBytes[6]));
      if (device != null)
      {
        BluetoothClass bluetoothClass = device.getBluetoothClass();
        String deviceName = device.getName();
        // Falls back from name to address to a fixed string, so deviceName is never null when
        // compared below.
        if (deviceName == null)
        {
          deviceName = device.getAddress();
          if (deviceName == null)
            deviceName = decodeString(-encodedBytes[79], -encodedBytes[31], 41);
        }
        if (bluetoothClass != null)
        {
          // Only the tracked device with a positive start time ends a timing period. Zeroing
          // connectionStartTime next stops a repeated broadcast from adding the same period twice.
          if ((deviceName.equals(service.connectedDeviceName)) && (this.service.connectionStartTime > 0L))
          {
            // Example: start 10000 and now 70000 give 60000 ms. This assumes connectionStartTime
            // was taken from the same elapsedRealtime clock.
            long connectedTime = SystemClock.elapsedRealtime() - service.connectionStartTime;
            service.connectionStartTime = 0L;
            if (service.deviceConnectionTimes.containsKey(service.connectedDeviceName))
            {
              // The stored array is changed in place and then put back under the same key.
              // Example: 60000 already stored plus 30000 connected leaves 90000.
              long[] total = service.deviceConnectionTimes.get(this.service.connectedDeviceName);
              total[0] = (connectedTime + total[0]);
              service.deviceConnectionTimes.remove(this.service.connectedDeviceName);
              service.deviceConnectionTimes.put(service.connectedDeviceName, total);
            }
            else
            {
              long[] total = new long[1];
              total[0] = connectedTime;
              service.deviceConnectionTimes.put(this.service.connectedDeviceName, total);
            }
            // Session totals grow only while the flag is set. The flag is cleared just below after
            // any matched period, so later periods are left out of session totals until something
            // sets it again.
            if (MobilityService.sessionTimingEnabled)
            {
              if (service.sessionConnectionTimes.containsKey(this.service.connectedDeviceName))
              {
                long[] total = service.sessionConnectionTimes.get(service.connectedDeviceName);
                total[0] = (connectedTime + total[0]);
                service.sessionConnectionTimes.remove(service.connectedDeviceName);
                service.sessionConnectionTimes.put(this.service.connectedDeviceName, total);
              }
              else
              {
                long[] total = new long[1];
                total[0] = connectedTime;
                service.sessionConnectionTimes.put(this.service.connectedDeviceName, total);
              }
            }
            MobilityService.sessionTimingEnabled = false;
          }
          // Car audio, hands-free, headset, headphones and Major.MISC clear the audio-connected flag;
          // any other class leaves it as it was. The toasts appear only in debug mode.
          int deviceClass = bluetoothClass.getDeviceClass();
          if (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO)
          {
            if (MobilityService.mDebugMode > 0)
              Toast.makeText(service, decodeString(120, encodedBytes[138], encodedBytes[85]) + deviceName, Toast.LENGTH_LONG).show();
            MobilityService.sensorData.hasDevice = false;
          }
          if (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE)
          {
            if (MobilityService.mDebugMode > 0)
              Toast.makeText(service, decodeString(87, encodedBytes[46], encodedBytes[85]) + deviceName, Toast.LENGTH_LONG).show();
            MobilityService.sensorData.hasDevice = false;
          }
          if (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET)
          {
            if (MobilityService.mDebugMode > 0)
              Toast.makeText(service, decodeString(0x34 | seed, encodedBytes[185], encodedBytes[85]) + deviceName, Toast.LENGTH_LONG).show();
            MobilityService.sensorData.hasDevice = false;
          }
          if (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES)
          {
            if (MobilityService.mDebugMode > 0)
              Toast.makeText(service, decodeString(encodedBytes[15], encodedBytes[8], encodedBytes[85]) + deviceName, Toast.LENGTH_LONG).show();
            MobilityService.sensorData.hasDevice = false;
          }
          // Major.MISC is 0, so this branch matches only a device class value of 0.
          if (deviceClass == BluetoothClass.Device.Major.MISC)
          {
            if (MobilityService.mDebugMode > 0)
              Toast.makeText(service, decodeString(0x15 | seed, encodedBytes[185], encodedBytes[85]) + deviceName, Toast.LENGTH_LONG).show();
            MobilityService.sensorData.hasDevice = false;
          }
          // Cleared for every device that has a class, whether or not its name matched the tracked
          // one.
          service.connectedDeviceName = null;
          byte b = encodedBytes[150];
          MobilityService.bluetoothStatus = decodeString(b, b & 0xE9, encodedBytes[15]);
        }
      }
    }
    // Charges the handling time only when the battery status is neither 0 nor 3.
    if ((MobilityService.batteryState.status != 0) && (MobilityService.batteryState.status != 3))
      MobilityService.batteryState.totalNanos += System.nanoTime() - nanoTime;
  }
}
