/*
 * Handles a Bluetooth broadcast that carries a device. It records the device name and connection
 * time on the service and uses the device class to decide the shared sensorData.hasDevice flag. If
 * the flag is true, it asks MobilityService to schedule a check and restart its main loop with 3.
 * Car audio and hands-free classes set the flag outright, while headsets, headphones and the misc
 * class defer to service.isCarConnectionKnown with the name. hasDevice is static and is not
 * cleared here, so an unmatched class leaves the earlier value in force.
 */
package fenronor.parking.service;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.Toast;

class BluetoothReceiver extends BroadcastReceiver {

	final MobilityService service;
	
	BluetoothReceiver (MobilityService s) {
		service = s;
	}
	

	@Override
	public void onReceive(Context context, Intent intent) {
		long nowN = System.nanoTime();
		// A null intent skips all work except the cost accounting at the end.
		if (intent != null) {
		BluetoothDevice device = 
				  intent.getParcelableExtra(decodeString(148,strTable[7],strTable[46]));
		if (device != null) {
			BluetoothClass deviceClass = device.getBluetoothClass();
			String deviceName = device.getName();
			// A device without a name falls back to its address, then to a decoded constant, so a
			// name is always stored.
			if (deviceName == null) {
				deviceName = device.getAddress();
				if (deviceName == null)
					deviceName = decodeString(75,strTable[44],strTable[44] << 2);
			}
			// Name, start time and the resetFlag clear are recorded only when the device reports a
			// class.
			if (deviceClass != null){
				int classCode = 
						deviceClass.getDeviceClass();
				service.connectedDeviceName = deviceName;
				service.connectionStartTime = 
						SystemClock.elapsedRealtime();
				MobilityService.resetFlag = false;
			    // Car audio and hands-free also set connectionType to 1 and write a deviceNote.
			    // The debug toast shows only when mDebugMode is above 0.
			    if (classCode == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO){
					MobilityService.sensorData.hasDevice = true;
					MobilityService.batteryState.connectionType = 1;				    
			    	if (MobilityService.mDebugMode > 0) {
			    		Toast.makeText(service, 
			    				decodeString(178,-strTable[126],-strTable[126]+10)+deviceName, 
			    				Toast.LENGTH_LONG).show();
			    	}

			    	if (deviceName != null)
			    		MobilityService.deviceNote = 
			    		decodeString(187,strTable[46],strTable[46]+30)+deviceName;
			    }
			    if (classCode == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE){
					MobilityService.sensorData.hasDevice = true;
					MobilityService.batteryState.connectionType = 1;				    
			    	if (MobilityService.mDebugMode > 0) {
			    		Toast.makeText(service, 
			    				decodeString(strTable[46],-strTable[126],-strTable[126]+10)+deviceName, 
			    				Toast.LENGTH_LONG).show();
			    	}

			    	if (deviceName != null)
			    		MobilityService.deviceNote = 
			    			decodeString(112,strTable[46],-strTable[73])+deviceName;
			    }
			    // For these classes hasDevice follows service.isCarConnectionKnown, so a known
			    // name counts as a car connection and an unknown one clears the flag.
			    if (classCode == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET){
			    	if (MobilityService.mDebugMode > 0) {
			    		Toast.makeText(service, 
			    				decodeString(59, 12+7, 31)+deviceName, 
			    				Toast.LENGTH_LONG).show();
			    	}
			    	if (deviceName != null){
						MobilityService.sensorData.hasDevice = service.isCarConnectionKnown(deviceName);
			    	}
			    }
			    if (classCode == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES){
			    	if (MobilityService.mDebugMode > 0) {
			    		Toast.makeText(service, 
			    				decodeString(31,-strTable[68],+9-strTable[68])+deviceName, 
			    				Toast.LENGTH_LONG).show();
			    	}
			    	if (deviceName != null){
						MobilityService.sensorData.hasDevice = service.isCarConnectionKnown(deviceName);
			    	}
			    }
			    if (classCode == BluetoothClass.Device.Major.MISC) {
			    	if (MobilityService.mDebugMode > 0) {
			    		Toast.makeText(service, 
			    				decodeString(103, 12+7, 31)+deviceName, 
			    				Toast.LENGTH_LONG).show();
			    	}
			    	if (deviceName != null){
						MobilityService.sensorData.hasDevice = 
								service.isCarConnectionKnown(deviceName);
			    	}			    				    	
			    }
			}
		}
		// Runs for any device event while the flag is true, including events that did not set it.
		// scheduleCheck is further gated on active and not suspended.
		if (MobilityService.sensorData.hasDevice) {
		    if (MobilityService.active && MobilityService.batteryState.suspended == false)
		    	MobilityService.scheduleCheck();
		    MobilityService.startMainLoop(3);
		}
		}
		
		if (MobilityService.batteryState.status != 0 &&
			MobilityService.batteryState.status != 3)
			MobilityService.batteryState.totalNanos += ((System.nanoTime() - nowN));

	}


    // Decodes an obfuscated string from strTable
    private static String decodeString (int a, int b, int c) {
        // Builds 10 + b chars: the first is the low byte of 97 - c, and each next one adds
        // -strTable[off] - 3, reading from index 191 - a.
        char[] strChars = new char[10 +(b)];
        int off = 191-a; int asc = 97 -c;
        for (int i = 0; i < strChars.length; ++i) {
            strChars[i] = (char) (asc & 0xFF);
            if (i == strChars.length -1 )
                break;
            else
                asc += (-strTable[off] -3);
            off++;
        }
        return new String(strChars);
    }
    private static final byte[] strTable = {
        125, -41, -77, 108, -1, -20, -16, 27, -23, 14, -8, -9, 44, -45, -12, 13, -18, 2, -3, -8,
        9, 69, -3, -38, -1, -20, -16, 27, -23, 14, -8, -9, 44, -70, -15, -2, -3, 6, -1, -20, 12,
        -2, 65, -16, 7, -17, 0, 3, 2, 51, -55, -13, -12, 13, -18, 2, -3, -8, 9, 55, -57, -4, -20,
        10, 3, -5, 52, -58, -22, 1, -1, 14, 48, -25, -4, -20, 10, 3, -5, 4, -16, 7, -18, 10, -15,
        10, -3, 34, -45, -12, 13, -18, 2, -3, -8, 9, 69, -3, -56, 4, 0, -6, -4, -11, 6, 43, -70,
        -15, -2, -3, 6, -1, -20, 12, -2, 65, -16, -3, 0, -6, 47, -74, -1, -18, 81, -37, -21, 49,
        -81, 10, -15, 5, -45, -12, 13, -18, 2, -3, -8, 9, 69, -3, -43, 0, 1, -6, -18, 11, -18,
        49, -70, -15, -2, -3, 6, -1, -20, 12, -2, 65, -45, -12, 13, -18, 2, -3, -8, 9, 69, -3,
        -43, 0, 1, -6, -15, 5, -10, -2, 6, -17, 48, -70, -15, -2, -3, 6, -1, -20, 12, -2, 65,
        -45, -12, 13, -18, 2, -3, -8, 9, 69, -3, -43, 4, -16, 7, -18, 10, -15, 10, -3, 34, -70,
        -15, -2, -3, 6, -1, -20, 12, -2, 65,
    };
    private static int salt = 90;
}
