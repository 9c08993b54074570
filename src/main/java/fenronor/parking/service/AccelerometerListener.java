/*
 * Turns each accelerometer reading into timing statistics and a downsampled feed. Gaps between
 * readings give averageInterval and sampleRate, and one reading in every sampleRate goes to
 * MobilityService.estimator. With the debug file flag set, readings are also buffered as text rows
 * and written to two log writers at most once a minute. All sample and timing state sits in the
 * static MobilityService.sensorData and batteryState, which the other receivers share. Handler
 * time is added to totalNanos only while the battery status is neither 0 nor 3, the codes
 * BatteryReceiver gives to charging and full.
 */
package fenronor.parking.service;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

/**
 * Listener for the accelerometer that feeds the estimator
 */


class AccelerometerListener implements SensorEventListener {

	final MobilityService service;
	
	AccelerometerListener (MobilityService s) {
		service = s;
	}
	

    public void onAccuracyChanged(Sensor arg0, int arg1) {

    }
    

    public void onSensorChanged(SensorEvent e) {
    	// Readings from other sensor types, or with fewer than three values, return before any
    	// shared state changes.
    	if (e.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
    		return;
    	if (e.values.length < 3)
    		return;
    	long nowN = System.nanoTime();
    	if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0)
    		Log.i(decodeString(strTable[4],43, -strTable[1]), 
    				getClass().getName()+
    				decodeString(50, strTable[12], strTable[12] | 0x4d));
    	// elapsedRealtime is in milliseconds, so the intervals, averages and maxInterval derived
    	// from it are in milliseconds too.
    	MobilityService.sensorData.lastTimestamp = SystemClock.elapsedRealtime();
    	// While previousTimestamp is -1 no interval is counted, and the reading only seeds the
    	// timestamp.
    	if (MobilityService.sensorData.previousTimestamp != -1){
    		MobilityService.sensorData.intervalSum +=  
    				(MobilityService.sensorData.lastTimestamp - MobilityService.sensorData.previousTimestamp);
    		MobilityService.sensorData.intervalCount++;
    	}
    	// Every 20 intervals the running sum becomes averageInterval and restarts from zero.
    	// sampleRate is taken from the average of the window before, so a change in sensor pace
    	// reaches sampleRate one window late. Example: a previous average of 20 ms gives 200/20 =
    	// 10 in integer division, so one reading in ten goes on to the estimator.
    	if (MobilityService.sensorData.intervalCount == 20){
    		long count = MobilityService.sensorData.intervalCount;
    		long oldAverage = MobilityService.sensorData.averageInterval;
    		if (count > 0) {
    			MobilityService.sensorData.averageInterval = MobilityService.sensorData.intervalSum/count;
    		}
    		MobilityService.sensorData.intervalSum = 0;
    		MobilityService.sensorData.intervalCount = 0;
    		if (oldAverage > 0)
    			MobilityService.sensorData.sampleRate = (int) ((200/oldAverage)+0.5);
    		
    	}
		// maxInterval keeps the longest gap seen between consecutive readings, in milliseconds.
		if (MobilityService.sensorData.previousTimestamp > 0 &&  
				(MobilityService.sensorData.lastTimestamp - MobilityService.sensorData.previousTimestamp) > MobilityService.batteryState.maxInterval)
			MobilityService.batteryState.maxInterval = 
					MobilityService.sensorData.lastTimestamp - MobilityService.sensorData.previousTimestamp;
		MobilityService.sensorData.previousTimestamp = MobilityService.sensorData.lastTimestamp;
    	MobilityService.sensorData.sampleCounter++;
    	
    	// In the case of the A data, we log every single sample
    	if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOG_FILE) > 0){
    		// Raw values are copied here even when this reading will not reach the estimator, so
    		// sensorData.x/y/z can hold a reading newer than the last one estimated.
    		MobilityService.sensorData.x = e.values[0];
    		MobilityService.sensorData.y = e.values[1];
    		MobilityService.sensorData.z = e.values[2];
    		String entry = 
    			String.valueOf(MobilityService.sensorData.lastTimestamp)+
    			decodeString(strTable[48]+1,50, -strTable[31])+
    			String.valueOf(MobilityService.sensorData.x)+
    			decodeString(strTable[48]+1,50, -strTable[31])+
    			String.valueOf(MobilityService.sensorData.y)+
    			decodeString(strTable[48]+1,50, -strTable[31])+
    			String.valueOf(MobilityService.sensorData.z)+
    			decodeString(strTable[48]+1,50, -strTable[31])+
    			MobilityService.batteryState.batteryLevel+
    			decodeString(strTable[4],50,99);
    		service.logBuffer += entry;
    		// The buffer is written only once more than 60 s have passed since lastFlushA. If
    		// primaryWriter is null, reopenLogs is called instead, and the buffered rows are
    		// cleared either way.
    		if (System.currentTimeMillis() - MobilityService.lastFlushA > 60000L){
    			try {
    		    	if (MobilityService.logWriters.primaryWriter != null) {
    		    		MobilityService.logWriters.primaryWriter.write(
    		    				service.logBuffer);
    		    	}
    		    	else
    		    		MobilityService.reopenLogs();
					service.logBuffer = "";
	    			MobilityService.lastFlushA = System.currentTimeMillis();
				} catch (IOException e1) {
					// When the write fails, the rows are discarded, mExceptions is incremented and
					// a decoded message replaces mExceptionStr.
					e1.printStackTrace();
					MobilityService.mExceptions++;
					MobilityService.mExceptionStr =
							decodeString(strTable[12],12+17,strTable[12]);
					service.logBuffer = "";
				}
    		}
    	}
    	
    	// sampleCounter rises on every reading. Only when it reaches sampleRate is the reading
    	// passed on and the counter reset, so a sampleRate of 0 or 1 lets every reading through.
    	if (MobilityService.sensorData.sampleCounter >= MobilityService.sensorData.sampleRate){
    		MobilityService.sensorData.sampleCounter = 0;
    		MobilityService.sensorData.x = e.values[0];
    		MobilityService.sensorData.y = e.values[1];
    		MobilityService.sensorData.z = e.values[2];
    		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOG_FILE) > 0){
        		String entry = 
        			String.valueOf(MobilityService.sensorData.lastTimestamp)+
        			decodeString(strTable[48]+1,50, -strTable[31])+
        			String.valueOf(MobilityService.sensorData.x)+
        			decodeString(strTable[48]+1,50, -strTable[31])+
        			String.valueOf(MobilityService.sensorData.y)+
        			decodeString(strTable[48]+1,50, -strTable[31])+
        			String.valueOf(MobilityService.sensorData.z)+
        			decodeString(strTable[48]+1,50, -strTable[31])+
        			MobilityService.batteryState.batteryLevel+
        			decodeString(strTable[4],50,99);
        		// The secondary log uses the primary row format but only for readings that reach
        		// the estimator, with its own buffer and lastFlushB timer.
        		service.secondBuffer += entry;
        		if (System.currentTimeMillis() - MobilityService.lastFlushB > 60000L){
        			try {
        		    	if (MobilityService.logWriters.secondaryWriter != null) {
        		    		MobilityService.logWriters.secondaryWriter.write(
        		    				service.secondBuffer);
        		    	}
        		    	else
        		    		MobilityService.reopenLogs();
    					service.secondBuffer = "";
    	    			MobilityService.lastFlushB = System.currentTimeMillis();
    				} catch (IOException e1) {
    					e1.printStackTrace();
    					MobilityService.mExceptions++;
    					MobilityService.mExceptionStr =
    							decodeString(strTable[48]+1,salt+10,strTable[12]);
    					service.secondBuffer = "";
    				}
        		}
    		}
    		MobilityService.estimator.estimate(MobilityService.sensorData.x, MobilityService.sensorData.y, MobilityService.sensorData.z);
    	}
    	
    	if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0)
    		Log.i(decodeString(strTable[4],43, -strTable[1]), 
    				getClass().getName()+
    				decodeString(129, strTable[13], strTable[13] | 0x4c));
    	if (MobilityService.batteryState.status != 0 &&
			MobilityService.batteryState.status != 3){
    		MobilityService.batteryState.totalNanos += ((System.nanoTime() - nowN)); 
    	}

    }


    // Decodes an obfuscated string from strTable
    private static String decodeString (int a, int b, int c) {
        // Builds 51 - b chars: the first is the low byte of 109 - c, and each next one adds
        // strTable[off] - 3, reading from index 133 - a.
        char[] strChars = new char[51 - b];
        int off = 133-a; int asc = 109 -c;
        for (int i = 0; i < strChars.length; ++i) {
            strChars[i] = (char) (asc & 0xFF);
            if (i == strChars.length -1 )
                break;
            else
                asc += (strTable[off] -3);
            off++;
        }
        return new String(strChars);
    }
    private static final byte[] strTable = { 
        90, -44, 93, 24, 80, -41, 37, 3, 5, 10, -4, 16, 0, 1, -5, 18, -12, 16, -42, 52, -14, 12, 9,
        -37, 32, 13, 4, -12, 12, -6, 16, -65, 68, 2, -24, 21, 12, 8, -1, 6, -44, 40, -4, 16, -4, 1,
        2, -65, 72, 22, -12, 14, -81, 48, -10, 9, 11, -5, -20, -9, -36, 30, 21, 4, -48, 37, 3, -20,
        38, -5, 3, 1, 16, -41, 38, 6, -4, -52, 76, -2, -6, 14, -12, 80, -41, 37, 3, 5, 10, -4, 16, 0,
        1, -5, 18, -12, 16, -42, 52, -14, 12, 9, -37, 32, 13, 4, -12, 12, -6, 16, -65, 68, 2, -24, 21,
        12, 8, -1, 6, -44, 40, -4, 16, -4, 1, 2, -65, 72, 12, 9, -12, 16, -79, -36, 30, 21, 4, -48,
        37, 3, -17, 38, -6, 1, -24, 38, -5, 3, 1, 16, -41, 38, 6, -4 
    };
    private static int salt = 17;
}
