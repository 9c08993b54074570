package fenronor.parking.service;

import android.content.Context;

/**
 * Asks the YOURS routing server for the walking time between two points; the answer is broadcast
 * as MobilityService.FENRONOR_WALKING_TIME.
 */
class YoursTask
{
	final Context context;

	YoursTask(Context context)
	{
		this.context = context;
	}

	void requestWalkingTime(double startLat, double startLng, double endLat, double endLng)
	{
		// Each request runs on its own new thread, so this returns at once and the answer comes
		// only by broadcast.
		new Thread(new RouteTravelTimeTask(this, startLat, startLng, endLat, endLng, context)).start();
	}
}
