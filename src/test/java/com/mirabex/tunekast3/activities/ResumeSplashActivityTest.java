package com.mirabex.tunekast3.activities;

import static com.mirabex.tunekast3.activities.PodcastScreensTest.nextStarted;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.mirabex.tunekast3.StandInStation;
import com.mirabex.tunekast3.utils.ads.InterstitialController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import roboguice.RoboGuice;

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
        intent.putExtra("nxt_scrn_url", station.url("/station/schedule.json"));
        intent.putExtra("nxt_scrn_title", "Schedule");
        ActivityController<ScheduleActivity> schedule = Robolectric.buildActivity(ScheduleActivity.class, intent).setup();
        // The station's ad video comes back after one second in the background.
        RoboGuice.getInjector(schedule.get()).getInstance(InterstitialController.class).prefs().adVideoRestartDelay().set(1L);

        schedule.pause().stop();
        Thread.sleep(1100);
        schedule.start().resume();

        ResumeSplashActivity splash = Robolectric.buildActivity(ResumeSplashActivity.class,
                nextStarted(ResumeSplashActivity.class)).setup().get();
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(BaseAdActivity.SHOW_RESUME_SPLASH_TIME, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
    }
}
