/*
 * Registry of lifecycle-managed singletons, held in a SparseArray and keyed by the int ids in
 * Names. register() stores an object under its getName() id, replacing any earlier entry with that
 * id, then calls configure and initialize at once. initialization() and finalization() later
 * re-run initialize or dispose on each stored object in ascending key order. Exceptions from these
 * calls are caught and logged per object, so one failure does not stop the rest. Mutating and bulk
 * methods lock the manager, while get() and isInitialized() read without the lock and log an error
 * for absent ids.
 */
package com.mirabex.tunekast3.controllers;

import android.content.Context;
import android.util.SparseArray;

import com.mirabex.tunekast3.data.DataManager;
import com.mirabex.tunekast3.location.LocationProvider;
import com.mirabex.tunekast3.utils.PodcastDownloader;
import com.mirabex.tunekast3.utils.ads.AdSyncController;
import com.mirabex.tunekast3.utils.ads.InterstitialController;
import com.mirabex.tunekast3.utils.smartlog.SmartLog;
import com.mirabex.tunekast3.verticalui.VerticalUiController;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * ObjectManager is a simple singleton managed by Guice.
 * <p/>
 * All singletons which inherit ManagedObject interface should be
 * register by ObjectManager.
 * <p/>
 * When Guice is creating an object it doesn't take any measures to verify if it
 * is actually correct. All dependencies are inject into an object and
 * if any dependency are not initialized or configure correctly object
 * doesn't provide any functionality at practice.
 * By using objects registering in ObjectManager we should separate creation
 * object process and its initialization process. To determine whether the object is initialized or not
 * can be used method ManagedObject.isInitialized().
 */
@Singleton
public class ObjectManager {

    /**
     * Int codes that register() and initialization() pass unchanged to ManagedObject.initialize as
     * initContext.
     */
    public static class Initializer {
        public static final int MAIN_ACTIVITY = 1;
        public static final int RESTORE_BASE_ACTIVITY = 2;
        public static final int ON_CREATE = 3;
    }

    /**
     * getName() is the registry key, so it must return a fixed id from Names. configure receives
     * the caller's configuration object, which may be null, and initialize receives an Initializer
     * code.
     */
    public static interface ManagedObject {

        public int getName();

        public void configure(Context ctx, Object initializer);

        public void initialize(Context ctx, int initializer);

        public void dispose();

        public boolean isInitialized();
    }

    /**
     * Registry ids. Each registered object must report a distinct one, or a later registration
     * replaces the earlier object.
     */
    public static class Names {

        public static final int AUDIO_SERVICE_CONTROLLER = 0;
        public static final int INTERSTITIAL_CONTROLLER = 1;
        public static final int AUDIO_UI_CONTROLLER = 2;
        public static final int PODCAST_DOWNLOADER = 3;
        public static final int VERTICAL_UI_CONTROLLER = 4;
        public static final int EPISODE_HISTORY_CONTROLLER = 5;
        public static final int AD_SYNC_CONTROLLER = 6;
        public static final int BROADCAST_MANAGER = 7;
        public static final int DATA_MANAGER = 8;
        public static final int LOCATION_PROVIDER = 9;
        public static final int METADATA_STORAGE = 10;
        public static final int ONE_AUDIENCE = 11;

        /**
         * Maps an id to a short label for logs only. Ids without a case, such as METADATA_STORAGE
         * and ONE_AUDIENCE, fall to the default text.
         */
        public static String resloverName(int name) {
            String result;
            switch (name) {
                case AUDIO_SERVICE_CONTROLLER:
                    result = AudioServiceController.class.getSimpleName();
                    break;

                case INTERSTITIAL_CONTROLLER:
                    result = InterstitialController.class.getSimpleName();
                    break;

                case AUDIO_UI_CONTROLLER:
                    result = AudioUiController.class.getSimpleName();
                    break;

                case PODCAST_DOWNLOADER:
                    result = PodcastDownloader.class.getSimpleName();
                    break;

                case VERTICAL_UI_CONTROLLER:
                    result = VerticalUiController.class.getSimpleName();
                    break;

                case EPISODE_HISTORY_CONTROLLER:
                    result = "EpisodeHistory";
                    break;

                case AD_SYNC_CONTROLLER:
                    result = AdSyncController.class.getSimpleName();
                    break;

                case BROADCAST_MANAGER:
                    result = BroadcastManager.class.getSimpleName();
                    break;

                case DATA_MANAGER:
                    result = DataManager.class.getSimpleName();
                    break;

                case LOCATION_PROVIDER:
                    result = LocationProvider.class.getSimpleName();
                    break;

                default:
                    result = "<e: Unresloved name>";
                    break;
            }

            return result;
        }

        /**
         * For example, log(8) gives "(DataManager, 8)", and log(10) gives "(<e: Unresloved name>,
         * 10)".
         */
        public static String log(int name) {
            return "(" + resloverName(name) + ", " + name + ")";
        }
    }

    @Inject
    private SmartLog slog;

    /**
     * Keyed by getName(). SparseArray keeps keys sorted, which fixes the iteration order used by
     * initialization and finalization.
     */
    private SparseArray<ManagedObject> instances = new SparseArray<ManagedObject>();

    /**
     * A null object is only logged. configure always runs before initialize. If configure throws,
     * initialize is skipped but the object stays registered.
     */
    public synchronized void register(Context ctx, ManagedObject object, int initContext, Object configuration) {

        if (null != object) {
            slog.i("register : " + Names.log(object.getName()));
            // Stored before configuring, so the object is retrievable even when configure or
            // initialize fails.
            instances.put(object.getName(), object);

            try {
                object.configure(ctx, configuration);
                object.initialize(ctx, initContext);
            } catch (Throwable ex) {
                slog.e("Fail to configure or initialize: " + Names.log(object.getName()), ex);
            }
        } else {

            slog.e("Passed object is null");
        }
    }

    /**
     * Removes the entry and returns it without calling dispose. Returns null, with an error log,
     * when the id is absent.
     */
    public synchronized ManagedObject unregister(int name) {

        ManagedObject result = instances.get(name);
        instances.delete(name);

        if (null == result) {
            slog.e("Passed object did`t found in instances, name : " + Names.log(name));
        } else {

            slog.i("Unregister name : " + Names.log(name));
        }

        return result;
    }

    /**
     * Calls initialize again on every registered object with the new code, without re-running
     * configure.
     */
    public synchronized void initialization(Context ctx, int initContext) {
        slog.i("Start Initialization");

        for (int i = 0; i < instances.size(); ++i) {
            ManagedObject instance = instances.valueAt(i);
            int name = instances.keyAt(i);

            slog.i("Init : " + Names.log(name));
            try {
                instance.initialize(ctx, initContext);
            } catch (Throwable ex) {
                slog.e("Fail to initialize : " + Names.log(name), ex);
            }
        }
    }

    /**
     * Disposes every object but leaves the entries registered, so get() still returns them
     * afterwards.
     */
    public synchronized void finalization() {
        slog.i("Start finalization");

        for (int i = 0; i < instances.size(); ++i) {
            ManagedObject instance = instances.valueAt(i);
            int name = instances.keyAt(i);

            slog.i("Dispose : " + Names.log(name));
            try {
                instance.dispose();
            } catch (Throwable ex) {
                slog.e("Fail to dispose : " + Names.log(name), ex);
            }
        }
    }

    /**
     * Not synchronized. Returns null and logs an error when nothing is registered under the id.
     */
    public ManagedObject get(int name) {

        ManagedObject result = instances.get(name);

        if (null == result) {

            slog.e("Passed object did`t found in instances, name : " + Names.log(name));
        }

        return result;
    }

    /**
     * Reports false for an absent id rather than throwing, so callers cannot tell "absent" from
     * "not initialized".
     */
    public boolean isInitialized(int name) {
        boolean result;
        ManagedObject object = instances.get(name);

        if (null == object) {
            slog.e("Passed object did`t found in instances, name : " + Names.log(name));
            result = false;
        } else {
            result = object.isInitialized();
        }

        return result;
    }
}
