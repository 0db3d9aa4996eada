/*
 * Stores each episode's playback position as an int in a private preferences file keyed by episode
 * id, readable and writable only between initialize and dispose. All methods are synchronized on
 * the one singleton, so saves and reads from different threads see the same preferences reference.
 */
package com.mirabex.tunekast3.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Singleton;

/**
 * Where each episode was left: AudioServiceController saves the position when an episode pauses
 * or stops, and starts it there again.
 */
@Singleton
public class EpisodeHistoryController implements ObjectManager.ManagedObject {

    private SharedPreferences positions;

    @Override
    public int getName() {
        return ObjectManager.Names.EPISODE_HISTORY_CONTROLLER;
    }

    @Override
    public void configure(Context ctx, Object initializer) {
    }

    @Override
    public synchronized void initialize(Context ctx, int initializer) {
        // A repeated initialize keeps the existing preferences, and the application context is
        // used so the store does not depend on the caller's context.
        if (positions == null) {
            positions = ctx.getApplicationContext().getSharedPreferences("episode_history", Context.MODE_PRIVATE);
        }
    }

    @Override
    public synchronized void dispose() {
        // After dispose, savePosition does nothing and getPosition returns 0 until initialize is
        // called again.
        positions = null;
    }

    @Override
    public synchronized boolean isInitialized() {
        return positions != null;
    }

    public synchronized void savePosition(String episodeId, int position) {
        if (positions != null && episodeId != null) {
            // commit writes the value before returning, so a getPosition right after sees it; a
            // null id or an uninitialized store drops the save silently.
            positions.edit().putInt(episodeId, position).commit();
        }
    }

    /** 0 for an episode never left part way. */
    public synchronized int getPosition(String episodeId) {
        return positions == null || episodeId == null ? 0 : positions.getInt(episodeId, 0);
    }
}
