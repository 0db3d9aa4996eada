/*
 * Drives the app's podcast screens through Robolectric against a StandInStation started fresh for
 * each test, which serves the station JSON and audio under station.url paths. Each test builds
 * screens one by one: a row click only records a started Intent, and nextStarted takes that Intent
 * out of the shadow application so the next activity can be built from it. The helpers are shared
 * by the tests: rowWithText finds a visible row by its text and tags it with its index, and
 * clickRow uses that tag to click it. Anything that loads or plays on other threads is awaited
 * with StandInStation.waitFor, and each callable answers null while the state it waits for is not
 * there yet.
 */
package com.mirabex.tunekast3.activities;

import static com.mirabex.tunekast3.StandInStation.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.StandInStation;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.utils.PodcastDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.Callable;

import roboguice.RoboGuice;

/**
 * Podcasts as the main menu opens them: the list, a podcast's episodes, an episode that plays and
 * downloads, and the downloads list that plays and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PodcastScreensTest {

    private StandInStation station;
    private Intent main;

    @Before
    public void start() throws Exception {
        // A new station for each test; stop() in the @After shuts it down, so no test sees
        // another's server.
        station = new StandInStation(false);
        // The returned Intent is the one the app's start produced; only the analytics test builds
        // MainActivity from it.
        main = station.startApp();
    }

    @After
    public void stop() {
        station.stop();
    }

    /** The podcasts screen as the main menu opens it. */
    private PodcastActivity openPodcasts() {
        // These are the extras the main menu's podcasts item passes: the URL of the list, the
        // header title and isVideo set to false.
        Intent menuIntent = new Intent();
        menuIntent.putExtra("nxt_scrn_url", station.url("/station/podcasts.json"));
        menuIntent.putExtra("nxt_scrn_title", "Podcasts");
        menuIntent.putExtra("isVideo", false);
        return Robolectric.buildActivity(PodcastActivity.class, menuIntent).setup().get();
    }

    /** Podcasts, the podcast Tone Talk, then its first episode. */
    private EpisodeActivity openEpisode() throws Exception {
        PodcastActivity podcasts = openPodcasts();
        assertEquals("Podcasts", ((TextView) podcasts.findViewById(R.id.header_title_textview)).getText().toString());
        // Waits for the podcast list to load; the returned row carries its index under
        // R.id.random_number for clickRow.
        View podcastRow = rowWithText(podcasts, R.id.podcast_listview, "Tone Talk");

        clickRow(podcasts, R.id.podcast_listview, podcastRow);
        // The click only queued an Intent, so the episodes screen is built from the first started
        // Intent for that class.
        PodcastEpisodeActivity episodes = Robolectric.buildActivity(PodcastEpisodeActivity.class,
                nextStarted(PodcastEpisodeActivity.class)).setup().get();
        View episodeRow = rowWithText(episodes, R.id.podcast_episode_listview, "Episode 1: 660 Hz");

        clickRow(episodes, R.id.podcast_episode_listview, episodeRow);
        EpisodeActivity episode = Robolectric.buildActivity(EpisodeActivity.class, nextStarted(EpisodeActivity.class)).setup().get();
        assertEquals("Episode 1: 660 Hz", ((TextView) episode.findViewById(R.id.header_title_textview)).getText().toString());
        // The player shows the episode's title over its description.
        assertEquals("Episode 1: 660 Hz", ((TextView) episode.findViewById(R.id.player_title_text_view)).getText().toString());
        return episode;
    }

    /** The station's pre-roll (its profile's pre_roll_audio_url, a JSON with an audio_url) plays before the episode. */
    @Test
    public void anEpisodesPreRollPlaysBeforeIt() throws Exception {
        // The clicks on the podcasts and episodes screens have already queued and consumed their
        // Intents before the play button is pressed.
        EpisodeActivity episode = openEpisode();
        final AudioServiceController audio = RoboGuice.getInjector(episode).getInstance(AudioServiceController.class);
        // Robolectric's MediaPlayer shadow gets a length for each source: one second for the
        // pre-roll and three seconds for the episode.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station.url("/audio/preroll.mp3")),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station.url("/audio/episode1.mp3")),
                new ShadowMediaPlayer.MediaInfo(3000, 0));

        episode.findViewById(R.id.player_play_image_view).performClick();
        // The two waits run in order, so the test fails if the episode URL becomes current before
        // the pre-roll has played.
        waitFor(() -> audio.isEpisodePlaying() && station.url("/audio/preroll.mp3").equals(audio.getCurrentServiceUrl()) ? true : null);
        waitFor(() -> audio.isEpisodePlaying() && station.url("/audio/episode1.mp3").equals(audio.getCurrentServiceUrl()) ? true : null);
    }

    /** The app's start and the podcasts screen reach the analytics stand-in under the profile's analytics_code. */
    @Test
    public void theAppsStartAndItsScreensReachAnalyticsUnderTheStationsCode() throws Exception {
        Robolectric.buildActivity(MainActivity.class, main).setup();
        openPodcasts();
        // Both hits must appear, each in one log message together with the station's tracking id:
        // an appStartFg2 event from the start and a podcasts screen view.
        waitFor(() -> analytics("&t=event", "&ea=appStartFg2") && analytics("&t=screenview", "&cd=podcasts") ? true : null);
    }

    /** Whether the analytics stand-in dispatched a hit with all the parameters under UA-STANDIN-1. */
    private static boolean analytics(String... parameters) {
        // Each log line under the GAv4 tag is checked on its own, so two parameters that only
        // appear in different messages don't count as a match.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            boolean all = item.msg.contains("&tid=UA-STANDIN-1");
            for (String parameter : parameters) {
                // The &= means one missing parameter clears the match for this message, whatever
                // the other parameters show.
                all &= item.msg.contains(parameter);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anEpisodeOfAPodcastPlaysAndDownloadsToTheDownloadsWhichPlayAndDeleteIt() throws Exception {
        EpisodeActivity episode = openEpisode();
        final AudioServiceController audio = RoboGuice.getInjector(episode).getInstance(AudioServiceController.class);

        // Robolectric's MediaPlayer plays what it is told about: the episode, three seconds long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station.url("/audio/episode1.mp3")),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        episode.findViewById(R.id.player_play_image_view).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Returns null rather than false while the episode is not playing yet, which keeps
                // waitFor waiting.
                return audio.isEpisodePlaying() ? true : null;
            }
        });
        audio.pauseEpisode();

        // The download starts from the player's download button of the same episode that was just
        // paused.
        episode.findViewById(R.id.player_download_image_view).performClick();
        final PodcastDownloader downloader = RoboGuice.getInjector(episode).getInstance(PodcastDownloader.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Passes only once there is exactly one download and its state is STATUS_COMPLETE,
                // so the file is fully written before the downloads screen opens.
                return downloader.getDownloads().size() == 1 && downloader.getItemStatus(downloader.getDownloads().get(0).getId()).state
                        == PodcastDownloader.DownloadStatus.STATUS_COMPLETE ? true : null;
            }
        });

        // Built without an Intent, this screen reads its list from the injected PodcastDownloader,
        // which already holds the finished download.
        DownloadsActivity downloads = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        View downloadRow = rowWithText(downloads, R.id.downloads_listview, "Episode 1: 660 Hz");
        clickRow(downloads, R.id.downloads_listview, downloadRow);
        Intent play = nextStarted(EpisodeActivity.class);
        // A row on the downloads screen opens the episode screen with EXTRA_USE_DOWNLOADS set, so
        // it plays from the saved file and not the URL.
        assertEquals(true, play.getBooleanExtra("EXTRA_USE_DOWNLOADS", false));
        assertTrue(new File(downloader.getDownloads().get(0).getFilePath()).length() > 0);

        // Edit mode is what makes each row's delete area usable.
        downloads.findViewById(R.id.downloads_header_button_edit).performClick();
        ListView list = (ListView) downloads.findViewById(R.id.downloads_listview);
        // The row is bound again with downloadRow passed as the convert view, so its delete area
        // reflects edit mode before it is clicked.
        list.getAdapter().getView(0, downloadRow, list).findViewById(R.id.download_accept_delete_area).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The delete runs asynchronously after the dialog's positive button, so the test
                // polls until the downloader's list is empty.
                return downloader.getDownloads().isEmpty() ? true : null;
            }
        });
        // The adapter is reread from the same ListView, so it shows that the screen's list
        // followed the delete.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aPodcastSearchListsItsEpisodeAndShowResultsWithTheirTexts() throws Exception {
        Intent menuIntent = new Intent();
        menuIntent.putExtra("nxt_scrn_url", station.url("/station/podcasts.json"));
        menuIntent.putExtra("nxt_scrn_title", "Podcasts");
        PodcastActivity podcasts = Robolectric.buildActivity(PodcastActivity.class, menuIntent).setup().get();
        // Waiting for the list to load first means the search below replaces a list that has
        // already loaded.
        rowWithText(podcasts, R.id.podcast_listview, "Tone Talk");

        EditText search = (EditText) podcasts.findViewById(R.id.podcast_search_edit);
        search.setText("tone");
        // The search runs from the keyboard's search action and not from a button.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // A search result row shows the episode's description, and it also shows the name of the
        // podcast it belongs to.
        View episodeRow = rowWithText(podcasts, R.id.podcast_listview, "Episode 1: a short tone at 660 Hz");
        assertTrue(hasText(episodeRow, "Tone Talk"));
        rowWithText(podcasts, R.id.podcast_listview, "Weekly talk about tones");
    }

    /** Waits until the list has a row showing the text, and returns that row. */
    static View rowWithText(final Activity activity, final int listId, final String text) throws Exception {
        return waitFor(new Callable<View>() {
            @Override
            public View call() {
                // Looked up again on every poll because the adapter may not be set yet, and until
                // then the loop does not run.
                ListView list = (ListView) activity.findViewById(listId);
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    View row = list.getAdapter().getView(i, null, list);
                    if (row != null && row.getVisibility() == View.VISIBLE && hasText(row, text)) {
                        // The index is stored on the row itself so clickRow can click the row at
                        // its position without searching again.
                        row.setTag(R.id.random_number, i);
                        return row;
                    }
                }
                return null;
            }
        });
    }

    static void clickRow(Activity activity, int listId, View row) {
        ListView list = (ListView) activity.findViewById(listId);
        int position = (Integer) row.getTag(R.id.random_number);
        // The stored index is shifted by the list's header count before the click: with one
        // header, index 0 is clicked as position 1, and the index itself is passed as the id.
        list.performItemClick(row, position + list.getHeaderViewsCount(), position);
    }

    static Intent nextStarted(final Class<?> screen) throws Exception {
        return waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                // Started Intents of other screens are taken off and dropped; when the queue runs
                // out the result is null and waitFor polls again.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                while (next != null && !screen.getName().equals(next.getComponent().getClassName())) {
                    next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
                return next;
            }
        });
    }

    static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            // Matching is exact on the whole text, so a label that only contains the text does not
            // match.
            return text.equals(((TextView) view).getText().toString());
        }
        // Searches child views depth-first and stops at the first view whose text matches.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
