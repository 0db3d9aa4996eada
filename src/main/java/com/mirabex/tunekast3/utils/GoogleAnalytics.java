/*
 * Sends Google Analytics events and screen views from static state shared by the whole app.
 * initialize must run after GA_TRACKING_IDS is filled, since it builds one tracker per listed ID
 * and every send method loops over those trackers only. start and stop mark session boundaries and
 * toggle the started flag, which gates the periodic pings that startPingTimer schedules. In manual
 * mode each send is followed by an immediate dispatch of queued hits; otherwise the library
 * dispatches on its own period.
 */
package com.mirabex.tunekast3.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.axhive.logging.LogFactory;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class GoogleAnalytics {

	public static final String SMS_STATION = "smsStation_android";
	public static final String TEXT_STATION = "textStation_android";
	public static final String SCHEDULE_STATION = "scheduleStation_android";
	public static final String SCHEDULE_LOCAL = "scheduleLocal_android";
	public static final String LOCAL = "local_android";
	public static final String APP_START = "appStart_android";
	public static final String LIVE_PING = "livePing";
	/**
	 * Three minutes in milliseconds (1000 * 60 * 3 = 180000), used as both the first delay and the
	 * repeat period of the ping timer.
	 */
	public static final long LIVE_PING_TIMEOUT = 1000 * 60 * 3;
	public static final String APP_IN_FOREGROUND = "appInForeground_android";
	public static final String APP_IN_BACKGROUND = "appInBackground_android";
	public static final String RADIO_OFF = "radioOff_android";
	public static final String RADIO_ON = "radioOn_android";
	public static final String ALARM_ACTIVATED = "alarmActivated_android";
	public static final String PLAYLIST_MOST_POPULAR = "playlistMostPopular_android";
	public static final String PLAYLIST_RECENTLY_PLAYED = "playlistRecentlyPlayed_android";
	public static final String PODCASTS = "podcasts_android";
	public static final String VIDEOS = "videos_android";
	public static final String HELP = "help_android";
	public static final String FACEBOOK = "facebook_android";
	public static final String TWITTER = "twitter_android";
	public static final String APP_START_FG_2 = "appStartFg2";

	private static final String CATEGORY = "TuneKast3.0_android";
	
	public static final String APP_SESSION_START = "session start";
	public static final String APP_SESSION_END = "session end";
	
	/**
	 * Must be filled before initialize; IDs added afterwards get no tracker and receive no hits.
	 */
	public static ArrayList<String> GA_TRACKING_IDS = new ArrayList<String>();

	/**
	 * Passed to Tracker.setSessionTimeout, which takes seconds, so 4*60*60 = 14400 is four hours.
	 */
	public static final long SESSION_TIMEOUT = 4*60*60;

	private static com.google.android.gms.analytics.GoogleAnalytics analytics = null;

	private static HashMap<String, Tracker> trackers = new HashMap<String, Tracker>();

	public static boolean isSessionStarted = false;

	/**
	 * When true, the local dispatch period is 0 and send and sendScreenName call dispatchLocalHits
	 * after each hit.
	 */
	private static boolean sendManually = false;

	private static Timer pingTimer = null;

	/**
	 * Gates sendPing: set by initialize and start, cleared by stop.
	 */
	private static boolean started = false;

	/**
	 * Expects params in the order Context, Boolean send-manually flag, Integer dispatch period in
	 * seconds. A null flag counts as false, and a null period leaves the library default. Example:
	 * (ctx, false, 30) sets a 30-second period, while (ctx, false, 0) only logs an error.
	 */
	public static void initialize(Object... params) {
		Context context = (Context) params[0];
		Boolean sendManually = (Boolean) params[1];
		Integer autoSendPeriod = (Integer) params[2];
		GoogleAnalytics.analytics = com.google.android.gms.analytics.GoogleAnalytics
				.getInstance(context);
		GoogleAnalytics.analytics.getLogger().setLogLevel(0);
		LogFactory.get().i(GoogleAnalytics.class, "Initialize Google Analytics.");
		if ((sendManually != null) && (sendManually.booleanValue())) {
			 GoogleAnalytics.sendManually = sendManually.booleanValue();
			 GoogleAnalytics.analytics.setLocalDispatchPeriod(0);
			LogFactory.get().i(GoogleAnalytics.class, "Set send manually.");
		} else {
			 GoogleAnalytics.sendManually = false;
			if (autoSendPeriod != null) {
				if (autoSendPeriod.intValue() > 0) {
					LogFactory.get().i(GoogleAnalytics.class, "Set auto send period = " + autoSendPeriod.intValue());
					GoogleAnalytics.analytics
							.setLocalDispatchPeriod(autoSendPeriod.intValue());
				} else {
					LogFactory.get().e(GoogleAnalytics.class, "Fail to set autoSendPeriod, perion < 0 :"
							+ autoSendPeriod.intValue());
				}
			}
		}
		LogFactory.get().i(GoogleAnalytics.class, "Setup trackers.");
		started = true;
		// A repeated ID creates a new tracker that replaces the earlier one in the map, so each ID
		// keeps one tracker.
		for (int i = 0; i < GA_TRACKING_IDS.size(); i++) {
			String message = "Initialize tracker for : " + GA_TRACKING_IDS.get(i);
			Tracker tracker = GoogleAnalytics.analytics
					.newTracker(GA_TRACKING_IDS.get(i));
			if (tracker != null) {
				message += ", success";
				tracker.setSessionTimeout(SESSION_TIMEOUT);
				trackers.put(GA_TRACKING_IDS.get(i), tracker);
			} else {
				message += ", fail, tracker is null";
			}
			LogFactory.get().i(GoogleAnalytics.class, message);
		}
	}
	
	/**
	 * Cancelling first keeps a single timer alive across repeated calls. Pings then fire on the
	 * timer's own background thread, first after three minutes and then every three minutes.
	 */
	public static void startPingTimer(final Context context) {
		cancelPingTimer();
		pingTimer = new Timer("ping-ga-timer");
		pingTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				sendPing(context);
			}
		}, LIVE_PING_TIMEOUT, LIVE_PING_TIMEOUT);
	}

	public static void cancelPingTimer() {
		if (pingTimer != null) {
			pingTimer.cancel();
			pingTimer = null;
		}
	}

	/**
	 * Sends one event per tracker, with the fixed CATEGORY as the event category and the category
	 * argument as the action. The optional dimension is set on the builder as a raw hit parameter.
	 */
	public static void send(Context context, String category, String dimensionKey,
			String dimensionValue, String message, boolean setScreenName) {
		if (!TextUtils.isEmpty(message)) {
			LogFactory.get().i(GoogleAnalytics.class,message);
		}
		for (Tracker tracker : trackers.values()) {
			// The screen name stays on the tracker, so it also applies to later hits.
			if (setScreenName) {
				tracker.setScreenName(context.getClass().getCanonicalName());
			}
			HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(CATEGORY, category);
			if (!TextUtils.isEmpty(dimensionKey)) {
				builder.set(dimensionKey, dimensionValue);
			}
			tracker.send(builder.build());
		}
		if (sendManually) {
			analytics.dispatchLocalHits();
		}
	}

	public static void stop(Activity context) {
			// "&sc" is the Measurement Protocol session-control parameter, so this hit ends the
			// session and the matching hit in start begins one.
			send(context, APP_SESSION_END, "&sc", "end", "end session", true);
			started = false;
	}

	public static void start(Activity context) {
		send(context, APP_SESSION_START, "&sc", "start", "start session", true);
		started = true;
	}
	
	public static void sendEvent(Context context,String action) {
		send(context, action, null, null, action, false);
	}

	/**
	 * After stop, pings are logged and dropped until start is called again, even while the timer
	 * keeps running.
	 */
	public static void sendPing(final Context context) {
		if (started) {
			send(context, LIVE_PING, null, null, "Ping", false);
		} else {
			LogFactory.get().e(GoogleAnalytics.class,"Ping is not sent because stop session was called before.");
		}
	}

	/**
	 * Empty or null names send nothing and only log a warning.
	 */
	public static void sendScreenName(Context context, String screenName) {
		if (!TextUtils.isEmpty(screenName)) {
			LogFactory.get().i(GoogleAnalytics.class, "GA, send screen name="
					+ screenName);
			for (Tracker tracker : trackers.values()) {
				HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
				tracker.setScreenName(screenName);
				tracker.send(builder.build());
			}
			if (sendManually) {
				analytics.dispatchLocalHits();
			}
		} else {
			LogFactory.get().w(GoogleAnalytics.class, "GA, screen name is empty");
		}
	}
	
}
