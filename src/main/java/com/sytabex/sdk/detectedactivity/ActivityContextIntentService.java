/*
 * Receives the intents that activity recognition sends through the PendingIntent built in
 * DetectedActivityProviderImpl, takes the most probable activity and hands it to the injected
 * provider, which republishes it to its subscribers.
 */
package com.sytabex.sdk.detectedactivity;

import android.app.IntentService;
import android.content.Intent;

import com.sytabex.sdk.di.Injector;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import javax.inject.Inject;

public class ActivityContextIntentService extends IntentService {

    @Inject
    DetectedActivityProvider activityProvider;

    public ActivityContextIntentService() {
        super("ActivityContextIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Injection runs for each intent, before activityProvider is used; a null intent
            // returns without injecting.
            Injector.get(getApplicationContext()).inject(this);

            ActivityRecognitionResult recognitionResult = ActivityRecognitionResult.extractResult(intent);
            // extractResult returns null for intents without a recognition result, and those
            // intents are dropped.
            if (recognitionResult != null) {
                DetectedActivity detectedActivity = recognitionResult.getMostProbableActivity();
                activityProvider.onDetectedActivity(detectedActivity);
            }
        }
    }

}
