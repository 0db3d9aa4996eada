/*
 * Runs an Android service that injects its own initializer and logger on first creation and then
 * calls init(this) on the initializer. It tears the initializer down in onDestroy and passes
 * AltBeacon's service-connect callback on to it. Clients that bind receive a binder returning this
 * service instance.
 */
package com.sytabex.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.sytabex.sdk.di.Injector;
import com.sytabex.sdk.log.Logger;

import javax.inject.Inject;

import org.altbeacon.beacon.BeaconConsumer;

public final class FreckleService extends Service implements BeaconConsumer {
    @Inject FreckleInitializer initializer;
    @Inject Logger logger;

    private final String TAG = "FreckleService";

    private final IBinder binder = new FreckleBinder();
    public final class FreckleBinder extends Binder {
        public FreckleService getService() {
            Log.d(TAG, "FreckleBinder - getService()");
            return FreckleService.this;
        }
    }

    @Override public IBinder onBind(Intent intent) {
        Log.d(TAG, "FreckleBinder - onBind()");
        return binder;
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        logger.d(TAG, "--> onStartCommand --|");
        return START_STICKY;// = restart if terminated
    }

    @Override public void onCreate() {
        super.onCreate();
        // A null initializer means this instance has not been injected yet. Injection must happen
        // before the logger is used, because logger is an injected field too.
        if (initializer == null) {
            Injector.get(getApplicationContext()).inject(this);
            logger.d(TAG, "--> onCreate | new instance");
            initializer.init(this);
        } else {
            logger.d(TAG, "--> onCreate | re-created");
        }
        logger.d(TAG, "<-- onCreate");
    }

    @Override public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        logger.d(TAG, "--> onTaskRemoved()", rootIntent == null ? "Intent Null" : "Valid Intent");
    }

    @Override
    public void onDestroy() {
        logger.d(TAG, "--> stop");
        initializer.teardown();
        // Clearing the field makes any later onBeaconServiceConnect a no-op, and lets onCreate on
        // this same object inject again.
        initializer = null;
        logger.d(TAG, "<-- stop");
        super.onDestroy();
    }

    @Override public void onBeaconServiceConnect() {
        logger.d(TAG, "onBeaconServiceConnect");
        // Guards against callbacks that arrive before injection or after onDestroy.
        if (initializer != null) { initializer.onBeaconServiceConnect(); }
    }
}
