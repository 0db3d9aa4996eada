package com.mirabex.tunekast3.activities;

import static com.mirabex.tunekast3.activities.PodcastScreensTest.nextStarted;
import static com.mirabex.tunekast3.activities.PodcastScreensTest.rowWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.StandInStation;
import com.mirabex.tunekast3.data.DataManager;
import com.mirabex.tunekast3.models.StationProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import roboguice.RoboGuice;

/**
 * A station network's app: the launcher loads the network and opens its station list, which
 * lists the stations, and a picked station is loaded and played on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MultistationActivityTest {

    private StandInStation station;

    @Before
    public void start() throws Exception {
        // true sets the station up as a network, so startApp ends on the station list rather than
        // on the main screen.
        station = new StandInStation(true);
    }

    @After
    public void stop() {
        station.stop();
    }

    @Test
    public void listsTheNetworksStationsAndOpensThePickedOne() throws Exception {
        Intent intent = station.startApp();
        assertEquals(MultistationActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("is_first", false));

        final MultistationActivity multistation = Robolectric.buildActivity(MultistationActivity.class, intent).setup().get();
        View row = rowWithText(multistation, R.id.multistation_listview, "Second Stand-in");
        // The row's own click, not the list's item click, is what picks the station.
        row.performClick();

        nextStarted(MainActivity.class);
        // The picked station's profile is read back from the DataManager that the activity's
        // injector provides.
        StationProfile picked = RoboGuice.getInjector(multistation).getInstance(DataManager.class).getStationProfile();
        assertEquals("Stand-in FM", picked.getDisplayStationName());
        assertEquals(station.url("/live.mp3"), picked.getStreamUrls().get(0));
    }
}
