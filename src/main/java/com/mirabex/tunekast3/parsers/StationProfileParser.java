/*
 * Turns a station profile JSON string into a StationProfile, reading each known key with
 * optString, optInt or optLong defaults, so missing keys become empty strings, 0 or -1 instead of
 * errors. Both public entry points lead into parseInternal, whose boolean picks where the stream
 * URL list comes from. When it is true, the stream URL is used directly or, if it names a .pls
 * playlist, the playlist is opened and its File entries are collected. When it is false, the list
 * comes from the JSON "stream_urls" array. The stream URL is first rewritten with the
 * "stream_params" query string. An injected TestingHelper may replace the raw input, the parsed
 * JSON and the finished profile at fixed hook numbers.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.test.TestPoint;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.axhive.logging.LogFactory;
import com.axhive.utils.StringUtils;
import com.google.inject.Inject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ParserWithParams so that callers can pass a Boolean that chooses how the stream URL
 * list is filled.
 */
public class StationProfileParser implements ParserWithParams<StationProfile> {

	/**
	 * Set by Guice injection, and it must be set before any parse call, because parseInternal
	 * calls it unconditionally.
	 */
	@Inject
	private TestingHelper helper;
	
    @Override
    public StationProfile parse(String jsonData) {
    	// Without params, the playlist/direct-URL path (state true) is used.
    	return parseInternal(jsonData, true);
    }
    
    @Override
    public StationProfile parseWithParams(String jsonData, Object params){
    	// Any params that is not a Boolean, including null, falls back to true. For example,
    	// Boolean.FALSE reads "stream_urls" from the JSON, while the String "false" still takes
    	// the true path.
    	return params != null && params instanceof Boolean ? parseInternal(jsonData, (Boolean) params) : parseInternal(jsonData, true);
    }
    
    /**
     * Never returns null. On empty or malformed input it returns a fresh StationProfile on which
     * setLoadComplete(true) was never called.
     */
    private StationProfile parseInternal(String inputData, boolean state){
    	
    	// Hook 1100 runs before the emptiness check, so substituted text is what gets checked and
    	// parsed.
    	inputData = helper.prepareTestData(1100, inputData, state);
    	
    	helper.test(TestPoint.Data.STATION_PROFILE_PARSER_INPUT, inputData);
        StationProfile stationProfile = new StationProfile();

        // Null or empty input skips all parsing, and the default profile is returned.
        if (!TextUtils.isEmpty(inputData)) {
            try {

                // Inside this block, only this constructor and getString on "stream_urls" throw
                // JSONException; the opt* calls do not. A throw leaves the profile partly filled
                // with loadComplete unset.
                JSONObject jStationProfile = new JSONObject(inputData);

                // Test data hook
                jStationProfile = helper.prepareTestData(1101, jStationProfile, inputData, state);
                
                // Stores the text actually parsed, which may be the hook-substituted version.
                stationProfile.setJsonData(inputData);
                stationProfile.setDisplayStationName(jStationProfile.optString("display_station_name", ""));
                stationProfile.setWebSiteUrl(jStationProfile.optString("website_url", ""));
                stationProfile.setStationType(jStationProfile.optString("station_type", ""));
                
                stationProfile.setStreamType(jStationProfile.optString("stream_type", ""));
                stationProfile.setStreamParameters(jStationProfile.optString("stream_params", ""));
                stationProfile.setStreamUrlSrc(jStationProfile.optString("stream_src_url", "")); 
                // The source URL and parameters must already be set, because the stream URL is
                // derived from their getters.
                stationProfile.setStreamUrl(parseAndApplyStreamParams(stationProfile.getStreamUrlSrc(), stationProfile.getStreamParameters()));
                
                stationProfile.setRssUrl(jStationProfile.optString("rss_url", ""));
                stationProfile.setSplashScreenUlr(jStationProfile.optString("splash_scrn_url", ""));
                stationProfile.setSplashScreenMd5(jStationProfile.optString("splash_scrn_md5", ""));
                stationProfile.setSplashDuration(jStationProfile.optString("splash_duration", ""));
                
                // Logo images
                stationProfile.setLogoUrl(jStationProfile.optString("logo_url", ""));
                stationProfile.setLogoMd5(jStationProfile.optString("logo_md5", ""));
                stationProfile.setIconUrl(jStationProfile.optString("icon_url", ""));
                stationProfile.setIconMd5(jStationProfile.optString("icon_md5", ""));
                stationProfile.setNoCoverUrl(jStationProfile.optString("no_cover_url", ""));
                stationProfile.setNoCoverMd5(jStationProfile.optString("no_cover_md5", ""));
                
                // Backgrounds
                stationProfile.setListBackgroundUrl(jStationProfile.optString("list_bg_url", ""));
                stationProfile.setListBackgroundMd5(jStationProfile.optString("list_bg_md5", ""));
                stationProfile.setMainBackgroundUrl(jStationProfile.optString("main_bg_url", ""));
                stationProfile.setMainBackgroundMd5(jStationProfile.optString("main_bg_md5", ""));

                stationProfile.setAppVersion(jStationProfile.optString("app_ver", ""));
                stationProfile.setAppSharingUrl(jStationProfile.optString("app_sharing_url", ""));
                stationProfile.setAppVersionUrl(jStationProfile.optString("app_ver_url", ""));
                // Unlike the other string keys, "app_ver_ctrl" defaults to "0" rather than to an
                // empty string.
                stationProfile.setAppVersionCtrl(jStationProfile.optString("app_ver_ctrl", "0"));
                stationProfile.setAppVersionText(jStationProfile.optString("app_ver_text", ""));
                stationProfile.setAppLogUrl(jStationProfile.optString("app_log_url", ""));

                //Pre Roll
                stationProfile.setAdPrerollVideoSiteId(jStationProfile.optString("ad_pre_roll_video_site_id", ""));
                stationProfile.setAdPrerollVideoPartnerId(jStationProfile.optString("ad_pre_roll_video_partner_id", ""));
                stationProfile.setAdPrerollVideoParameters(jStationProfile.optString("ad_pre_roll_video_parameters", ""));
                stationProfile.setAdPrerollVideoWidth(jStationProfile.optString("ad_pre_roll_video_width", ""));
                stationProfile.setAdPrerollVideoHeight(jStationProfile.optString("ad_pre_roll_video_height", ""));
                stationProfile.setAdPrerollVideoRestartInBackground(jStationProfile.optLong("ad_pre_roll_video_restart", 0));
                //Interstitials
                stationProfile.setAdInerstitialDelay(jStationProfile.optInt("ad_interstitial_delay", 0));

                String skip = jStationProfile.optString("ad_interstitial_skip", "");
                // Only "1" or "true", in any case, count as set. For example, "TRUE" gives true,
                // while "yes" or a missing key gives false.
                stationProfile.setAdInerstitialSkip("1".equalsIgnoreCase(skip) || "true".equalsIgnoreCase(skip));
                String bgSkip = jStationProfile.optString("ad_interstitial_bg_skip", "");
                stationProfile.setAdInerstitialBackgroundSkip("1".equalsIgnoreCase(bgSkip) || "true".equalsIgnoreCase(bgSkip));
                
                stationProfile.setPrerollAudioUrl(jStationProfile.optString("pre_roll_audio_url", ""));

                // The flag is inverted: audio is enabled when the key is 0 or absent, and any
                // other value, such as 1, disables it.
                stationProfile.setPrerollVideoPrerollAudioEnabled(jStationProfile.optInt("pre_roll_video_pre_roll_audio", 0) == 0);
                
                stationProfile.setNavigationControlUrl(jStationProfile.optString("nav_cntrl_url", ""));
                stationProfile.setNavigationControlMd5(jStationProfile.optString("nav_cntrl_md5", ""));

                stationProfile.setPromoUrl(jStationProfile.optString("promo_url", ""));

                stationProfile.setCurrentUrl(jStationProfile.optString("get_curr_url", ""));

                stationProfile.setPageMasterUrl(jStationProfile.optString("page_url", ""));
                
                stationProfile.setHdLineUrl(jStationProfile.optString("hdline_url", ""));
                stationProfile.setSliderUrl(jStationProfile.optString("slider_url", ""));
                stationProfile.setAlertUrl(jStationProfile.optString("alert_url", ""));
                //alarm
                stationProfile.setAlarmIntro(jStationProfile.optString("alarm_intro", ""));

                stationProfile.setNextScreenUrl(jStationProfile.optString("nxt_scrn_url", ""));

                stationProfile.setStationListUrl(jStationProfile.optString("station_list_url", ""));

                stationProfile.setMenuOpen(jStationProfile.optString("menu_open", ""));
                stationProfile.setAdWifiCheck(jStationProfile.optString("ad_wifi_check", ""));

                //Adding Analytics code
                stationProfile.setAnalyticsCode(jStationProfile.optString("analytics_code", ""));
                // -1 marks the sample rate and channel count as not supplied.
                stationProfile.setSampleRate(jStationProfile.optInt("sample_rate", -1));
                stationProfile.setChannelCount((jStationProfile.optInt("channel_count", -1)));
                stationProfile.setAlarmUrl((jStationProfile.optString("alarm_url", "")));
                stationProfile.setGroupName(jStationProfile.optString("group_name", ""));
                // Only the exact value 1 enables the full menu; 2 gives false.
                stationProfile.setFullMultistationMenu(jStationProfile.optInt("ms_full_menu", 0) == 1);
                stationProfile.setCallSign(jStationProfile.optString("call_sign", ""));
                stationProfile.setMultistationCallSign(jStationProfile.optString("multi_master_call_sign", ""));

                //Traffic
                stationProfile.setTrafficUrl(jStationProfile.optString("traffic_url", ""));
                stationProfile.setTrafficAlertEnabledImgMd5(jStationProfile.optString("traffic_alert_img_en_md5", ""));
                stationProfile.setTrafficAlertEnabledImgUrl(jStationProfile.optString("traffic_alert_img_en_url", ""));
                stationProfile.setTrafficAlertPressedImgMd5(jStationProfile.optString("traffic_alert_img_pressed_md5", ""));
                stationProfile.setTrafficAlertPressedImgUrl(jStationProfile.optString("traffic_alert_img_pressed_url", ""));

                //Weather
                stationProfile.setWeatherUrl(jStationProfile.optString("weather_url", ""));
                stationProfile.setWeatherAudioUrl(jStationProfile.optString("weather_audio_url", ""));
                stationProfile.setWeatherAlertEnabledImgUrl(jStationProfile.optString("weather_alert_img_en_url", ""));
                stationProfile.setWeatherAlertEnabledImgMd5(jStationProfile.optString("weather_alert_img_en_md5", ""));
                stationProfile.setWeatherAlertPressedImgUrl(jStationProfile.optString("weather_alert_img_pressed_url", ""));
                stationProfile.setWeatherAlertPressedImgMd5(jStationProfile.optString("weather_alert_img_pressed_md5", ""));

                //Ad Sync
                stationProfile.setAdSync(jStationProfile.optInt("ad_sync", 0));
                stationProfile.setAdSyncPoll(jStationProfile.optLong("ad_sync_poll", 0));
                stationProfile.setAdSyncUrl(jStationProfile.optString("ad_sync_url", ""));
                stationProfile.setPodcastSearchUrl(jStationProfile.optString("audio_podcast_shows_search", ""));
                stationProfile.setBreakingNewsUrl(jStationProfile.optString("breaking_audio_url", ""));

                stationProfile.setStreamAlertUrl(jStationProfile.optString("stream_alert_url",""));

                // 0 or a missing key means no limit and is stored as Integer.MAX_VALUE, while 5
                // stays 5.
                int rssHeadlinesCount = jStationProfile.optInt("rss_headlines", 0);
                if (rssHeadlinesCount == 0) {
                    rssHeadlinesCount = Integer.MAX_VALUE;
                }
                stationProfile.setRssHeadlines(rssHeadlinesCount);

                // The JSON value is in seconds and is stored in milliseconds, so 30 becomes 30000.
                long audioMessageDuration =  jStationProfile.optInt("audio_message_duration", 0)*1000;
                stationProfile.setAudioMessageDuration(audioMessageDuration);

                LogFactory.get().i(StationProfileParser.class, "loadStreamUrls = " + state);
                if(state){
                	String url = stationProfile.getStreamUrl();
                	if(StringUtils.isNotEmpty(url)){
                		// Any URL containing ".pls" anywhere, not only at the end, is treated as a
                		// playlist and opened here, and the read blocks the calling thread.
                		if(url.indexOf(".pls") != -1){

                			LogFactory.get().i(StationProfileParser.class, "loading playlist");
                			// Stream parameters are applied again to each playlist entry.
                			stationProfile.addStreamUrls(parseStreamUrls(url, stationProfile.getStreamParameters()));
                		}else{

                			// A non-playlist URL becomes a one-element list.
                			LogFactory.get().i(StationProfileParser.class, "only one url");
                			List<String> streamUrls = new ArrayList<String>();
                			streamUrls.add(url);
                			stationProfile.addStreamUrls(streamUrls);
                		}
                	}
                }else{

                	// Getting stream urls
                	JSONArray jStreamUrls = jStationProfile.optJSONArray("stream_urls");
                	// With state false and no "stream_urls" array, no URLs are added and the miss
                	// is only logged.
                	if (jStreamUrls != null) {
                		List<String> streamUrls = new ArrayList<String>();
                		for (int i = 0; i < jStreamUrls.length(); i++) {
                			String url = jStreamUrls.getString(i);
                			streamUrls.add(url);
                		}
                		stationProfile.addStreamUrls(streamUrls);
                	}else{
                		LogFactory.get().i(StationProfileParser.class, "stream_urls == null");
                	}
                }

                LogFactory.get().i(StationProfileParser.class, "stationProfile.getStreamUrls().size() = " + stationProfile.getStreamUrls().size());
                // The flag is set only after every field and the stream URLs have been filled.
                stationProfile.setLoadComplete(true);

                // Hook 2050 may swap in another profile, and whatever it returns is what this
                // method returns.
                stationProfile = helper.prepareTestData(2050, stationProfile, inputData, state, jStationProfile);
                helper.test(TestPoint.Parser.STATION_PROFILE_PARSER, stationProfile, inputData, state, jStationProfile);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Requested on every call, including calls with empty input.
        System.gc();
        return stationProfile;
    }
    
    
   /**
    * Parses a query string such as "?a=1&b=2": it trims the text, drops one leading '?', splits on
    * '&' and then on '=', and passes each pair to replaceParameter. Pieces that do not split into
    * exactly two parts are skipped, for example "flag", "a=1=2", or "a=" (split drops the trailing
    * empty part). "=1" is applied with an empty key. Empty params yields a single empty piece, so
    * the URL comes back unchanged.
    */
   private String parseAndApplyStreamParams(String url, String params) {
        params = params.trim();
        if(params.startsWith("?")) {
            params = params.substring(1);
        }
        String[] vals = params.split("&");
        for (String val : vals) {
            String[] kv = val.split("=");
            if (kv != null && kv.length == 2 && (StringUtils.isNotEmpty(kv[0]) || StringUtils.isNotEmpty(kv[1])))
                url = MirabexHttpUtils.replaceParameter(url, kv[0], kv[1]);
        }
        return url;
    }

    /**
     * Reads the playlist line by line. Each line that starts with "File" in any case and contains
     * '=' contributes the text after its first '=', trimmed and with the stream params applied; "
     * x/stream " after "File1=" becomes "x/stream". Errors are logged and the URLs gathered so far
     * are returned, so the list may be partial or empty.
     */
    private List<String> parseStreamUrls(String plsUrl, String streamParams) {
        List<String> streamUrls = new ArrayList<String>();

        try {
            LogFactory.get().i(StationProfileParser.class, "Load and parse stream urls from : " + plsUrl);

            // Declared outside the inner try so that finally can close it; it stays null if
            // building the URL or opening the stream failed.
            BufferedReader in = null;
            String inputLine;
            String first4Char;

            try {
                URL plsUr = new URL(plsUrl);
                in = new BufferedReader(new InputStreamReader(plsUr.openStream()));
                // Parsing playlist and getting all stream urls
                while ((inputLine = in.readLine()) != null) {
                    // Math.min keeps substring in range for lines shorter than four characters,
                    // including empty lines.
                    first4Char = inputLine.substring(0, Math.min(4, inputLine.length()));

                    if ("File".equalsIgnoreCase(first4Char)) {
                        if (inputLine.indexOf("=") > -1) {
                            streamUrls.add(parseAndApplyStreamParams(inputLine.substring(inputLine.indexOf("=") + 1).trim(), streamParams));
                        }
                    }
                }
            } catch (Exception e) {
                LogFactory.get().e(StationProfileParser.class, "Error in load .pls file", e);
            } finally {
                if (in != null) {
                    // An IOException from close is caught by the outer catch.
                    in.close();
                }
            }
        } catch (Exception ex) {
            LogFactory.get().e(StationProfileParser.class, "Error in playlist parsing", ex);
        }

        return streamUrls;
    }

}
