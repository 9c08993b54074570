/*
 * Decides when to raise a speed-camera alert and delivers it as a toast image and an audio clip.
 * checkAlert asks the CamerasDataBase built in the constructor for an alert and drops repeats for
 * the same camera within a minute. It then shows a toast throttled to one per four seconds, plays
 * a clip and sends a log through MobilityService. Audio goes through a static MediaPlayer and
 * isPlaying flag, shared by all instances and reset by AudioCompletionListener when a clip ends.
 */
package fenronor.pd.service.camera;

import fenronor.parking.service.MobilityService;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Class for checking speed cameras and alert
 *
 */
public class SpeedControl {
	
	/**
	 * The flags are distinct powers of two, so they combine by OR: audio plus vibration is 1 | 4 =
	 * 5.
	 */
	static final public int NO_ALERTS = 0;
	static final public int AUDIO_ALERT_FLAG = 1;
	static final public int TTS_ALERT_FLAG = 2;
	static final public int VIBRATION_ALERT_FLAG = 4;
	static final public int VISUAL_ALERT_FLAG = 8;

	
	/**
	 * Bitmask of the flags above, kept for callers through getAlerts and setAlerts; checkAlert
	 * does not consult it.
	 */
	private int alerts = NO_ALERTS;
	/**
	 * elapsedRealtime of the last toast shown; the starting value of 0 lets the first toast
	 * through.
	 */
	private long lastToastTime = 0;
	/**
	 * cameraIndex of the last camera alerted; -1 matches no camera, so any alert passes.
	 */
	private int lastAlertId = -1;
	private long lastAlertTime = 0;
	private Context context;
	/**
	 * Suffix of the resource name that audioAlert(Context) plays; the constructor sets a default.
	 */
	private String cameraName; 
	private CamerasDataBase database;
	
	public SpeedControl(Context context, String fName) {
		this.cameraName = decodeString(encodedStrings[8], encodedStrings[66], decodeSeed >>> 1);
		this.context = context;
		
		// The database is built at once from fName, so update and the check methods need no
		// further setup.
		database = new CamerasDataBase(this.context, fName);
		
		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			Log.i(decodeString(encodedStrings[16], encodedStrings[19], encodedStrings[19] & 0x35),
					decodeString(decodeSeed, 180, encodedStrings[133]) + fName );
		}
	}
	
	public void setCameraName(String name) {
		cameraName = name;
	}
	
	public void update() {
		database.update();
	}
	
	public int getAlerts() {
		return this.alerts;
	}
	
	public void setAlerts(int alerts2) {
		this.alerts = alerts2;
	}
	
	/**
	 * Check camera near this position 
	 * @param latGrid
	 * @param lngGrid
	 * @param distance
	 * @return
	 */
	public boolean checkIfCameraNear(double latGrid, double lngGrid, double distance) {
		boolean result = database.checkCamerasDistance(latGrid, lngGrid, distance);
		
		return result;
		
	}
	
    public boolean checkAlert(Context context, double latGrid, double lngGrid, int speed, int direction, boolean ifSpeedPresent) {
    	// The database decides whether this position, speed and heading warrant an alert; the rest
    	// of the method only filters and delivers it.
    	CamerasDataBase.Alert alert = database.checkCamerasForAlert(latGrid, lngGrid, speed, direction, ifSpeedPresent);
		
		// After more than 60 s since the last alert, the method forgets that camera so it may
		// alert again. Example: with an alert at 100000 ms, the same camera at 150000 is
		// suppressed, and at 160001 it alerts again.
		if ((lastAlertTime+60000) < (SystemClock.elapsedRealtime())) {
			this.lastAlertId = -1;
		}
        
		// No alert, or a repeat of the last camera, returns the database's verdict without toast,
		// sound or log, so callers still see true near a camera already announced.
		if (!alert.isAlert || alert.cameraIndex == lastAlertId) {
			return alert.isAlert;
		}
		
        // The toast keeps its own 4 s throttle, so a second camera within that time gets sound but
        // no new image.
        showAlertToast(context, 200, alert.speedLimit);
        
		// Sound alert 
		audioAlert(context);

		// Recorded only after delivery, so the 60 s window starts from the alert actually given.
		lastAlertId = alert.cameraIndex;
		lastAlertTime = SystemClock.elapsedRealtime();

		MobilityService.SendLogToServer(decodeString(encodedStrings[18], 278, encodedStrings[133])+ lngGrid
				+ decodeString(encodedStrings[33], decodeSeed + 1, 59) + latGrid
				+ decodeString(encodedStrings[67], encodedStrings[67] | 0xd8, 59) + speed);
		return alert.isAlert;
	}

    private void showAlertToast(final Context context, final int duration, double speedLimit) {
    	// Shows at most one toast per 4000 ms: with lastToastTime at 10000, a call at 13999
    	// returns, and one at 14000 shows and stores 14000.
    	if (lastToastTime + 4000 <= SystemClock.elapsedRealtime()) {
    		lastToastTime = SystemClock.elapsedRealtime();
    	}
    	else {
    		return;
    	}
    	
    	
        Toast toast = new Toast(context);
        
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        ImageView imview = new ImageView(context);
        
        // Exact equality picks an image for limits 50 to 110 in steps of 10; any other value, such
        // as 55 or 0, falls through to the last branch's image.
        if (speedLimit == 50.0)
        	imview.setImageResource(MobilityService.getResourseIdByName(context.getApplicationContext().getPackageName(), decodeString(encodedStrings[45], -encodedStrings[34], encodedStrings[9]), decodeString(-encodedStrings[17], 130, encodedStrings[48])));
        else
        	if (speedLimit == 60.0)
        	imview.setImageResource(MobilityService.getResourseIdByName(context.getApplicationContext().getPackageName(), decodeString(encodedStrings[45], -encodedStrings[34], encodedStrings[9]), decodeString(-encodedStrings[17], 155, encodedStrings[48])));
        	else
        		if (speedLimit == 70.0)
        			imview.setImageResource(MobilityService.getResourseIdByName(context.getApplicationContext().getPackageName(), decodeString(encodedStrings[45], -encodedStrings[34], encodedStrings[9]), decodeString(-encodedStrings[17], 105, encodedStrings[48])));
        		else 
        			if (speedLimit == 80.0)
        				imview.setImageResource(MobilityService.getResourseIdByName(context.getApplicationContext().getPackageName(), decodeString(encodedStrings[45], -encodedStrings[34], encodedStrings[9]), decodeString(-encodedStrings[17], encodedStrings[62], encodedStrings[48])));
        			else
        				if (speedLimit == 90.0)
        					imview.setImageResource(MobilityService.getResourseIdByName(context.getApplicationContext().getPackageName(), decodeString(encodedStrings[45], -encodedStrings[34], encodedStrings[9]), decodeString(-encodedStrings[17], encodedStrings[58], encodedStrings[48])));
        				else
        					if (speedLimit == 100.0)
        						imview.setImageResource(MobilityService.getResourseIdByName(context.getApplicationContext().getPackageName(), decodeString(encodedStrings[45], -encodedStrings[34], encodedStrings[9]), decodeString(-encodedStrings[202], -encodedStrings[202] | 0xe4, encodedStrings[48])));
        					else
        						if (speedLimit == 110.0)
        							imview.setImageResource(MobilityService.getResourseIdByName(context.getApplicationContext().getPackageName(), decodeString(encodedStrings[45], -encodedStrings[34], encodedStrings[9]), decodeString(-encodedStrings[202], 226, encodedStrings[48])));        					
					else
						imview.setImageResource(MobilityService.getResourseIdByName(context.getApplicationContext().getPackageName(), decodeString(encodedStrings[45], -encodedStrings[34], encodedStrings[9]), decodeString(-encodedStrings[32], 88, encodedStrings[8])));
        
        Animation animation = AnimationUtils.loadAnimation(context,
                MobilityService.getResourseIdByName(context.getApplicationContext().getPackageName(),
                		decodeString(encodedStrings[44], encodedStrings[44] | 0xd8, encodedStrings[291]),
                		decodeString(encodedStrings[8], -encodedStrings[32], -encodedStrings[32] + 1)));
        imview.setAnimation(animation);
        layout.addView(imview);
        
        // The toast shows the custom image layout for Toast.LENGTH_LONG.
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
    
    
	/**
	 * Static, so every SpeedControl and AudioCompletionListener shares one player; isPlaying must
	 * guard it, because after release the field still holds the released player.
	 */
	static MediaPlayer mediaPlayer = null;
	static  boolean isPlaying = false;
	
	
	public void audioAlert(Context context) {
		
		// Returns while a clip plays, so alerts never overlap. Once a clip ends, isPlaying is
		// false and a new player replaces the released one.
		if (mediaPlayer != null && isPlaying) {
        	return;
        }
        
        
        try {
		
			// MediaPlayer.create returns null when it cannot prepare the resource, and any
			// exception is swallowed, so a missing clip means silence rather than a crash.
			mediaPlayer = MediaPlayer.create(context,
				MobilityService.getResourseIdByName(context.getApplicationContext().getPackageName(), decodeString(encodedStrings[20], encodedStrings[20] | 0x14, encodedStrings[67]), 
						decodeString(encodedStrings[20], -encodedStrings[7], encodedStrings[8])+cameraName));

			if (mediaPlayer != null) {
				mediaPlayer.setScreenOnWhilePlaying(true);
				isPlaying =true;
				// The listener is set before start, so the flag is cleared and the player released
				// when playback ends.
				mediaPlayer.setOnCompletionListener(new AudioCompletionListener(this));
				mediaPlayer.start();
			}

        } catch (Exception e) {
        }
		
	}
	
	
	/**
	 * Same steps as audioAlert(Context), but the name suffix comes from the caller instead of
	 * cameraName.
	 */
	public void audioAlert(Context context, String resourceName) {
		
		if (mediaPlayer != null && isPlaying) {
        	return;
        }
        
        
        try {
			mediaPlayer = MediaPlayer.create(context,
				MobilityService.getResourseIdByName(context.getApplicationContext().getPackageName(), decodeString(encodedStrings[20], encodedStrings[20] | 0x14, encodedStrings[67]), 
						decodeString(encodedStrings[20], -encodedStrings[7], encodedStrings[8])+resourceName));
				
			if (mediaPlayer != null) {
				mediaPlayer.setScreenOnWhilePlaying(true);
				isPlaying =true;
				mediaPlayer.setOnCompletionListener(new AudioCompletionListener(this));
				mediaPlayer.start();
			}

        } catch (Exception e) {
        }
		
	}
 
	
	
	public void audioAlertStop(Context context) {
		// Stops a clip only while one plays, by releasing the player; an idle or finished player
		// is left as it is.
		if (mediaPlayer != null && isPlaying) {
			isPlaying = false;
		    mediaPlayer.release();
		}
	}
	
	private void vibrate2(Context context, long millisec) {
		Vibrator vibrator = (Vibrator) context.getSystemService(decodeString(encodedStrings[45], 210, encodedStrings[20])); 
		vibrator.vibrate(millisec);
	}

	
	
	private void noOp() {
	}

	
	
	private static final byte[] encodedStrings = {
		85, -3, 101, 41, -50, 8, -11, -13, 3, 18, 7, -4, -35, -17, 3, -18, 12, -23, 11,
		-1, 0, -8, -6, -9, -10, 12, -27, -19, 12, -27, 17, -6, -15, 2, -22, -40, -4, 44, -2, -2, -21, 8, -23, -4, 1,
		5, -25, -2, 6, -5, -4, -4, -3, -17, 3, -18, 12, -3, 38, -1, -5, -77, 63, -1, -5, -52, 33, 4, -4, 1, 5, -25,
		-2, 6, -5, -4, -4, -3, -17, 3, -18, 12, -3, 38, -1, -5, -77, 63, -1, -5, -52, 34, 3, -2, 6, -5, -4, 0, -9,
		-3, -17, 3, -18, 12, -3, -7, -12, -2, -1, -8, -4, 1, 5, -25, -2, 6, -5, -4, -4, -3, -17, 3, -18, 12, -3, 38,
		-1, -5, -77, 63, -1, -5, -52, 35, 2, -4, 1, 5, -25, -2, 6, -5, -4, -4, -3, -17, 3, -18, 12, -3, 38, -1, -5,
		-77, 63, -1, -5, -52, 37, 0, -4, 1, 5, -25, -2, 6, -5, -4, -4, -3, -17, 3, -18, 12, -3, 38, -1, -5, -77, 63,
		-1, -5, -52, 36, 1, -34, 6, -5, -4, 28, -49, -4, -11, -3, -2, -2, 71, -78, -10, -11, 6, 3, -24, 10, -4, 51,
		7, -75, -8, -8, 2, 64, -78, -15, 78, 8, 2, -21, 12, -24, 0, -8, -18, 0, -9, -61, -2, 6, -5, -4, 34, -4, 1,
		5, -25, -2, 6, -5, -4, -4, -3, -17, 3, -18, 12, -3, 38, -1, -5, -77, 63, -1, -5, -52, 41, -5, -4, -4, 1, 5,
		-25, -2, 6, -5, -4, -4, -3, -17, 3, -18, 12, -3, 38, -1, -5, -77, 63, -1, -5, -52, 41, -4, -5, -34, 6, -5,
		-4, 28, -35, -17, 46, 21, -49, -26, -24, 50};	

	/**
	 * Passed as an argument in several decodeString calls here, so changing it changes those texts
	 * and resource names.
	 */
	private static int decodeSeed = 28;


	// Decodes a string stored in encodedStrings
	private static String decodeString(int param1, int param2, int param3)
	{
		// Builds param1 + 3 bytes, so param1 = 2 gives 5 characters. The first is 118 - param3,
		// and each later one is the previous minus the next table entry minus 5. Reading starts at
		// param2 + 5, because index is stepped before each read.
		byte[] _3 = encodedStrings;
		int index = param2 + 4;
		int size = param1 + 3;
		int value = 118 - param3;
		byte[] _4 = new byte[size];
		int last = size - 1;
		int _2;
		if(_3 == null)
		{
			_2 = -1;
			value = -last + value - 5;
		}
		else
		{
			_2 = -1;
		}
		for(;;)
		{
			_2 += 1;
			_4[_2] = (byte)(value);
			index += 1;
			if(_2 == last)
			{
				return new String(_4,0);  
			}
			value = -_3[index] + value - 5;
		}
	}   	
}
