/*
 * Keeps the shared MobilityService.batteryState in step with battery broadcasts. It maps the
 * platform status to codes 0 to 4 and reacts when the device moves onto or off external power. It
 * also tracks the charge level to estimate drain rates in percent per hour. Codes 0 (charging) and
 * 3 (full) count as on power throughout, and the other receivers apply the same test before adding
 * to totalNanos.
 */
package fenronor.parking.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;

class BatteryReceiver extends BroadcastReceiver {

	final MobilityService service;
	
	BatteryReceiver (MobilityService s) {
		service = s;
	}
	

	@Override
	public void onReceive(Context context, Intent intent) {
		long nowN = System.nanoTime();
			// Adjusts the battery metrics in accordance with the message received.
			
			if (intent.getAction().equals(decodeString(strTable[17], strTable[17] - 5, strTable[0]))){
				int oldStatus = MobilityService.batteryState.status;
				// Missing extras default to level 0, scale 100 and unknown status, and unknown
				// status maps to code 4.
				int level = intent.getIntExtra
						(decodeString(strTable[32], strTable[22], strTable[22]), 0);
				int scale = intent.getIntExtra
						(decodeString(strTable[22], strTable[36], strTable[22]), 100);
				int status = intent.getIntExtra
						(decodeString(strTable[22], strTable[22]+8, -strTable[21]), 
								BatteryManager.BATTERY_STATUS_UNKNOWN);
				if (status == BatteryManager.BATTERY_STATUS_CHARGING){
					MobilityService.batteryState.status = 0;
					MobilityService.batteryState.charging = true;
				}
				else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
					MobilityService.batteryState.status = 1;
				}
				else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
					MobilityService.batteryState.status = 2;
				}
				else if (status == BatteryManager.BATTERY_STATUS_FULL) {
					MobilityService.batteryState.status = 3;
					MobilityService.batteryState.charging = true;
					MobilityService.batteryState.chargeStartTime = System.currentTimeMillis();
				}
				else {
					MobilityService.batteryState.status = 4;
				}
				// Going from battery (any code but 0 or 3) to power re-checks the network with
				// true. It schedules a check only if the last check was under 600000 ms ago and
				// the service is active and not suspended, then restarts the main loop with 4. The
				// reverse change re-checks with false and restarts the loop, and a change within
				// the same group does neither.
				if (oldStatus != 0 &&
					oldStatus != 3) {
					if (MobilityService.batteryState.status == 0 ||
						MobilityService.batteryState.status == 3) {
						service.checkNetworkStatus(true);
						if (System.currentTimeMillis() - MobilityService.batteryState.lastCheckTime < 600000L){
							if (MobilityService.active && MobilityService.batteryState.suspended == false)
								MobilityService.scheduleCheck();
						}
						MobilityService.startMainLoop(4);
					}
				}
				else {
					if (oldStatus == 0 ||
							oldStatus == 3) {
							if (MobilityService.batteryState.status != 0 &&
								MobilityService.batteryState.status != 3) {
								service.checkNetworkStatus(false);
								MobilityService.startMainLoop(4);
							}
						}
				}		    			
				
				// Here we compute battery-related metrics
				
				
				float currentLevel = (level * (float)100)/(float)scale;
				// On a drop below minLevel after a rise (charging true), every reference level and
				// time restarts at this reading and no rate is computed. Otherwise rateSample is
				// the drop from previousLevel over the time since peakLevelTime. Example: 90 to 88
				// over 1,800,000 ms gives 3600000 × 2 / 1800001 ≈ 4.0 per hour, and the +1 keeps
				// the divisor above zero.
				if (currentLevel < MobilityService.batteryState.minLevel){
					if (MobilityService.batteryState.charging){
						MobilityService.batteryState.previousLevel = currentLevel;
						MobilityService.batteryState.minLevel = currentLevel;
						MobilityService.batteryState.lastLevel = currentLevel;
						MobilityService.batteryState.minLevelTime = 
								SystemClock.elapsedRealtime();
						MobilityService.batteryState.lastReferenceTime = 
								SystemClock.elapsedRealtime();
						MobilityService.batteryState.peakLevelTime = 
								SystemClock.elapsedRealtime();
						
					}
					else if (currentLevel < MobilityService.batteryState.previousLevel) {
						float rate = 
								(float)(3600000/*millis per hour*/ *
										(MobilityService.batteryState.previousLevel - currentLevel))/
								(SystemClock.elapsedRealtime() -
										MobilityService.batteryState.peakLevelTime + 1);
						MobilityService.batteryState.rateSample = rate;
					}
					if (MobilityService.batteryState.charging == false){
						float rate2 = 
								(float)(3600000/*millis per hour*/ *
										(MobilityService.batteryState.minLevel - currentLevel))/
								(SystemClock.elapsedRealtime() -
										MobilityService.batteryState.minLevelTime + 1);
						// minRate keeps the smallest drop rate measured from minLevel, and a
						// negative minRate is always replaced.
						if (MobilityService.batteryState.minRate > rate2 ||
							MobilityService.batteryState.minRate < 0)
							MobilityService.batteryState.minRate = rate2;
						long since = SystemClock.elapsedRealtime() - 
								MobilityService.batteryState.lastReferenceTime + 1;
					    // Once 12 minutes or more have passed since lastReferenceTime, the drop
					    // since lastLevel gives a longer-window rate. maxRate keeps the largest
					    // such rate, and the reference moves to this reading.
					    if (since > 12/*minutes*/ * 60/*seconds*/ * 1000){
					    	rate2 = 
									(float)(3600000/*millis per hour*/ *
											(MobilityService.batteryState.lastLevel - currentLevel))/
											since;
							if (MobilityService.batteryState.maxRate < rate2 ||
								MobilityService.batteryState.maxRate < 0)
								MobilityService.batteryState.maxRate = rate2;
					    	MobilityService.batteryState.lastReferenceTime = 
									SystemClock.elapsedRealtime();
					    	MobilityService.batteryState.lastLevel = currentLevel;
					    }
					}
					MobilityService.batteryState.charging = false;
					MobilityService.batteryState.minLevel = currentLevel;
					MobilityService.batteryState.minLevelTime = 
							SystemClock.elapsedRealtime();
				}
				// A rise restarts all references at this level and sets charging, so the next drop
				// resets instead of measuring. An equal level changes nothing.
				if (currentLevel > MobilityService.batteryState.minLevel){
					MobilityService.batteryState.minLevel = currentLevel;
					MobilityService.batteryState.lastLevel = currentLevel;
					MobilityService.batteryState.previousLevel = currentLevel;
					MobilityService.batteryState.minLevelTime = 
							SystemClock.elapsedRealtime();
					MobilityService.batteryState.lastReferenceTime = 
							SystemClock.elapsedRealtime();
					MobilityService.batteryState.peakLevelTime = 
							SystemClock.elapsedRealtime();
					MobilityService.batteryState.charging = true;
				}								
			}
			
		if (MobilityService.batteryState.status != 0 &&
			MobilityService.batteryState.status != 3)
			MobilityService.batteryState.totalNanos += ((System.nanoTime() - nowN));

	}


    // Decodes an obfuscated string from strTable
    private static String decodeString (int a, int b, int c) {
        // Builds 5 + c chars: the first is the low byte of 115 - a, and each next one adds
        // strTable[off] - 5, reading from index b + 4.
        char[] strChars = new char[5 +(c)];
        int off = b+4; int asc = 115 - a;
        for (int i = 0; i < strChars.length; ++i) {
            strChars[i] = (char) (asc & 0xFF);
            if (i == strChars.length -1 )
                break;
            else
                asc += (strTable[off] -5);
            off++;
        }
        return new String(strChars);
    }
    private static final byte[] strTable = {
        32, 14, -51, -92, -2, 22, -12, 12, -11, 3, 16, -2, 6, -14, 24, 6, 3, 18, -5, 19, 2, -1, 0,
        -49, 64, 10, 11, -10, 14, 11, -65, 56, 7, 22, -6, 11, 4, -59, 25, 4, 24, 5, -10, 18, 12,
        11, -23, 10, -2, 18, -2, 3, 4
    };
    private static int salt = 49;
}
