/*
 * Builds request URLs for a radio-station backend, then fetches, parses and uploads data over HTTP
 * on background threads. Most get* methods stamp the URL through setCommonDynamicParameters; the
 * station-profile methods also call setCommonStaticParameters first. Both rely on
 * replaceParameter. getData then reads the body on a new thread, parses it with the ParserFactory
 * parser for the requested class, and delivers the result, timeout or error to the DataCallback,
 * posted through the HandlerWrapper when one is given. Device values (carrier codes, session id,
 * uid) are cached in fields after their first non-empty lookup, and the first dynamic-parameter
 * call consumes isFirstRequestForMultistation. Upload methods write multipart/form-data bodies by
 * hand and report through RunnableWithParams; static helpers read files, assets and URLs into
 * strings, rewrite the http.agent property and open an email chooser.
 */
package com.mirabex.tunekast3.utils;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.DisplayMetrics;

import com.mirabex.media.MediaServiceAccessor;
import com.mirabex.media.MediaServiceFacade;
import com.mirabex.tunekast3.location.LocationProvider;
import com.mirabex.tunekast3.models.AdCellMaster;
import com.mirabex.tunekast3.models.AdSyncData;
import com.mirabex.tunekast3.models.BreakingNews;
import com.mirabex.tunekast3.models.CommonCellMaster;
import com.mirabex.tunekast3.models.CurrentMaster;
import com.mirabex.tunekast3.models.GeoIpInfo;
import com.mirabex.tunekast3.models.Lyrics;
import com.mirabex.tunekast3.models.MultistationMaster;
import com.mirabex.tunekast3.models.NavigationControl;
import com.mirabex.tunekast3.models.PageMaster;
import com.mirabex.tunekast3.models.Playlist;
import com.mirabex.tunekast3.models.Podcast;
import com.mirabex.tunekast3.models.PodcastEpisode;
import com.mirabex.tunekast3.models.PodcastSearchResult;
import com.mirabex.tunekast3.models.PrerollAudio;
import com.mirabex.tunekast3.models.RssChannel;
import com.mirabex.tunekast3.models.Schedule;
import com.mirabex.tunekast3.models.SliderMaster;
import com.mirabex.tunekast3.models.SongInfo;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.models.TextStation;
import com.mirabex.tunekast3.models.Ticker;
import com.mirabex.tunekast3.models.TrafficMaster;
import com.mirabex.tunekast3.models.UserInfo;
import com.mirabex.tunekast3.models.WeatherMaster;
import com.mirabex.tunekast3.models.WebViewCellMaster;
import com.mirabex.tunekast3.models.YoutubeChannel;
import com.mirabex.tunekast3.modules.AdIdProviderHelper;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.parsers.Parser;
import com.mirabex.tunekast3.parsers.ParserFactory;
import com.mirabex.tunekast3.parsers.ParserWithParams;
import com.mirabex.tunekast3.parsers.RssChannelParser;
import com.mirabex.tunekast3.parsers.UploadAudioResultParser;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import com.axhive.logging.Log;
import com.axhive.logging.LogFactory;
import com.axhive.logging.SaveLastLogger;
import com.axhive.logging.ToFileLoggerNoEncrypt;
import com.axhive.utils.RunnableWithParams;
import com.axhive.utils.StringUtils;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

@Singleton
public class MirabexHttpUtils {
  /**
   * Number of single space bytes written into the base64 log_file part of uploadLogs, once before
   * and once after the log contents.
   */
  private static final int ADDITIONAL_LOGS_SPACES = 2100;
  /**
   * Query and form field names shared by the URL builders and the multipart builders;
   * replaceParameter removes any earlier value under the same name before appending the new one.
   */
  public static final String MOBILE_NETWORK_CODE_PARAMETR = "mnc";
  public static final String MOBILE_COUNTRY_CODE_PARAMETR = "mcc";
  public static final String MOBILE_NETWORK_ISO_PARAMETR = "misocc";
  public static final String SESSTION_ID_PARAMETR = "sess";
  public static final String CARRIER_WIRELESS_PARAMETR = "car";
  public static final String LANGUAGE_PARAMETR = "lang";
  public static final String LOCAL_TIME_PARAMETR = "lts";
  public static final String LONGTITUDE_PARAMETR = "lon";
  public static final String LATITUDE_PARAMETR = "lat";
  public static final String UNIQUE_ID_PARAMETR = "uid";
  public static final String DEVICE_ID_PARAMENT = "did";
  public static final String STATION_GROUP_PARAMETR = "sgrpid";
  public static final String STATION_ID_PARAMETR = "sid";
  public static final String APP_VER_PARAMETR = "app_ver";
  public static final String RADIO_PARAMETR = "radio";
  public static final String SCREEN_PARAMETR = "scrn";
  public static final String ORDER_BY_PARAMETR = "order_by";
  public static final String STREAM_META = "stream_meta";
  /**
   * Preference key holding the call sign that updateUserAgent last prepended to http.agent, so a
   * later call can find and strip it.
   */
  public static final String CALL_SIGN_USED_IN_USER_AGENT = "CALL_SIGN_USED_IN_USER_AGENT";

  /**
   * Timeouts in milliseconds (25 s connect, 40 s read), set in downloadString, getUrlStream and
   * getData; uploadLogs sets its own 600000 ms (ten minutes) instead.
   */
  private static final int CONNECTION_TIMEOUT = 25000;
  private static final int READ_TIMEOUT = 40000;

  /**
   * Candidate station-profile endpoints: the default is used unless the dev1 testing feature is
   * on, and a non-empty customStationProfileUrl from config overrides both.
   */
  private static final String DEFAULT_STATION_PROFILE_URL = "https://ws.station-api.example/ws/getStationPrflMaster.php";
  private static final String STATION_PROFILE_DEV1_URL = "http://dev1.station-api.example/ws/getStationPrflMaster.php";
  private static final String UPLOAD_AUDIO_URL = "https://radioadmin.station-api.example/ws/setAudioMessageMaster.php";

  @Inject
  private TestingHelper testingHelper;
  @Inject
  private AdIdProviderHelper adIdProviderHelper;
  @Inject
  private Config config;
  @Inject
  private LocationProvider locationProvider;
  @Inject
  private ParserFactory parserFactory;
  @Inject
  private MediaServiceFacade mediaServiceFacade;
  MediaServiceAccessor mediaServiceAccessor;
 
  /**
   * Starts true so the first URL or multipart built by setCommonDynamicParameters carries
   * multi_station. That method clears the flag, so later requests omit it until
   * setFirstRequestForMultistation(true) is called.
   */
  private boolean isFirstRequestForMultistation = true;
  private boolean needAddAdIdToRequest = false;
  /**
   * Lazily filled from config by getStore; a null config value leaves it null, so the lookup
   * repeats on the next call.
   */
  private String store = null;

  private Context context;
  /**
   * Values cached by their getters after the first lookup. An empty string counts as not cached,
   * so an empty result is looked up again on the next call.
   */
  private String mcc;
  private String mnc;
  private String misocc;
  private String sess;
  private String car;
  private String uid;

  @Inject
  public MirabexHttpUtils(Context context) {
    this.context = context;
  }
  
  
  /**
   * Passing true makes the next setCommonDynamicParameters call (URL or multipart form) add
   * multi_station again.
   */
  public void setFirstRequestForMultistation(boolean isFirstRequest) {
    this.isFirstRequestForMultistation = isFirstRequest;
  }

  public void setFirstRequestForAdId(boolean isFirstRequest) {
    this.needAddAdIdToRequest = isFirstRequest;
  }

  /**
   * After the dynamic parameters are added, testingHelper.prepareTestData gets a fixed point id
   * and may rewrite the URL before it is fetched.
   */
  public void getCurrentMaster(String url, HandlerWrapper handlerWrapper,
      DataCallback<CurrentMaster> callback) {
    url = setCommonDynamicParameters(url);

    url = testingHelper.prepareTestData(1131, url);

    getData(url, CurrentMaster.class, handlerWrapper, callback);
  }

  /**
   * The URL is fetched exactly as given, with no common parameters; getWratherMaster and
   * getYoutubeChannel behave the same way.
   */
  public void getAdSync(String url, HandlerWrapper handlerWrapper,
      DataCallback<AdSyncData> callback) {
    getData(url, AdSyncData.class, handlerWrapper, callback);
  }

  public void getPageMaster(String url, HandlerWrapper handlerWrapper,
      DataCallback<PageMaster> callback) {
    url = setCommonDynamicParameters(url);
    getData(url, PageMaster.class, handlerWrapper, callback);
  }
  
  public void getBreakingNews(String url, HandlerWrapper handlerWrapper,
      DataCallback<BreakingNews> callback) {
    url = setCommonDynamicParameters(url);
    getData(url, BreakingNews.class, handlerWrapper, callback);
  }

  public void getWratherMaster(String url, HandlerWrapper handlerWrapper,
      DataCallback<WeatherMaster> callback) {
    getData(url, WeatherMaster.class, handlerWrapper, callback);
  }

  public void getSliderMaster(String url, HandlerWrapper handlerWrapper,
      DataCallback<SliderMaster> callback) {
    url = setCommonDynamicParameters(url);
    getData(url, SliderMaster.class, handlerWrapper, callback);
  }

  public void getLyrics(String url, HandlerWrapper handlerWrapper, DataCallback<Lyrics> callback) {
    url = setCommonDynamicParameters(url);
    getData(url, Lyrics.class, handlerWrapper, callback);
  }

  public void getSchedule(String url, HandlerWrapper handlerWrapper,
      DataCallback<Schedule> callback) {
    url = setCommonDynamicParameters(url);
    getData(url, Schedule.class, handlerWrapper, callback);
  }

  public void getMultistations(String url, HandlerWrapper handlerWrapper,
      DataCallback<MultistationMaster> callback) {
    url = setCommonDynamicParameters(url);

    getData(url, MultistationMaster.class, handlerWrapper, callback);
  }

  /**
   * Same request as getMultistations, except that any existing data parameter is replaced by
   * data=md5.
   */
  public void getMultistationsMD5(String url, HandlerWrapper handlerWrapper,
      DataCallback<MultistationMaster> callback) {
    url = setCommonDynamicParameters(url);
    url = replaceParameter(url, "data", "md5");

    getData(url, MultistationMaster.class, handlerWrapper, callback);
  }

  public void getPrerollAudio(String url, HandlerWrapper handlerWrapper,
      DataCallback<PrerollAudio> callback) {
    url = setCommonDynamicParameters(url);

    getData(url, PrerollAudio.class, handlerWrapper, callback);
  }

  /**
   * The dynamic parameters may already hold the provider's lat/lon. The caller's coordinates and
   * local time are applied afterwards, and because replaceParameter removes the earlier value, the
   * caller's values win. These three values are inserted without URL encoding.
   */
  public void getLocalSchedule(String url, String longtitude, String latitude, String localTime,
      HandlerWrapper handlerWrapper, DataCallback<Schedule> callback) {
    url = setCommonDynamicParameters(url);
    url = replaceParameter(url, LONGTITUDE_PARAMETR, longtitude);
    url = replaceParameter(url, LATITUDE_PARAMETR, latitude);
    url = replaceParameter(url, LOCAL_TIME_PARAMETR, localTime);
    url = replaceParameter(url, "sel", "localTime");
    LogFactory.get().i(MirabexHttpUtils.class, "local schedule = " + url);
    getData(url, Schedule.class, handlerWrapper, callback);
  }

  /**
   * As in getLocalSchedule, the caller's lon/lat replace any provider location added by
   * setCommonDynamicParameters; order_by=dist is forced.
   */
  public void getLocalMultistations(String url, String longtitude, String latitude,
      HandlerWrapper handlerWrapper, DataCallback<MultistationMaster> callback) {
    url = setCommonDynamicParameters(url);
    url = replaceParameter(url, LONGTITUDE_PARAMETR, longtitude);
    url = replaceParameter(url, LATITUDE_PARAMETR, latitude);
    url = replaceParameter(url, ORDER_BY_PARAMETR, "dist");
    LogFactory.get().i(MirabexHttpUtils.class, "local multistation url = " + url);
    getData(url, MultistationMaster.class, handlerWrapper, callback);
  }

  /**
   * Memoises the config "store" value. If it stays null, replaceParameter ignores it because a
   * null value leaves the URL unchanged.
   */
  private String getStore() {
    if(store == null){
      store = config.getProperty("store");
    }
    return store;
  }

  private String getCustomStationProfileUrl() {
    return config.getProperty("customStationProfileUrl");
  }

  /**
   * Returns the station-profile URL without fetching it. A URL saved under
   * SHARED_GET_STATION_PROFILE_URL wins; otherwise a custom config URL is used, then dev1 when
   * that testing feature is on, then the default. Because it runs setCommonDynamicParameters,
   * calling it also consumes isFirstRequestForMultistation.
   */
  public String getLastStationProfileUrl() {
    SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    String url = defaultSharedPreferences.getString("SHARED_GET_STATION_PROFILE_URL", "");
    if (TextUtils.isEmpty(url)) {
      if (StringUtils.isNotEmpty(getCustomStationProfileUrl())) {
        url = getCustomStationProfileUrl();
      } else if (testingHelper.isEnabled(TestingHelper.FEATURE_USE_DEV1_STATION)) {
        url = STATION_PROFILE_DEV1_URL;
      } else {
        url = DEFAULT_STATION_PROFILE_URL;
      }
    }
    url = replaceParameter(url, "store", getStore());
    url = setCommonStaticParameters(url);
    url = setCommonDynamicParameters(url);
    return url;
  }

  /**
   * Ignores the saved preference URL and uses the same precedence as getLastStationProfileUrl
   * among the built-in choices: default, replaced by dev1 when enabled, replaced by a non-empty
   * custom URL.
   */
  public void getStationProfile(HandlerWrapper handlerWrapper,
      DataCallback<StationProfile> callback) {


    String url = DEFAULT_STATION_PROFILE_URL;
    if (testingHelper.isEnabled(TestingHelper.FEATURE_USE_DEV1_STATION)) {
      url = STATION_PROFILE_DEV1_URL;
    }
    if (StringUtils.isNotEmpty(getCustomStationProfileUrl())) {
      url = getCustomStationProfileUrl();
    }
    url = replaceParameter(url, "store", getStore());
    url = setCommonStaticParameters(url);
    url = setCommonDynamicParameters(url);
    getData(url, StationProfile.class, handlerWrapper, callback);
  }

  /**
   * The caller supplies the base URL; store, the static device parameters and the dynamic
   * parameters are then appended in that order.
   */
  public void getStationProfileNoInitMaster(String url, HandlerWrapper handlerWrapper,
      DataCallback<StationProfile> callback) {
    url = replaceParameter(url, "store", getStore());
    url = setCommonStaticParameters(url);
    url = setCommonDynamicParameters(url);
    getData(url, StationProfile.class, handlerWrapper, callback);
  }

  public void getNavigationControlUrl(String url, HandlerWrapper handlerWrapper,
      DataCallback<NavigationControl> callback) {
    url = setCommonDynamicParameters(url);
    getData(url, NavigationControl.class, handlerWrapper, callback);
  }

  /**
   * The Ticker parser receives the raw URL and the headline count and does its own loading on a
   * new thread; no common parameters are added. The callback runs on the handler thread when a
   * wrapper is given, otherwise directly on the worker thread.
   */
  public void getTicker(String url, HandlerWrapper handlerWrapper, DataCallback<Ticker> callback,
      final int rssHeadlines) {
    final String finalUrl = url;
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        ParserWithParams<?> parser = parserFactory.getParserWithParams(Ticker.class);
        final Ticker ticker = (Ticker) parser.parseWithParams(finalUrl, rssHeadlines);

        if (handlerWrapper != null) {
          handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
              callback.onReady(ticker);
            }
          });
        } else {
          callback.onReady(ticker);
        }
      }
    };

    Thread thread = new Thread(runnable);
    thread.start();
  }

  /*
   * Do all logic to load data, but will not return data to callback
   */
  private RssChannel internalGetRssChannel(String url, int rssHeadlines) {
    InputStream input = getUrlStream(url);
    RssChannel channel = null;
    if (input != null) {
      RssChannelParser parser = new RssChannelParser();
      channel = new RssChannel();
      parser.parserChannelFromStream(input, url, channel, rssHeadlines);
      try {
        input.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    } else {
      LogFactory.get().e(MirabexHttpUtils.class, "GetRssChannel: stream is null, url=" + url);
    }
    return channel;
  }

  /**
   * The handlerWrapper must be non-null because both branches post through it. The callback
   * receives null when the feed could not be downloaded.
   */
  public void getRssChannel(String url, final HandlerWrapper handlerWrapper,
      final DataCallback<RssChannel> callback, final int rssHeadlines) {
    final String finalUrl = url;
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        final RssChannel channel = internalGetRssChannel(finalUrl, rssHeadlines);

        if (channel != null) {
          handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
              callback.onReady(channel);
            }
          });
        } else {
          handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
              callback.onReady(channel);
            }
          });
        }

      }
    };

    Thread thread = new Thread(runnable);
    thread.start();
  }

  /**
   * Wait untill all rss feeds will be downloaded in separate thread and return result in
   * handlerWrapper Thread
   */
  public void getRssFromChannels(String urls[], final HandlerWrapper handlerWrapper,
      final DataCallback<RssChannel> callback, final int rssHeadlines) {
    final String finalUrls[] = urls;

    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        final RssChannel allNews = new RssChannel();
        if (finalUrls != null) {
          for (String url : finalUrls) {
            if (!TextUtils.isEmpty(url)) {
              RssChannel channel = internalGetRssChannel(url, rssHeadlines);
              if (channel != null) {
                allNews.getItems().addAll(channel.getItems());
              }
            }
          }
        }
        handlerWrapper.post(new Runnable() {
          @Override
          public void run() {
            callback.onReady(allNews);
          }
        });
      }
    };

    Thread thread = new Thread(runnable);
    thread.start();
  }

  public void getPlaylist(String url, HandlerWrapper handler, DataCallback<Playlist> callback) {
    url = setCommonDynamicParameters(url);
    getData(url, Playlist.class, handler, callback);
  }

  public void getCommonCells(String url, HandlerWrapper handler,
      DataCallback<CommonCellMaster> callback) {
    url = setCommonDynamicParameters(url);
    getData(url, CommonCellMaster.class, handler, callback);
  }

  public void getWebViewCells(String url, HandlerWrapper handler,
      DataCallback<WebViewCellMaster> callback) {
    url = setCommonDynamicParameters(url);
    getData(url, WebViewCellMaster.class, handler, callback);
  }

  public void getAdItemsCells(String url, HandlerWrapper handler,
      DataCallback<AdCellMaster> callback) {
   
      url = setCommonDynamicParameters(url);
  
    getData(url, AdCellMaster.class, handler, callback);
  }

  public void getSongInfo(String url, HandlerWrapper handler, DataCallback<SongInfo> callback) {

    url = setCommonDynamicParameters(url);

    getData(url, SongInfo.class, handler, callback);
  }

  public void getPodcast(String url, HandlerWrapper handler, DataCallback<Podcast> callback) {
    url = setCommonDynamicParameters(url);

    getData(url, Podcast.class, handler, callback);
  }

  /**
   * The search text is encoded with the one-argument URLEncoder.encode, which uses the platform
   * default charset, before it replaces search_text.
   */
  public void serachPodcasts(String url, String searchString, HandlerWrapper handler,
      DataCallback<PodcastSearchResult> callback) {
    url = setCommonDynamicParameters(url);
    String encodedSearchParam = URLEncoder.encode(searchString);
    url = replaceParameter(url, "search_text", encodedSearchParam);
    getData(url, PodcastSearchResult.class, handler, callback);
  }

  public void getPodcastEpisodes(String url, HandlerWrapper handler,
      DataCallback<PodcastEpisode> callback) {
    url = setCommonDynamicParameters(url);

    getData(url, PodcastEpisode.class, handler, callback);
  }

  public void getYoutubeChannel(String url, HandlerWrapper handler,
      DataCallback<YoutubeChannel> callback) {
    getData(url, YoutubeChannel.class, handler, callback);
  }

  public void getTrafficMaster(String url, HandlerWrapper handler,
      DataCallback<TrafficMaster> callback) {
    url = setCommonDynamicParameters(url);

    getData(url, TrafficMaster.class, handler, callback);
  }

  /**
   * msg and c_datetime are UTF-8 form-encoded, but email is inserted as given.
   */
  public void sendText(String url, String text, String email, HandlerWrapper handler,
      DataCallback<TextStation> callback) {
    url = setCommonDynamicParameters(url);
     url = replaceParameter(url, "msg", encodeParameter(text));

    // The timestamp uses the device's default time zone; Locale.US keeps the digits ASCII. The
    // space between date and time becomes '+' after encoding.
    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    String nowTime = dateformat.format(new Date());
    url = replaceParameter(url, "c_datetime", encodeParameter(nowTime));
    url = replaceParameter(url, "email", email);
    getData(url, TextStation.class, handler, callback);
  }

  /**
   * Removes the first name= occurrence up to and including the next '&', then appends &name=value
   * at the end. Null url, empty name or null value return url unchanged. Example: "h/p?a=1&b=2"
   * with a=9 gives "h/p?b=2&a=9"; "h/p" with a=9 gives "h/p?&a=9".
   */
  public static String replaceParameter(String url, String name, String value) {
    if (url == null || !StringUtils.isNotEmpty(name) || value == null) {
      return url;
    }

    String result = url;

    if (!result.contains("?")) {
      result += "?";
    }

    String searchParameter = name + "=";

    // The index comes from url but is applied to result. That works because result is url,
    // possibly with '?' appended at the end, so positions before the end are the same.
    int start = url.indexOf(searchParameter);
    if (start > -1) {
      int end = url.indexOf("&", start);
      // When the parameter is last, everything from its start is cut, leaving the preceding
      // separator. For example, "p?b=2&a=1" with a=9 becomes "p?b=2&&a=9".
      if (end == -1) {
        result = result.substring(0, start);
      } else {
        result = result.substring(0, start).concat(result.substring(end + 1));
      }
    }
    result += "&" + name + "=" + value;
    return result;
  }

  /**
   * Reads the whole asset with the default charset in 1024-char chunks and returns null on any I/O
   * failure. try-with-resources closes the reader and stream either way.
   */
  public static String loadStringFromFileInAssets(Context context,String name) {
    try (InputStream inputStream = context.getAssets().open(name);
        InputStreamReader reader = new InputStreamReader(inputStream)) {
      StringBuilder stringBuilder = new StringBuilder();

      char[] buffer = new char[1024];
      int charsCount;
      while ((charsCount = reader.read(buffer)) != -1) {
        stringBuilder.append(buffer, 0, charsCount);
      }
      return stringBuilder.toString();
    } catch (IOException e) {
      LogFactory.get().e(MirabexHttpUtils.class, "loadStringFromFileInAssets: Fail to load data!",
          e);
      return null;
    }
  }

  /**
   * Same chunked read as the asset loader, but from a filesystem path; returns null when the file
   * is missing or unreadable.
   */
  public static String loadStringFromFile(String fileName) {
    try (InputStream inputStream = new FileInputStream(fileName);
        InputStreamReader reader = new InputStreamReader(inputStream)) {
      StringBuilder stringBuilder = new StringBuilder();

      char[] buffer = new char[1024];
      int charsCount;
      while ((charsCount = reader.read(buffer)) != -1) {
        stringBuilder.append(buffer, 0, charsCount);
      }
      return stringBuilder.toString();
    } catch (IOException e) {
      LogFactory.get().e(MirabexHttpUtils.class, "loadStringFromFile: Fail to load data!", e);
      return null;
    }
  }

  /**
   * Synchronous GET that returns the whole body, or null on any failure. A 301 or 302 is followed
   * once by opening a new connection to the Location header. Other error codes make getInputStream
   * throw, which lands in the generic catch and yields null.
   */
  public static String downloadString(String url) {
    InputStream inputStream = null;
    try {

      HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();

      urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
      urlConnection.setReadTimeout(READ_TIMEOUT);

      int responceCode = urlConnection.getResponseCode();
      if (responceCode != HttpURLConnection.HTTP_OK) {

        if (responceCode == HttpURLConnection.HTTP_MOVED_TEMP
            || responceCode == HttpURLConnection.HTTP_MOVED_PERM) {
          String newUrl = urlConnection.getHeaderField("location");
          urlConnection = (HttpURLConnection) new URL(newUrl).openConnection();
        }
      }
      // The stream is closed twice: by the inner finally through the reader, and again by the
      // outer finally. The outer close covers failures that happen before the reader exists.
      inputStream = urlConnection.getInputStream();
      InputStreamReader reader = new InputStreamReader(inputStream);
      try {
        StringBuilder stringBuilder = new StringBuilder();

        char[] buffer = new char[1024];
        int charsCount;
        while ((charsCount = reader.read(buffer)) != -1) {
          stringBuilder.append(buffer, 0, charsCount);
        }
        return stringBuilder.toString();
      } finally {
        reader.close();
      }
    } catch (SocketTimeoutException e) {
      LogFactory.get().e(MirabexHttpUtils.class, "download string: Timeout", e);
      return null;
    } catch (Exception e) {
      LogFactory.get().e(MirabexHttpUtils.class, "download string: Error", e);
      return null;
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          LogFactory.get().e(MirabexHttpUtils.class, "download string: Error", e);
        }
      }
    }
  }

  /**
   * Same connect and single-redirect logic as downloadString, but the open stream is returned and
   * the caller must close it; returns null on timeout or any other error.
   */
  public static InputStream getUrlStream(String url) {
    try {
      HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
      urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
      urlConnection.setReadTimeout(READ_TIMEOUT);

      int responceCode = urlConnection.getResponseCode();
      if (responceCode != HttpURLConnection.HTTP_OK) {

        if (responceCode == HttpURLConnection.HTTP_MOVED_TEMP
            || responceCode == HttpURLConnection.HTTP_MOVED_PERM) {
          String newUrl = urlConnection.getHeaderField("location");
          urlConnection = (HttpURLConnection) new URL(newUrl).openConnection();
        }
      }

      return urlConnection.getInputStream();
    } catch (SocketTimeoutException e) {
      LogFactory.get().e(MirabexHttpUtils.class, "Get url stream: Timeout", e);
      return null;
    } catch (Exception e) {
      LogFactory.get().e(MirabexHttpUtils.class, "Get url stream: Error", e);
      return null;
    }
  }

  /**
   * Every call starts its own thread. The body is read fully as text, parsed by the ParserFactory
   * parser registered for type, and cast unchecked to T. A SocketTimeoutException goes to
   * onTimeout and any other exception (I/O, parsing, a bad test point) goes to onError; each is
   * posted to the handler when one is given.
   */
  private <T> void getData(String url, final Class<T> type, final HandlerWrapper handlerWrapper,
      final DataCallback<T> callback) {

    final String m_url = url;

    Runnable getDataRunnanle = new Runnable() {

      @Override
      public void run() {
        try {
          StringBuilder stringBuffer = new StringBuilder();

          // Test URIs are never requested. Their "point" query value must parse as an int, or the
          // NumberFormatException reaches onError, and testingHelper fills the buffer with canned
          // data instead.
          if (testingHelper.isTestUri(m_url)) {
            LogFactory.get().i(MirabexHttpUtils.class, "Use internalTest url = " + m_url);
            Uri uri = Uri.parse(m_url);

            String pointString = uri.getQueryParameter("point");
            int point = Integer.parseInt(pointString);
            stringBuffer = testingHelper.prepareTestData(point, stringBuffer, m_url);
          } else {

            URLConnection urlConnection = null;

            // With the HTTP testing feature on, only https URLs on the dev1 host are rewritten to
            // http; every other URL is used unchanged.
            if (testingHelper.isEnabled(TestingHelper.FEATURE_USE_HTTP_IN_REQUESTS)) {
              String checkedUrl = m_url;
              if (m_url.startsWith("https")
                  && m_url.contains("dev1.station-api.example")) {
                checkedUrl = m_url.replace("https://", "http://");
              }
              urlConnection = (new URL(checkedUrl)).openConnection();
            } else {
              urlConnection = (new URL(m_url)).openConnection();
            }

            urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            urlConnection.setReadTimeout(READ_TIMEOUT);

            InputStream inputStream = urlConnection.getInputStream();
            InputStreamReader reader = new InputStreamReader(inputStream);
            try {
              char[] buffer = new char[1024];
              int charsCount;
              while ((charsCount = reader.read(buffer)) != -1) {
                stringBuffer.append(buffer, 0, charsCount);
              }
            } finally {
              // Closing the reader also closes the underlying stream; the second close is
              // harmless.
              reader.close();

              inputStream.close();
            }
          }

          // Both the test path and the network path end here, so canned test data goes through the
          // same parser as real responses.
          final T result = (T) parserFactory.getParser(type).parse(stringBuffer.toString());

          if (handlerWrapper != null) {

            handlerWrapper.post(new Runnable() {
              @Override
              public void run() {
                callback.onReady(result);
              }
            });

          } else {
            callback.onReady(result);
          }

        } catch (final SocketTimeoutException e) {
          // Timeouts are reported separately from other failures, letting callers choose to retry
          // instead of showing an error.
          if (handlerWrapper != null) {
            handlerWrapper.post(new Runnable() {

              @Override
              public void run() {
                callback.onTimeout(e);
              }
            });
          } else {
            callback.onTimeout(e);
          }
        } catch (final Exception e) {
          if (handlerWrapper != null) {
            handlerWrapper.post(new Runnable() {

              @Override
              public void run() {
                callback.onError(e);
              }
            });
          } else {
            callback.onError(e);
          }
        }
      }
    };

    Thread thread = new Thread(getDataRunnanle);
    thread.start();
  }

  /**
   * Appends identity and device values: station and group ids, a screen size bucket, device type
   * "andr", uid, app version, build number, location when known, json format, language "eng",
   * carrier codes and the session id. Every value is UTF-8 form-encoded. The final URL is logged
   * at warn level.
   */
  public String setCommonStaticParameters(String url) {
    url = replaceParameter(url, STATION_ID_PARAMETR, encodeParameter(getStationId()));
    url = replaceParameter(url, STATION_GROUP_PARAMETR, encodeParameter(getStationGroupId()));
    // Pixel dimensions are mapped to one of the supported size buckets, and that bucket's size
    // string is sent.
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    MirabexAppUtils.SupportSreenSize screenSize =
        MirabexAppUtils.convertToSupportSize(metrics.widthPixels, metrics.heightPixels);
    url = replaceParameter(url, SCREEN_PARAMETR, encodeParameter(screenSize.size));
    url = replaceParameter(url, DEVICE_ID_PARAMENT, encodeParameter("andr"));
    url = replaceParameter(url, UNIQUE_ID_PARAMETR, encodeParameter(getUIDValue()));
    url = replaceParameter(url, APP_VER_PARAMETR,
        encodeParameter(MirabexAppUtils.getVersionForHttpUtils(context)));
    url = replaceParameter(url, "build_number", encodeParameter(MirabexAppUtils.getAppBuildNumber(context)));
    // Latitude and longitude are added only when the provider has a fix, so a request without a
    // location simply lacks lat/lon.
    if (locationProvider.getLastestLocationPair() != null) {
      url =
          replaceParameter(url, LATITUDE_PARAMETR,
              encodeParameter(locationProvider.getLastestLocationPair().getLat()));
      url =
          replaceParameter(url, LONGTITUDE_PARAMETR,
              encodeParameter(locationProvider.getLastestLocationPair().getLon()));
    }

    url = replaceParameter(url, "msg_fmt", encodeParameter("json"));
    url = replaceParameter(url, LANGUAGE_PARAMETR, encodeParameter("eng"));
    url = replaceParameter(url, CARRIER_WIRELESS_PARAMETR, encodeParameter(getCarValue()));
    url = replaceParameter(url, MOBILE_COUNTRY_CODE_PARAMETR, encodeParameter(getMCCValue()));
    url = replaceParameter(url, MOBILE_NETWORK_CODE_PARAMETR, encodeParameter(getMNCValue()));
    url = replaceParameter(url, MOBILE_NETWORK_ISO_PARAMETR, encodeParameter(getMisoccValue()));
    url = replaceParameter(url, SESSTION_ID_PARAMETR, encodeParameter(getSessValue()));

    LogFactory.get().w(getClass(), url);
    return url;
  }

  private String getStationId() {
    return config.getProperty("stationId");
  }

  private String getStationGroupId() {
    return config.getProperty("stationGroupId");
  }

  /**
   * Appends per-request values: build number, lts (current Unix time in seconds, e.g.
   * 1700000000123 ms becomes "1700000000"), radio state, background flag, location, the one-time
   * multi_station flag, and an advertising id.
   */
  public String setCommonDynamicParameters(String url) {
    url = replaceParameter(url, "build_number", encodeParameter(MirabexAppUtils.getAppBuildNumber(context)));
    url = replaceParameter(url, LOCAL_TIME_PARAMETR, Long.toString(System.currentTimeMillis() / 1000));
    url = replaceParameter(url, RADIO_PARAMETR, encodeParameter(getRadio()));
    url = replaceParameter(url, "bg", encodeParameter(String.valueOf(MirabexAppUtils.getRadioInBackground())));
    if (locationProvider.getLastestLocationPair() != null) {
      url =
          replaceParameter(url, LATITUDE_PARAMETR,
              encodeParameter(locationProvider.getLastestLocationPair().getLat()));
      url =
          replaceParameter(url, LONGTITUDE_PARAMETR,
              encodeParameter(locationProvider.getLastestLocationPair().getLon()));
    }
    // Reading and clearing the flag in the same step means only the first request after a reset
    // carries multi_station.
    if (isFirstRequestForMultistation) {
      isFirstRequestForMultistation = false;
      url = replaceParameter(url, "multi_station", encodeParameter(getIsMultistation()));
    }

    // Exactly one of adid or adid_gen is set per call. When no advertising id is available, the
    // helper supplies a generated id with the "adid_gen_" prefix instead.
    String adId = adIdProviderHelper.getAdId();
    if (TextUtils.isEmpty(adId)) {
      url = replaceParameter(url, "adid_gen", encodeParameter(adIdProviderHelper.getGeneratedId("adid_gen_")));
    }else{
      url = replaceParameter(url, "adid", encodeParameter(adId));
    }

    LogFactory.get().w(getClass(), url + "");
    return url;
  }

  /**
   * UTF-8 form encoding, so "a b&c" becomes "a+b%26c". Any exception during encoding is logged and
   * yields an empty string, so callers always get a non-null value.
   */
  private String encodeParameter(String param) {
    String result = "";
    try {
      result = URLEncoder.encode(param, "utf-8");
    } catch (UnsupportedEncodingException e) {
      LogFactory.get().e(getClass(), "", e);
    } catch (Exception e) {
      LogFactory.get().e(getClass(), "encodeParameter problem.", e);
    }
    return result;
  }

  /**
   * Cached after the first non-empty result from MirabexAppUtils.getCarValue.
   */
  public String getCarValue() {
    if (StringUtils.isEmpty(car)) {
      car = MirabexAppUtils.getCarValue(context);
    }
    return car;
  }

  /**
   * getNetworkOperator returns MCC followed by MNC. The first three characters are the MCC, so
   * "12345" gives "123". Strings shorter than 4 characters give "", which is retried on the next
   * call.
   */
  public String getMCCValue() {
    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (StringUtils.isEmpty(mcc)) {
      String networkOperator = manager.getNetworkOperator();
      if (networkOperator != null && networkOperator.length() >= 4) {
        mcc = networkOperator.substring(0, 3);
      } else {
        mcc = "";
      }
    }
    return mcc;
  }

  /**
   * Everything after the first three characters of the operator string is the MNC, so "12345"
   * gives "45" and "123456" gives "456".
   */
  public String getMNCValue() {
    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (StringUtils.isEmpty(mnc)) {
      String networkOperator = manager.getNetworkOperator();
      if (networkOperator != null && networkOperator.length() >= 4) {
        mnc = networkOperator.substring(3);
      } else {
        mnc = "";
      }
    }
    return mnc;
  }

  /**
   * Country ISO code of the current network; null becomes "", so the lookup is retried on later
   * calls.
   */
  public String getMisoccValue() {
    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (StringUtils.isEmpty(misocc)) {
      misocc = manager.getNetworkCountryIso();
      if (misocc == null) {
        misocc = "";
      }
    }
    return misocc;
  }

  /**
   * One random UUID per instance, created on first use. Because this class is a Guice singleton,
   * all requests from the app share it until the process restarts.
   */
  public String getSessValue() {
    if (StringUtils.isEmpty(sess)) {
      sess = UUID.randomUUID().toString();
      if (sess == null) {
        sess = "";
      }
    }
    return sess;
  }

  /**
   * Returns the config "multistation" value, or "0" when it is missing or empty.
   */
  public String getIsMultistation() {
    String isMultistation = config.getProperty("multistation");
    if (TextUtils.isEmpty(isMultistation)) {
      isMultistation = "0";
    }
    return isMultistation;
  }

  /**
   * On API 23 and above, the telephony device id is read only when READ_PHONE_STATE is granted;
   * below that it is read unconditionally. If no id results, a random int in [0,
   * Integer.MAX_VALUE) is generated once and stored under generated_device_id, so it survives
   * restarts.
   */
  public String getUIDValue() {
    TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (StringUtils.isEmpty(uid)) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
          uid = tManager.getDeviceId();
        }
      } else {
        uid = tManager.getDeviceId();
      }

      if (uid == null) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        uid = preferences.getString("generated_device_id", "");
        if (StringUtils.isEmpty(uid)) {
          Random random = new Random();
          uid = String.valueOf(random.nextInt(Integer.MAX_VALUE));
          SharedPreferences.Editor editor = preferences.edit();
          editor.putString("generated_device_id", uid);
          editor.commit();
        }
      }

    }
    return uid;
  }

  /**
   * Returns "1" when the media service state is 1 or 2 and "0" for any other state.
   */
  public String getRadio() {
    String res = "0";
    if (mediaServiceFacade.getState() == 2
        || mediaServiceFacade.getState() == 1) {
      res = "1";
    }
    return res;
  }

  /**
   * The IP address is appended to the path without encoding, and no common parameters are added
   * before the lookup.
   */
  public void getGeoIpInfo_freegeoip(String myIpAddress, HandlerWrapper handlerWrapper,
      DataCallback<GeoIpInfo> callback) {
    String url = "https://freegeoip.net/json/" + myIpAddress;
    getData(url, GeoIpInfo.class, handlerWrapper, callback);
  }

  public void getGeoIpInfo_telize(HandlerWrapper handlerWrapper, DataCallback<GeoIpInfo> callback) {
    String url = "http://www.telize.com/geoip";
    getData(url, GeoIpInfo.class, handlerWrapper, callback);
  }

  /**
   * Streams the input through Base64OutputStream with NO_WRAP, so the output is one line with no
   * breaks. Callbacks run on the calling thread. If either file cannot be opened, onFail runs
   * immediately, so onFail must not be null.
   */
  public void encodeFileToBase64(String fileIn, String fileOut, Runnable onSuccess, Runnable onFail) {
    FileInputStream inFile = null;
    FileOutputStream outFile = null;
    try {
      inFile = new FileInputStream(fileIn);
      outFile = new FileOutputStream(fileOut, false);
    } catch (FileNotFoundException e1) {
      onFail.run();
      return;
    }

    Base64OutputStream outputBase64 = new Base64OutputStream(outFile, Base64.NO_WRAP);

    boolean errorOccurs = false;

    try {
      byte[] buffer = new byte[1024];
      int readed = inFile.read(buffer);

      while (readed != -1) {
        outputBase64.write(buffer, 0, readed);
        readed = inFile.read(buffer);
      }
      // Closing the base64 stream writes the final partial group and padding, which must happen
      // before the file is closed and success is reported.
      outputBase64.close();
    } catch (IOException e) {
      errorOccurs = true;
      LogFactory.get().e(MirabexHttpUtils.class, "Encode file to base 64 error", e);
    } finally {
      try {
        inFile.close();
        outFile.close();
      } catch (IOException e) {
        errorOccurs = true;
        LogFactory.get().e(MirabexHttpUtils.class, "Encode file to base 64 error (at close)", e);
      }
    }

    if (errorOccurs) {
      if (onFail != null) {
        onFail.run();
      }
    } else {
      if (onSuccess != null) {
        onSuccess.run();
      }
    }
  }

  /**
   * Reverse of encodeFileToBase64: decodes single-line base64 from fileIn into raw bytes in
   * fileOut, overwriting it. Failures follow the same onFail/onSuccess rules.
   */
  public void decodeFileFromBase64(String fileIn, String fileOut, Runnable onSuccess, Runnable onFail) {
    FileInputStream inFile = null;
    FileOutputStream outFile = null;
    try {
      inFile = new FileInputStream(fileIn);
      outFile = new FileOutputStream(fileOut, false);
    } catch (FileNotFoundException e1) {
      onFail.run();
      return;
    }

    Base64InputStream inputBase64 = new Base64InputStream(inFile, Base64.NO_WRAP);

    boolean errorOccurs = false;

    try {
      byte[] buffer = new byte[1024];
      int readed = inputBase64.read(buffer);

      while (readed != -1) {
        outFile.write(buffer, 0, readed);
        readed = inputBase64.read(buffer);
      }
      inputBase64.close();
    } catch (IOException e) {
      errorOccurs = true;
      LogFactory.get().e(MirabexHttpUtils.class, "Encode file to base 64 error", e);
    } finally {
      try {
        outFile.close();
        inFile.close();
      } catch (IOException e) {
        errorOccurs = true;
        LogFactory.get().e(MirabexHttpUtils.class, "Encode file to base 64 error (at close)", e);
      }
    }

    if (errorOccurs) {
      if (onFail != null) {
        onFail.run();
      }
    } else {
      if (onSuccess != null) {
        onSuccess.run();
      }
    }
  }

  /**
   * Form-field version of the URL static parameters. It sends the same values except build_number,
   * and each value is URL-encoded before being wrapped in a UTF-8 StringBody.
   */
  public void setCommonStaticParameters(MultipartEntity entity) throws UnsupportedEncodingException {

    Charset chars = Charset.forName("utf-8");

    entity.addPart(STATION_ID_PARAMETR, new StringBody(encodeParameter(getStationId()), chars));
    entity.addPart(STATION_GROUP_PARAMETR, new StringBody(encodeParameter(getStationGroupId()), chars));

    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    MirabexAppUtils.SupportSreenSize screenSize =
        MirabexAppUtils.convertToSupportSize(metrics.widthPixels, metrics.heightPixels);
    entity.addPart(SCREEN_PARAMETR, new StringBody(encodeParameter(screenSize.size), chars));
    entity.addPart(DEVICE_ID_PARAMENT, new StringBody(encodeParameter("andr"), chars));
    entity.addPart(UNIQUE_ID_PARAMETR, new StringBody(encodeParameter(getUIDValue()), chars));
    entity.addPart(APP_VER_PARAMETR,
        new StringBody(encodeParameter(MirabexAppUtils.getVersionForHttpUtils(context)), chars));

    if (locationProvider.getLastestLocationPair() != null) {
      entity.addPart(LATITUDE_PARAMETR,
          new StringBody(encodeParameter(locationProvider.getLastestLocationPair().getLat()), chars));
      entity.addPart(LONGTITUDE_PARAMETR,
          new StringBody(encodeParameter(locationProvider.getLastestLocationPair().getLon()), chars));
    }

    entity.addPart("msg_fmt", new StringBody(encodeParameter("json"), chars));
    entity.addPart(LANGUAGE_PARAMETR, new StringBody(encodeParameter("eng"), chars));
    entity.addPart(CARRIER_WIRELESS_PARAMETR, new StringBody(encodeParameter(getCarValue()), chars));
    entity.addPart(MOBILE_COUNTRY_CODE_PARAMETR, new StringBody(encodeParameter(getMCCValue()), chars));
    entity.addPart(MOBILE_NETWORK_CODE_PARAMETR, new StringBody(encodeParameter(getMNCValue()), chars));
    entity.addPart(MOBILE_NETWORK_ISO_PARAMETR, new StringBody(encodeParameter(getMisoccValue()), chars));
    entity.addPart(SESSTION_ID_PARAMETR, new StringBody(encodeParameter(getSessValue()), chars));
  }

  /**
   * Form-field version of the dynamic parameters, without build_number. It also consumes
   * isFirstRequestForMultistation, so whichever builder runs first sends multi_station.
   */
  public void setCommonDynamicParameters(MultipartEntity entity) throws UnsupportedEncodingException {
    Charset chars = Charset.forName("utf-8");
    entity.addPart(LOCAL_TIME_PARAMETR, new StringBody(Long.toString(System.currentTimeMillis() / 1000), chars));
    entity.addPart(RADIO_PARAMETR, new StringBody(encodeParameter(getRadio()), chars));
    entity.addPart("bg", new StringBody(encodeParameter(String.valueOf(MirabexAppUtils.getRadioInBackground())), chars));
    if (locationProvider.getLastestLocationPair() != null) {
      entity.addPart(LATITUDE_PARAMETR,
          new StringBody(encodeParameter(locationProvider.getLastestLocationPair().getLat()), chars));
      entity.addPart(LONGTITUDE_PARAMETR,
          new StringBody(encodeParameter(locationProvider.getLastestLocationPair().getLon()), chars));
    }
    if (isFirstRequestForMultistation) {
      isFirstRequestForMultistation = false;
      entity.addPart("multi_station", new StringBody(encodeParameter(getIsMultistation()), chars));
    }
    
    String adId = adIdProviderHelper.getAdId();
    if (TextUtils.isEmpty(adId)) {
      entity.addPart("adid_gen", new StringBody(encodeParameter(adIdProviderHelper.getGeneratedId("adid_gen_")), chars));
    }else{
      entity.addPart("adid", new StringBody(encodeParameter(adId), chars));
    }

  }

  /**
   * On a thread named UploadAudioThread, it base64-encodes record_for_upload.m4a from the external
   * cache dir into record_for_upload.base64. It then uploads that file synchronously with the
   * user's name, email, phone and audio_fmt=aac. handlerWrapper must be non-null, because every
   * outcome is posted through it.
   */
  public void uploadRecordedAudio(final HandlerWrapper handlerWrapper, final UserInfo userInfo,
      final Runnable onSuccess, final Runnable onFileError, final Runnable onNetworkError) {
    final Runnable runnable = new Runnable() {
      @Override
      public void run() {
        File outFile = new File(context.getExternalCacheDir(), "record_for_upload.m4a");
        final File inputFileBase64 =
            new File(context.getExternalCacheDir(), "record_for_upload.base64");
        encodeFileToBase64(outFile.getAbsolutePath(), inputFileBase64.getAbsolutePath(),
            new Runnable() {
              @Override
              public void run() {
                ArrayList<Pair<String, String>> textParams = new ArrayList<Pair<String, String>>();
                textParams.add(new Pair<String, String>("fname", userInfo.getFirstName()));

                textParams.add(new Pair<String, String>("lname", userInfo.getLastName()));

                textParams.add(new Pair<String, String>("email", userInfo.getEmail()));

                textParams.add(new Pair<String, String>("phone", userInfo.getTelephone()));

                textParams.add(new Pair<String, String>("audio_fmt", "aac"));

                String url = UPLOAD_AUDIO_URL;

                uploadFile(url, textParams, inputFileBase64, handlerWrapper,
                    new RunnableWithParams<UploadAudioResultParser.UploadAudioResult>() {
                      @Override
                      public void run() {
                        UploadAudioResultParser.UploadAudioResult result = getParam();
                        // uploadFile already posts this runnable to the handler, so this check
                        // runs on the handler thread. A server-side failure is reported through
                        // onNetworkError, the same callback used for transport errors.
                        if (result.isSuccess()) {
                          handlerWrapper.post(onSuccess);
                        } else {
                          LogFactory
                              .get()
                              .e(MirabexHttpUtils.class,
                                  "Failt to upload audio, error: " + result.getResultDescription());
                          handlerWrapper.post(onNetworkError);
                        }
                      }
                    }, onNetworkError);
              }
            }, new Runnable() {
              @Override
              public void run() {
                // Encoding failures (missing recording, I/O error) are kept separate from upload
                // failures by using onFileError.
                handlerWrapper.post(onFileError);
              }
            });
      }
    };
    Thread uploadThread = new Thread(runnable, "UploadAudioThread");
    uploadThread.start();
  }

  /**
   * Reads the whole file as UTF-8 text; returns null when the file is missing or a read fails.
   */
  public static String readFileData(String filePath) {
    InputStream fileInput = null;
    String result = null;
    try {
      fileInput = new FileInputStream(filePath);
    } catch (FileNotFoundException e) {
      return null;
    }
    try {
      InputStreamReader isr = new InputStreamReader(fileInput, Charset.forName("utf-8"));

      StringBuilder responceBuilder = new StringBuilder();
      char[] buffer = new char[1024];
      int readed = isr.read(buffer);
      while (readed != -1) {
        responceBuilder.append(buffer, 0, readed);
        readed = isr.read(buffer);
      }
      result = responceBuilder.toString();
      isr.close();
    } catch (IOException e) {
      result = null;
    } finally {
      try {
        fileInput.close();
      } catch (IOException e) {
      }
    }
    return result;
  }

  /**
   * Performs blocking network I/O on the calling thread, so it must not be called on Android's
   * main thread. Static and then dynamic parameters go on the query string; params and data go in
   * the multipart body unencoded. Outcomes are posted through handlerWrapper.
   */
  public void uploadString(
      String url,
      ArrayList<Pair<String, String>> params,
      String data,
      String dataParamName,
      final HandlerWrapper handlerWrapper,
      final RunnableWithParams<UploadAudioResultParser.UploadAudioResult> onSucces,
      final Runnable onError) {

    url = setCommonDynamicParameters(setCommonStaticParameters(url));

    try {
      HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();

      urlConnection.setDoInput(true);
      urlConnection.setDoOutput(true);
      urlConnection.setRequestMethod("POST");

      // The boundary is "Asrf" followed by the current time in milliseconds, which makes it
      // unlikely to appear inside field values.
      String boundary = "Asrf" + Calendar.getInstance().getTimeInMillis();
      String enterLine = "\r\n";

      urlConnection.setRequestProperty("Connection", "Keep-Alive");
      urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

      OutputStream requestContent = urlConnection.getOutputStream();

      StringBuilder dynamicRequestData = new StringBuilder();

      // Body layout: "--B" CRLF, then for each field a Content-Disposition line, a blank line, the
      // value and "--B" CRLF. The data field comes last and is followed by the closing "--B--"
      // CRLF.
      dynamicRequestData.append("--" + boundary + enterLine);

      for (Pair<String, String> textData : params) {
        dynamicRequestData.append("Content-Disposition: form-data; name=\"")
            .append(textData.getLeftValue()).append("\"" + enterLine).append(enterLine)
            .append(textData.getRightValue()).append(enterLine)
            .append("--" + boundary + enterLine);
      }

      dynamicRequestData.append("Content-Disposition: form-data; name=\"")
          .append(dataParamName).append("\"" + enterLine).append(enterLine).append(data)
          .append(enterLine).append("--" + boundary + "--" + enterLine);

      String dataHeader = dynamicRequestData.toString();
      // The whole body is encoded with the platform default charset and written in one call.
      byte[] headerData = dataHeader.getBytes();
      requestContent.write(headerData);

      requestContent.flush();

      // Only HTTP 200 is parsed; the response is turned into an UploadAudioResult and passed to
      // onSucces. Any other code is logged and onError is posted.
      if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
        InputStream inputStream = urlConnection.getInputStream();
        try {
          InputStreamReader isr = new InputStreamReader(inputStream);

          StringBuilder responceBuilder = new StringBuilder();
          char[] buffer = new char[1024];
          int readed = 0;
          try {
            readed = isr.read(buffer);
            while (readed != -1) {
              responceBuilder.append(buffer, 0, readed);
              readed = isr.read(buffer);
            }

            String responce = responceBuilder.toString();

            Parser<?> parser =
                parserFactory.getParser(UploadAudioResultParser.UploadAudioResult.class);
            UploadAudioResultParser.UploadAudioResult result =
                (UploadAudioResultParser.UploadAudioResult) parser.parse(responce);
            onSucces.setParam(result);
            handlerWrapper.post(onSucces);
          } catch (Exception e) {
            LogFactory.get().e(MirabexHttpUtils.class, "Upload file problem: read error", e);
            handlerWrapper.post(onError);
          } finally {
            isr.close();
          }

        } catch (Exception e) {
          LogFactory.get().e(MirabexHttpUtils.class, "Upload file problem: open input stream", e);
        } finally {
          inputStream.close();
        }
      } else {
        LogFactory.get().e(
            MirabexHttpUtils.class,
            "Upload file problem: Http responce !=OK, = "
                + urlConnection.getResponseCode());
        handlerWrapper.post(onError);
      }
    } catch (Exception e) {
      LogFactory.get().e(MirabexHttpUtils.class, "Upload file problem", e);
      handlerWrapper.post(onError);
    }
  }

  /**
   * Same request shape as uploadString, but the payload field is always named "audio" and its
   * content is the file read as UTF-8 text. uploadRecordedAudio passes the base64 file, so the
   * payload is base64 text.
   */
  public void uploadFile(
      String url,
      ArrayList<Pair<String, String>> params,
      File file, final HandlerWrapper handlerWrapper,
      final RunnableWithParams<UploadAudioResultParser.UploadAudioResult> onSucces,
      final Runnable onError) {

    url = setCommonDynamicParameters(setCommonStaticParameters(url));

    try {
      HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();

      urlConnection.setDoInput(true);
      urlConnection.setDoOutput(true);
      urlConnection.setRequestMethod("POST");

      String boundary = "Asrf" + Calendar.getInstance().getTimeInMillis();
      String enterLine = "\r\n";

      urlConnection.setRequestProperty("Connection", "Keep-Alive");
      urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

      OutputStream requestContent = urlConnection.getOutputStream();

      StringBuilder dynamicRequestData = new StringBuilder();

      dynamicRequestData.append("--" + boundary + enterLine);

      for (Pair<String, String> textData : params) {
        dynamicRequestData.append("Content-Disposition: form-data; name=\"")
            .append(textData.getLeftValue()).append("\"").append(enterLine);

        dynamicRequestData.append(enterLine);

        dynamicRequestData.append(textData.getRightValue());

        dynamicRequestData.append(enterLine);

        dynamicRequestData.append("--" + boundary + enterLine);
      }

      // The whole file is read into memory and embedded in the single body string, so memory use
      // grows with the recording size.
      String audioData = readFileData(file.getAbsolutePath());

      dynamicRequestData.append("Content-Disposition: form-data; name=\"audio\"")
          .append(enterLine);

      dynamicRequestData.append(enterLine);

      dynamicRequestData.append(audioData);

      dynamicRequestData.append(enterLine).append("--" + boundary + "--").append(enterLine);

      String dataHeader = dynamicRequestData.toString();
      byte[] headerData = dataHeader.getBytes();
      requestContent.write(headerData);

      requestContent.flush();

      if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
        InputStream inputStream = urlConnection.getInputStream();
        try {
          InputStreamReader isr = new InputStreamReader(inputStream);

          StringBuilder responceBuilder = new StringBuilder();
          char[] buffer = new char[1024];
          int readed = 0;
          try {
            readed = isr.read(buffer);
            while (readed != -1) {
              responceBuilder.append(buffer, 0, readed);
              readed = isr.read(buffer);
            }

            String responce = responceBuilder.toString();

            Parser<?> parser =
                parserFactory.getParser(UploadAudioResultParser.UploadAudioResult.class);
            UploadAudioResultParser.UploadAudioResult result =
                (UploadAudioResultParser.UploadAudioResult) parser.parse(responce);
            onSucces.setParam(result);
            handlerWrapper.post(onSucces);
          } catch (Exception e) {
            LogFactory.get().e(MirabexHttpUtils.class, "Upload file problem: read error", e);
            handlerWrapper.post(onError);
          } finally {
            isr.close();
          }

        } catch (Exception e) {
          LogFactory.get().e(MirabexHttpUtils.class, "Upload file problem: open input stream", e);
        } finally {
          inputStream.close();
        }
      } else {
        LogFactory.get().e(
            MirabexHttpUtils.class,
            "Upload file problem: Http responce !=OK, = "
                + urlConnection.getResponseCode());
        handlerWrapper.post(onError);
      }
    } catch (Exception e) {
      LogFactory.get().e(MirabexHttpUtils.class, "Upload file problem", e);
      handlerWrapper.post(onError);
    }
  }

  /**
   * Rewrites the http.agent system property so it begins with "<callSign>/". With no callSign
   * argument, the sign saved under SHARED_LAST_CALL_SIGN is used. Example: stored sign OLD, agent
   * "OLD/A/B", new sign NEW gives "A/B" after stripping and "NEW/A/B" after prepending, and NEW is
   * stored. Nothing happens if http.agent is empty.
   */
  public static void updateUserAgent(Context context,String callSign) {
    String currentUserAgent = System.getProperty("http.agent");

    if (!TextUtils.isEmpty(currentUserAgent)) {
      SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

      String lastCallSignUsedInUserAgent  = defaultSharedPreferences.getString(CALL_SIGN_USED_IN_USER_AGENT, null);

      String currentCallSing;
      if(StringUtils.isEmpty(callSign)){
        currentCallSing = defaultSharedPreferences.getString("SHARED_LAST_CALL_SIGN", null);
      }else{
        currentCallSing = callSign;
      }

      // Remove old callsign

      if (!TextUtils.isEmpty(lastCallSignUsedInUserAgent)) {
        // Stripping happens only when the old sign is present and differs from the new one,
        // compared case-insensitively; with the same sign, the existing prefix is kept.
        if (currentUserAgent.contains(lastCallSignUsedInUserAgent) && !lastCallSignUsedInUserAgent.equalsIgnoreCase(currentCallSing)) {
          String[] split = currentUserAgent.split("/");
          StringBuilder cleanBuilder = new StringBuilder();
          if (split != null && split.length > 0) {
            // Every segment containing the old sign is dropped, not just the first one. All
            // segments except the last are re-added with a trailing '/'. That can leave a trailing
            // slash: "A/OLD" becomes "A/".
            for (int i = 0; i < split.length - 1; i++) {
              if (!split[i].contains(lastCallSignUsedInUserAgent)) {
                cleanBuilder.append(split[i]).append("/");
              }
            }
            if (!split[split.length - 1].contains(lastCallSignUsedInUserAgent)) {
              cleanBuilder.append(split[split.length - 1]);
            }
          }
          currentUserAgent = cleanBuilder.toString();
        }
      }

      // add current callsign


     if(!TextUtils.isEmpty(currentCallSing) && !currentUserAgent.startsWith(currentCallSing + "/")){
        // Skipped when the agent already starts with the sign, so repeated calls with the same sign
        // do not stack prefixes.
        currentUserAgent = currentCallSing +"/"+ currentUserAgent;
        // The stored sign changes only when a prefix is actually added, so it always names the
        // sign currently at the front.
        defaultSharedPreferences.edit().putString(CALL_SIGN_USED_IN_USER_AGENT, currentCallSing).commit();
      }

      // HttpURLConnection reads http.agent for its default User-Agent, so connections opened later
      // carry the new value.
      System.setProperty("http.agent", currentUserAgent);
    }
  }

  /**
   * Opens a chooser for a multi-attachment email. It returns false when there are no recipients or
   * no activity can handle the chooser, and true once the chooser has been started.
   */
  public static boolean sendEmail(Context context, String[] to, String subject, String body,
      List<Uri> uris) {
    if (to != null && to.length > 0) {
      Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
      emailIntent.setType("message/rfc822");
      emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
      emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
      emailIntent.putExtra(Intent.EXTRA_TEXT, body);
      if (uris != null && uris.size() > 0) {
        // putParcelableArrayListExtra requires an ArrayList, so any other List implementation is
        // copied first.
        if (!(uris instanceof ArrayList)) {
          uris = new ArrayList<Uri>(uris);
        }
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<Uri>) uris);
      }
      try {
        context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        return true;
      } catch (ActivityNotFoundException ex) {
      }
    }
    return false;
  }
  
  public static boolean sendEmailWithFiles(Context context, String[] to, String subject,
      String body, List<File> files) {
    List<Uri> uris = null;
    
    if (files != null && files.size() > 0) {
      uris = new ArrayList<Uri>();
      for (File imagePath : files) {
        Uri uri = Uri.fromFile(imagePath);
        uris.add(uri);
      }
      
      return sendEmail(context, to, subject, body, uris);
    }else{
      return sendEmail(context, to, subject, body, null);
    }
  }

  
  /**
   * Thread for upload logs and writes data into base 64 output stream
   */
  public void uploadLogs(HandlerWrapper handlerWrapper,
      String uploadUrl,
      final String logsFrom,
      final RunnableWithParams<UploadAudioResultParser.UploadAudioResult> onSucces,
      final Runnable onError) {
    final String url = uploadUrl;
    final HandlerWrapper finalhandlerWrapper = handlerWrapper;
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        String newUrl = url;
        newUrl = setCommonStaticParameters(newUrl);
        newUrl = setCommonDynamicParameters(newUrl);
        try {
          HttpURLConnection urlConnection = (HttpURLConnection) new URL(newUrl).openConnection();
          urlConnection.setConnectTimeout(600000);
          urlConnection.setReadTimeout(600000);
          urlConnection.setDoInput(true);
          urlConnection.setDoOutput(true);
          urlConnection.setRequestMethod("POST");
          String boundary = "Asrf" + Calendar.getInstance().getTimeInMillis();
          String enterLine = "\r\n";
          urlConnection.setRequestProperty("Connection", "Keep-Alive");
          urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary="
              + boundary);
          OutputStream requestContent = urlConnection.getOutputStream();
          StringBuilder dynamicRequestData = new StringBuilder();
          dynamicRequestData.append("--" + boundary).append(enterLine);
          dynamicRequestData.append("Content-Disposition: form-data; name=\"").append("log_type")
              .append("\"").append(enterLine);
          dynamicRequestData.append(enterLine);
          dynamicRequestData.append(logsFrom);
          dynamicRequestData.append(enterLine).append("--" + boundary).append(enterLine);
          dynamicRequestData.append("Content-Disposition: form-data; name=\"").append("log_file")
              .append("\"").append(enterLine);
          dynamicRequestData.append(enterLine);
          // Only the leading part of the form is buffered; the log_file content itself is streamed
          // through the base64 encoder directly into the request.
          String dataHeader = dynamicRequestData.toString();
          byte[] headerData = dataHeader.getBytes();
          requestContent.write(headerData);
          
          // The active logger is closed before its files are listed and read.
          LogFactory.get().close();
          
          Base64OutputStream base64Uploader =
              new Base64OutputStream(requestContent, Base64.NO_WRAP);
          
          boolean atLeastOneFileWasWritten = false;
          
          Log loggerNoEncrypt = LogFactory.getBy(LogFactory.LogNames.SAVE_TO_FILE_NO_ENCRYPT);

          List<File> filesToUpload = new ArrayList<File>();
          
          // Log files are collected only when the no-encrypt file logger is active; otherwise the
          // list stays empty and the fallbacks below apply.
          if (loggerNoEncrypt != null && loggerNoEncrypt instanceof ToFileLoggerNoEncrypt) {
            filesToUpload.addAll(((ToFileLoggerNoEncrypt) loggerNoEncrypt).listLogFiles());
          }
          
          // 2100 one-byte spaces become 2800 base64 characters (2100 / 3 × 4), written before and
          // again after the log data.
          byte[] spaceData = " ".getBytes();
          
          // pad the log body with spaces
          for(int i = 0; i < ADDITIONAL_LOGS_SPACES; i++){
            base64Uploader.write(spaceData);
          }
          
          base64Uploader.flush();

          if (filesToUpload.size() > 0) {
            byte[] buffer = new byte[1024];
            for (File file : filesToUpload) {
              // Each file is preceded by a title such as "\n\n ---name--- \n" so the files can be
              // told apart after decoding.
              String fileTitle = "\n\n ---" + file.getName() + "--- " + "\n";
              base64Uploader.write(fileTitle.getBytes());
              FileInputStream inputStream = null;
              try {
                inputStream = new FileInputStream(file);
                int readed = inputStream.read(buffer);
                while (readed != -1) {
                  base64Uploader.write(buffer, 0, readed);
                  readed = inputStream.read(buffer);
                }
                // Set only after a whole file has been copied; a file that fails midway does not
                // count, though its partial bytes stay in the upload.
                atLeastOneFileWasWritten = true;
              } catch (IOException e) {
                e.printStackTrace();
              } finally {
                try {
                  inputStream.close();
                } catch (IOException e) {
                  e.printStackTrace();
                }
              }
            }
          }
          
          // Dump last internal logs
          if (!atLeastOneFileWasWritten) {
            Log loggerLast = LogFactory.getBy(LogFactory.LogNames.SAVE_LAST);
            if (loggerLast != null && loggerLast instanceof SaveLastLogger) {
              long size = 20;
              String lastLogs = ((SaveLastLogger) loggerLast).getLastLogs();
              if (!TextUtils.isEmpty(lastLogs)) {
                String titleText = "\n\n --- Dump last logs " + Long.toString(size) + "kb --- " + "\n";
                base64Uploader.write(titleText.getBytes());
                base64Uploader.write(lastLogs.getBytes());
                atLeastOneFileWasWritten = true;
              }
            }
          }
          
          // Guarantees that the log_file part contains some text besides padding when nothing
          // could be collected.
          if (!atLeastOneFileWasWritten) {
            base64Uploader.write("Fail to collect logs logs.".getBytes());
          }
          
          // Ad logs are appended whether or not any other logs were written.
          Log logAds = LogFactory.getBy(LogFactory.LogNames.SPECIAL_AD);
          if (logAds != null && logAds instanceof SaveLastLogger) {
            long size = 20;
            String lastLogs = ((SaveLastLogger) logAds).getLastLogs();
            if (!TextUtils.isEmpty(lastLogs)) {
              String titleText = "\n\n --- last ads logs " + Long.toString(size) + "kb --- " + "\n";
              base64Uploader.write(titleText.getBytes());
              base64Uploader.write(lastLogs.getBytes());
            }
          }
          
          base64Uploader.flush();
          
          // pad the log body with spaces
          for(int i = 0; i < ADDITIONAL_LOGS_SPACES; i++){
            base64Uploader.write(spaceData);
          }
          base64Uploader.flush();
          
          // The closing boundary is written to the raw request stream, after the base64 content
          // has been flushed.
          String dataFooter = enterLine + "--" + boundary + "--" + enterLine;
          requestContent.write(dataFooter.getBytes());
          
          requestContent.flush();
          base64Uploader.close();
          // The response is handled as in the upload methods: 200 is parsed into an
          // UploadAudioResult for onSucces, and any other code posts onError.
          if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = urlConnection.getInputStream();
            try {
              InputStreamReader isr = new InputStreamReader(inputStream);
              
              StringBuilder responceBuilder = new StringBuilder();
              char[] buffer = new char[1024];
              int readed = 0;
              try {
                readed = isr.read(buffer);
                while (readed != -1) {
                  responceBuilder.append(buffer, 0, readed);
                  readed = isr.read(buffer);
                }
                
                String responce = responceBuilder.toString();
                
                Parser<?> parser =
                    parserFactory.getParser(UploadAudioResultParser.UploadAudioResult.class);
                UploadAudioResultParser.UploadAudioResult result =
                    (UploadAudioResultParser.UploadAudioResult) parser.parse(responce);
                onSucces.setParam(result);
                finalhandlerWrapper.post(onSucces);
              } catch (Exception e) {
                LogFactory.get().e(MirabexHttpUtils.class, "Upload file problem: read error", e);
                finalhandlerWrapper.post(onError);
              } finally {
                isr.close();
              }
            } catch (Exception e) {
              LogFactory.get().e(MirabexHttpUtils.class, "Upload file problem: open input stream", e);
            } finally {
              inputStream.close();
            }
          } else {
            LogFactory.get().e(
                MirabexHttpUtils.class,
                "Upload file problem: Http responce !=OK, = "
                    + urlConnection.getResponseCode());
            finalhandlerWrapper.post(onError);
          }
        } catch (Exception e) {
          LogFactory.get().e(MirabexHttpUtils.class, "Upload file problem", e);
          finalhandlerWrapper.post(onError);
        }
      }
    };
    // Uses the same thread name as the audio upload.
    Thread uploadThread = new Thread(runnable, "UploadAudioThread");
    uploadThread.start();
  }

}
