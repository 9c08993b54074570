/*
 * Runs when an alert clip ends, clearing SpeedControl's static playing flag and releasing its
 * shared player so the next alert can start.
 */
package fenronor.pd.service.camera;

import android.media.MediaPlayer;

class AudioCompletionListener implements MediaPlayer.OnCompletionListener {

	final SpeedControl control;
	AudioCompletionListener(SpeedControl control) {
		this.control = control;
	}
	
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		SpeedControl.isPlaying = false;
	    SpeedControl.mediaPlayer.release();		
	}

}
