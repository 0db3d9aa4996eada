/*
 * Contract for publishing detected activities: onDetectedActivity feeds the stream that
 * observeDetectedActivity returns.
 */
package com.sytabex.sdk.detectedactivity;

import com.google.android.gms.location.DetectedActivity;

import rx.Observable;

public interface DetectedActivityProvider {

    Observable<DetectedActivity> observeDetectedActivity();

    void onDetectedActivity(DetectedActivity activity);
}
