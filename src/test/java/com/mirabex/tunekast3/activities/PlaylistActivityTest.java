package com.mirabex.tunekast3.activities;

import static com.mirabex.tunekast3.StandInStation.waitFor;
import static com.mirabex.tunekast3.activities.PodcastScreensTest.clickRow;
import static com.mirabex.tunekast3.activities.PodcastScreensTest.nextStarted;
import static com.mirabex.tunekast3.activities.PodcastScreensTest.rowWithText;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.StandInStation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The playlist as the main menu opens it, and a played song's info with its lyrics.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistActivityTest {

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
    public void listsThePlayedSongsAndOpensASongsInfoAndLyrics() throws Exception {
        // nxt_scrn_url points the screen at the playlist JSON, and nxt_scrn_title becomes its
        // header text.
        Intent intent = new Intent();
        intent.putExtra("nxt_scrn_url", station.url("/station/playlist.json"));
        intent.putExtra("nxt_scrn_title", "Playlist");
        intent.putExtra("station_name", "Stand-in FM");
        PlaylistActivity playlist = Robolectric.buildActivity(PlaylistActivity.class, intent).setup().get();
        assertEquals("Playlist", ((TextView) playlist.findViewById(R.id.header_title_textview)).getText().toString());
        // Finding the first song also waits for the list to load; the row itself is not used.
        rowWithText(playlist, R.id.playlist_listview, "Sawtooth Serenade");
        View song = rowWithText(playlist, R.id.playlist_listview, "Sine of the Times");

        clickRow(playlist, R.id.playlist_listview, song);
        // The song screen is built from the intent the row click queued.
        final SongInfoActivity info = Robolectric.buildActivity(SongInfoActivity.class, nextStarted(SongInfoActivity.class)).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The lyrics arrive after the screen is built, so they are polled for before the
                // other texts are read.
                return "La la la, six hundred sixty hertz".equals(text(info, R.id.song_info_lyrics)) ? true : null;
            }
        });
        assertEquals("Sine of the Times", text(info, R.id.song_info_line1));
        assertEquals("The Stand-in Tones", text(info, R.id.song_info_line2));
        // The song list must show its entries one per line, in this order.
        assertEquals("Sine of the Times\nCosine Blues", text(info, R.id.song_info_songs));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
