// Stand-in for Google Play services' activity recognition (not available here): the activities
// detected at one time, carried inside the intent that delivers them.
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;
import java.util.List;

/**
 * Carried as Serializable here; the Play services class is Parcelable.
 */
public class ActivityRecognitionResult implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The extra under which a result travels in its intent. */
	public static final String EXTRA_RESULT = "com.google.android.gms.location.ActivityRecognitionResult";

	private final List<DetectedActivity> activities;
	private final long time;

	public ActivityRecognitionResult(List<DetectedActivity> probableActivities, long time) {
		this.activities = probableActivities;
		this.time = time;
	}

	public static boolean hasResult(Intent intent) {
		return intent != null && intent.getSerializableExtra(EXTRA_RESULT) instanceof ActivityRecognitionResult;
	}

	public static ActivityRecognitionResult extractResult(Intent intent) {
		return hasResult(intent) ? (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA_RESULT) : null;
	}

	/** The activity with the highest confidence; the first of equals. */
	public DetectedActivity getMostProbableActivity() {
		DetectedActivity best = activities.get(0);
		for (DetectedActivity activity : activities)
			if (activity.getConfidence() > best.getConfidence())
				best = activity;
		return best;
	}

	/** The confidence of the given activity type, 0 when it was not detected. */
	public int getActivityConfidence(int activityType) {
		for (DetectedActivity activity : activities)
			if (activity.getType() == activityType)
				return activity.getConfidence();
		return 0;
	}
}
