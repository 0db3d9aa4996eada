/*
 * Checks that a screen resumed after a background stay longer than the ad video restart delay
 * launches the resume splash. That splash must finish itself once the main looper has run for
 * BaseAdActivity.SHOW_RESUME_SPLASH_TIME. A second test checks that the splash's image view draws
 * the same pixel as the station's splash image file. Each test gets a fresh StandInStation,
 * started in start and stopped in stop, so no server or app state carries from one test to the
 * next.
 */
package com.mirabex.tunekast3.activities;

import static com.mirabex.tunekast3.StandInStation.waitFor;
import static com.mirabex.tunekast3.activities.PodcastScreensTest.nextStarted;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.ImageView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.StandInStation;
import com.mirabex.tunekast3.utils.ads.InterstitialController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import roboguice.RoboGuice;
import stationserver.StationServer;

/**
 * Back from a long time in the background, a screen shows the resume splash, which returns to it
 * after BaseAdActivity.SHOW_RESUME_SPLASH_TIME.
 */
@RunWith(RobolectricTestRunner.class)
public class ResumeSplashActivityTest {

    private StandInStation station;

    @Before
    public void start() throws Exception {
        station = new StandInStation(false);
        station.startApp();
    }

    @After
    public void stop() {
        station.stop();
    }

    @Test
    public void aScreenBackFromTheBackgroundShowsTheResumeSplashWhichCloses() throws Exception {
        Intent intent = new Intent();
        // The two extras name the document the schedule loads and its header title, the same pair
        // the main menu passes.
        intent.putExtra("nxt_scrn_url", station.url("/station/schedule.json"));
        intent.putExtra("nxt_scrn_title", "Schedule");
        ActivityController<ScheduleActivity> schedule = Robolectric.buildActivity(ScheduleActivity.class, intent).setup();
        // The station's ad video comes back after one second in the background.
        RoboGuice.getInjector(schedule.get()).getInstance(InterstitialController.class).prefs().adVideoRestartDelay().set(1L);

        // The pause/stop then start/resume pair is a trip to the background. A real Thread.sleep
        // is used, and 1100 ms passes the 1 s delay set above by 100 ms.
        schedule.pause().stop();
        Thread.sleep(1100);
        schedule.start().resume();

        // The splash is built from the intent the resumed schedule started for
        // ResumeSplashActivity, so this test depends on the resume having launched it.
        ResumeSplashActivity splash = Robolectric.buildActivity(ResumeSplashActivity.class,
                nextStarted(ResumeSplashActivity.class)).setup().get();
        assertFalse(splash.isFinishing());
        // Advancing the main looper by exactly SHOW_RESUME_SPLASH_TIME runs the splash's delayed
        // close; just before it, the splash must still be open.
        shadowOf(Looper.getMainLooper()).idleFor(BaseAdActivity.SHOW_RESUME_SPLASH_TIME, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theResumeSplashShowsTheStationsSplashImage() throws Exception {
        // No intent is given: the splash relies only on what startApp already loaded from the
        // station.
        ResumeSplashActivity splash = Robolectric.buildActivity(ResumeSplashActivity.class).setup().get();

        // The splash image as the launcher's splash loaded it from the station, not an empty screen.
        final int splashColor = ImageIO.read(new File(StationServer.defaultDataDir(), "images/splash.png")).getRGB(10, 10);
        final ImageView image = (ImageView) splash.findViewById(R.id.resume_splash_image);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (image.getDrawable() == null) {
                    return null;
                }
                // Drawing the drawable into a 20x20 bitmap gives a pixel at (10, 10) to compare
                // with the file. Real pixel colours come only from the NATIVE graphics mode set on
                // this test.
                Bitmap shown = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
                image.getDrawable().setBounds(0, 0, 20, 20);
                image.getDrawable().draw(new Canvas(shown));
                // Returns null, not false, while the drawable is missing or the colour differs, so
                // waitFor has no result yet.
                return shown.getPixel(10, 10) == splashColor ? true : null;
            }
        });
    }
}
