/*
 * Exercises AutoMusicService the way Android Auto would. It gets the root with onGetRoot, then
 * calls onLoadChildren down from the root to the podcasts and their episodes, then plays and stops
 * the stream through the session callback while AudioServiceController reports the radio state. A
 * second test reads the request log of the station's server and checks the bg query parameter on
 * the service's requests, both while MainActivity is in the background with the radio playing and
 * after it returns. The service is created after startApp in start and destroyed before the
 * station stops.
 */
package com.mirabex.tunekast3.auto;

import static com.mirabex.tunekast3.StandInStation.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.browse.MediaBrowser;
import android.media.session.MediaSession;
import android.service.media.BrowseResult;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.StandInStation;
import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.controllers.AudioServiceController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import roboguice.RoboGuice;

/**
 * Android Auto browsing the app's menu (the station's stream, its podcasts and their episodes)
 * and playing the stream, as the car does through the media browser service and its session.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoMusicServiceTest {

    private StandInStation station;
    private ServiceController<AutoMusicService> controller;
    /**
     * The launch intent startApp returns, kept so the second test can build MainActivity from it.
     */
    private Intent main;

    @Before
    public void start() throws Exception {
        station = new StandInStation(false);
        main = station.startApp();
        controller = Robolectric.buildService(AutoMusicService.class).create();
    }

    @After
    public void stop() {
        controller.destroy();
        station.stop();
    }

    @Test
    public void browsesStreamPodcastsAndEpisodesAndPlaysTheStream() throws Exception {
        AutoMusicService service = controller.get();
        // The caller package given is Android Auto's; only the root id of the answer is used.
        String root = service.onGetRoot("com.google.android.projection.gearhead", 0, null).getRootId();

        List<MediaBrowser.MediaItem> top = browse(service, root);
        // The top level holds the playable stream at index 0 and the browsable Podcasts node at
        // index 1.
        assertEquals("Stand-in FM", top.get(0).getDescription().getTitle().toString());
        assertTrue(top.get(0).isPlayable());
        assertEquals("Podcasts", top.get(1).getDescription().getTitle().toString());
        assertTrue(top.get(1).isBrowsable());

        // Browsing a node's media id loads its children: Podcasts lists the podcasts, and a
        // podcast lists its episodes.
        List<MediaBrowser.MediaItem> podcasts = browse(service, top.get(1).getMediaId());
        assertEquals("Tone Talk", podcasts.get(0).getDescription().getTitle().toString());
        List<MediaBrowser.MediaItem> episodes = browse(service, podcasts.get(0).getMediaId());
        assertEquals("Episode 1: 660 Hz", episodes.get(0).getDescription().getTitle().toString());
        assertTrue(episodes.get(0).isPlayable());

        // The car's transport controls reach the session's callback; Robolectric's media
        // controller does not pass them on, so the test calls the callback as the car would.
        Field callbackField = AutoMusicService.class.getDeclaredField("sessionCallback");
        // The callback is reached through the private field named sessionCallback, so renaming
        // that field breaks this test.
        callbackField.setAccessible(true);
        MediaSession.Callback session = (MediaSession.Callback) callbackField.get(service);
        // Playing the stream's media id must start the radio, and onStop must stop it again.
        session.onPlayFromMediaId(top.get(0).getMediaId(), null);
        final AudioServiceController audio = RoboGuice.getInjector(service).getInstance(AudioServiceController.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return audio.isRadioPlaying() ? true : null;
            }
        });
        session.onStop();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return audio.isRadioStopped() ? true : null;
            }
        });
    }

    /** The station's requests carry bg=1 while the radio plays with the app in the background, bg=0 on the return. */
    @Test
    public void requestsWhileTheRadioPlaysInTheBackgroundCarryBg() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, main).setup();
        final AudioServiceController audio = screen.get().getAudioServiceController();
        screen.get().findViewById(R.id.player_stop_image_view).performClick();
        // The click on player_stop_image_view must leave the service playing in the radio context.
        waitFor(() -> audio.getRawAudioServiceContext() == AudioServiceController.CONTEXT_RADIO && audio.isPlaying() ? true : null);
        // The user leaves the app while the radio plays, and browses the podcasts in the car.
        screen.pause().stop();
        AutoMusicService service = controller.get();
        // Goes root, then index 1 (Podcasts), then its children, so the podcasts fetch happens
        // while the screen is stopped.
        List<MediaBrowser.MediaItem> podcasts = browse(service, browse(service, service.onGetRoot("car", 0, null).getRootId()).get(1).getMediaId());
        assertTrue(requested("/station/podcasts.json", "1"));

        // After the screen resumes, the episodes fetch must carry bg=0.
        screen.start().resume();
        browse(service, podcasts.get(0).getMediaId());
        assertTrue(requested("/station/episodes.json", "0"));
        // The radio is stopped and the screen fully torn down, so neither outlives the test.
        screen.get().findViewById(R.id.player_play_image_view).performClick();
        waitFor(() -> audio.isRadioStopped() ? true : null);
        screen.pause().stop().destroy();
    }

    /**
     * True if any logged request starts with path and has bg as a whole query parameter. The regex
     * needs ? or & before bg and & or the end after it, so for bg "1",
     * "/station/podcasts.json?x=2&bg=1" matches and "?bg=10" does not.
     */
    private boolean requested(String path, String bg) {
        for (String request : station.server.getRequests()) {
            if (request.startsWith(path) && request.matches(".*[?&]bg=" + bg + "(&.*)?")) {
                return true;
            }
        }
        return false;
    }

    private static List<MediaBrowser.MediaItem> browse(AutoMusicService service, String parentId) throws Exception {
        // onLoadChildren may answer later, so the result's sent flag is awaited and its value then
        // returned.
        final BrowseResult<List<MediaBrowser.MediaItem>> result = new BrowseResult<List<MediaBrowser.MediaItem>>(service);
        service.onLoadChildren(parentId, result);
        return waitFor(new Callable<List<MediaBrowser.MediaItem>>() {
            @Override
            public List<MediaBrowser.MediaItem> call() {
                return result.sent ? result.value : null;
            }
        });
    }
}
