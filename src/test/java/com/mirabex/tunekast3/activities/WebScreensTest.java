/*
 * Drives MainActivity, set up from the launch intent StandInStation returns, by sending the local
 * broadcasts that a slider or info-board click and a menu click send. It then builds whichever
 * activity was started and checks its web page, header, video URI or tweet intent. The video tests
 * also follow the station stream through AudioServiceController: a video must stop the stream and
 * bring it back when it closes, and a YouTube screen that cannot open must leave it playing. main
 * is set up in start and taken through pause, stop and destroy in stop, before the station stops.
 */
package com.mirabex.tunekast3.activities;

import static com.mirabex.tunekast3.activities.PodcastScreensTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.StandInStation;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.ui.MenuController;
import com.mirabex.tunekast3.ui.ShareController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/**
 * What the main screen opens besides the menu's screens: web pages and a video from a slider or
 * info board click, and the tweet composer from the share menu.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    private StandInStation station;
    /**
     * The main screen shared by start, every test and stop.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void start() throws Exception {
        station = new StandInStation(false);
        main = Robolectric.buildActivity(MainActivity.class, station.startApp()).setup();
    }

    @After
    public void stop() {
        main.pause().stop().destroy();
        station.stop();
    }

    /**
     * action_type selects the screen that opens: web1 for controls, web2 for content titled with
     * line2, video for the video screen. Idling the main looper delivers the broadcast, so the
     * started activity is recorded before the caller asks for it.
     */
    private void click(String actionType, String url, String line2) {
        Intent click = new Intent("com.mirabex.WEREAM.sliderOrCurrentMasterItemClicked");
        click.putExtra("action_type", actionType);
        click.putExtra("action_url", url);
        click.putExtra("line2", line2);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(click);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void webPagesOpenInTheWebScreens() throws Exception {
        click("web1", station.url("/station/about.html"), "");
        WebControlsActivity controls = Robolectric.buildActivity(WebControlsActivity.class,
                nextStarted(WebControlsActivity.class)).setup().get();
        WebView page = (WebView) controls.findViewById(R.id.web_content_view);
        // The controls screen loads the URL exactly as given, and its reload button reloads the
        // page once.
        assertEquals(station.url("/station/about.html"), shadowOf(page).getLastLoadedUrl());
        controls.findViewById(R.id.web_reload_button).performClick();
        assertEquals(1, shadowOf(page).getReloadInvocations());

        // web2 shows line2 as its header title.
        click("web2", station.url("/station/about.html"), "About the station");
        WebContentActivity content = Robolectric.buildActivity(WebContentActivity.class,
                nextStarted(WebContentActivity.class)).setup().get();
        assertEquals("About the station", ((TextView) content.findViewById(R.id.header_title_textview)).getText().toString());
        assertEquals(station.url("/station/about.html"),
                shadowOf((WebView) content.findViewById(R.id.web_content_view)).getLastLoadedUrl());
    }

    @Test
    public void theShareMenusTwitterComposesTheTweet() throws Exception {
        // A DO_SHARE menu broadcast opens the share menu on the main screen, and its Twitter entry
        // starts TwitterActivity.
        Intent share = new Intent(MenuController.ACTION_MENU_ITEM_CLICKED);
        share.putExtra(MenuController.EXTRAS_MENU_ITEM, MenuController.MenuActions.DO_SHARE);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(share);
        shadowOf(Looper.getMainLooper()).idle();
        main.get().findViewById(R.id.Twitter).performClick();

        Intent intent = nextStarted(TwitterActivity.class);
        TwitterActivity twitter = Robolectric.buildActivity(TwitterActivity.class, intent).setup().get();
        // The tweet comes in the TRACK_NAME_PARAMETER extra, starts with "Listening to " and must
        // prefill the composer unchanged.
        String tweet = intent.getStringExtra(ShareController.TRACK_NAME_PARAMETER);
        assertTrue(tweet.startsWith("Listening to "));
        assertEquals(tweet, ((TextView) twitter.findViewById(R.id.twitter_text)).getText().toString());
        twitter.findViewById(R.id.twitter_send).performClick();

        // Send must start ACTION_VIEW on TWEET_URL followed by the Uri.encode'd tweet, so a space
        // in "Listening to " arrives as %20.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(TwitterActivity.TWEET_URL + Uri.encode(tweet), page.getDataString());
    }

    @Test
    public void aVideoPlaysAndItsScreenClosesWhenItEnds() throws Exception {
        // The video is given the mp3 URL; only the URI the VideoView receives is checked.
        click("video", station.url("/audio/episode1.mp3"), "");
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, nextStarted(VideoActivity.class)).setup().get();
        VideoView view = (VideoView) video.findViewById(R.id.video_view);
        assertEquals(station.url("/audio/episode1.mp3"), shadowOf(view).getVideoURIString());
        // The START state shows the screen began playback on its own.
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());

        // Calling the shadow's completion listener is how the video ends here, and the screen must
        // finish on it.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertTrue(video.isFinishing());
    }

    @Test
    public void aVideoPausesTheStationAndClosingItResumesIt() throws Exception {
        final AudioServiceController audio = main.get().getAudioServiceController();
        // A click on player_stop_image_view is what sets the stream playing here, as streamPlays
        // then confirms.
        main.get().findViewById(R.id.player_stop_image_view).performClick();
        StandInStation.waitFor(() -> streamPlays(audio));

        click("video", station.url("/audio/episode1.mp3"), "");
        ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, nextStarted(VideoActivity.class)).setup();
        // Opening the video must stop the radio.
        StandInStation.waitFor(() -> audio.isRadioStopped() ? true : null);

        // finish() and then the full lifecycle teardown let the video's destroy run, which must
        // bring the stream back.
        video.get().finish();
        video.pause().stop().destroy();
        StandInStation.waitFor(() -> streamPlays(audio));
        // player_play_image_view stops the stream again, so the test ends with the radio stopped.
        main.get().findViewById(R.id.player_play_image_view).performClick();
        StandInStation.waitFor(() -> audio.isRadioStopped() ? true : null);
    }

    @Test
    public void aYoutubeVideoThatCannotOpenLeavesTheStationPlaying() throws Exception {
        final AudioServiceController audio = main.get().getAudioServiceController();
        main.get().findViewById(R.id.player_stop_image_view).performClick();
        StandInStation.waitFor(() -> streamPlays(audio));

        // Without a video id the screen finishes in onCreate, which Android follows with onDestroy alone.
        ActivityController<YoutubeEpisodeActivity> video = Robolectric.buildActivity(YoutubeEpisodeActivity.class).create();
        // Only destroy follows create, matching that lifecycle; afterwards the stream must still
        // be playing.
        assertTrue(video.get().isFinishing());
        video.destroy();
        StandInStation.waitFor(() -> streamPlays(audio));
    }

    /**
     * True when the audio service is in the radio context and playing, and null otherwise, so
     * waitFor keeps waiting.
     */
    private static Boolean streamPlays(AudioServiceController audio) {
        return audio.getRawAudioServiceContext() == AudioServiceController.CONTEXT_RADIO && audio.isPlaying() ? true : null;
    }
}
