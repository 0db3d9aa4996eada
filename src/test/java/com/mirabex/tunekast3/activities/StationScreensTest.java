/*
 * Opens the schedule, traffic, settings, Nielsen opt-out and SMS screens against StandInStation,
 * each with the extras the main menu would pass. Each test checks what the screen shows and what
 * its taps change: traffic ids playing in AudioServiceController, buffer sizes in
 * MediaPreferences, the Nielsen opted_out flag, and the SMS send button. Content that arrives from
 * the station is awaited through waitFor, whose callables return null until the condition holds
 * and a non-null result after. A fresh station is started before each test and stopped after it.
 */
package com.mirabex.tunekast3.activities;

import static com.mirabex.tunekast3.StandInStation.waitFor;
import static com.mirabex.tunekast3.activities.PodcastScreensTest.rowWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.StandInStation;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.modules.ApplicationModule;
import com.mirabex.tunekast3.modules.ApplicationModuleFactory;
import com.mirabex.tunekast3.settings.MediaPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import roboguice.RoboGuice;

/**
 * The station's other screens, each opened with the intent the main menu builds for it once the
 * app has loaded the stand-in station.
 */
@RunWith(RobolectricTestRunner.class)
public class StationScreensTest {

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

    /**
     * Builds what a menu entry passes: nxt_scrn_url is the station's full URL for path, and
     * nxt_scrn_title is the header text.
     */
    private Intent menuIntent(String path, String title) {
        Intent intent = new Intent();
        intent.putExtra("nxt_scrn_url", station.url(path));
        intent.putExtra("nxt_scrn_title", title);
        return intent;
    }

    @Test
    public void scheduleShowsItsDaysAndShows() throws Exception {
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class,
                menuIntent("/station/schedule.json", "Schedule")).setup().get();

        assertEquals("Schedule", ((TextView) schedule.findViewById(R.id.header_title_textview)).getText().toString());
        // Each lookup needs a row with that text in the schedule list; together they cover a show
        // name and two day headings.
        rowWithText(schedule, R.id.schedule_listview, "Morning Tones");
        rowWithText(schedule, R.id.schedule_listview, "MONDAY");
        rowWithText(schedule, R.id.schedule_listview, "SATURDAY");
    }

    @Test
    public void trafficListsItsItemsAndPlaysOne() throws Exception {
        // Registers a 3000 ms duration with no preparation delay for the episode1 URL, so
        // ShadowMediaPlayer accepts that source when a traffic item plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station.url("/audio/episode1.mp3")),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        TrafficActivity traffic = Robolectric.buildActivity(TrafficActivity.class,
                menuIntent("/station/traffic.json", "Traffic")).setup().get();
        ListView list = trafficList(traffic);
        assertEquals("Standville", ((TextView) traffic.findViewById(R.id.traffic_header_subtitle_textview)).getText().toString());

        // Position 0 is the header row that holds "Play all" (used in the next test), so position
        // 1 is the first item, the one with id "1".
        View row = list.getAdapter().getView(1, null, list);
        assertTrue(PodcastScreensTest.hasText(row, "Ring road"));
        row.findViewById(R.id.traffic_player_play).performClick();
        final AudioServiceController audio = RoboGuice.getInjector(traffic).getInstance(AudioServiceController.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // After the click, the audio service must report traffic id "1" as playing.
                return audio.isPlayTrafficWithId("1") ? true : null;
            }
        });
    }

    @Test
    public void trafficPlayAllPlaysTheItemsInTurnAndTurnsBack() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station.url("/audio/episode1.mp3")),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        TrafficActivity traffic = Robolectric.buildActivity(TrafficActivity.class,
                menuIntent("/station/traffic.json", "Traffic")).setup().get();
        ListView list = trafficList(traffic);
        final TextView playAll = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.traffic_play_all);
        final AudioServiceController audio = RoboGuice.getInjector(traffic).getInstance(AudioServiceController.class);

        playAll.performClick();
        // Waiting on "1" and then "2", each while the button reads "Stop all", checks that the
        // items play in turn with the label switched.
        for (final String id : new String[] {"1", "2"}) {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return audio.isPlayTrafficWithId(id) && "Stop all".equals(playAll.getText().toString()) ? true : null;
                }
            });
        }
        // Once the last item ends, no traffic plays and the label is back to "Play all".
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !audio.isPlayTraffic() && "Play all".equals(playAll.getText().toString()) ? true : null;
            }
        });
    }

    @Test
    public void trafficsEditTappedBeforeTheListLoadsLeavesTheScreenUp() throws Exception {
        // Only create() runs, with no start or resume, so the edit tap comes before the list
        // document has loaded.
        TrafficActivity traffic = Robolectric.buildActivity(TrafficActivity.class,
                menuIntent("/station/traffic.json", "Traffic")).create().get();
        traffic.findViewById(R.id.header_button_edit).performClick();
        // The button still reads traffic_edit_label, and the list must still load afterwards, so
        // the early tap leaves the screen working.
        assertEquals(traffic.getString(R.string.traffic_edit_label),
                ((TextView) traffic.findViewById(R.id.header_button_edit)).getText().toString());
        trafficList(traffic);
    }

    /** The traffic screen's list, once its document has loaded. */
    private static ListView trafficList(TrafficActivity traffic) throws Exception {
        // The ListView appears as the layout's first child only once the document loads, so an
        // empty layout returns null and means not yet.
        final RelativeLayout listLayout = (RelativeLayout) traffic.findViewById(R.id.traffic_list_layout);
        return waitFor(new Callable<ListView>() {
            @Override
            public ListView call() {
                return listLayout.getChildCount() > 0 ? (ListView) listLayout.getChildAt(0) : null;
            }
        });
    }

    @Test
    public void settingsBufferSwitchSetsTheBufferTheAudioServiceReads() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RadioButton normal = (RadioButton) settings.findViewById(R.id.radioButton2);
        RadioButton large = (RadioButton) settings.findViewById(R.id.radioButton3);
        // Before any tap, the normal buffer choice is the one checked.
        assertTrue(normal.isChecked());

        large.performClick();

        assertTrue(large.isChecked());
        assertTrue(!normal.isChecked());
        MediaPreferences mediaPreferences = RoboGuice.getInjector(settings).getInstance(MediaPreferences.class);
        // Picking large gives a total of 1024, playback starting at 128 and download resuming at
        // 256.
        assertEquals(1024, mediaPreferences.getPrefTotalBufferSize());
        assertEquals(128, mediaPreferences.getPrefBufferStartPlay());
        assertEquals(256, mediaPreferences.getPrefBufferResumeDownload());
        // The mode is stored as 2 under pref_buffer_size_mode; the -1 default would fail this
        // check if nothing had been written.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(settings)
                .getInt(settings.getString(R.string.pref_buffer_size_mode), -1));
    }

    @Test
    public void settingsNielsenOptOutOpensNielsensPageWhichTakesTheChoice() throws Exception {
        // The Nielsen module as the app sets it up when its settings give an app id.
        ApplicationModuleFactory modules = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(ApplicationModuleFactory.class);
        // The module is initialized before the settings screen is built, and that is what the
        // visible Nielsen row depends on here.
        modules.getModule(ApplicationModule.MODULE_NIELSEN).initialize("stand-in-app-id", "radio", false);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_nielsen_layout).getVisibility());

        settings.findViewById(R.id.settings_nielsen_button).performClick();
        // The opt-out screen is built from the intent the Nielsen button started.
        NielsenSetupActivity optOut = Robolectric.buildActivity(NielsenSetupActivity.class,
                PodcastScreensTest.nextStarted(NielsenSetupActivity.class)).setup().get();
        WebView page = (WebView) optOut.findViewById(R.id.web_content_view);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("nielsenappsdk://1"));

        // Passing that URL back to the page's WebViewClient plays the page reporting the choice.
        // The client must take it (return true), close the screen and store opted_out in the
        // nielsen_app_sdk preferences.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "nielsenappsdk://1"));
        assertTrue(optOut.isFinishing());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("nielsen_app_sdk", 0).getBoolean("opted_out", false));
    }

    @Test
    public void smsToTheStationComposesTheMessage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        Intent intent = menuIntent("/station/sms", "Text the station");
        intent.putExtra(SmsStationActivity.CONTENT_URL_PARAMETER, "sms:5551234");
        intent.putExtra(SmsStationActivity.STATION_NAME_PARAMETER, "Stand-in FM");
        final SmsStationActivity sms = Robolectric.buildActivity(SmsStationActivity.class, intent).setup().get();
        final TextView title = (TextView) sms.findViewById(R.id.title);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Text Stand-in FM".equals(title.getText().toString()) ? true : null;
            }
        });
        // With nothing typed yet, send is disabled.
        assertTrue(!sms.findViewById(R.id.sms_send).isEnabled());

        // The screen takes typing half a second after it opens.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        ((EditText) sms.findViewById(R.id.sms_text)).setText("Play the tones!");
        // "Play the tones!" is 15 characters, and 225 left means a limit of 240.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "225 characters left".equals(((TextView) sms.findViewById(R.id.chars_left)).getText().toString()) ? true : null;
            }
        });
        // Once there is text, send is enabled.
        assertTrue(sms.findViewById(R.id.sms_send).isEnabled());
    }
}
