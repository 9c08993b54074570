// Stand-in for Google Play services' activity recognition (not available here): the entry point
// that hands out the client.
package com.google.android.gms.location;

import android.content.Context;

public class ActivityRecognition {
	public static ActivityRecognitionClient getClient(Context context) {
		return new ActivityRecognitionClient(context.getApplicationContext());
	}
}
