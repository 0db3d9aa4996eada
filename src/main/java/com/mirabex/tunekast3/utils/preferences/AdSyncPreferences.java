/*
 * Groups four ad-sync settings as typed stored values over the app's default SharedPreferences, so
 * callers go through an accessor instead of raw keys. The injected constructor builds all four
 * wrappers on one shared preferences object. The enabled setting is an integer mode whose defined
 * levels are OFF, METADATA and REQUEST.
 */
package com.mirabex.tunekast3.utils.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mirabex.tunekast3.utils.StorageDAO;
import com.google.inject.Inject;

public class AdSyncPreferences {

	private static final String SHARED_AD_SYNC_URL = "SHARED_AD_SYNC_URL";
	private static final String SHARED_AD_SYNC_ENABLED = "SHARED_AD_SYNC_ENABLED";
	private static final String SHARED_AD_SYNC_POOL = "SHARED_AD_SYNC_POOL";
	private static final String SHARED_AD_SYNC_ID = "SHARED_AD_SYNC_ID";
	
	private StoredValue<String> adSyncUrlValue;
	private StoredValue<Integer> adSyncEnabledValue;
	private StoredValue<Long> adSyncPoolValue;
	private StoredValue<String> adSyncId;
	
	public static class AdSyncEnabled {
		public static final int OFF = 0;
		public static final int METADATA = 1;
		public static final int REQUEST = 2;
		
		/**
		 * IntegerStoredValue reads a missing key as 0, so an unset preference counts as OFF. Any
		 * value other than 1 or 2, for example 3, also returns false.
		 */
		public static boolean enabled(AdSyncPreferences prefs) {
			int value = prefs.adSyncEnabled().get();
			return value == METADATA || value == REQUEST;
		}
	}
    
	private SharedPreferences preferences;

    @Inject
    @SuppressWarnings("unused")
    private StorageDAO storageDAO;
    
    /**
     * The constructor is private, so instances come only from the injector.
     */
    @Inject
    private AdSyncPreferences(Context context) {
        // Resolving through the application context means the same default preferences file is
        // used whatever context is injected.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        adSyncUrlValue = new CommonStringStoredValue(SHARED_AD_SYNC_URL, preferences);
        adSyncEnabledValue = new IntegerStoredValue(SHARED_AD_SYNC_ENABLED, preferences);
        adSyncPoolValue = new CommonNumberStoredValue(SHARED_AD_SYNC_POOL, preferences);
        adSyncId = new CommonStringStoredValue(SHARED_AD_SYNC_ID, preferences);
    }
    
    public StoredValue<String> adSyncUrl() {
        return adSyncUrlValue;
    }

    public StoredValue<Integer> adSyncEnabled() {
        return adSyncEnabledValue;
    }

    public StoredValue<Long> adSyncPool() {
        return adSyncPoolValue;
    }

    public StoredValue<String> adSyncId() {
        return adSyncId;
    }
    
}
