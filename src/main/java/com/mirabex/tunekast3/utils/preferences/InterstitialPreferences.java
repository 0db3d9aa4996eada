/*
 * Builds typed wrappers once in the constructor, each bound to a fixed key in the app's default
 * preferences, and hands them out through accessors. Ad data records are spread over three string
 * keys sharing one prefix. The background time is written on leaving and read once on return,
 * after which it is removed. Every write commits synchronously.
 */
package com.mirabex.tunekast3.utils.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mirabex.tunekast3.models.AdInterstitialData;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * The interstitial and ad video settings, kept in the app's default shared preferences: the
 * delays and switches the station profile gives, what happened to ads in this run, and the ad
 * data of the current master and the page master.
 */
@Singleton
public class InterstitialPreferences {

    /**
     * A prefix, not a key itself: save appends _PARTNER_ID, _SITE_ID and _PARAMETERS, giving keys
     * such as SHARED_AD_INTERSTITIAL_SITE_ID.
     */
    private static final String SHARED_AD_INTERSTITIAL = "SHARED_AD_INTERSTITIAL";
    private static final String SHARED_AD_VIDEO = "SHARED_AD_VIDEO";
    private static final String SHARED_PAGE_MASTER_AD_VIDEO = "SHARED_PAGE_MASTER_AD_VIDEO";
    /**
     * Holds wall-clock milliseconds from System.currentTimeMillis.
     */
    private static final String SHARED_GO_BACKGROUND_TIME = "SHARED_GO_BACKGROUND_TIME";

    /**
     * A switch: set() and isIt() for true, clear() for false; a missing key is false.
     */
    public static class Flag implements StoredValue<Boolean> {
        private SharedPreferences preferences;
        private String key;

        public Flag(String key, SharedPreferences preferences) {
            this.preferences = preferences;
            this.key = key;
        }

        @Override
        public Boolean get() {
            // A missing key reads false, and the primitive result means get never returns null.
            return preferences.getBoolean(key, false);
        }

        @Override
        public void set(Boolean value) {
            // A null value fails unboxing with a NullPointerException before anything is written.
            preferences.edit().putBoolean(key, value).commit();
        }

        @Override
        public void remove() {
            preferences.edit().remove(key).commit();
        }

        public boolean isIt() {
            return get();
        }

        public void set() {
            set(true);
        }

        /**
         * Writes false rather than removing the key; isIt reads the same either way.
         */
        public void clear() {
            set(false);
        }
    }

    /**
     * The app-wide default file, so these keys share space with any other setting kept there.
     */
    private SharedPreferences preferences;
    private Flag showAdVideo;
    private Flag adInterstitialOnceDisplayed;
    private Flag skipInterstitialAfterVideo;
    private Flag skipInterstitialAfterBackground;
    private Flag enabledAdAudioVideo;
    private StoredValue<Long> adInterstitialPool;
    private StoredValue<Long> adInterstitialShowDelay;
    private StoredValue<Long> adVideoRestartDelay;

    @Inject
    public InterstitialPreferences(Context context) {
        // The application context keeps this singleton from holding on to an activity.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        showAdVideo = new Flag("SHARED_SHOW_AD_VIDEO", preferences);
        adInterstitialOnceDisplayed = new Flag("SHARED_AD_INTERSTITIAL_ONCE_DISPLAYED", preferences);
        skipInterstitialAfterVideo = new Flag("SHARED_SKIP_INTERSTITIAL_AFTER_VIDEO", preferences);
        skipInterstitialAfterBackground = new Flag("SHARED_SKIP_INTERSTITIAL_AFTER_BACKGROUND", preferences);
        enabledAdAudioVideo = new Flag("SHARED_ENABLED_AD_AUDIO_VIDEO", preferences);
        // Read as 0 while the profile has not stored a value.
        adInterstitialPool = new CommonNumberStoredValue("SHARED_AD_INTERSTITIAL_POOL", preferences);
        adInterstitialShowDelay = new CommonNumberStoredValue("SHARED_AD_INTERSTITIAL_SHOW_DELAY", preferences);
        adVideoRestartDelay = new CommonNumberStoredValue("SHARED_AD_VIDEO_RESTART_DELAY", preferences);
    }

    public Flag showAdVideo() {
        return showAdVideo;
    }

    public Flag adInterstitialOnceDisplayed() {
        return adInterstitialOnceDisplayed;
    }

    public Flag skipInterstitialAfterVideo() {
        return skipInterstitialAfterVideo;
    }

    public Flag skipInterstitialAfterBackground() {
        return skipInterstitialAfterBackground;
    }

    public Flag enabledAdAudioVideo() {
        return enabledAdAudioVideo;
    }

    /** Milliseconds between interstitial polls. */
    public StoredValue<Long> adInterstitialPool() {
        return adInterstitialPool;
    }

    /** Seconds before the first interstitial. */
    public StoredValue<Long> adInterstitialShowDelay() {
        return adInterstitialShowDelay;
    }

    /** Seconds in background after which the ad video shows again. */
    public StoredValue<Long> adVideoRestartDelay() {
        return adVideoRestartDelay;
    }

    public void saveAdInterstitialData(AdInterstitialData data) {
        // All three fields of the record go out in a single commit.
        save(SHARED_AD_INTERSTITIAL, data);
    }

    public AdInterstitialData loadAdInterstitialData() {
        return load(SHARED_AD_INTERSTITIAL);
    }

    public void saveAdVideoData(AdInterstitialData data) {
        save(SHARED_AD_VIDEO, data);
    }

    public void savePageMasterAdVideoData(AdInterstitialData data) {
        save(SHARED_PAGE_MASTER_AD_VIDEO, data);
    }

    public AdInterstitialData loadPageMasterAdVideoData() {
        return load(SHARED_PAGE_MASTER_AD_VIDEO);
    }

    public void saveGoBackgroundTime() {
        // Committed at once, so the time survives even if the process ends while in background.
        preferences.edit().putLong(SHARED_GO_BACKGROUND_TIME, System.currentTimeMillis()).commit();
    }

    /**
     * The time saved by saveGoBackgroundTime, or now when none was saved; either way it is
     * cleared.
     */
    public long getGoBackgroundTimeAndRemove() {
        // Defaulting to now makes a missing value count as zero time away: saved at 1000 and read
        // at 6000 gives 5 seconds, while nothing saved gives 0.
        long time = preferences.getLong(SHARED_GO_BACKGROUND_TIME, System.currentTimeMillis());
        // Removed after reading, so a second call without a new save returns the current time
        // again.
        preferences.edit().remove(SHARED_GO_BACKGROUND_TIME).commit();
        return time;
    }

    private void save(String key, AdInterstitialData data) {
        preferences.edit()
                .putString(key + "_PARTNER_ID", data.getPartnerId())
                .putString(key + "_SITE_ID", data.getSiteId())
                .putString(key + "_PARAMETERS", data.getParameters())
                .commit();
    }

    /** Null when nothing was saved under the key. */
    private AdInterstitialData load(String key) {
        AdInterstitialData data = null;
        // Presence is decided by the site id key alone; a record saved with a null site id stores
        // no such key, since a null string removes it, and so loads as null.
        if (preferences.contains(key + "_SITE_ID")) {
            data = new AdInterstitialData();
            data.setPartnerId(preferences.getString(key + "_PARTNER_ID", ""));
            data.setSiteId(preferences.getString(key + "_SITE_ID", ""));
            data.setParameters(preferences.getString(key + "_PARAMETERS", ""));
            // Marked complete because every field has just been read.
            data.setLoadComplete(true);
        }
        return data;
    }
}
