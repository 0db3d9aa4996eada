/*
 * Holds the station's whole profile as parsed values. It covers the stream settings and URLs, app
 * version texts, image URLs with their checksum strings, and the URLs of the station's other data
 * feeds. It also holds the interstitial, preroll video and sync ad settings. Each field is filled
 * through its setter and read back through its getter, with no parsing, checking or rule across
 * fields; for example, adSyncUrl and adSyncPoll sit side by side but nothing here ties them
 * together. A few fields have setters only. The stream has both a single streamUrl and a list
 * streamUrls, kept apart. As a JsonStorable it also holds the raw JSON text and a load-complete
 * flag.
 */
package com.mirabex.tunekast3.models;

import com.mirabex.tunekast3.utils.JsonStorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Everything the app knows about the station it plays: the stream, the images, the URLs of the
 * station's other data (menu, page, current master, traffic, weather...) and the ad settings.
 */
public class StationProfile implements Serializable, JsonStorable {

	/**
	 * Changing this number makes profiles serialized under the old number fail to deserialize,
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 3740467474892468442L;

	/**
	 * The interstitial fields use the adInerstitial spelling in the field, getter and setter names
	 * alike, and callers must use it exactly. Both flags default to false and the delay defaults
	 * to 0.
	 */
	private boolean adInerstitialBackgroundSkip;
	private int adInerstitialDelay;
	private boolean adInerstitialSkip;
	private String adPrerollVideoParameters;
	private String adPrerollVideoPartnerId;
	/**
	 * A long, so it holds values past int range; 0 until set. This class fixes no unit for it.
	 */
	private long adPrerollVideoRestartInBackground;
	private String adPrerollVideoSiteId;
	/**
	 * adSync is an int and adSyncPoll a long. Both default to 0, which is also how a profile that
	 * never set them reads.
	 */
	private int adSync;
	private long adSyncPoll;
	private String adSyncUrl;
	private String alarmIntro;
	private String appLogUrl;
	private String breakingNewsUrl;
	private String callSign;
	/**
	 * 0 until set, as are sampleRate and rssHeadlines. A reader cannot tell an unset value from an
	 * explicit 0.
	 */
	private int channelCount;
	private String currentUrl;
	private String groupName;
	private String iconUrl;
	/**
	 * Image fields come in pairs of a URL and an Md5 string for the same image: logo, noCover,
	 * splash screen, the traffic and weather alert images, icon, backgrounds and navigation
	 * control. Each half is set separately, so one may be present without the other.
	 */
	private String logoMd5;
	private String logoUrl;
	/**
	 * callSign and multistationCallSign are separate fields; setting one leaves the other as it
	 * was.
	 */
	private String multistationCallSign;
	private String navigationControlUrl;
	private String noCoverMd5;
	private String noCoverUrl;
	private String pageMasterUrl;
	private String podcastSearchUrl;
	private String prerollAudioUrl;
	private String rssUrl;
	private int sampleRate;
	private String splashScreenMd5;
	/**
	 * The field and its accessors are spelled splashScreenUlr, so the getter is
	 * getSplashScreenUlr.
	 */
	private String splashScreenUlr;
	private String stationListUrl;
	private String streamAlertUrl;
	/**
	 * streamParameters and streamUrlSrc are plain strings stored beside the stream URLs; nothing
	 * here combines them with streamUrl.
	 */
	private String streamParameters;
	private String streamUrlSrc;
	private String trafficAlertEnabledImgMd5;
	private String trafficAlertEnabledImgUrl;
	private String trafficAlertPressedImgMd5;
	private String trafficAlertPressedImgUrl;
	private String trafficUrl;
	/**
	 * The matching Md5 for this image is declared further down, as weatherAlertEnabledImgMd5; both
	 * have a getter and a setter.
	 */
	private String weatherAlertEnabledImgUrl;
	private String weatherAlertPressedImgMd5;
	private String weatherAlertPressedImgUrl;
	private String weatherAudioUrl;
	private String weatherUrl;
	private String webSiteUrl;
	/**
	 * Both flags default to false and are read through is-getters, unlike the get-prefixed boolean
	 * getters of the interstitial fields.
	 */
	private boolean fullMultistationMenu;
	private boolean prerollVideoPrerollAudioEnabled;
	/**
	 * The preroll video width and height are strings, not ints, and have setters but no getters.
	 */
	private String adPrerollVideoHeight;
	private String adPrerollVideoWidth;
	private String adWifiCheck;
	private String alarmUrl;
	private String alertUrl;
	private String analyticsCode;
	private String appSharingUrl;
	private String appVersion;
	/**
	 * The four appVersion fields are independent strings; no version comparison happens here.
	 */
	private String appVersionCtrl;
	private String appVersionText;
	private String appVersionUrl;
	/**
	 * A long, 0 until setAudioMessageDuration runs; it has no getter.
	 */
	private long audioMessageDuration;
	private String displayStationName;
	private String hdLineUrl;
	private String iconMd5;
	private String listBackgroundMd5;
	private String listBackgroundUrl;
	private String mainBackgroundMd5;
	private String mainBackgroundUrl;
	private String menuOpen;
	private String navigationControlMd5;
	private String nextScreenUrl;
	private String promoUrl;
	/**
	 * An int count, 0 until set; nothing here bounds it against the number of feed items.
	 */
	private int rssHeadlines;
	private String sliderUrl;
	/**
	 * A string, so any number in it is not parsed here.
	 */
	private String splashDuration;
	private String stationType;
	private String streamType;
	private String weatherAlertEnabledImgMd5;
	/**
	 * Independent of streamUrls: setting one never changes the other.
	 */
	private String streamUrl;
	/**
	 * Starts empty and is never null. It only grows, through addStreamUrls or through the list
	 * that getStreamUrls returns.
	 */
	private List<String> streamUrls = new ArrayList<>();
	private String jsonData;
	/**
	 * false for a new profile until setLoadComplete(true) is called.
	 */
	private boolean isLoadComplete;

	/**
	 * A boolean getter with a get prefix rather than is; any code finding it by name must use this
	 * form.
	 */
	public boolean getAdInerstitialBackgroundSkip() {
		return adInerstitialBackgroundSkip;
	}

	public void setAdInerstitialBackgroundSkip(boolean adInerstitialBackgroundSkip) {
		this.adInerstitialBackgroundSkip = adInerstitialBackgroundSkip;
	}

	public int getAdInerstitialDelay() {
		return adInerstitialDelay;
	}

	public void setAdInerstitialDelay(int adInerstitialDelay) {
		this.adInerstitialDelay = adInerstitialDelay;
	}

	public boolean getAdInerstitialSkip() {
		return adInerstitialSkip;
	}

	public void setAdInerstitialSkip(boolean adInerstitialSkip) {
		this.adInerstitialSkip = adInerstitialSkip;
	}

	public String getAdPrerollVideoParameters() {
		return adPrerollVideoParameters;
	}

	public void setAdPrerollVideoParameters(String adPrerollVideoParameters) {
		this.adPrerollVideoParameters = adPrerollVideoParameters;
	}

	public String getAdPrerollVideoPartnerId() {
		return adPrerollVideoPartnerId;
	}

	public void setAdPrerollVideoPartnerId(String adPrerollVideoPartnerId) {
		this.adPrerollVideoPartnerId = adPrerollVideoPartnerId;
	}

	/**
	 * Returns the stored long as is; 0 means either not set or set to 0.
	 */
	public long getAdPrerollVideoRestartInBackground() {
		return adPrerollVideoRestartInBackground;
	}

	public void setAdPrerollVideoRestartInBackground(long adPrerollVideoRestartInBackground) {
		this.adPrerollVideoRestartInBackground = adPrerollVideoRestartInBackground;
	}

	public String getAdPrerollVideoSiteId() {
		return adPrerollVideoSiteId;
	}

	public void setAdPrerollVideoSiteId(String adPrerollVideoSiteId) {
		this.adPrerollVideoSiteId = adPrerollVideoSiteId;
	}

	public int getAdSync() {
		return adSync;
	}

	public void setAdSync(int adSync) {
		this.adSync = adSync;
	}

	public long getAdSyncPoll() {
		return adSyncPoll;
	}

	public void setAdSyncPoll(long adSyncPoll) {
		this.adSyncPoll = adSyncPoll;
	}

	public String getAdSyncUrl() {
		return adSyncUrl;
	}

	public void setAdSyncUrl(String adSyncUrl) {
		this.adSyncUrl = adSyncUrl;
	}

	public String getAlarmIntro() {
		return alarmIntro;
	}

	public void setAlarmIntro(String alarmIntro) {
		this.alarmIntro = alarmIntro;
	}

	public String getAppLogUrl() {
		return appLogUrl;
	}

	public void setAppLogUrl(String appLogUrl) {
		this.appLogUrl = appLogUrl;
	}

	public String getBreakingNewsUrl() {
		return breakingNewsUrl;
	}

	public void setBreakingNewsUrl(String breakingNewsUrl) {
		this.breakingNewsUrl = breakingNewsUrl;
	}

	/**
	 * Returns the call sign as set; the multistation call sign is read separately.
	 */
	public String getCallSign() {
		return callSign;
	}

	public void setCallSign(String callSign) {
		this.callSign = callSign;
	}

	public int getChannelCount() {
		return channelCount;
	}

	public void setChannelCount(int channelCount) {
		this.channelCount = channelCount;
	}

	public String getCurrentUrl() {
		return currentUrl;
	}

	public void setCurrentUrl(String currentUrl) {
		this.currentUrl = currentUrl;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getLogoMd5() {
		return logoMd5;
	}

	public void setLogoMd5(String logoMd5) {
		this.logoMd5 = logoMd5;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getMultistationCallSign() {
		return multistationCallSign;
	}

	public void setMultistationCallSign(String multistationCallSign) {
		this.multistationCallSign = multistationCallSign;
	}

	public String getNavigationControlUrl() {
		return navigationControlUrl;
	}

	public void setNavigationControlUrl(String navigationControlUrl) {
		this.navigationControlUrl = navigationControlUrl;
	}

	public String getNoCoverMd5() {
		return noCoverMd5;
	}

	public void setNoCoverMd5(String noCoverMd5) {
		this.noCoverMd5 = noCoverMd5;
	}

	public String getNoCoverUrl() {
		return noCoverUrl;
	}

	public void setNoCoverUrl(String noCoverUrl) {
		this.noCoverUrl = noCoverUrl;
	}

	public String getPageMasterUrl() {
		return pageMasterUrl;
	}

	public void setPageMasterUrl(String pageMasterUrl) {
		this.pageMasterUrl = pageMasterUrl;
	}

	public String getPodcastSearchUrl() {
		return podcastSearchUrl;
	}

	public void setPodcastSearchUrl(String podcastSearchUrl) {
		this.podcastSearchUrl = podcastSearchUrl;
	}

	public String getPrerollAudioUrl() {
		return prerollAudioUrl;
	}

	public void setPrerollAudioUrl(String prerollAudioUrl) {
		this.prerollAudioUrl = prerollAudioUrl;
	}

	public String getRssUrl() {
		return rssUrl;
	}

	public void setRssUrl(String rssUrl) {
		this.rssUrl = rssUrl;
	}

	/**
	 * An int, 0 until setSampleRate runs; no range is enforced.
	 */
	public int getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public String getSplashScreenMd5() {
		return splashScreenMd5;
	}

	public void setSplashScreenMd5(String splashScreenMd5) {
		this.splashScreenMd5 = splashScreenMd5;
	}

	public String getSplashScreenUlr() {
		return splashScreenUlr;
	}

	public void setSplashScreenUlr(String splashScreenUlr) {
		this.splashScreenUlr = splashScreenUlr;
	}

	public String getStationListUrl() {
		return stationListUrl;
	}

	public void setStationListUrl(String stationListUrl) {
		this.stationListUrl = stationListUrl;
	}

	public String getStreamAlertUrl() {
		return streamAlertUrl;
	}

	public void setStreamAlertUrl(String streamAlertUrl) {
		this.streamAlertUrl = streamAlertUrl;
	}

	public String getStreamParameters() {
		return streamParameters;
	}

	public void setStreamParameters(String streamParameters) {
		this.streamParameters = streamParameters;
	}

	public String getStreamUrlSrc() {
		return streamUrlSrc;
	}

	public void setStreamUrlSrc(String streamUrlSrc) {
		this.streamUrlSrc = streamUrlSrc;
	}

	public String getTrafficAlertEnabledImgMd5() {
		return trafficAlertEnabledImgMd5;
	}

	public void setTrafficAlertEnabledImgMd5(String trafficAlertEnabledImgMd5) {
		this.trafficAlertEnabledImgMd5 = trafficAlertEnabledImgMd5;
	}

	public String getTrafficAlertEnabledImgUrl() {
		return trafficAlertEnabledImgUrl;
	}

	public void setTrafficAlertEnabledImgUrl(String trafficAlertEnabledImgUrl) {
		this.trafficAlertEnabledImgUrl = trafficAlertEnabledImgUrl;
	}

	public String getTrafficAlertPressedImgMd5() {
		return trafficAlertPressedImgMd5;
	}

	public void setTrafficAlertPressedImgMd5(String trafficAlertPressedImgMd5) {
		this.trafficAlertPressedImgMd5 = trafficAlertPressedImgMd5;
	}

	public String getTrafficAlertPressedImgUrl() {
		return trafficAlertPressedImgUrl;
	}

	public void setTrafficAlertPressedImgUrl(String trafficAlertPressedImgUrl) {
		this.trafficAlertPressedImgUrl = trafficAlertPressedImgUrl;
	}

	public String getTrafficUrl() {
		return trafficUrl;
	}

	public void setTrafficUrl(String trafficUrl) {
		this.trafficUrl = trafficUrl;
	}

	public String getWeatherAlertEnabledImgUrl() {
		return weatherAlertEnabledImgUrl;
	}

	public void setWeatherAlertEnabledImgUrl(String weatherAlertEnabledImgUrl) {
		this.weatherAlertEnabledImgUrl = weatherAlertEnabledImgUrl;
	}

	public String getWeatherAlertPressedImgMd5() {
		return weatherAlertPressedImgMd5;
	}

	public void setWeatherAlertPressedImgMd5(String weatherAlertPressedImgMd5) {
		this.weatherAlertPressedImgMd5 = weatherAlertPressedImgMd5;
	}

	public String getWeatherAlertPressedImgUrl() {
		return weatherAlertPressedImgUrl;
	}

	public void setWeatherAlertPressedImgUrl(String weatherAlertPressedImgUrl) {
		this.weatherAlertPressedImgUrl = weatherAlertPressedImgUrl;
	}

	public String getWeatherAudioUrl() {
		return weatherAudioUrl;
	}

	public void setWeatherAudioUrl(String weatherAudioUrl) {
		this.weatherAudioUrl = weatherAudioUrl;
	}

	public String getWeatherUrl() {
		return weatherUrl;
	}

	public void setWeatherUrl(String weatherUrl) {
		this.weatherUrl = weatherUrl;
	}

	public String getWebSiteUrl() {
		return webSiteUrl;
	}

	public void setWebSiteUrl(String webSiteUrl) {
		this.webSiteUrl = webSiteUrl;
	}

	public boolean isFullMultistationMenu() {
		return fullMultistationMenu;
	}

	public void setFullMultistationMenu(boolean fullMultistationMenu) {
		this.fullMultistationMenu = fullMultistationMenu;
	}

	public boolean isPrerollVideoPrerollAudioEnabled() {
		return prerollVideoPrerollAudioEnabled;
	}

	public void setPrerollVideoPrerollAudioEnabled(boolean prerollVideoPrerollAudioEnabled) {
		this.prerollVideoPrerollAudioEnabled = prerollVideoPrerollAudioEnabled;
	}

	public void setAdPrerollVideoHeight(String adPrerollVideoHeight) {
		this.adPrerollVideoHeight = adPrerollVideoHeight;
	}

	public void setAdPrerollVideoWidth(String adPrerollVideoWidth) {
		this.adPrerollVideoWidth = adPrerollVideoWidth;
	}

	public void setAdWifiCheck(String adWifiCheck) {
		this.adWifiCheck = adWifiCheck;
	}

	public void setAlarmUrl(String alarmUrl) {
		this.alarmUrl = alarmUrl;
	}

	public void setAlertUrl(String alertUrl) {
		this.alertUrl = alertUrl;
	}

	public String getAnalyticsCode() {
		return analyticsCode;
	}

	public void setAnalyticsCode(String analyticsCode) {
		this.analyticsCode = analyticsCode;
	}

	public String getAppSharingUrl() {
		return appSharingUrl;
	}

	public void setAppSharingUrl(String appSharingUrl) {
		this.appSharingUrl = appSharingUrl;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppVersionCtrl() {
		return appVersionCtrl;
	}

	public void setAppVersionCtrl(String appVersionCtrl) {
		this.appVersionCtrl = appVersionCtrl;
	}

	public String getAppVersionText() {
		return appVersionText;
	}

	public void setAppVersionText(String appVersionText) {
		this.appVersionText = appVersionText;
	}

	public String getAppVersionUrl() {
		return appVersionUrl;
	}

	public void setAppVersionUrl(String appVersionUrl) {
		this.appVersionUrl = appVersionUrl;
	}

	public void setAudioMessageDuration(long audioMessageDuration) {
		this.audioMessageDuration = audioMessageDuration;
	}

	public String getDisplayStationName() {
		return displayStationName;
	}

	public void setDisplayStationName(String displayStationName) {
		this.displayStationName = displayStationName;
	}

	public void setHdLineUrl(String hdLineUrl) {
		this.hdLineUrl = hdLineUrl;
	}

	public void setIconMd5(String iconMd5) {
		this.iconMd5 = iconMd5;
	}

	public void setListBackgroundMd5(String listBackgroundMd5) {
		this.listBackgroundMd5 = listBackgroundMd5;
	}

	public void setListBackgroundUrl(String listBackgroundUrl) {
		this.listBackgroundUrl = listBackgroundUrl;
	}

	public void setMainBackgroundMd5(String mainBackgroundMd5) {
		this.mainBackgroundMd5 = mainBackgroundMd5;
	}

	public void setMainBackgroundUrl(String mainBackgroundUrl) {
		this.mainBackgroundUrl = mainBackgroundUrl;
	}

	public void setMenuOpen(String menuOpen) {
		this.menuOpen = menuOpen;
	}

	public void setNavigationControlMd5(String navigationControlMd5) {
		this.navigationControlMd5 = navigationControlMd5;
	}

	public void setNextScreenUrl(String nextScreenUrl) {
		this.nextScreenUrl = nextScreenUrl;
	}

	public void setPromoUrl(String promoUrl) {
		this.promoUrl = promoUrl;
	}

	/**
	 * Returns the stored count unchanged; 0 if never set.
	 */
	public int getRssHeadlines() {
		return rssHeadlines;
	}

	public void setRssHeadlines(int rssHeadlines) {
		this.rssHeadlines = rssHeadlines;
	}

	public void setSliderUrl(String sliderUrl) {
		this.sliderUrl = sliderUrl;
	}

	public void setSplashDuration(String splashDuration) {
		this.splashDuration = splashDuration;
	}

	public void setStationType(String stationType) {
		this.stationType = stationType;
	}

	public void setStreamType(String streamType) {
		this.streamType = streamType;
	}

	public String getWeatherAlertEnabledImgMd5() {
		return weatherAlertEnabledImgMd5;
	}

	public void setWeatherAlertEnabledImgMd5(String weatherAlertEnabledImgMd5) {
		this.weatherAlertEnabledImgMd5 = weatherAlertEnabledImgMd5;
	}

	/**
	 * Returns only the single stream URL; the list form comes from getStreamUrls.
	 */
	public String getStreamUrl() {
		return streamUrl;
	}

	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}

	/**
	 * Returns the live list, not a copy, so changes made by the caller show up in this profile.
	 */
	public List<String> getStreamUrls() {
		return streamUrls;
	}

	/**
	 * Returns the raw JSON text exactly as last set, or null if it was never set.
	 */
	@Override
	public String getJsonData() {
		return jsonData;
	}

	@Override
	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}

	@Override
	public boolean getLoadComplete() {
		return isLoadComplete;
	}

	@Override
	public void setLoadComplete(boolean loadComplete) {
		this.isLoadComplete = loadComplete;
	}

	/**
	 * Appends rather than replaces: calling it twice with [a, b] leaves [a, b, a, b]. The argument
	 * must not be null, since ArrayList.addAll then throws NullPointerException; an empty list
	 * changes nothing.
	 */
	public void addStreamUrls(List<String> urls) {
		streamUrls.addAll(urls);
	}
}
