// Stand-in for Google Play services' ActivityRecognitionResult: the activity that
// ActivityRecognitionApi sends to the PendingIntent, read back from the intent.
package com.google.android.gms.location;

import android.content.Intent;

public final class ActivityRecognitionResult {

    static final String EXTRA_TYPE = "com.google.android.gms.location.EXTRA_ACTIVITY_TYPE";
    static final String EXTRA_CONFIDENCE = "com.google.android.gms.location.EXTRA_ACTIVITY_CONFIDENCE";

    private final DetectedActivity mostProbableActivity;

    private ActivityRecognitionResult(DetectedActivity mostProbableActivity) {
        this.mostProbableActivity = mostProbableActivity;
    }

    /** Null when the intent carries no result. */
    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (!intent.hasExtra(EXTRA_TYPE)) {
            return null;
        }
        return new ActivityRecognitionResult(new DetectedActivity(
                intent.getIntExtra(EXTRA_TYPE, DetectedActivity.UNKNOWN),
                intent.getIntExtra(EXTRA_CONFIDENCE, 0)));
    }

    public DetectedActivity getMostProbableActivity() {
        return mostProbableActivity;
    }
}
