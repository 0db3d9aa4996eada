/*
 * Maps each model class to one ready-made JSON parser, so callers can ask for the parser of the
 * type they want to build. The constructor fills the map once through registerParsers. Each entry
 * creates the parser reflectively and injects its members through RoboGuice using the stored
 * Context. After that, getParser and getParserWithParams only read the map and hand out the same
 * shared parser instance on every call.
 */
package com.mirabex.tunekast3.parsers;

import android.content.Context;

import com.mirabex.tunekast3.models.AdCellItem;
import com.mirabex.tunekast3.models.AdCellMaster;
import com.mirabex.tunekast3.models.AdInterstitialData;
import com.mirabex.tunekast3.models.AdSyncData;
import com.mirabex.tunekast3.models.AlarmSetup;
import com.mirabex.tunekast3.models.BreakingNews;
import com.mirabex.tunekast3.models.BreakingNewsItem;
import com.mirabex.tunekast3.models.CommonCellItem;
import com.mirabex.tunekast3.models.CommonCellMaster;
import com.mirabex.tunekast3.models.CurrentMaster;
import com.mirabex.tunekast3.models.CurrentMasterItem;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.models.DownloadMaster;
import com.mirabex.tunekast3.models.Episode;
import com.mirabex.tunekast3.models.EpisodeHistoryMaster;
import com.mirabex.tunekast3.models.GeoIpInfo;
import com.mirabex.tunekast3.models.InitMaster;
import com.mirabex.tunekast3.models.Lyrics;
import com.mirabex.tunekast3.models.LyricsHelperData;
import com.mirabex.tunekast3.models.MultistationItem;
import com.mirabex.tunekast3.models.MultistationMaster;
import com.mirabex.tunekast3.models.NavigationControl;
import com.mirabex.tunekast3.models.PageMaster;
import com.mirabex.tunekast3.models.PageMasterItem;
import com.mirabex.tunekast3.models.Playlist;
import com.mirabex.tunekast3.models.Podcast;
import com.mirabex.tunekast3.models.PodcastEpisode;
import com.mirabex.tunekast3.models.PodcastItem;
import com.mirabex.tunekast3.models.PodcastSearchResult;
import com.mirabex.tunekast3.models.PodcastSearchResultItem;
import com.mirabex.tunekast3.models.PrerollAudio;
import com.mirabex.tunekast3.models.Schedule;
import com.mirabex.tunekast3.models.SliderMaster;
import com.mirabex.tunekast3.models.SongInfo;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.models.TextStation;
import com.mirabex.tunekast3.models.Ticker;
import com.mirabex.tunekast3.models.TrafficMaster;
import com.mirabex.tunekast3.models.UserInfo;
import com.mirabex.tunekast3.models.WeatherItem;
import com.mirabex.tunekast3.models.WeatherMaster;
import com.mirabex.tunekast3.models.WebViewCellItem;
import com.mirabex.tunekast3.models.WebViewCellMaster;
import com.mirabex.tunekast3.models.YoutubeChannel;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashMap;

import roboguice.RoboGuice;

/**
 * Guice singleton scope gives one factory per injector, so the parsers registered below are
 * created once and shared by every caller.
 */
@Singleton
public class ParserFactory {

    /**
     * The context must be assigned before registerParsers runs, because add passes it to
     * RoboGuice. The parsers map already exists at this point, since field initializers run before
     * the constructor body even though the field is declared further down.
     */
    @Inject
    public ParserFactory(Context context) {
        this.context = context;
        registerParsers();
    }

    /**
     * Keyed by the exact model class, so a lookup with a subclass or interface of a registered
     * type finds nothing.
     */
    private HashMap<Class, Parser> parsers = new HashMap<Class, Parser>();

    private Context context;

    /**
     * The parser class needs an accessible no-argument constructor for newInstance. Any failure,
     * in creation or injection, is only printed, and that model type stays unregistered, so
     * getParser later returns null for it. Adding the same model class twice keeps only the later
     * parser.
     */
    private void add(Class instanceClass, Class parserClass) {
        try {
            Parser parser = (Parser) parserClass.newInstance();
            RoboGuice.injectMembers(context, parser);
            parsers.put(instanceClass, parser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every key here is distinct, so the order of these calls does not affect lookups.
     */
    private void registerParsers() {
        add(InitMaster.class, InitMasterParser.class);
        add(StationProfile.class, StationProfileParser.class);
        add(NavigationControl.class, NavigationControlParser.class);
        add(CurrentMaster.class, CurrentMasterParser.class);
        add(CurrentMasterItem.class, CurrentMasterItemParser.class);
        add(Ticker.class, TickerParser.class);
        add(SliderMaster.class, SliderMasterParser.class);
        add(Playlist.class, PlaylistParser.class);
        add(Lyrics.class, LyricsParser.class);
        add(SongInfo.class, SongInfoParser.class);
        add(Podcast.class, PodcastParser.class);
        add(PodcastEpisode.class, PodcastEpisodeParser.class);
        add(PodcastItem.class, PodcastItemParser.class);
        add(Episode.class, EpisodeParser.class);
        add(Schedule.class, ScheduleParser.class);
        add(PrerollAudio.class, PrerollAudioParser.class);
        add(TextStation.class, TextStationParser.class);
        add(LyricsHelperData.class, LyricsHelperDataParser.class);
        add(AlarmSetup.class, AlarmSetupParser.class);
        add(MultistationMaster.class, MultistationMasterParser.class);
        add(MultistationItem.class, MultistationItemParser.class);
        add(AdInterstitialData.class, AdInterstitialDataParser.class);
        add(BreakingNews.class, BreakingNewsParser.class);
        add(DownloadMaster.class, DownloadMasterParser.class);
        add(DownloadItem.class, DownloadItemParser.class);
        add(YoutubeChannel.class, YoutubeChannelParser.class);
        add(PageMasterItem.class, PageMasterItemParser.class);
        add(PageMaster.class, PageMasterParser.class);
        add(CommonCellItem.class, CommonCellItemParser.class);
        add(CommonCellMaster.class, CommonCellMasterParser.class);
        add(WebViewCellItem.class, WebViewCellItemParser.class);
        add(WebViewCellMaster.class, WebViewCellMasterParser.class);
        add(AdCellItem.class, AdCellItemParser.class);
        add(AdCellMaster.class, AdCellMasterParser.class);
        add(GeoIpInfo.class, GeoIpInfoParser.class);
        add(UserInfo.class, UserInfoParser.class);
        // A nested result type declared inside its own parser is used as the key for that parser.
        add(UploadAudioResultParser.UploadAudioResult.class, UploadAudioResultParser.class);
        add(AdSyncData.class, AdSyncParser.class);
        add(EpisodeHistoryMaster.class, EpisodeHistoryMasterParser.class);
        add(TrafficMaster.class, TrafficMasterParser.class);
        add(PodcastSearchResult.class, PodcastSearchResultParser.class);
        add(PodcastSearchResultItem.class, PodcastSearchResultItemParser.class);
        add(BreakingNewsItem.class, BreakingNewsItemJsonParser.class);
        add(WeatherItem.class, WeatherItemParser.class);
        add(WeatherMaster.class, WeatherMasterParser.class);
    }

    /**
     * Returns null for any type that was not registered or whose registration failed in add.
     */
    public Parser<?> getParser(Class<?> dataType) {
        Parser<?> parser = parsers.get(dataType);
        return parser;
    }

    /**
     * Yields null both for an unregistered type and for a registered parser that does not
     * implement ParserWithParams, so callers cannot tell the two cases apart.
     */
    public ParserWithParams<?> getParserWithParams(Class<?> dataType) {
        Parser<?> p = getParser(dataType);
        ParserWithParams<?> parser = p instanceof ParserWithParams ? (ParserWithParams<?>) p : null;
        return (ParserWithParams<?>) parser;
    }
}
