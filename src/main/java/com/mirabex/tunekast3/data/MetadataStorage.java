/*
 * Keeps the latest metadata string received over local broadcasts and serves it to readers. An
 * internal receiver listens for the media player's metadata-received action and reads an
 * intent-type extra. For the default type it stores the metadata extra; for either breaking-news
 * type it clears the value to null. get and set share the instance lock, so reads and writes of
 * the field are serialized. initialize registers the receiver with the local broadcast manager,
 * and dispose unregisters it when the initialized flag is set.
 */
package com.mirabex.tunekast3.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.mirabex.media.MediaPlayerService;
import com.mirabex.tunekast3.controllers.CurrentMasterFactory;
import com.mirabex.tunekast3.controllers.ObjectManager;
import com.google.inject.Singleton;

import roboguice.RoboGuice;

@Singleton
public class MetadataStorage implements ObjectManager.ManagedObject {
    private Context context;
    private boolean initialized = false;
    private String metadata;

    public String get() {
        synchronized (this) {
            return metadata;
        }
    }

    public void set(String updatedMetadata) {
        synchronized (this) {
            this.metadata = updatedMetadata;
        }
    }

    private BroadcastReceiver metadataBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the type extra counts as the default type, so a plain metadata
            // broadcast stores its text. Intent types other than the three tested leave the stored
            // value unchanged.
            int intentType = intent.getIntExtra("CurrentMasterIntentType", CurrentMasterFactory.INTENT_DEFAULT);
            if (intentType == CurrentMasterFactory.INTENT_DEFAULT) {
                String metadata = intent.getStringExtra(MediaPlayerService.METADATA);
                // A default broadcast without metadata stores an empty string. That keeps "no
                // title" apart from null, which only the breaking-news types produce.
                if (metadata == null) metadata = "";
                set(metadata);
            } else if (intentType == CurrentMasterFactory.INTENT_BREAKING_NEWS) {
                set(null);
            } else if (intentType == CurrentMasterFactory.INTENT_BREAKING_NEWS_FINISH) {
                set(null);
            }
        }
    };

    @Override
    public int getName() {
        return ObjectManager.Names.METADATA_STORAGE;
    }

    @Override
    public void configure(Context context, Object config) {
        // nothing to configure
    }

    @Override
    public void initialize(Context context, int initializer) {
        // Member injection happens at most once, and only for the create or restore-activity
        // initializers.
        if ((initializer == ObjectManager.Initializer.RESTORE_BASE_ACTIVITY || initializer == ObjectManager.Initializer.ON_CREATE) && !initialized) {
            initialized = true;
            RoboGuice.injectMembers(context.getApplicationContext(), this);
        }
        // Registration sits outside the guard and runs on every call. The application context is
        // kept so dispose gets the same LocalBroadcastManager instance that registered the
        // receiver.
        this.context = context.getApplicationContext();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this.context);
        localBroadcastManager.registerReceiver(metadataBroadcastReceiver, new IntentFilter(MediaPlayerService.METADATA_RECEIVED));
    }

    @Override
    public void dispose() {
        if (initialized) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            localBroadcastManager.unregisterReceiver(metadataBroadcastReceiver);
            initialized = false;
        }
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }
}
