/*
 * Checks each model parser that ParserFactory returns against small JSON strings written inline,
 * with no network access. Every test parses one well-formed document and checks the fields the app
 * reads, including values the model derives from them such as polling times in milliseconds,
 * grouped stations and list cells. Then it parses a cut-off or partial document and checks how the
 * model marks the failure, usually with getLoadComplete returning false. The factory comes from
 * RoboGuice's base application injector, and parse casts whatever the factory's parser returns to
 * the requested class.
 */
package com.mirabex.tunekast3.parsers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mirabex.tunekast3.models.CurrentMaster;
import com.mirabex.tunekast3.models.MultistationMaster;
import com.mirabex.tunekast3.models.NavigationControl;
import com.mirabex.tunekast3.models.PageMaster;
import com.mirabex.tunekast3.models.PageMasterItem;
import com.mirabex.tunekast3.models.Playlist;
import com.mirabex.tunekast3.models.SongInfo;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.models.TrafficMaster;
import com.mirabex.tunekast3.models.WeatherMaster;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/**
 * Server JSON through the parser ParserFactory hands out for each model class, the way
 * MirabexHttpUtils.getData and StorageDAO call it.
 */
@RunWith(RobolectricTestRunner.class)
public class ParserFactoryTest {

    private ParserFactory factory;

    @Before
    public void setUp() {
        // Turns off RoboGuice's annotation databases, so the injector below is built without them.
        RoboGuice.setUseAnnotationDatabases(false);
        // A new base injector for the Robolectric application, from which the factory is taken
        // with its own dependencies injected.
        factory = RoboGuice.getOrCreateBaseApplicationInjector(RuntimeEnvironment.getApplication()).getInstance(ParserFactory.class);
    }

    private <T> T parse(Class<T> type, String json) {
        // getParser is untyped here, so the cast is the only place a parser handing back the wrong
        // class would fail.
        return type.cast(factory.getParser(type).parse(json));
    }

    @Test
    public void stationProfileGivesStreamAndDataUrls() {
        StationProfile profile = parse(StationProfile.class, "{\"display_station_name\":\"Stand-in FM\","
                + "\"stream_src_url\":\"http://127.0.0.1/live.mp3\",\"stream_params\":\"sid=7\",\"nav_cntrl_url\":\"nav\","
                + "\"get_curr_url\":\"cur\",\"page_url\":\"page\",\"rss_headlines\":0,\"ms_full_menu\":1}");
        assertTrue(profile.getLoadComplete());
        assertEquals("http://127.0.0.1/live.mp3?&sid=7", profile.getStreamUrl());
        assertEquals(Arrays.asList(profile.getStreamUrl()), profile.getStreamUrls());
        assertEquals("Stand-in FM", profile.getDisplayStationName());
        assertEquals("nav", profile.getNavigationControlUrl());
        assertEquals("page", profile.getPageMasterUrl());
        // ms_full_menu 1 turns the full multistation menu on.
        assertTrue(profile.isFullMultistationMenu());

        // a stored profile is restored with its stream URLs from the JSON
        StationProfile stored = (StationProfile) factory.getParserWithParams(StationProfile.class)
                .parseWithParams("{\"stream_urls\":[\"a\",\"b\"]}", false);
        // The with-params parser reads a stream_urls array as the stored list, with no
        // stream_src_url needed.
        assertEquals(Arrays.asList("a", "b"), stored.getStreamUrls());

        // The array is cut off, so the parse fails and the profile reports an incomplete load.
        assertFalse(parse(StationProfile.class, "{\"stream_urls\":[").getLoadComplete());
    }

    @Test
    public void currentMasterGivesItsCellsAndPolling() {
        String json = "{\"get_curr_poll\":30,\"get_curr_url\":\"cur\",\"ad_interstitial_poll\":2,\"items_md5\":\"m1\","
                + "\"items\":[{\"cell_img\":\"img\",\"cell_img_md5\":\"5\",\"line2\":\"Song\",\"line3\":\"Artist\",\"cell_atn_url\":\"go\"}]}";
        CurrentMaster master = parse(CurrentMaster.class, json);
        assertTrue(master.getLoadComplete());
        // get_curr_poll is given in seconds and comes back in milliseconds: 30 becomes 30000.
        assertEquals(30000, master.getPollingTime());
        // ad_interstitial_poll is also seconds turned to milliseconds: 2 becomes 2000.
        assertEquals(2000, master.getAdInterstitialPoll());
        assertEquals("Song", master.getCurrentMasterItem(0).getLine2());
        // The model reads cell_atn_url for this field, which its getter exposes as getCellAtmUrl.
        assertEquals("go", master.getCurrentMasterItem(0).getCellAtmUrl());
        // the same items MD5 is no update, unless the model is marked for refresh
        assertEquals(master, parse(CurrentMaster.class, json));
        master.setNeedRefresh(true);
        // After setNeedRefresh(true), a model with the same items_md5 is no longer equal to it, so
        // the new parse counts as an update.
        assertFalse(master.equals(parse(CurrentMaster.class, json)));

        // The items array is never closed, so the load stays incomplete even though the one item
        // it reached could be read.
        CurrentMaster broken = parse(CurrentMaster.class, "{\"items\":[{\"line2\":\"Song\"}");
        assertFalse(broken.getLoadComplete());
    }

    @Test
    public void pageMasterGivesItsBlocks() {
        PageMaster page = parse(PageMaster.class, "{\"page_name\":\"home\",\"ad_width\":\"320\",\"ad_poll\":30,\"items\":["
                + "{\"content_type_id\":1,\"layout_content\":\"rss\",\"layout_style\":\"1,3\",\"layout_poll\":60,"
                + "\"layout_poll_url\":\"feed\",\"layout_more_urls\":[\"m1\",\"m2\"]}]}");
        assertTrue(page.getLoadComplete());
        assertEquals("320", page.getAdWidth());
        // Unlike the current master, ad_poll is kept as given: 30 stays 30.
        assertEquals(30, page.getAdPoll());
        PageMasterItem block = page.getPageItems().get(0);
        assertEquals("rss", block.getLayoutContent());
        // layout_style "1,3" is split on the comma into the integers 1 and 3.
        assertArrayEquals(new Integer[] { 1, 3 }, block.getParsedLayoutStyle());
        // layout_poll is also kept as given in seconds: 60 stays 60.
        assertEquals(60, block.getLayoutPoll());
        assertEquals(Arrays.asList("m1", "m2"), block.getLayoutMoreUrls());

        assertFalse(parse(PageMaster.class, "{\"items\":").getLoadComplete());
    }

    @Test
    public void navigationControlKeepsAdsOutOfTheMenu() {
        NavigationControl control = parse(NavigationControl.class, "{\"polling\":60,\"htaskbar\":{\"count\":2,\"display_time\":5,"
                + "\"items\":[{\"name\":\"Podcasts\",\"enabled_url\":\"e\",\"nxt_scrn_url\":\"pod\"},{\"name\":\"ad\",\"ad_site_id\":\"s\"}]}}");
        assertTrue(control.getLoadComplete());
        // Here polling is in seconds and becomes milliseconds: 60 gives 60000.
        assertEquals(60000, control.getPollingTime());
        assertEquals(2, control.getSize());
        // The item with ad_site_id counts toward the size but not toward the size without ads: 2
        // items, 1 of them an ad.
        assertEquals(1, control.getSizeWithoutAd());
        assertEquals("pod", control.findByName("Podcasts").getNextScreenUrl());
        // A name with no matching item gives null, not an error.
        assertNull(control.findByName("Weather"));

        // without the required htaskbar block the menu stays empty and incomplete
        NavigationControl broken = parse(NavigationControl.class, "{\"polling\":60}");
        assertFalse(broken.getLoadComplete());
        // No items are kept when the required htaskbar block is missing.
        assertEquals(0, broken.getSize());

        // a count past the items keeps the items there are
        NavigationControl fewer = parse(NavigationControl.class, "{\"htaskbar\":{\"count\":3,\"display_time\":5,"
                + "\"items\":[{\"name\":\"Podcasts\",\"enabled_url\":\"e\"}]}}");
        assertTrue(fewer.getLoadComplete());
        // A count of 3 with a single item still parses as complete, and the menu holds just that
        // one item.
        assertEquals(1, fewer.getSize());
    }

    @Test
    public void multistationMasterGroupsStations() {
        MultistationMaster master = parse(MultistationMaster.class, "{\"list_md5\":\"l\",\"tabs\":\"near|genre|city\",\"items\":["
                + "{\"station_id\":1,\"display_station_name\":\"One\",\"genre_name\":\"Rock\",\"city\":\"Austin\",\"state\":\"TX\"},"
                + "{\"station_id\":2,\"display_station_name\":\"Two\",\"genre_name\":\"Jazz\",\"city\":\"Austin\"},"
                + "{\"station_id\":3,\"display_station_name\":\"Three\",\"genre_name\":\"Rock\",\"city\":\"Waco\"}]}");
        assertTrue(master.getLoadComplete());
        // With no last played station in the JSON, the id is -1.
        assertEquals(-1, master.getLastPlayedStationId());
        // tabs is split on "|" into three names, in order.
        assertArrayEquals(new String[] { "near", "genre", "city" }, master.getTabs());
        // Genres are listed once each, in the order they first appear: Rock from station 1, then
        // Jazz from station 2.
        assertEquals(Arrays.asList("Rock", "Jazz"), master.getGenres());
        // Cities follow the same rule: Austin from stations 1 and 2, then Waco.
        assertEquals(Arrays.asList("Austin", "Waco"), master.getCites());
        // Rock covers stations One and Three; Austin covers stations One and Two.
        assertEquals(2, master.getStationsByGenre("Rock").size());
        assertEquals(2, master.getStationsByCity("Austin").size());
        assertEquals("Two", master.getStationByStationId(2).getDisplayStationName());
        // The address is the city and state joined by ", ". Station 2 has no state in the JSON.
        assertEquals("Austin, TX", master.getStationByStationId(1).getAddress());
        // An unknown station id gives null.
        assertNull(master.getStationByStationId(9));

        assertFalse(parse(MultistationMaster.class, "{\"items\":[{\"station_id\":1}").getLoadComplete());
    }

    @Test
    public void playlistPutsThreeSongsInACell() {
        String song = "{\"song_id\":\"s\",\"line1\":\"Title\",\"cover_art\":\"c\"}";
        Playlist playlist = parse(Playlist.class, "{\"page_title\":\"Played\",\"nxt_lst_url\":\"next\",\"items\":["
                + song + "," + song + "," + song.replace("Title", "Third") + "]}");
        assertTrue(playlist.getLoadComplete());
        assertEquals("Played", playlist.getPageTitle());
        // Three songs fill one cell, so the playlist has one item with the third song in its third
        // slot.
        assertEquals(1, playlist.getPlaylistItems().size());
        assertEquals("Third", playlist.getPlaylistItems().get(0).getThirdPlaylistItem().getLine1());

        // a fourth song without two more to fill its cell breaks off the parse
        Playlist broken = parse(Playlist.class, "{\"items\":[" + song + "," + song + "," + song + "," + song + "]}");
        assertFalse(broken.getLoadComplete());
        // A fourth song with no second or third to fill its cell breaks off the parse, yet the
        // first full cell is kept.
        assertEquals(1, broken.getPlaylistItems().size());
    }

    @Test
    public void songInfoOfASingleWithoutAlbumSongsKeepsItsLyricsAndReview() {
        SongInfo single = parse(SongInfo.class, "{\"song_id\":\"12\",\"line1\":\"Square Dance\","
                + "\"album_review\":\"Four corners.\",\"lyrics_url\":\"lyrics\"}");
        assertTrue(single.getLoadComplete());
        // With no album songs in the JSON, the song list is empty rather than null.
        assertTrue(single.getSongs().isEmpty());
        assertEquals("Four corners.", single.getAlbumReview());
        assertEquals("lyrics", single.getLyricsUrl());
    }

    @Test
    public void trafficMasterGivesRoadsAndLegend() {
        TrafficMaster traffic = parse(TrafficMaster.class, "{\"city\":\"Austin\",\"play_all_url\":\"all\","
                + "\"legend\":[{\"img_url\":\"g\",\"road_condition\":1,\"line_1\":\"Clear\"}],"
                + "\"items\":[{\"major_id\":\"i35\",\"line_1\":\"I-35\",\"road_condition\":3,\"traffic_audio_url\":\"a1\"},"
                + "{\"line_1\":\"Loop 1\",\"traffic_audio_url\":\"a2\"}]}");
        assertEquals("Austin", traffic.getCity());
        assertEquals("Clear", traffic.getLegendItems().get(0).getTitle());
        // The lookup ignores case: "I35" finds the road whose major_id is "i35".
        assertEquals(3, traffic.getTrafficItem("I35").getRoadCondition());
        // a road without an id is known by its audio URL
        assertEquals("Loop 1", traffic.getTrafficItem("a2").getLine1());
        // Index 1 is the second road, and it has the same id as the lookup for "A2", which also
        // ignores case.
        assertTrue(traffic.getTrafficItem(1).hasSameId(traffic.getTrafficItem("A2")));

        // A broken parse leaves the items null, not empty.
        assertNull(parse(TrafficMaster.class, "{\"items\":[").getItems());
    }

    @Test
    public void weatherMasterGivesPlayableItems() {
        WeatherMaster weather = parse(WeatherMaster.class, "{\"line_1\":\"Austin\",\"items\":["
                + "{\"audio_type\":\"ad\",\"ad_list_site_id\":\"s\"},{\"audio_type\":\"weather\",\"audio_url\":\"w\"}]}");
        assertEquals("Austin", weather.getTitle());
        // The ad item counts toward the size together with the weather item.
        assertEquals(2, weather.size());
        assertEquals("w", weather.getWeatherItems().get(1).getAudioUrl());
        assertEquals(WeatherMaster.DataType.USE_ITEMS, weather.getDataType());

        // A cut-off document gives the INCORRECT data type rather than throwing.
        assertEquals(WeatherMaster.DataType.INCORRECT, parse(WeatherMaster.class, "{\"lead\":").getDataType());
    }
}
