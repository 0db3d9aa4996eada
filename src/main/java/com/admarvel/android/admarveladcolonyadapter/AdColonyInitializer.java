package com.admarvel.android.admarveladcolonyadapter;

import android.app.Activity;

import com.admarvel.android.ads.internal.util.Logging;
import com.jirbo.adcolony.AdColony;

/**
 * The Class AdColonyInitializer.
 */
 class AdColonyInitializer implements Runnable {

	/** The adapter. */
	final AdMarvelAdColonyAdapter adapter;
	
	/** The config string. */
	final String configString;
	
	/** The activity. */
	final Activity activity;
	
	/** The test mode. */
	final boolean testMode;
	
	/**
	 * Instantiates a new ad colony initializer.
	 *
	 * @param adColonyAdapter the ad colony adapter
	 * @param config the config
	 * @param act the act
	 * @param test the test
	 */
	AdColonyInitializer(AdMarvelAdColonyAdapter adColonyAdapter, String config, Activity act, boolean test) {
		adapter = adColonyAdapter;
		configString = config;
		activity = act;
		testMode = test;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	
	public void run() {
		// configString is pipe-separated: version, app id, then one or more zone ids. With fewer
		// than three parts nothing is configured and no init flags change.
		String[] splitIds = configString.split("\\|");
		if (splitIds.length > 2) {
			String version = adapter.getClientAppVersion(activity);
			// In case version is null, try getting it from the configString
			if (version == null || "null".equalsIgnoreCase(version)) {
				version = splitIds[0];
			}
			String appId = splitIds[1];
			String zoneId = splitIds[2];
			// Extra parts are joined back as zones; for example "1.2;amazon:YES|app1|z1|z2" gives
			// zones "z1,z2".
			if (splitIds.length > 3) {
				for (int i = 3; i < splitIds.length; i++) {
					zoneId = zoneId.concat("," + splitIds[i]);
				}
			}

			String[] allValidZoneIds = zoneId.split(",");
			
			// A ":YES" after the version (any case, spaces trimmed) sets versionFlagEnabled.
			String[] splitVersion = version.split(":");
			
			if (splitVersion.length>1 && splitVersion[1].trim().equalsIgnoreCase("YES")) { 
				AdMarvelAdColonyAdapter.versionFlagEnabled = true;
			}
			
			AdColony.addAdAvailabilityListener(adapter);
			
			// The store defaults to "google" when none follows the version
			String[] osSplitArray = splitVersion[0].split(";");
			String store = osSplitArray.length == 1 ? "google" : osSplitArray[1];
			// For "1.2;amazon" this gives "version:1.2,store:amazon"; for "1.2" it gives
			// "version:1.2,store:google".
			String splitVersionString = "version:" + osSplitArray[0] + ",store:" + store;
			
			AdColony.configure(activity, splitVersionString, appId, allValidZoneIds);
			
			Logging.log("Initializing AdColony: "+splitVersionString+"; appId: "+appId+"; zoneId: "+zoneId);
			// The two mode flags are always set opposite each other. initTimestamp and
			// initializedZoneIds record this run.
			if (testMode) {
				AdMarvelAdColonyAdapter.initializedInTestMode = true;
				AdMarvelAdColonyAdapter.initializedInLiveMode = false;
			} else {
				AdMarvelAdColonyAdapter.initializedInTestMode = false;
				AdMarvelAdColonyAdapter.initializedInLiveMode = true;
			}
			AdMarvelAdColonyAdapter.initTimestamp = System.currentTimeMillis();
            AdMarvelAdColonyAdapter.initializedZoneIds = zoneId;
		}
	}
	
	
	
}
