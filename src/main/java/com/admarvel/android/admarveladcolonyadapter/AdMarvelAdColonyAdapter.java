/*
 * Receives the AdColony configuration from AdMarvel and passes it, with the activity, to an
 * AdColonyInitializer that runs on the activity's UI thread. It also reads the host app's version
 * name and logs AdColony's reports of ad availability per zone. The five static fields belong to
 * the class, so every adapter instance sees the same values.
 */
package com.admarvel.android.admarveladcolonyadapter;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.admarvel.android.ads.internal.util.Logging;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;

/**
 * AdMarvel's adapter for AdColony. AdMarvel hands it the AdColony parameters
 * ("version|appId|zone...") and it configures AdColony with them on the UI thread; the static
 * fields record the last configuration.
 */
public class AdMarvelAdColonyAdapter implements AdColonyAdAvailabilityListener {

	static boolean versionFlagEnabled;
	static boolean initializedInTestMode;
	static boolean initializedInLiveMode;
	static long initTimestamp;
	static String initializedZoneIds;

	/**
	 * AdMarvel's initialize has no test mode, so AdColony is configured live.
	 */
	public void initialize(Activity activity, String config) {
		// Returns before AdColony is configured, since the initializer runs later, when the UI
		// thread takes it.
		activity.runOnUiThread(new AdColonyInitializer(this, config, activity, false));
	}

	/**
	 * The app's version name, or null when the package can't be read.
	 */
	String getClientAppVersion(Activity activity) {
		try {
			// Flag 0 asks for no extra package details, because only versionName is read.
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	@Override
	public void onAdColonyAdAvailabilityChange(boolean available, String zoneId) {
		// This callback only logs, so availability changes alter no state here.
		Logging.log("AdColony zone " + zoneId + (available ? " has ads" : " has no ads"));
	}
}
