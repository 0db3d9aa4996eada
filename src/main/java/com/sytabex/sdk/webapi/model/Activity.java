/*
 * Holds one detected activity as a numeric type code and a confidence, set either directly or by
 * copying from a Play Services DetectedActivity. The fields are public and mutable, so callers may
 * change them after construction. toString turns the type code into a readable label through a
 * switch over the DetectedActivity constants.
 */
package com.sytabex.sdk.webapi.model;

import com.google.android.gms.location.DetectedActivity;

public final class Activity {
    /**
     * Identifies the activity type, one of:
     * {@link com.google.android.gms.location.DetectedActivity#IN_VEHICLE}
     * {@link com.google.android.gms.location.DetectedActivity#ON_BICYCLE}
     * {@link com.google.android.gms.location.DetectedActivity#ON_FOOT}
     * {@link com.google.android.gms.location.DetectedActivity#RUNNING}
     * {@link com.google.android.gms.location.DetectedActivity#STILL}
     * {@link com.google.android.gms.location.DetectedActivity#TILTING}
     * {@link com.google.android.gms.location.DetectedActivity#UNKNOWN}
     * {@link com.google.android.gms.location.DetectedActivity#WALKING}
     */
    public int type;
    /**
     * Percent likelihood that the device is engaging in the given activity.
     */
    public int confidence;

    /**
     * Stores both values as given with no range check, so a confidence outside 0 to 100 or an
     * unlisted type code is kept unchanged.
     */
    public Activity(int type, int confidence) {
        this.type = type;
        this.confidence = confidence;
    }

    /**
     * Copies only the type and confidence; a null argument throws NullPointerException on the
     * first getter call.
     */
    public Activity(DetectedActivity mostProbableActivity) {
        this.type = mostProbableActivity.getType();
        this.confidence = mostProbableActivity.getConfidence();
    }

    @Override
    public String toString() {
        String act_type;
        // Codes not matched here, including DetectedActivity.UNKNOWN itself, fall to the default
        // label UNKNOWN.
        switch (type){
            // All the detected activities
            case DetectedActivity.IN_VEHICLE:
                act_type = "IN_VEHICLE";
                break;
            case DetectedActivity.ON_BICYCLE:
                act_type = "ON_BICYCLE";
                break;
            case DetectedActivity.ON_FOOT:
                act_type = "ON_FOOT";
                break;
            case DetectedActivity.RUNNING:
                act_type = "RUNNING";
                break;
            case DetectedActivity.STILL:
                act_type = "STILL";
                break;
            case DetectedActivity.TILTING:
                act_type = "TILTING";
                break;
            case DetectedActivity.WALKING:
                act_type = "WALKING";
                break;
            default:
                act_type = "UNKNOWN";
                break;
        }
        // Prints the label, then the raw code in parentheses, then the confidence, so an unmatched
        // code stays visible next to its UNKNOWN label.
        return "Activity{" +
                "type=" + act_type  + " (" + type +
                "), confidence=" + confidence +
                '}';
    }
}
