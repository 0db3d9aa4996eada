/*
 * Sets the order in which the app's audio starts and stops, and keeps the state the media service
 * does not. This covers the station's start sequence (pre-roll, then breaking news, then the
 * stream, each finished step calling runNextPlay again), the episode set for playing with its own
 * pre-roll, and the stored state that traffic, weather and video restore. A separate MediaPlayer
 * plays the alarm sound. configure supplies the URLs, and initialize must come before any play: it
 * builds the handler, readies the facade, creates the filters and registers the local receivers
 * that feed onServiceEvent. Every state query reads the facade's context and state at call time.
 */
package com.mirabex.tunekast3.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.axhive.logging.LogFactory;
import com.axhive.utils.RunnableWithParams;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mirabex.media.MediaPlayerService;
import com.mirabex.media.MediaServiceFacade;
import com.mirabex.tunekast3.broadcastfilters.MediaServiceAdBeforeStreamFilter;
import com.mirabex.tunekast3.broadcastfilters.MediaServiceAlarmIntroFilter;
import com.mirabex.tunekast3.broadcastfilters.MediaServiceBreakingNewsFilter;
import com.mirabex.tunekast3.broadcastfilters.MediaServiceEpisodeFilter;
import com.mirabex.tunekast3.broadcastfilters.MediaServiceFilter;
import com.mirabex.tunekast3.broadcastfilters.MediaServiceRadioFilter;
import com.mirabex.tunekast3.broadcastfilters.MediaServiceTrafficAudioFilter;
import com.mirabex.tunekast3.broadcastfilters.MediaServiceWeatherAudioFilter;
import com.mirabex.tunekast3.models.BreakingNews;
import com.mirabex.tunekast3.models.BreakingNewsItem;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.models.Episode;
import com.mirabex.tunekast3.models.PodcastEpisode;
import com.mirabex.tunekast3.models.PrerollAudio;
import com.mirabex.tunekast3.modules.NielsenHelper;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.test.TestPoint;
import com.mirabex.tunekast3.utils.ClosableEntity;
import com.mirabex.tunekast3.utils.DataCallback;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.mirabex.tunekast3.utils.StationLoaderHelper;
import com.mirabex.tunekast3.utils.TrafficHelper;
import com.mirabex.tunekast3.utils.ads.PrerollAudioHelper;
import com.mirabex.tunekast3.utils.preferences.InterstitialPreferences;
import com.mirabex.tunekast3.utils.weather.WeatherAudioListener;
import com.mirabex.tunekast3.utils.weather.WeatherHelper;
import com.mirabex.tunekast3.utils.weather.WeatherState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Drives the media service through MediaServiceFacade for everything the app plays: the station's
 * stream with its pre-roll audio and breaking news before it, episodes with their pre-rolls,
 * weather and traffic audio, the alarm intro and the alarm sound. The service's events go to the
 * filter of the context that plays (see the filters' getFilterContext), and the filters report the
 * state to the players through updateUi, a local ACTION_UPDATE_PLAYER_UI broadcast.
 * <p/>
 * Contexts: 0 stream, 1 episode, 2 pre-roll before the stream, 4 breaking news, 6 weather,
 * 7 alarm intro, 8 traffic. Service states: 0 stopped, 1 playing, 2 buffering, 3 paused.
 */
@Singleton
public class AudioServiceController implements ObjectManager.ManagedObject, ClosableEntity {

    public static final int CONTEXT_RADIO = 0;
    public static final int CONTEXT_EPISODE = 1;
    public static final int CONTEXT_AD_BEFORE_STREAM = 2;
    public static final int CONTEXT_BREAKING_NEWS = 4;
    public static final int CONTEXT_WEATHER = 6;
    public static final int CONTEXT_ALARM_INTRO = 7;
    public static final int CONTEXT_TRAFFIC = 8;

    /** Episode pre-roll requests: none asked, the pre-roll plays, the episode itself plays. */
    public static final int PREROLL_NONE = 0;
    /**
     * playEpisode moves a request from 0 to 4 when it starts the pre-roll, and to 5 once the
     * episode itself starts. changeEpisodeUrl creates a fresh EpisodeInfo at 0, so each newly set
     * episode gets its pre-roll again.
     */
    public static final int PREROLL_PLAYING = 4;
    public static final int PREROLL_DONE = 5;

    /**
     * Milliseconds between repeats of the breaking news metadata broadcast; the first one goes out
     * at once.
     */
    private static final long BREAKING_NEWS_UI_UPDATE_PERIOD = 5000L;

    /** The app's own video screens (VideoActivity, YoutubeEpisodeActivity) start and stop. */
    public static final String VIDEO_START_ACTION = "com.mirabex.WEREAM.VideoActivity.StartAction";
    public static final String VIDEO_STOP_ACTION = "com.mirabex.WEREAM.VideoActivity.StopAction";

    /** The stream and alert URLs of the station, from its profile. */
    public static class ControllerInitializer {
        public final List<String> streamUrls;
        public final String prerollAudioUrl;
        public final String breakingNewsUrl;
        public final String streamAlertUrl;

        public ControllerInitializer(List<String> streamUrls, String prerollAudioUrl, String breakingNewsUrl, String streamAlertUrl) {
            this.streamUrls = streamUrls;
            this.prerollAudioUrl = prerollAudioUrl;
            this.breakingNewsUrl = breakingNewsUrl;
            this.streamAlertUrl = streamAlertUrl;
        }
    }

    /** The episode that was playing and the one switched to; nextEpisode is null when none is left. */
    public static class SwitchEpisodeInfo {
        public final DownloadItem currentEpisode;
        public final DownloadItem nextEpisode;

        public SwitchEpisodeInfo(DownloadItem currentEpisode, DownloadItem nextEpisode) {
            this.currentEpisode = currentEpisode;
            this.nextEpisode = nextEpisode;
        }
    }

    /** The episode set for playing, with its pre-roll. */
    public static class EpisodeInfo {
        private String episodeId;
        private String audioUrl;
        private String prerollUrl;
        private int prerollRequest = PREROLL_NONE;

        public String getEpisodeId() {
            return episodeId;
        }

        public int getPrerollRequest() {
            return prerollRequest;
        }

        public void setPrerollRequest(int prerollRequest) {
            this.prerollRequest = prerollRequest;
        }
    }

    /** What played when weather or traffic audio took over, for restoreCurrent. */
    private static class StoredState {
        final int context;

        StoredState(int context) {
            this.context = context;
        }
    }

    @Inject
    private MediaServiceFacade mediaServiceFacade;
    @Inject
    private StateController stateController;
    @Inject
    private TrafficHelper trafficHelper;
    @Inject
    private NielsenHelper nielsenHelper;
    @Inject
    private TestingHelper testingHelper;
    @Inject
    private WeatherHelper weatherHelper;
    @Inject
    private PrerollAudioHelper prerollAudioHelper;
    @Inject
    private InterstitialPreferences interstitialPreferences;
    @Inject
    private MirabexHttpUtils mirabexHttpUtils;
    @Inject
    private EpisodeHistoryController episodeHistory;

    private Context appContext;
    private HandlerWrapper handler;
    private boolean inited;
    private boolean closed;

    private List<String> streamUrls = new ArrayList<String>();
    private String prerollAudioUrl;
    private String breakingNewsUrl;
    private String streamAlertUrl;

    /**
     * Built in initialize in a fixed order. onServiceEvent offers each event to the filters whose
     * context matches, in this order.
     */
    private final List<MediaServiceFilter> filters = new ArrayList<MediaServiceFilter>();
    private boolean streamInterrupt;

    /**
     * changeEpisodeUrl replaces this object rather than changing it and moves the old one to
     * previousEpisodeInfo. Only the pre-roll request is ever changed on the live object.
     */
    private EpisodeInfo episodeInfo = new EpisodeInfo();
    private EpisodeInfo previousEpisodeInfo = new EpisodeInfo();
    private DownloadItem currentEpisode;
    /**
     * Filled by addEpisodesPlaylistCandidate and emptied by clearEpisodesPlaylistCandidate;
     * switchToNextOrPreviousEpisode walks it by id.
     */
    private final List<DownloadItem> playlistCandidates = new ArrayList<DownloadItem>();
    /** The key under which the natively playing audio keeps its position. */
    private String nativeAudioKey;

    private BreakingNews breakingNews;
    private BreakingNewsItem breakingNewsItem;
    /**
     * Index of the item the next playBreakingNews call plays; it is reset to 0 whenever new news
     * arrives.
     */
    private int breakingNewsIndex;
    /**
     * Set from outside through setBreakingNewsPlaying and cleared when the news finishes. The UI
     * timer sends only while it is true.
     */
    private boolean breakingNewsPlaying;
    private Timer breakingNewsTimer;

    private final WeatherState weatherState = new WeatherState();
    private WeatherAudioListener weatherAudioListener;

    /**
     * A MediaPlayer of its own on the alarm stream, apart from the media service. It is null when
     * unprepared or after shutdownAlarm, and every alarm method checks for that.
     */
    private MediaPlayer alarmPlayer;
    private Runnable alarmPlayOnceCallback;

    /** What played when the app's own video started, resumed when it stops. */
    private Object stateBeforeVideo;

    private final BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onServiceEvent(intent);
        }
    };

    private final BroadcastReceiver videoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two video actions are registered, so any action other than start is the
            // stop. On start, the state is taken before pausing; taken afterwards it would read as
            // paused and store nothing. A stored null means nothing played, and restoreCurrent
            // then does nothing.
            if (VIDEO_START_ACTION.equals(intent.getAction())) {
                stateBeforeVideo = storeCurrent();
                // The stream goes through pauseRadio, which stops it; any other audio that played
                // is paused natively.
                if (isRadioPlaying()) {
                    pauseRadio();
                } else if (stateBeforeVideo != null) {
                    pauseEpisode();
                }
            } else {
                restoreCurrent(stateBeforeVideo);
                stateBeforeVideo = null;
            }
        }
    };

    private final BroadcastReceiver errorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int errorContext = mediaServiceFacade.getContext();
            testingHelper.test(TestPoint.TestAudioServiceController.ERROR_NOTIFY_STOP, AudioServiceController.this, errorContext);
            log("Stream error, stopped : " + contextToStr(errorContext));
            // The next station start checks for breaking news again. The error extra defaults to
            // true, and the two branches differ only in the action sent.
            resetStartSequence();
            if (intent.getBooleanExtra("SHOW_ERROR_MESSAGE", true)) {
                updateUi(10, 100);
            } else {
                updateUi(10, 30);
            }
        }
    };

    /*
     * Managed object
     */

    @Override
    public int getName() {
        return ObjectManager.Names.AUDIO_SERVICE_CONTROLLER;
    }

    @Override
    public void configure(Context ctx, Object initializer) {
        if (initializer instanceof ControllerInitializer) {
            ControllerInitializer init = (ControllerInitializer) initializer;
            // A missing list becomes an empty one, so runNextPlay never hands null to the facade.
            // An initializer of any other type changes nothing.
            streamUrls = init.streamUrls != null ? init.streamUrls : new ArrayList<String>();
            prerollAudioUrl = init.prerollAudioUrl;
            breakingNewsUrl = init.breakingNewsUrl;
            streamAlertUrl = init.streamAlertUrl;
        }
    }

    @Override
    public synchronized void initialize(Context ctx, int initContext) {
        // Runs once until dispose, and later calls are ignored. The handler is made before the
        // facade's initialize, which receives it. filters is cleared so that initializing again
        // after dispose does not list each filter twice.
        if (!inited) {
            appContext = ctx.getApplicationContext();
            closed = false;
            handler = new HandlerWrapper(appContext, new Handler(Looper.getMainLooper()), this);
            mediaServiceFacade.initialize(appContext, handler);
            if (!episodeHistory.isInitialized()) {
                // The episode history may already be initialized elsewhere, and it is initialized
                // here only when it is not.
                episodeHistory.initialize(appContext, initContext);
            }
            filters.clear();
            MediaServiceRadioFilter radioFilter = new MediaServiceRadioFilter(this);
            radioFilter.setNielsenHelper(nielsenHelper);
            filters.add(radioFilter);
            filters.add(new MediaServiceEpisodeFilter(this));
            filters.add(new MediaServiceAdBeforeStreamFilter(this));
            filters.add(new MediaServiceBreakingNewsFilter(this));
            filters.add(new MediaServiceWeatherAudioFilter(this));
            filters.add(new MediaServiceAlarmIntroFilter(this));
            filters.add(new MediaServiceTrafficAudioFilter(this));
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(appContext);
            // Player events, error stops and the app's video start and stop all arrive as local
            // broadcasts on the application context.
            lbm.registerReceiver(serviceReceiver, new IntentFilter(MediaPlayerService.PLAYER_EVENT));
            lbm.registerReceiver(errorReceiver, new IntentFilter(MediaServiceFacade.ERROR_NOTIFY_STOP_ACTION));
            IntentFilter videoFilter = new IntentFilter(VIDEO_START_ACTION);
            videoFilter.addAction(VIDEO_STOP_ACTION);
            lbm.registerReceiver(videoReceiver, videoFilter);
            inited = true;
        }
    }

    @Override
    public synchronized void dispose() {
        // Undoes initialize: the receivers are unregistered, the breaking news timer is cancelled
        // and the handler is disposed, after which isClosed is true. The filters, URLs and episode
        // state are kept.
        if (inited) {
            inited = false;
            closed = true;
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(appContext);
            lbm.unregisterReceiver(serviceReceiver);
            lbm.unregisterReceiver(errorReceiver);
            lbm.unregisterReceiver(videoReceiver);
            stopTimerForPeriodicallyBreakingNewsUIUpdate();
            handler.dispoce();
        }
    }

    @Override
    public boolean isInitialized() {
        return inited;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    /*
     * Service events and UI
     */

    /**
     * One event of the media service (MediaPlayerService.PLAYER_EVENT), handed to the filter of
     * the context it came from; the first filter that claims it ends the search.
     */
    public void onServiceEvent(Intent intent) {
        // When extras are missing, the event becomes -1 and reaches no filter. The context falls
        // back to the facade's current one, and the stopping context and the position fall back to
        // 0.
        int event = intent.getIntExtra(MediaPlayerService.EVENT, -1);
        int context = intent.getIntExtra(MediaPlayerService.EVENT_CONTEXT, mediaServiceFacade.getContext());
        int stoppingContext = intent.getIntExtra(MediaPlayerService.STOPPING_CONTEXT, 0);
        int position = intent.getIntExtra(MediaPlayerService.POSITION, 0);
        // This switch only feeds the test hooks. A reconnected stream is the one event that ends
        // here, with a UI update and no filter.
        switch (event) {
            case MediaPlayerService.EVENT_START_CLIB:
                testingHelper.test(TestPoint.TestAudioServiceController.START_CLIB, this, context);
                break;
            case MediaPlayerService.EVENT_STOP_CLIB:
                testingHelper.test(TestPoint.TestAudioServiceController.STOP_CLIB, this, stoppingContext);
                break;
            case MediaPlayerService.EVENT_START_NATIVE:
                testingHelper.test(TestPoint.TestAudioServiceController.START_NATIVE, this, context);
                break;
            case MediaPlayerService.EVENT_STOP_NATIVE:
                testingHelper.test(TestPoint.TestAudioServiceController.STOP_NATIVE, this, stoppingContext, position);
                break;
            case MediaPlayerService.EVENT_PAUSE_NATIVE:
                testingHelper.test(TestPoint.TestAudioServiceController.PAUSE_NATIVE, this, context, (long) position);
                break;
            case MediaPlayerService.EVENT_RESUME_NATIVE:
                testingHelper.test(TestPoint.TestAudioServiceController.RESUME_NATIVE, this, context);
                break;
            case MediaPlayerService.EVENT_STREAM_RECONNECTED:
                testingHelper.test(TestPoint.TestAudioServiceController.RECONNECTED_STREAM, this, context);
                updateUi(10, 60);
                return;
            default:
                break;
        }
        int percent = intent.getIntExtra(MediaPlayerService.BUFFER_PERCENT, -1);
        // Only filters of the event's context see it, in list order. The first handler that
        // returns true ends the search, and an event nobody claims is dropped.
        for (MediaServiceFilter filter : filters) {
            if (filter.getFilterContext() == context && dispatch(filter, event, percent, stoppingContext, position)) {
                return;
            }
        }
    }

    /**
     * Maps an event code to the matching filter method and returns whether the filter claimed it;
     * unknown codes return false.
     */
    private boolean dispatch(MediaServiceFilter filter, int event, int percent, int stoppingContext, int position) {
        switch (event) {
            case MediaPlayerService.EVENT_BUFFERING_CLIB:
                return filter.onBufferingClib();
            case MediaPlayerService.EVENT_STREAM_BUFFERING:
                return filter.onStreamBuffering(percent);
            case MediaPlayerService.EVENT_START_CLIB:
                return filter.onStartClib();
            case MediaPlayerService.EVENT_STOP_CLIB:
                return filter.onStopClib(stoppingContext);
            case MediaPlayerService.EVENT_BUFFERING_NATIVE:
                return filter.onBufferingNative();
            case MediaPlayerService.EVENT_BUFFERING_PERCENT_NATIVE:
                return filter.onBufferingPercentNative(percent);
            case MediaPlayerService.EVENT_START_NATIVE:
                return filter.onStartNative();
            case MediaPlayerService.EVENT_STOP_NATIVE:
                return filter.onStopNative(stoppingContext, position);
            case MediaPlayerService.EVENT_PAUSE_NATIVE:
                return filter.onPauseNative(position);
            case MediaPlayerService.EVENT_RESUME_NATIVE:
                return filter.onResumeNative();
            default:
                return false;
        }
    }

    /** Tells the players of the category (a UiController.Category) what happened (an Action). */
    public void updateUi(int stateContext, int action, Bundle bundle) {
        // The bundle's extras go in first, so the category and action put after them overwrite any
        // keys of the same name.
        Intent intent = new Intent(AudioUiController.ACTION_UPDATE_PLAYER_UI);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra(AudioUiController.EXTRA_CATEGORY, stateContext);
        intent.putExtra(AudioUiController.EXTRA_ACTION, action);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    private void updateUi(int stateContext, int action) {
        updateUi(stateContext, action, null);
    }

    public void log(String message) {
        LogFactory.get().i(AudioServiceController.class, message);
    }

    /**
     * Used in logs; a value with no name reads as Unknown(n), so 3 gives Unknown(3).
     */
    public static String contextToStr(int context) {
        switch (context) {
            case CONTEXT_RADIO: return "Radio";
            case CONTEXT_EPISODE: return "Episode";
            case CONTEXT_AD_BEFORE_STREAM: return "AdBeforeStream";
            case CONTEXT_BREAKING_NEWS: return "BreakingNews";
            case CONTEXT_WEATHER: return "Weather";
            case CONTEXT_ALARM_INTRO: return "AlarmIntro";
            case CONTEXT_TRAFFIC: return "Traffic";
            default: return "Unknown(" + context + ")";
        }
    }

    /*
     * The service
     */

    public Context getAppContext() {
        return appContext;
    }

    public MediaServiceFacade getMediaServiceFacade() {
        return mediaServiceFacade;
    }

    public StateController getStateController() {
        return stateController;
    }

    public TrafficHelper getTrafficHelper() {
        return trafficHelper;
    }

    public void isReadyAsync(Runnable onReady, HandlerWrapper handlerWrapper) {
        mediaServiceFacade.isReadyAsync(onReady, handlerWrapper);
    }

    /** Readies the first of the stream URLs once the service is up, so a play starts sooner. */
    public void prepareStream(HandlerWrapper handlerWrapper, final List<String> urls) {
        // Waits for the service itself to be ready, then prepares the stream through the given
        // handler wrapper.
        mediaServiceFacade.isServiceReadyAsync(new Runnable() {
            @Override
            public void run() {
                mediaServiceFacade.prepareStream(urls);
            }
        }, handlerWrapper);
    }

    public String getCurrentServiceUrl() {
        return mediaServiceFacade.getUrl();
    }

    public int getRawAudioServiceState() {
        return mediaServiceFacade.getState();
    }

    public int getRawAudioServiceContext() {
        return mediaServiceFacade.getContext();
    }

    /**
     * Pre-roll and breaking news count as radio because they are steps of the station's start, so
     * stop, pause and restore treat them as the station.
     */
    private static boolean isRadioContext(int context) {
        return context == CONTEXT_RADIO || context == CONTEXT_AD_BEFORE_STREAM || context == CONTEXT_BREAKING_NEWS;
    }

    /**
     * A context is active only while it holds the service and the service plays or buffers; a
     * paused context is not active.
     */
    private boolean isContextActive(int context) {
        int state = getRawAudioServiceState();
        return getRawAudioServiceContext() == context && (state == MediaPlayerService.STATE_PLAYING || state == MediaPlayerService.STATE_BUFFERING);
    }

    public boolean isPlaying() {
        return getRawAudioServiceState() == MediaPlayerService.STATE_PLAYING;
    }

    public boolean isBuffering() {
        return getRawAudioServiceState() == MediaPlayerService.STATE_BUFFERING;
    }

    public boolean isStopped() {
        return getRawAudioServiceState() == MediaPlayerService.STATE_STOPPED;
    }

    public boolean isPlayingOrBuffering() {
        return isPlaying() || isBuffering();
    }

    public boolean isPausedOrStopped() {
        int state = getRawAudioServiceState();
        return state == MediaPlayerService.STATE_STOPPED || state == MediaPlayerService.STATE_PAUSED;
    }

    public void stopAnyAudio() {
        // stopRadio then chooses between the stream's stop and the native stop; every non-radio
        // context is stopped natively here.
        if (isRadioContext(getRawAudioServiceContext())) {
            stopRadio();
        } else {
            mediaServiceFacade.stopNative(true);
        }
    }

    /** Plays what played when the stored state was taken: the stream or the episode. */
    public void restoreCurrent(Object state) {
        // A radio context restarts through playRadio, which runs the whole start sequence from
        // runNextPlay again. An episode goes through playEpisode, which resumes it when it is the
        // paused set episode. Other contexts and null restore nothing.
        if (state instanceof StoredState) {
            int context = ((StoredState) state).context;
            log("Restore " + contextToStr(context));
            if (isRadioContext(context)) {
                playRadio();
            } else if (context == CONTEXT_EPISODE) {
                playEpisode();
            }
        }
    }

    /** What plays now, or null when nothing does. */
    private Object storeCurrent() {
        // Only the context is kept, not a position or URL; a paused or stopped service stores
        // null.
        return isPlayingOrBuffering() ? new StoredState(getRawAudioServiceContext()) : null;
    }

    /*
     * Volume
     */

    private AudioManager audioManager() {
        return (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public int getVolume() {
        return audioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxVolume() {
        return audioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVolume(int volume) {
        // With flags 0, no volume panel is shown.
        audioManager().setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /*
     * The stream and what plays before it
     */

    public boolean isRadioPlaying() {
        int state = getRawAudioServiceState();
        // True while any radio context (the stream, the pre-roll or breaking news) plays or
        // buffers.
        return isRadioContext(getRawAudioServiceContext()) && (state == MediaPlayerService.STATE_PLAYING || state == MediaPlayerService.STATE_BUFFERING);
    }

    public boolean isRadioStopped() {
        return !isRadioPlaying();
    }

    /** Whether the pre-roll or the breaking news, and not the stream yet, plays for the radio. */
    public boolean isPlayingNotRadio() {
        return stateController.isProcessingPreRollAudio() || stateController.isProcessingBreakingNews();
    }

    public boolean isPrerollAudio() {
        return stateController.isProcessingPreRollAudio();
    }

    public String getPrerollAudioUrl() {
        return prerollAudioUrl;
    }

    public boolean isStreamInterrupt() {
        return streamInterrupt;
    }

    public void setStreamInterrupt(boolean streamInterrupt) {
        this.streamInterrupt = streamInterrupt;
    }

    /** Plays the station: its pre-roll audio and its breaking news first when they are due. */
    public void playRadio() {
        log("Play radio");
        runNextPlay();
    }

    /** The stream can't pause: it stops, and what plays before it pauses. */
    public void pauseRadio() {
        log("Pause radio");
        int context = getRawAudioServiceContext();
        // Pre-roll and breaking news play natively and can pause; the stream context, and any
        // other, go to stopRadio.
        if (context == CONTEXT_AD_BEFORE_STREAM || context == CONTEXT_BREAKING_NEWS) {
            mediaServiceFacade.pauseNative(true);
        } else {
            stopRadio();
        }
    }

    private void stopRadio() {
        prerollAudioHelper.incrementRequestCounter();
        // The stream was started with the facade's play and stops with stop; the pre-roll and
        // breaking news were started with playNative and stop natively.
        if (getRawAudioServiceContext() == CONTEXT_RADIO) {
            mediaServiceFacade.stop(0, true);
        } else {
            mediaServiceFacade.stopNative(0, true);
        }
    }

    /** The next step of the station's start: pre-roll, breaking news, then the stream. */
    public synchronized void runNextPlay() {
        // Each step is requested only while its state is NOT_STARTED. Requesting sets it to
        // PROCESSING, and finishing sets FINISHED and calls this again. Example: with a pre-roll
        // URL, ads enabled and news due, the first call requests the pre-roll, the call made when
        // it ends requests the news, and the call after the news plays the stream.
        if (stateController.getPreRollAudioState() == StateController.NOT_STARTED && isPrerollDue()) {
            requestPrerollAudio();
        } else if (stateController.getBreakingNewsState() == StateController.NOT_STARTED && isBreakingNewsDue()) {
            requestBreakingNews();
        } else {
            log("Play stream : " + streamUrls);
            mediaServiceFacade.play(streamUrls, CONTEXT_RADIO, true);
        }
    }

    /** After the stream stops, its next start checks for breaking news again. */
    public synchronized void resetStartSequence() {
        // Only the breaking news step is reset, and not while it is processing, so a fetch or item
        // in progress is left alone; the pre-roll step keeps its state.
        if (stateController.getBreakingNewsState() != StateController.PROCESSING) {
            stateController.setBreakingNewsState(StateController.NOT_STARTED);
        }
    }

    private boolean isPrerollDue() {
        // Due only when there is a URL, ad audio is enabled in the preferences and the state
        // controller reports no audio ad played yet.
        return !TextUtils.isEmpty(prerollAudioUrl) && interstitialPreferences.enabledAdAudioVideo().isIt()
                && !stateController.isAudioAdPlayed();
    }

    private void requestPrerollAudio() {
        log("Request pre-roll audio");
        stateController.setPreRollAudioState(StateController.PROCESSING);
        // The first runnable is the failure path and the second the success path. Both end the
        // pre-roll as failed, the second when the answer has no audio URL. Otherwise the pre-roll
        // plays natively from 0 in the pre-roll context, so its events reach that context's
        // filter.
        prerollAudioHelper.requestPrerollAudio(appContext, handler, new Runnable() {
            @Override
            public void run() {
                onPreRollAudioFinished(SystemClock.elapsedRealtime(), true, true);
            }
        }, new RunnableWithParams<PrerollAudio>() {
            @Override
            public void run() {
                PrerollAudio audio = getParam();
                if (TextUtils.isEmpty(audio.getAudioUrl())) {
                    onPreRollAudioFinished(SystemClock.elapsedRealtime(), true, true);
                } else {
                    mediaServiceFacade.playNative(null, audio.getAudioUrl(), 0, CONTEXT_AD_BEFORE_STREAM, true);
                }
            }
        });
    }

    /**
     * The pre-roll is over (failed: it could not be had); playNext goes on with the start.
     */
    public void onPreRollAudioFinished(long time, boolean failed, boolean playNext) {
        log("Pre-roll finished" + (failed ? " without playing" : "") + ", next : " + playNext);
        // The step is marked finished whether or not it played, so runNextPlay never asks for it
        // again. failed only changes the log.
        stateController.setPreRollAudioState(StateController.FINISHED);
        if (playNext) {
            runNextPlay();
        }
    }

    private boolean isBreakingNewsDue() {
        // Without a URL no news is ever due. The interval is in seconds, taken from the last
        // fetched news, and is 0 before any fetch, so the first start is always due. A last time
        // of 0, or one later than now, also counts as due. Example: with interval 300 and last
        // 1,000,000 ms, the gap at 1,200,000 is 200,000 ms, under 300,000, so nothing is due; at
        // 1,300,000 it is due.
        if (TextUtils.isEmpty(breakingNewsUrl)) {
            return false;
        }
        long last = stateController.getBreakingNewsLastPlayed();
        long now = SystemClock.elapsedRealtime();
        int interval = breakingNews == null ? 0 : breakingNews.getInterval();
        return last <= 0 || last > now || now - last >= interval * 1000L;
    }

    private void requestBreakingNews() {
        log("Request breaking news");
        // PROCESSING is set before the fetch, so a runNextPlay in the meantime does not request
        // again. The answer replaces the stored news and restarts at its first item. Empty news, a
        // timeout and an error all finish as failed, which goes on to the stream without recording
        // a play time.
        stateController.setBreakingNewsState(StateController.PROCESSING);
        mirabexHttpUtils.getBreakingNews(breakingNewsUrl, handler, new DataCallback<BreakingNews>() {
            @Override
            public void onReady(BreakingNews data) {
                breakingNews = data;
                breakingNewsIndex = 0;
                if (breakingNews == null || breakingNews.getItems() == null || breakingNews.getItems().isEmpty()) {
                    onBreakingNewsFinishPlaying(SystemClock.elapsedRealtime(), true, true);
                } else {
                    playBreakingNews();
                }
            }

            @Override
            public void onTimeout(SocketTimeoutException exception) {
                onBreakingNewsFinishPlaying(SystemClock.elapsedRealtime(), true, true);
            }

            @Override
            public void onError(Exception exception) {
                onBreakingNewsFinishPlaying(SystemClock.elapsedRealtime(), true, true);
            }
        });
    }

    /** Plays the next breaking news item, or goes on with the start when none is left. */
    public synchronized void playBreakingNews() {
        // Each call plays the item at the index and moves the index on. Example: with two items,
        // the first two calls play items 0 and 1, and the third finds index 2 and finishes as not
        // failed, which records the play time.
        if (breakingNews == null || breakingNewsIndex >= breakingNews.getItems().size()) {
            onBreakingNewsFinishPlaying(SystemClock.elapsedRealtime(), false, true);
            return;
        }
        breakingNewsItem = breakingNews.getItems().get(breakingNewsIndex++);
        stateController.setBreakingNewsState(StateController.PROCESSING);
        mediaServiceFacade.playNative(null, breakingNewsItem.getAudioUrl(), 0, CONTEXT_BREAKING_NEWS, true);
        // The UI timer is restarted for the item just set.
        startTimerForPeriodicallyBreakingNewsUIUpdate();
    }

    public void setBreakingNewsPlaying(boolean breakingNewsPlaying) {
        this.breakingNewsPlaying = breakingNewsPlaying;
    }

    /**
     * The breaking news is over (failed: it could not be had); the players get their own view
     * back, and playNext goes on with the start.
     */
    public void onBreakingNewsFinishPlaying(long time, boolean failed, boolean playNext) {
        log("Breaking news finished" + (failed ? " without playing" : "") + ", next : " + playNext);
        // The timer stops and breakingNewsPlaying clears, so no repeat broadcast goes out after
        // the finish one, which is sent whether or not anything played.
        stopTimerForPeriodicallyBreakingNewsUIUpdate();
        breakingNewsPlaying = false;
        stateController.setBreakingNewsState(StateController.FINISHED);
        // Only a real play records the time, so after a failed fetch the next start tries again
        // instead of waiting out an interval.
        if (!failed) {
            stateController.setBreakingNewsLastPlayed(time);
        }
        sendBreakingNews(CurrentMasterFactory.INTENT_BREAKING_NEWS_FINISH, null);
        if (playNext) {
            runNextPlay();
        }
    }

    /** While an item plays the current master shows it, sent again now and then. */
    private synchronized void startTimerForPeriodicallyBreakingNewsUIUpdate() {
        // Any earlier timer is cancelled first, so only one runs at a time. The item is captured
        // now, so every repeat sends the item that started this timer even after breakingNewsItem
        // moves on. The task runs on the timer's own thread at once and then every 5000 ms, and
        // sends only while breakingNewsPlaying is true.
        stopTimerForPeriodicallyBreakingNewsUIUpdate();
        final BreakingNewsItem item = breakingNewsItem;
        breakingNewsTimer = new Timer("BreakingNewsUI");
        breakingNewsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (breakingNewsPlaying) {
                    sendBreakingNews(CurrentMasterFactory.INTENT_BREAKING_NEWS, item);
                }
            }
        }, 0, BREAKING_NEWS_UI_UPDATE_PERIOD);
    }

    public synchronized void stopTimerForPeriodicallyBreakingNewsUIUpdate() {
        if (breakingNewsTimer != null) {
            breakingNewsTimer.cancel();
            breakingNewsTimer = null;
        }
    }

    private void sendBreakingNews(int type, BreakingNewsItem item) {
        // The news goes out on the same local metadata action the service uses, with INTENT_TYPE
        // telling an item from the finish; the finish carries no item. If the JSON cannot be
        // built, the broadcast is still sent without the data.
        Intent intent = new Intent(MediaPlayerService.METADATA_RECEIVED);
        intent.putExtra(CurrentMasterFactory.INTENT_TYPE, type);
        if (item != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("audio_id", item.getAudioId());
                json.put("audio_url", item.getAudioUrl());
                json.put("img_url", item.getImageUrl());
                json.put("img_md5", item.getImageMd5());
                json.put("time", item.getTime());
                json.put("lines", new JSONArray(item.getLines()));
                intent.putExtra(CurrentMasterFactory.INTENT_BREAING_NEWS_DATA, json.toString());
            } catch (JSONException e) {
                LogFactory.get().e(AudioServiceController.class, "Can't write breaking news", e);
            }
        }
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    /*
     * Episodes
     */

    public EpisodeInfo getEpisodeInfo() {
        return episodeInfo;
    }

    public EpisodeInfo getPreviousEpisodeInfo() {
        return previousEpisodeInfo;
    }

    /** Sets the episode that playEpisode plays, with the pre-roll that plays first when given. */
    public synchronized void changeEpisodeUrl(String episodeId, String audioUrl, String prerollUrl) {
        // The old info becomes the previous one, and the new one starts with no pre-roll request,
        // so its pre-roll can play.
        previousEpisodeInfo = episodeInfo;
        episodeInfo = new EpisodeInfo();
        episodeInfo.episodeId = episodeId;
        episodeInfo.audioUrl = audioUrl;
        episodeInfo.prerollUrl = prerollUrl;
    }

    public void setCurrentEpisode(DownloadItem item) {
        currentEpisode = item;
    }

    /** Sets the item's episode and plays it, its own file when downloaded. */
    public void playDownloadItem(DownloadItem item) {
        if (item == null) {
            return;
        }
        // The downloaded file is used only when the download is complete and the file still
        // exists; otherwise the episode's remote URL is used. The pre-roll URL comes from
        // StationLoaderHelper.
        String url = item.isDownloadComplete() && item.checkFileExist() ? item.getFilePath() : item.getEpisode().getAudioUrl();
        changeEpisodeUrl(item.getId(), url, StationLoaderHelper.getPrerollAudioUrl(appContext));
        setCurrentEpisode(item);
        playEpisode();
    }

    /**
     * Plays the set episode from where it was left, or resumes it when it is paused. Its pre-roll,
     * if it has one and ad audio is enabled, plays first (request 4): the pre-roll JSON is fetched
     * and its audio_url played; the episode filter then moves the request to 5 and calls this
     * again. Without an audio_url the episode plays at once.
     */
    public synchronized void playEpisode() {
        // State 3 is paused. If the service is paused in the episode context and holds the set
        // episode's id, it resumes instead of restarting. The id is also set before a pre-roll
        // plays, so a paused pre-roll resumes the same way.
        if (getRawAudioServiceContext() == CONTEXT_EPISODE && getRawAudioServiceState() == 3 && isEpisodeSame()) {
            mediaServiceFacade.resumeNative(true);
            return;
        }
        if (TextUtils.isEmpty(episodeInfo.audioUrl)) {
            log("No episode to play");
            return;
        }
        // The service is given the episode id, which isEpisodeSame compares against later.
        mediaServiceFacade.setEpisodeAudioUrl(episodeInfo.episodeId);
        // The pre-roll is requested only once per set episode: when this runs again with the
        // request at 4 or 5, the episode itself plays. While the pre-roll plays, nativeAudioKey is
        // its URL, so a saved position goes under the pre-roll and not the episode.
        if (episodeInfo.prerollRequest == PREROLL_NONE && !TextUtils.isEmpty(episodeInfo.prerollUrl)
                && interstitialPreferences.enabledAdAudioVideo().isIt()) {
            episodeInfo.prerollRequest = PREROLL_PLAYING;
            nativeAudioKey = episodeInfo.prerollUrl;
            requestEpisodePreroll(episodeInfo);
        } else {
            episodeInfo.prerollRequest = PREROLL_DONE;
            nativeAudioKey = episodeInfo.episodeId;
            // The episode starts from the position saved in the episode history, and the players
            // then get its title.
            mediaServiceFacade.playNative(null, episodeInfo.audioUrl, episodeHistory.getPosition(episodeInfo.episodeId), CONTEXT_EPISODE, true);
            sendEpisodeTitle();
        }
    }

    private void requestEpisodePreroll(final EpisodeInfo info) {
        // On any failure, or an answer without an audio URL, the request goes to 5 and playEpisode
        // runs again, playing the episode at once. A pre-roll with audio plays from 0 in the
        // episode context, so the episode filter sees its events.
        mirabexHttpUtils.getPrerollAudio(info.prerollUrl, handler, new DataCallback<PrerollAudio>() {
            @Override
            public void onReady(PrerollAudio data) {
                if (data == null || TextUtils.isEmpty(data.getAudioUrl())) {
                    playEpisodeWithoutPreroll(info);
                } else {
                    mediaServiceFacade.playNative(null, data.getAudioUrl(), 0, CONTEXT_EPISODE, true);
                }
            }

            @Override
            public void onTimeout(SocketTimeoutException exception) {
                playEpisodeWithoutPreroll(info);
            }

            @Override
            public void onError(Exception exception) {
                playEpisodeWithoutPreroll(info);
            }
        });
    }

    private void playEpisodeWithoutPreroll(EpisodeInfo info) {
        log("No episode pre-roll to play");
        info.prerollRequest = PREROLL_DONE;
        playEpisode();
    }

    private void sendEpisodeTitle() {
        // Sent only when there is a current episode that holds an Episode; the title and subtitle
        // keys go in the bundle beside the category and action.
        if (currentEpisode != null && currentEpisode.getEpisode() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("title", currentEpisode.getEpisode().getEpisodeTitle());
            bundle.putString("subtitle", currentEpisode.getPodcastName());
            updateUi(20, 200, bundle);
        }
    }

    public void pauseEpisode() {
        mediaServiceFacade.pauseNative(true);
    }

    public void stopEpisode() {
        mediaServiceFacade.stopNative(0, true);
    }

    /** Keeps the position of the audio that played natively, for its next start. */
    public void saveLastEpisodePosition(int position) {
        // The key is the episode id, or the pre-roll URL while a pre-roll played; before any
        // playEpisode it is null.
        episodeHistory.savePosition(nativeAudioKey, position);
    }

    public void seekPlayingPosition(int position) {
        mediaServiceFacade.seekNative(position);
    }

    public int getEpisodePosition() {
        return mediaServiceFacade.getNativePosition();
    }

    public int getEpisodeDuration() {
        return mediaServiceFacade.getNativeDuration();
    }

    public String getEpisodeAudioUrl() {
        return mediaServiceFacade.getEpisodeAudioUrl();
    }

    public boolean isEpisode() {
        return getRawAudioServiceContext() == CONTEXT_EPISODE;
    }

    public boolean isEpisodePlaying() {
        return isEpisode() && isPlaying();
    }

    public boolean isEpisodeStopped() {
        // Also true whenever another context holds the service, even while that context plays.
        return !isEpisode() || isStopped();
    }

    /** Whether the service holds the episode that is set for playing. */
    public boolean isEpisodeSame() {
        // The facade holds the id given through setEpisodeAudioUrl, so this compares ids and
        // ignores case; an empty value never matches.
        String id = mediaServiceFacade.getEpisodeAudioUrl();
        return !TextUtils.isEmpty(id) && id.equalsIgnoreCase(episodeInfo.episodeId);
    }

    public synchronized void clearEpisodesPlaylistCandidate() {
        playlistCandidates.clear();
    }

    /** The episodes that next and previous switch between, in their order. */
    public synchronized void addEpisodesPlaylistCandidate(PodcastEpisode podcast, String podcastName) {
        // Appends to any earlier candidates, and only clearEpisodesPlaylistCandidate empties the
        // list. Each episode becomes a DownloadItem carrying the podcast's image, name and
        // description, with an empty track name.
        for (Episode episode : podcast.getEpisodes()) {
            DownloadItem item = new DownloadItem();
            item.setEpisode(episode);
            item.setPodcastImgUrl(podcast.getImgUrl());
            item.setPodcastImgMd5(podcast.getImgUrlMd5());
            item.setPodcastImgWidth(podcast.getImgWidth());
            item.setPodcastImgHeight(podcast.getImgHeight());
            item.setPodcastName(podcastName);
            item.setPodcastDescription(podcast.getPodcastDescription());
            item.setTrackName("");
            playlistCandidates.add(item);
        }
    }

    /** Hands the listener, through the handler, the episode next to (or before) the current one. */
    public synchronized void switchToNextOrPreviousEpisode(RunnableWithParams<SwitchEpisodeInfo> listener, boolean isNext) {
        DownloadItem next = null;
        // The current id is the current episode's, or the set episode's when there is no current
        // episode. Example: with candidates a, b, c and current b, next gives c and previous gives
        // a; current c with next gives null, as does an id not in the list. The listener runs
        // later, posted through the handler.
        String currentId = currentEpisode != null ? currentEpisode.getId() : episodeInfo.episodeId;
        for (int i = 0; i < playlistCandidates.size(); i++) {
            if (playlistCandidates.get(i).getId().equalsIgnoreCase(currentId)) {
                int index = isNext ? i + 1 : i - 1;
                if (index >= 0 && index < playlistCandidates.size()) {
                    next = playlistCandidates.get(index);
                }
                break;
            }
        }
        listener.setParam(new SwitchEpisodeInfo(currentEpisode, next));
        handler.post(listener);
    }

    /*
     * Traffic
     */

    /** Plays one traffic report; what played before is kept for restoreCurrent. */
    public void playTraffic(boolean playAll, String id, String url) {
        // The earlier state is stored only when traffic is not already playing and nothing is
        // stored, so a chain of reports keeps what played before the first report, not the traffic
        // itself.
        if (!isContextActive(CONTEXT_TRAFFIC) && trafficHelper.getServiceState() == null) {
            trafficHelper.setServiceState(storeCurrent());
        }
        trafficHelper.setCurrentTrafficId(id);
        trafficHelper.setPlayAll(playAll);
        mediaServiceFacade.playNative(null, url, 0, CONTEXT_TRAFFIC, true);
    }

    public void stopTraffic(boolean showNotificationMessage) {
        // playAll is cleared first, and the service is stopped only when traffic holds it, so
        // other audio is never stopped here.
        trafficHelper.setPlayAll(false);
        if (isPlayTraffic()) {
            mediaServiceFacade.stopNative(0, showNotificationMessage);
        }
        trafficHelper.setCurrentTrafficId(null);
    }

    public boolean isPlayTraffic() {
        return isContextActive(CONTEXT_TRAFFIC);
    }

    public boolean isPlayTrafficWithId(String id) {
        return isPlayTraffic() && id != null && id.equals(trafficHelper.getCurrentTrafficId());
    }

    /*
     * Weather
     */

    public WeatherState getWeatherState() {
        return weatherState;
    }

    public WeatherAudioListener getWeatherAudioListener() {
        return weatherAudioListener;
    }

    public boolean isWeatherAudioPlay() {
        return isContextActive(CONTEXT_WEATHER);
    }

    /**
     * Fetches the weather for where the user is and plays its audios one after another; the
     * listener hears the failures, and keeps what played before to restore it at the end.
     */
    public void startWeatherAudio(final WeatherAudioListener listener) {
        weatherAudioListener = listener;
        // The state is stored before anything is requested, while the old audio still plays.
        listener.setStoredAudioServiceState(storeCurrent());
        weatherState.reset();
        weatherState.isRequested = true;
        updateUi(60, 50);
        weatherHelper.requestWeatherAudio(appContext, handler, new RunnableWithParams<Integer>() {
            @Override
            public void run() {
                updateUi(60, 30);
                listener.onFailReceiveLocation(getParam());
            }
        }, new Runnable() {
            @Override
            public void run() {
                updateUi(60, 30);
                listener.onFailReceiveWeather();
            }
        }, new RunnableWithParams<String>() {
            @Override
            public void run() {
                updateUi(60, 30);
                listener.onErrorFromService(getParam());
            }
        }, new RunnableWithParams<WeatherHelper.WeatherDataHolder>() {
            @Override
            public void run() {
                weatherState.setWeather(getParam().weather);
                weatherState.prerollAudio = getParam().prerollAudio;
                weatherState.next(WeatherState.ACTION_INITIALIZE);
                // Without a pre-roll audio, its state is set to finished before the first
                // selection.
                if (weatherState.prerollAudio == null) {
                    weatherState.prerollAudioState = WeatherState.AUDIO_FINISHED;
                }
                playNextWeatherAudio();
            }
        });
    }

    public void playNextWeatherAudio() {
        // Each call selects the next URL. When the selection fails or yields no URL, the weather
        // ends: the players are updated, the listener, if any, hears that it stopped, and its
        // stored state is cleared.
        String url = weatherState.next(WeatherState.ACTION_SELECT) ? weatherState.currentUrl() : null;
        if (url != null) {
            mediaServiceFacade.playNative(null, url, 0, CONTEXT_WEATHER, true);
        } else {
            log("No more weather audio");
            updateUi(60, 30);
            if (weatherAudioListener != null) {
                weatherAudioListener.onAudioStopped();
                weatherAudioListener.setStoredAudioServiceState(null);
            }
        }
    }

    /*
     * Alarm
     */

    /** The alarm intro is over; the station plays. */
    public void continueAlarmIntro(boolean error) {
        log("Alarm intro finished" + (error ? " with an error" : "") + ", play radio");
        // The station starts through the full start sequence, so a pre-roll and breaking news may
        // still come first; error only changes the log.
        playRadio();
    }

    /** Loads the alarm sound, from the app's assets or from a file; playOnceCallback runs when a single play ends. */
    public synchronized void prepareAlarm(String alarmFileName, boolean isAssets, Runnable playOnceCallback) {
        // Any earlier player is released first, so only one alarm player exists. The stream type
        // is set before prepare, which loads synchronously. On an IOException the new player is
        // released and the alarm stays unprepared, so the play calls do nothing.
        shutdownAlarm();
        alarmPlayOnceCallback = playOnceCallback;
        alarmPlayer = new MediaPlayer();
        try {
            if (isAssets) {
                AssetFileDescriptor fd = appContext.getAssets().openFd(alarmFileName);
                alarmPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // The descriptor is closed once the data source is set.
                fd.close();
            } else {
                alarmPlayer.setDataSource(alarmFileName);
            }
            alarmPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            alarmPlayer.prepare();
        } catch (IOException e) {
            LogFactory.get().e(AudioServiceController.class, "Can't load alarm " + alarmFileName, e);
            shutdownAlarm();
            return;
        }
        alarmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Only a single play ends in a completion; the looping check keeps the callback
                // from ever running for a loop.
                if (!mp.isLooping() && alarmPlayOnceCallback != null) {
                    alarmPlayOnceCallback.run();
                }
            }
        });
    }

    public synchronized void setAlarmVolume(float level) {
        if (alarmPlayer != null) {
            alarmPlayer.setVolume(level, level);
        }
    }

    public synchronized void playAlarmOnce() {
        playAlarm(false);
    }

    public synchronized void playAlarmLoop() {
        playAlarm(true);
    }

    private void playAlarm(boolean loop) {
        if (alarmPlayer != null) {
            alarmPlayer.setLooping(loop);
            // Every play restarts from the beginning, whether the last one ended or was paused.
            alarmPlayer.seekTo(0);
            alarmPlayer.start();
        }
    }

    public synchronized void stopPlayAlarm() {
        // Pauses only: the player stays prepared for the next play until shutdownAlarm releases
        // it.
        if (alarmPlayer != null && alarmPlayer.isPlaying()) {
            alarmPlayer.pause();
        }
    }

    public synchronized void shutdownAlarm() {
        if (alarmPlayer != null) {
            alarmPlayer.release();
            alarmPlayer = null;
        }
    }
}
