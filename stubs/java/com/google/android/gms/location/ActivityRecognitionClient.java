// Stand-in for Google Play services' activity recognition (not available here): it keeps the
// app's request for activity updates, as Play services does, and recognises nothing by itself;
// a run hands it a result to send through the request.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class ActivityRecognitionClient {
	/** The app's one request, kept for the process as Play services keeps it. */
	private static PendingIntent request;

	private final Context context;

	ActivityRecognitionClient(Context context) {
		this.context = context;
	}

	/**
	 * Ignores the interval and returns nothing; Play services returns a Task.
	 */
	public void requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
		request = callbackIntent;
	}

	public void removeActivityUpdates(PendingIntent callbackIntent) {
		if (callbackIntent.equals(request))
			request = null;
	}

	/**
	 * Sends the result through the kept request, in the extra that ActivityRecognitionResult
	 * reads; false when no request is kept.
	 */
	public boolean deliver(ActivityRecognitionResult result) throws PendingIntent.CanceledException {
		if (request == null)
			return false;
		request.send(context, 0, new Intent().putExtra(ActivityRecognitionResult.EXTRA_RESULT, result));
		return true;
	}
}
