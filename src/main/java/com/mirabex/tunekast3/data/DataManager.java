/*
 * Holds one station profile for the app and loads it lazily on first read. The first lookup
 * restores from file storage under the last-station key, which is built from the stored context.
 * If that yields null, it falls back to the DAO's plain restore for the same class. The
 * managed-object lifecycle sets that context: initialize stores it and the default preferences
 * only for the create and restore-activity initializers, and dispose just clears the flag. A
 * profile read before such an initialize call builds its key from a null context.
 */
package com.mirabex.tunekast3.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mirabex.tunekast3.controllers.ObjectManager;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.utils.StationLoaderHelper;
import com.mirabex.tunekast3.utils.StorageDAO;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class DataManager implements ObjectManager.ManagedObject {

    @Inject
    private StorageDAO storageDAO;
    private StationProfile stationProfile;
    private Context context;
    private SharedPreferences preferences;


    /**
     * Passing null discards the cached profile, so the next getStationProfile call goes back to
     * storage.
     */
    public void setStationProfile(StationProfile stationProfile) {
        this.stationProfile = stationProfile;
    }

    public StationProfile getStationProfile() {
        // A cached or explicitly set profile is returned without touching storage. If both lookups
        // return null the field stays null, so every later call retries both lookups.
        if (stationProfile == null) {
            stationProfile = (StationProfile) storageDAO.restoreDataFromFilesWithParam(StationProfile.class, StationLoaderHelper.getLastStationProfileKey(context), false);
            if (stationProfile == null) {
                stationProfile = (StationProfile) storageDAO.restoreDataWithParam(StationProfile.class, false);
            }
        }
        return stationProfile;
    }

    @Override
    public int getName() {
        return ObjectManager.Names.DATA_MANAGER;
    }

    @Override
    public void configure(Context context, Object config) {
        // nothing to configure
    }

    @Override
    public void initialize(Context context, int initializer) {
        // Only initializer values 3 and 2 store the context and set initialized; until then
        // context stays null.
        if (initializer == ObjectManager.Initializer.ON_CREATE || initializer == ObjectManager.Initializer.RESTORE_BASE_ACTIVITY) {
            this.context = context;
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            initialized = true;
        }
    }

    @Override
    public void dispose() {
        initialized = false;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Starts false by field default and is true only between an accepted initialize call and
     * dispose.
     */
    private boolean initialized;
}
