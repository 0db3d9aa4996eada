package com.mirabex.tunekast3;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.mirabex.media.MediaPlayerService;

import com.mirabex.tunekast3.activities.BaseActivity;
import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.activities.SplashActivity;
import com.mirabex.tunekast3.controllers.ObjectManager;
import com.mirabex.tunekast3.utils.Config;
import com.mirabex.tunekast3.utils.MirabexAppUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import roboguice.RoboGuice;
import stationserver.StationServer;

/**
 * The stand-in station served on 127.0.0.1, with the app's settings (customStationProfileUrl,
 * multistation) pointed at it, as a station app is configured for its station, and the app as
 * freshly started.
 */
public class StandInStation {

    public final StationServer server;
    private final ServiceController<MediaPlayerService> mediaService;

    public StandInStation(boolean multistation) throws Exception {
        // A fresh start of the app: no screen of an earlier test counts as running.
        MainActivity.mainActivityRunning = false;
        MirabexAppUtils.setRunningInstance(RuntimeEnvironment.getApplication(), false);
        Field started = BaseActivity.class.getDeclaredField("startedActivities");
        started.setAccessible(true);
        // The static field is set to 0 through reflection since it is private to BaseActivity.
        started.setInt(null, 0);
        server = new StationServer(StationServer.defaultDataDir()).start(0);
        // A device with an SD card that has room for downloads.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the external storage directory with 100000 blocks in total, free and
        // available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Android creates the app's audio service when it is bound; Robolectric needs it handed over.
        android.app.Application app = RuntimeEnvironment.getApplication();
        mediaService = Robolectric.buildService(MediaPlayerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                mediaService.get().onBind(new Intent(app, MediaPlayerService.class)));
        // Config's properties field is private, so the two settings are overwritten in place
        // through reflection; this must happen before startApp, which loads the station.
        Config config = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(Config.class);
        Field properties = Config.class.getDeclaredField("properties");
        properties.setAccessible(true);
        Properties settings = (Properties) properties.get(config);
        // A multistation app loads the network profile, a single station its own profile.
        settings.setProperty("customStationProfileUrl", url(multistation ? "/network/profile.json" : "/station/profile.json"));
        settings.setProperty("multistation", multistation ? "1" : "0");
    }

    /**
     * Starts the app from its launcher screen, which loads the station, and returns the intent of
     * the screen it opens next (the main screen, or the station list of a network).
     */
    public Intent startApp() throws Exception {
        final android.app.Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before the splash screen is set up.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        // setup() takes the splash screen through create, start and resume.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                // getNextStartedActivity removes the intent from Robolectric's queue, so it is
                // returned only once.
                return shadowOf(app).getNextStartedActivity();
            }
        });
        // The splash closes once it has handed over.
        splash.pause().stop().destroy();
        return next;
    }

    public String url(String path) {
        return server.getBaseUrl() + path;
    }

    public void stop() {
        // The service goes first, then the app's objects, and the station server last.
        mediaService.destroy();
        // The app's objects let go of what they registered, as at the end of its process: the
        // LocalBroadcastManager outlives this test's app, and a later test's broadcasts would
        // otherwise reach them too.
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(ObjectManager.class).finalization();
        server.stop();
    }

    /**
     * Runs the main looper, where the app's network answers arrive, until the condition gives a
     * value.
     */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        // Each pass moves the looper clock 100 ms, then checks the condition, and sleeps 20 ms of
        // real time before the next pass, up to 20 seconds of wall time.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            T value = condition.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        // fail() throws an AssertionError, so the null below is never returned.
        fail("condition not met in time");
        return null;
    }
}
