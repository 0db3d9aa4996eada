package com.mirabex.tunekast3.activities;

import static com.mirabex.tunekast3.StandInStation.waitFor;
import static com.mirabex.tunekast3.activities.PodcastScreensTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.StandInStation;
import com.mirabex.tunekast3.auto.AndroidAutoConnectedReceiver;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.models.AlarmSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import roboguice.RoboGuice;

/**
 * The alarm going off while the app runs: AlarmSetup opens the alarm screen, which plays the
 * station until stopped; while Android Auto shows the app, no screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivatedAlarmActivityTest {

    private StandInStation station;

    @Before
    public void start() throws Exception {
        // The false argument is the single-station setup; MultistationActivityTest passes true to
        // get a station network instead.
        station = new StandInStation(false);
        station.startApp();
    }

    @After
    public void stop() {
        station.stop();
    }

    @Test
    public void theAlarmOpensItsScreenWhichPlaysTheStationUntilStopped() throws Exception {
        AlarmSetup.openAlarmActivity(RuntimeEnvironment.getApplication(), station.url("/station/about.html"), false);

        // The alarm screen is built by hand from the intent openAlarmActivity queued, so it sees
        // exactly the extras that call put on it.
        Intent intent = nextStarted(ActivatedAlarmActivity.class);
        ActivatedAlarmActivity alarm = Robolectric.buildActivity(ActivatedAlarmActivity.class, intent).setup().get();
        assertEquals("Stand-in FM", ((TextView) alarm.findViewById(R.id.alarm_station)).getText().toString());
        final AudioServiceController audio = RoboGuice.getInjector(alarm).getInstance(AudioServiceController.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Playback starts after setup rather than during it, so the radio's state is
                // polled instead of asserted at once.
                return audio.isRadioPlaying() ? true : null;
            }
        });

        alarm.findViewById(R.id.alarm_stop).performClick();
        // The stop button must finish the screen as well as stop the radio, which the next wait
        // checks.
        assertTrue(alarm.isFinishing());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return audio.isRadioStopped() ? true : null;
            }
        });
    }

    @Test
    public void noAlarmScreenWhileAndroidAutoIsConnected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(AndroidAutoConnectedReceiver.ACTION_MEDIA_STATUS)
                .putExtra(AndroidAutoConnectedReceiver.EXTRA_MEDIA_CONNECTION_STATUS, AndroidAutoConnectedReceiver.MEDIA_CONNECTED));
        // Idling the main looper delivers the broadcast to its receivers before the alarm is
        // opened; without it the connected state would not be in place when openAlarmActivity
        // runs.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        AlarmSetup.openAlarmActivity(app, station.url("/station/about.html"), false);

        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
