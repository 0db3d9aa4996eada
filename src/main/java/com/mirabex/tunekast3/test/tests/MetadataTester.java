/*
 * Fakes a song change for testing. Each call raises counter and broadcasts, within the app only,
 * an intent whose metadata string carries the number, so every title differs from the last.
 */
package com.mirabex.tunekast3.test.tests;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.mirabex.media.MediaPlayerService;
import com.google.inject.Singleton;

/**
 * Sends the metadata broadcast that the stream sends when its song changes, with a new test
 * title each time.
 */
@Singleton
public class MetadataTester {

    private int counter;

    public void sendMetadataBroadcast(Context context) {
        // Counting first makes the first title number 1.
        counter++;
        Intent intent = new Intent(MediaPlayerService.METADATA_RECEIVED);
        intent.putExtra(MediaPlayerService.METADATA, "Test Artist - Test Song " + counter);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
