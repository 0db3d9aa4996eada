/*
 * Holds the app's start and audio-sequence flags in memory and copies them to and from the default
 * shared preferences under keys with a fixed prefix. The setters change only memory, so a save is
 * needed before another screen's load can see the change. The breaking-news time is the exception:
 * it has its own key, is written at once by its setter, and is read back only by
 * loadBreakingNewsLastPlayed, not by load. onStart and clearOnResume reset their parts and save
 * straight away.
 */
package com.mirabex.tunekast3.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * What the app's start and its audio sequence have reached: whether it was started for an alarm,
 * how far the pre-roll audio and the breaking news got, whether an ad with audio played, and when
 * breaking news last played. save and load keep it in preferences across screens.
 */
@Singleton
public class StateController {

    /**
     * The three values used for both preRollAudioState and breakingNewsState, running from not
     * started through processing to finished.
     */
    public static final int NOT_STARTED = 0;
    public static final int PROCESSING = 1;
    public static final int FINISHED = 2;

    private static final String PREFIX = "STATE_CONTROLLER_";

    private SharedPreferences preferences;

    /**
     * These flags default to false and both states to NOT_STARTED, matching the defaults load uses
     * when a key was never written.
     */
    private boolean calledForAlarm;
    private boolean calledForPreAlarm;
    private boolean audioAdPlayed;
    private int preRollAudioState = NOT_STARTED;
    private int breakingNewsState = NOT_STARTED;
    private long breakingNewsLastPlayed;

    @Inject
    public StateController(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * breakingNewsLastPlayed is not written here, since setBreakingNewsLastPlayed stores it at
     * once.
     */
    public synchronized void save() {
        preferences.edit()
                .putBoolean(PREFIX + "ALARM", calledForAlarm)
                .putBoolean(PREFIX + "PRE_ALARM", calledForPreAlarm)
                .putBoolean(PREFIX + "AUDIO_AD_PLAYED", audioAdPlayed)
                .putInt(PREFIX + "PRE_ROLL", preRollAudioState)
                .putInt(PREFIX + "BREAKING_NEWS", breakingNewsState)
                .commit();
    }

    /**
     * Overwrites any setter changes made since the last save, so a caller that set values must
     * save before something else calls load.
     */
    public synchronized void load() {
        calledForAlarm = preferences.getBoolean(PREFIX + "ALARM", false);
        calledForPreAlarm = preferences.getBoolean(PREFIX + "PRE_ALARM", false);
        audioAdPlayed = preferences.getBoolean(PREFIX + "AUDIO_AD_PLAYED", false);
        preRollAudioState = preferences.getInt(PREFIX + "PRE_ROLL", NOT_STARTED);
        breakingNewsState = preferences.getInt(PREFIX + "BREAKING_NEWS", NOT_STARTED);
    }

    /** A new start plays the pre-roll and the breaking news again. */
    public synchronized void onStart() {
        audioAdPlayed = false;
        preRollAudioState = NOT_STARTED;
        breakingNewsState = NOT_STARTED;
        // Saved at once, so a load on another screen sees the reset rather than the old states.
        save();
    }

    /** Back from background: the alarm that started the app is over. */
    public synchronized void clearOnResume() {
        calledForAlarm = false;
        calledForPreAlarm = false;
        // Only the alarm flags are cleared; the audio states and the ad flag keep their values.
        save();
    }

    public synchronized void loadBreakingNewsLastPlayed() {
        // A missing key gives 0, meaning breaking news has never played.
        breakingNewsLastPlayed = preferences.getLong(PREFIX + "BREAKING_NEWS_LAST_PLAYED", 0L);
    }

    public synchronized long getBreakingNewsLastPlayed() {
        return breakingNewsLastPlayed;
    }

    public synchronized void setBreakingNewsLastPlayed(long time) {
        breakingNewsLastPlayed = time;
        preferences.edit().putLong(PREFIX + "BREAKING_NEWS_LAST_PLAYED", time).commit();
    }

    public synchronized boolean isCalledForAlarm() {
        return calledForAlarm;
    }

    public synchronized void setCalledForAlarm(boolean calledForAlarm) {
        // Kept in memory only until the next save.
        this.calledForAlarm = calledForAlarm;
    }

    public synchronized boolean isCalledForPreAlarm() {
        return calledForPreAlarm;
    }

    public synchronized void setCalledForPreAlarm(boolean calledForPreAlarm) {
        this.calledForPreAlarm = calledForPreAlarm;
    }

    /**
     * True when either alarm flag is set, so a start for a pre-alarm counts as an alarm start as
     * well.
     */
    public synchronized boolean isStartedForAlarm() {
        return calledForAlarm || calledForPreAlarm;
    }

    public synchronized boolean isAudioAdPlayed() {
        return audioAdPlayed;
    }

    public synchronized void setAudioAdPlayed(boolean audioAdPlayed) {
        this.audioAdPlayed = audioAdPlayed;
    }

    public synchronized int getPreRollAudioState() {
        return preRollAudioState;
    }

    /**
     * Any int is accepted, but the check methods only treat PROCESSING as in progress, so callers
     * should pass one of the three constants.
     */
    public synchronized void setPreRollAudioState(int preRollAudioState) {
        this.preRollAudioState = preRollAudioState;
    }

    public synchronized boolean isProcessingPreRollAudio() {
        return preRollAudioState == PROCESSING;
    }

    public synchronized int getBreakingNewsState() {
        return breakingNewsState;
    }

    public synchronized void setBreakingNewsState(int breakingNewsState) {
        this.breakingNewsState = breakingNewsState;
    }

    public synchronized boolean isProcessingBreakingNews() {
        return breakingNewsState == PROCESSING;
    }
}
