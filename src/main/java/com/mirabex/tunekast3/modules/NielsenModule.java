/*
 * Connects the app's playback to the Nielsen AppSdk. initialize takes the app id, station type and
 * debug flag from positional arguments. initializeSdk then creates the SDK, passes its events on
 * to the listener, and builds the play and metadata JSON strings from station data. play and stop
 * move between three states so that a repeated call is ignored, and while playing a timer reports
 * the current epoch second as the playhead every two seconds. Opt-out calls reach the SDK only
 * while it reports itself valid, and log output appears only when fullDebug is set.
 */
package com.mirabex.tunekast3.modules;

import android.content.Context;

import com.mirabex.tunekast3.utils.StationLoaderHelper;
import com.axhive.logging.LogFactory;
import com.nielsen.app.sdk.AppSdk;
import com.nielsen.app.sdk.IAppNotifier;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class NielsenModule extends ApplicationModule implements NielsenHelper.NielsenExtention {            
	/**
	 * UNKNOWN is the state set by initialize and initializeSdk; from it, both the first play and
	 * the first stop reach the SDK.
	 */
	private static final int UNKNOWN = 0;
	private static final int STOPPED = 1;
	private static final int PLAYING = 2;
	
	private AppSdk appSdk = null;
	private int stopState = UNKNOWN;
	private NielsenHelper.NielsenEventListener listener = null;
	
	private boolean fullDebug = false;
	
	private String appId;
	private String playJson;
	private String metadataJson;
	private String stationType;	
	private Timer timer = null;
	
	@Override
	public String getName() {	 
		return "Nielsen";
	}
	
	@Override
	public void initialize(Object... args) {
		super.initialize(args);
		
		// args must hold, in this order, a String app id, a String station type and a Boolean
		// flag. Fewer entries throw ArrayIndexOutOfBoundsException, a wrong type throws
		// ClassCastException, and a null flag throws NullPointerException on unboxing.
		appId = (String) args[0];
		stationType = (String) args[1];
		fullDebug = (Boolean) args[2];		
		stopState = UNKNOWN;
	}
	
	private void debug(String where,String message) {
		debug(where, message, false);
	}
	
	@Override
	public boolean isDebug() {
		return fullDebug;
	}
	
	private void debug(String where,String message,boolean isError) {
		if (fullDebug) {
			if (isError) {
				LogFactory.get().e(NielsenModule.class, "Nielsen " + where + " : " + message);
			} else {
				LogFactory.get().i(NielsenModule.class, "Nielsen " + where + " : " + message);
			}
		}
	}
	
	@Override
	public void initializeSdk(Context context,String config,NielsenHelper.NielsenEventListener listener) {
		this.listener = listener;
		debug("Initialize","start initialization");
		stopState = UNKNOWN;
		// The callback reads the listener field when each event arrives, so a later initializeSdk
		// call with another listener redirects all later events.
		appSdk = new AppSdk(context, config, new IAppNotifier() {
			@Override
			public void onAppSdkEvent(long param, int opCode, String msg) {
				if (NielsenModule.this.listener != null) {					
					NielsenModule.this.listener.onEvent(param, opCode, msg);
				}
			}			
		});
		if (appSdk == null) {
			debug("Initialize","Fail to initialize, addSdk == null", true);
		} else {
			debug("Initialize","initialization success, create prepare data");
			// channelName goes into the play JSON; assetId and provider go into the metadata JSON.
			String channelName = StationLoaderHelper.getStationStreamUrlSrc(context);
			String assetId = StationLoaderHelper.getCallSign(context);
			String provider = StationLoaderHelper.getStationGroupName(context);
			
			// Cleared first, so if building the JSON throws, play and loadMetadata receive empty
			// strings instead of values from an earlier call.
			metadataJson = "";
			playJson = "";
			try {
				JSONObject plJson = new JSONObject();
				plJson.put("channelName", channelName);
				playJson = plJson.toString();
				// Produces {"dataSrc":"cms","type":"radio","assetid":<call
				// sign>,"stationType":<from initialize>,"provider":<group name>}.
				JSONObject mtJson = new JSONObject();
				mtJson.put("dataSrc", "cms");
				mtJson.put("type", "radio");
				mtJson.put("assetid", assetId);
				mtJson.put("stationType", stationType);
				mtJson.put("provider", provider);
				metadataJson = mtJson.toString();
			} catch (Exception e) {
			}
			debug("Initialize","prepard data, metadata : " + metadataJson);
			debug("Initialize","prepard data, playing : " + playJson);
		}
	}
	
	private void startTimer() {
		// Cancelling any existing timer first keeps a single timer running, even when play is
		// reached again after a stop.
		stopTimer();
		debug("Timer","Start timer");
		timer = new Timer();
        // The first tick comes 2000 ms after scheduling and then one every 2000 ms, on the Timer's
        // own background thread.
        timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (appSdk == null || appSdk.isValid() == false) {
					// This cancels only the task; the Timer object stays in the field until
					// stopTimer clears it.
					cancel();
				} else {
					// Whole seconds since the epoch; for example, 12,345,678 ms becomes 12,345.
					long now = Calendar.getInstance().getTimeInMillis() / 1000;
					debug("Timer","now :" + now);
					appSdk.setPlayheadPosition(now);
				}				
			}
		
        }, 2000, 2000 );
	}
	
	private void stopTimer() {
		if ( timer != null) {
			debug("Timer","Stopping timre");
			timer.cancel();
			timer = null;
		}
	}
	
	@Override
	public String getAppId() {
		return appId;
	}
	
	@Override
	public boolean isValid() {
		return appSdk != null && appSdk.isValid();
	}
	
	@Override
	public void play() {		
		if (appSdk == null || appSdk.isValid() == false) {
			debug("Play","fail to call play, not (IsValid)");
		} else {
			// From UNKNOWN or STOPPED the state becomes PLAYING, play is sent before loadMetadata,
			// and the timer starts. A second play while PLAYING changes nothing.
			if (stopState == STOPPED || stopState == UNKNOWN) {
				debug("Play","play and load metadata");
				stopState = PLAYING;
				appSdk.play(playJson);
				appSdk.loadMetadata(metadataJson);
				startTimer();
			} else {
				debug("Play","play called twice - ignore this call");
			}			
		}
	}
	
	@Override
	public void stop() {
		// The timer stops before the validity check, so playhead updates end even when the SDK is
		// missing or invalid.
		stopTimer();
		if (appSdk == null || appSdk.isValid() == false) {
			debug("Stop","fail to call stop, not (IsValid)");
		} else {
			// A stop from UNKNOWN is also sent, so the first stop after initialization reaches the
			// SDK; a second stop while STOPPED is ignored.
			if (stopState == PLAYING || stopState == UNKNOWN) {
				stopState = STOPPED;
				appSdk.stop();
				debug("Stop","stop was called");
			} else {
				debug("Stop","stop was called twice - ignore this call");
			}
		}
	}

	@Override
	public String getOupOutUrl() {
		// Stays null when the SDK is missing or invalid, so callers must handle a null URL.
		String url = null;
		if (appSdk == null || appSdk.isValid() == false) {
			debug("OptOut","Fail to Get OptOut Url, not (IsValid)");
		} else {
			url = appSdk.userOptOutURLString();
			debug("OptOut","get opt out, url : " + url);
		}
		return url;
	}

	@Override
	public void setOutOut(String optout) {
		if (appSdk == null || appSdk.isValid() == false) {
			debug("OptOut","Fail to Set OptOut Url, not (IsValid)");
		} else {
			appSdk.userOptOut(optout);
			debug("OptOut","set opt out, value: " + optout);
		}
	}

}
