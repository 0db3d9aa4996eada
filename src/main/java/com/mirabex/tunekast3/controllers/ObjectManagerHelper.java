package com.mirabex.tunekast3.controllers;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mirabex.tunekast3.controllers.ObjectManager.ManagedObject;
import com.mirabex.tunekast3.data.DataManager;
import com.mirabex.tunekast3.data.MetadataStorage;
import com.mirabex.tunekast3.location.LocationProvider;
import com.mirabex.tunekast3.models.PageMaster;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.modules.OneAudienceHelper;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.PodcastDownloader;
import com.mirabex.tunekast3.utils.StationLoaderHelper;
import com.mirabex.tunekast3.utils.StorageDAO;
import com.mirabex.tunekast3.utils.ads.AdSyncController;
import com.mirabex.tunekast3.utils.ads.InterstitialController;
import com.mirabex.tunekast3.verticalui.ChangeMultistationHelper;
import com.mirabex.tunekast3.verticalui.VerticalUiController;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import roboguice.RoboGuice;

/**
 * Auxiliary class for creating and initializing singleton objects
 * which should be managed by ObjectManager
 */
@Singleton
public class ObjectManagerHelper {

    /**
     * Collects the arguments that the prepare methods need. prepare() always passes force = false,
     * so an object that is already initialized is left untouched.
     */
    public static class Builder {

        private Context context;
        private ObjectManagerHelper helper;
        private StorageDAO storageDAO;
        private ChangeMultistationHelper changeMultistationHelper;
        private StationProfile stationProfile;
        private ListView listView;
        private ViewGroup tempHolderLayout;
        private ViewGroup adMarvelHidedLayout;
        private PageMaster pageMaster;
        private HandlerWrapper handlerWrapper;
        private int initContext;
        private int rssHeadlines;

        public static Builder create(Context context, ObjectManagerHelper helper, int initContext) {
            return new Builder(context, helper, initContext);
        }

        public Builder(Context context, ObjectManagerHelper helper, int initContext) {
            this.helper = helper;
            this.context = context;
            this.initContext = initContext;
        }

        public Builder setStorageDAO(StorageDAO storageDAO) {
            this.storageDAO = storageDAO;
            return this;
        }

        public Builder setChangeMultistationHelper(ChangeMultistationHelper changeMultistationHelper) {
            this.changeMultistationHelper = changeMultistationHelper;
            return this;
        }

        public Builder setStationProfile(StationProfile stationProfile) {
            this.stationProfile = stationProfile;
            return this;
        }

        public Builder setRssHeadlines(int rssHeadlines) {
            this.rssHeadlines = rssHeadlines;
            return this;
        }

        public Builder setHandlerWrapper(HandlerWrapper handlerWrapper) {
            this.handlerWrapper = handlerWrapper;
            return this;
        }

        public Builder setPageMaster(PageMaster pageMaster) {
            this.pageMaster = pageMaster;
            return this;
        }

        public Builder setListView(ListView listView) {
            this.listView = listView;
            return this;
        }

        public Builder setTempViewHolder(ViewGroup tempHolderLayout) {
            this.tempHolderLayout = tempHolderLayout;
            return this;
        }

        public Builder setAdMarvelHidedLayout(ViewGroup adMarvelHidedLayout) {
            this.adMarvelHidedLayout = adMarvelHidedLayout;
            return this;
        }

        /**
         * Any setter that was not called leaves its argument null, or 0 for rssHeadlines. A name
         * with no case here is ignored.
         */
        public Builder prepare(int objectName) {

            switch (objectName) {
                case ObjectManager.Names.AUDIO_SERVICE_CONTROLLER:
                    helper.prepareAudioServiceController(context, initContext, false, storageDAO, stationProfile);
                    break;

                case ObjectManager.Names.AUDIO_UI_CONTROLLER:
                    helper.prepareAudioUiController(context, initContext, false, storageDAO, stationProfile);
                    break;

                case ObjectManager.Names.INTERSTITIAL_CONTROLLER:
                    helper.prepareInterstitialController(context, initContext, false);
                    break;

                case ObjectManager.Names.PODCAST_DOWNLOADER:
                    helper.preparePodcastDownloader(context, initContext, false);
                    break;

                case ObjectManager.Names.EPISODE_HISTORY_CONTROLLER:
                    helper.prepareEpisodeHistoryController(context, initContext, false);
                    break;

                case ObjectManager.Names.VERTICAL_UI_CONTROLLER:
                    helper.prepareVerticalUiController(context, initContext, false, listView, tempHolderLayout, adMarvelHidedLayout, pageMaster, handlerWrapper, changeMultistationHelper, rssHeadlines);
                    break;

                case ObjectManager.Names.AD_SYNC_CONTROLLER:
                    helper.prepareAdSyncController(context, initContext, false);
                    break;

                case ObjectManager.Names.BROADCAST_MANAGER:
                    helper.prepareBroadcastManager(context, initContext, false);
                    break;

                case ObjectManager.Names.DATA_MANAGER:
                    helper.prepareDataManager(context, initContext, false);
                    break;

                case ObjectManager.Names.LOCATION_PROVIDER:
                    helper.prepareLocationProvider(context, initContext, false);
                    break;

                case ObjectManager.Names.METADATA_STORAGE:
                    helper.prepareMetadataStorage(context, initContext, false);
                    break;

                case ObjectManager.Names.ONE_AUDIENCE:
                    helper.prepareOneAudience(context, initContext, false);
                    break;
            }

            return this;
        }

        /**
         * Order matters. register() configures and initializes each object immediately, so this is
         * the order in which they start. The data and broadcast managers come first, and the
         * vertical UI controller comes last.
         */
        public void prepareAll() {
            LogFactory.justNowStarted = false;

            prepare(ObjectManager.Names.DATA_MANAGER);
            prepare(ObjectManager.Names.BROADCAST_MANAGER);
            prepare(ObjectManager.Names.PODCAST_DOWNLOADER);
            prepare(ObjectManager.Names.EPISODE_HISTORY_CONTROLLER);
            prepare(ObjectManager.Names.LOCATION_PROVIDER);
            prepare(ObjectManager.Names.INTERSTITIAL_CONTROLLER);
            prepare(ObjectManager.Names.AD_SYNC_CONTROLLER);
            prepare(ObjectManager.Names.AUDIO_UI_CONTROLLER);
            prepare(ObjectManager.Names.METADATA_STORAGE);
            prepare(ObjectManager.Names.ONE_AUDIENCE);
            // When no audio service controller is registered yet, isInitialized() logs a lookup
            // error and returns false, so preparation continues.
            if (!helper.manager().isInitialized(ObjectManager.Names.AUDIO_SERVICE_CONTROLLER)) {
                prepare(ObjectManager.Names.AUDIO_SERVICE_CONTROLLER);
            }
            // This call registers the controller only when initContext is MAIN_ACTIVITY; see
            // prepareVerticalUiController.
            prepare(ObjectManager.Names.VERTICAL_UI_CONTROLLER);
        }
    }


    @Inject
    private ObjectManager objectManager;


    /**
     * Exposes the shared ObjectManager so callers can check registration state, as prepareAll()
     * does.
     */
    public ObjectManager manager() {
        return objectManager;
    }

    /**
     * Prepare PodcastDownloader object. Creation or new by Guice
     *
     * @param ctx
     * @param initContext an integer passed to PodcastDownloader.initialize
     * @param force       should to complete preparation if object is already created
     */
    public void preparePodcastDownloader(Context ctx, int initContext, boolean force) {

        ManagedObject podcastDownloader = objectManager.get(ObjectManager.Names.PODCAST_DOWNLOADER);
        if (null == podcastDownloader) {
            // The instance comes from the injector of ctx. It is registered only if the check
            // below passes.
            podcastDownloader = RoboGuice.getInjector(ctx).getInstance(PodcastDownloader.class);
        }

        // Registering again runs configure() and initialize() once more on the same instance.
        if (force || !podcastDownloader.isInitialized()) {
            objectManager.register(ctx, podcastDownloader, initContext, null);
        }
    }

    /**
     * Prepare AudioUiController object. Creation or new by Guice
     *
     * @param ctx
     * @param initContext  an integer passed to AudioUiController.initialize
     * @param force        should to complete preparation if object is already created
     * @param storageDAO   used to restore StationProfile if passed station profile is null
     * @param stationProfile
     */
    public void prepareAudioUiController(Context ctx, int initContext, boolean force, StorageDAO storageDAO, StationProfile stationProfile) {

        ManagedObject audioUiController = objectManager.get(ObjectManager.Names.AUDIO_UI_CONTROLLER);
        if (null == audioUiController) {
            audioUiController = RoboGuice.getInjector(ctx).getInstance(AudioUiController.class);
        }

        if (force || !audioUiController.isInitialized()) {
            // storageDAO must be non-null whenever stationProfile is null, because the profile is
            // then restored from the last saved station profile.
            if (null == stationProfile) {
                log("prepareAudioUiController: stationProfile == null, restoring");
                stationProfile = (StationProfile) storageDAO.restoreDataFromFilesWithParam(
                        StationProfile.class, StationLoaderHelper.getLastStationProfileKey(ctx), Boolean.FALSE);
            }
            // If no profile can be passed or restored, the controller is never registered. A new
            // instance is then dropped, and a later get() returns null.
            if (null != stationProfile) {
                if (stationProfile.getStreamUrls() == null) {
                    log("prepareAudioUiController: stationProfile.getStreamUrls() == null");
                } else {
                    log("prepareAudioUiController: stationProfile.getStreamUrls().size() = " + stationProfile.getStreamUrls().size());
                }
                // The UI controller is configured with the same initializer type as
                // AudioServiceController. Stream URLs may be null and are passed on unchanged.
                AudioServiceController.ControllerInitializer audioInitializer = new AudioServiceController.ControllerInitializer(
                        stationProfile.getStreamUrls(),
                        stationProfile.getPrerollAudioUrl(),
                        stationProfile.getBreakingNewsUrl(),
                        stationProfile.getStreamAlertUrl());
                objectManager.register(ctx, audioUiController, initContext, audioInitializer);
            } else {
                log("prepareAudioUiController: stationProfile == null #2");
            }
        }
    }

    private void log(String string) {
        LogFactory.get().i(ObjectManagerHelper.class, string);
    }

    /**
     * Prepare AudioServiceController object. Creation or new by Guice
     *
     * @param ctx
     * @param initContext an integer passed to AudioServiceController.initialize
     * @param force       should to complete preparation if object is already created
     * @param storageDAO  used to restore StationProfile if passed station profile is null
     * @param stationProfile
     */
    public void prepareAudioServiceController(Context ctx, int initContext, boolean force, StorageDAO storageDAO, StationProfile stationProfile) {

        ManagedObject audioServiceController = objectManager.get(ObjectManager.Names.AUDIO_SERVICE_CONTROLLER);
        if (null == audioServiceController) {
            audioServiceController = RoboGuice.getInjector(ctx).getInstance(AudioServiceController.class);
            // Unlike the other prepare methods, a newly created audio service controller is always
            // registered, even if it already reports itself initialized.
            force = true;
        }

        if (force || !audioServiceController.isInitialized()) {
            if (null == stationProfile) {
                log("prepareAudioServiceController: stationProfile == null, restoring");
                // storageDAO must be non-null here when stationProfile is null.
                stationProfile = (StationProfile) storageDAO.restoreDataFromFilesWithParam(
                        StationProfile.class, StationLoaderHelper.getLastStationProfileKey(ctx), Boolean.FALSE);
            }
            // Without a profile, nothing is registered and the method only logs.
            if (null != stationProfile) {
                if (stationProfile.getStreamUrls() == null) {
                    log("prepareAudioServiceController: stationProfile.getStreamUrls() == null");
                } else {
                    log("prepareAudioServiceController: stationProfile.getStreamUrls().size() = " + stationProfile.getStreamUrls().size());
                }
                AudioServiceController.ControllerInitializer audioInitializer = new AudioServiceController.ControllerInitializer(
                        stationProfile.getStreamUrls(),
                        stationProfile.getPrerollAudioUrl(),
                        stationProfile.getBreakingNewsUrl(),
                        stationProfile.getStreamAlertUrl());
                objectManager.register(ctx, audioServiceController, initContext, audioInitializer);
            } else {
                log("prepareAudioServiceController: stationProfile == null #2");
            }
        }
    }

    /**
     * Prepare InterstitialController object. Creation or new by Guice
     *
     * @param ctx
     * @param initContext an integer passed to InterstitialController.initialize
     * @param force       should to complete preparation if object is already created
     */
    public void prepareInterstitialController(Context ctx, int initContext, boolean force) {

        ManagedObject interstitialController = objectManager.get(ObjectManager.Names.INTERSTITIAL_CONTROLLER);
        if (null == interstitialController) {
            interstitialController = RoboGuice.getInjector(ctx).getInstance(InterstitialController.class);
        }

        // A newly created controller is registered only if its isInitialized() returns false.
        if (force || !interstitialController.isInitialized()) {
            objectManager.register(ctx, interstitialController, initContext, null);
        }
    }

    /**
     * Prepare EpisodeHistoryController object. Creation or new by Guice
     *
     * @param ctx
     * @param initContext an integer passed to EpisodeHistoryController.initialize
     * @param force       should to complete preparation if object is already created
     */
    public void prepareEpisodeHistoryController(Context ctx, int initContext, boolean force) {

        ManagedObject episodeHistoryController = objectManager.get(ObjectManager.Names.EPISODE_HISTORY_CONTROLLER);
        if (null == episodeHistoryController) {
            episodeHistoryController = RoboGuice.getInjector(ctx).getInstance(EpisodeHistoryController.class);
        }

        if (force || !episodeHistoryController.isInitialized()) {
            objectManager.register(ctx, episodeHistoryController, initContext, null);
        }
    }

    /**
     * Prepare AdSyncController object. Creation or new by Guice
     *
     * @param ctx
     * @param initContext an integer passed to AdSyncController.initialize
     * @param force       should to complete preparation if object is already created
     */
    public void prepareAdSyncController(Context ctx, int initContext, boolean force) {

        ManagedObject adSyncController = objectManager.get(ObjectManager.Names.AD_SYNC_CONTROLLER);
        if (null == adSyncController) {
            adSyncController = RoboGuice.getInjector(ctx).getInstance(AdSyncController.class);
        }

        if (force || !adSyncController.isInitialized()) {
            objectManager.register(ctx, adSyncController, initContext, null);
        }
    }

    /**
     * Prepare VerticalUiController object. Creation or new by Guice
     *
     * @param ctx
     * @param initContext             an integer passed to VerticalUiController.initialize
     * @param force                   should to complete preparation if object is already created
     * @param listView
     * @param tempHolderLayout
     * @param adMarvelHidedLayout
     * @param pageMaster
     * @param handlerWrapper
     * @param changeMultistationHelper
     * @param verticalUILayoutRowCount
     */
    public void prepareVerticalUiController(final Context ctx, int initContext, boolean force, ListView listView,
                                            ViewGroup tempHolderLayout, ViewGroup adMarvelHidedLayout,
                                            PageMaster pageMaster, HandlerWrapper handlerWrapper,
                                            ChangeMultistationHelper changeMultistationHelper, int verticalUILayoutRowCount) {

        ManagedObject verticalUiController = objectManager.get(ObjectManager.Names.VERTICAL_UI_CONTROLLER);
        if (null == verticalUiController) {
            verticalUiController = RoboGuice.getInjector(ctx).getInstance(VerticalUiController.class);
        }

        if (force || !verticalUiController.isInitialized()) {
            // The list view and layouts exist only for MAIN_ACTIVITY. For any other initContext,
            // nothing is registered, including a newly created instance.
            if (initContext == ObjectManager.Initializer.MAIN_ACTIVITY) {

                VerticalUiController.ControllerInitializer controllerInitializer = new VerticalUiController.ControllerInitializer(listView,
                        tempHolderLayout, adMarvelHidedLayout, pageMaster, handlerWrapper, changeMultistationHelper, verticalUILayoutRowCount);

                // All view arguments, including null ones, are passed unchanged inside the
                // initializer.
                objectManager.register(ctx, verticalUiController, initContext, controllerInitializer);
            }
        }
    }

    /**
     * Prepare BroadcastManager object. Creation or new by Guice
     *
     * @param ctx
     * @param initContext an integer passed to BroadcastManager.initialize
     * @param force       should to complete preparation if object is already created
     */
    public void prepareBroadcastManager(Context ctx, int initContext, boolean force) {

        ManagedObject broadcastManager = objectManager.get(ObjectManager.Names.BROADCAST_MANAGER);
        if (null == broadcastManager) {
            broadcastManager = RoboGuice.getInjector(ctx).getInstance(BroadcastManager.class);
        }

        // This runs after the data manager when called from prepareAll().
        if (force || !broadcastManager.isInitialized()) {
            objectManager.register(ctx, broadcastManager, initContext, null);
        }
    }

    /**
     * Prepare DataManager object. Creation or new by Guice
     *
     * @param ctx
     * @param initContext an integer passed to DataManager.initialize
     * @param force       should to complete preparation if object is already created
     */
    public void prepareDataManager(Context ctx, int initContext, boolean force) {

        ManagedObject dataManager = objectManager.get(ObjectManager.Names.DATA_MANAGER);
        if (null == dataManager) {
            dataManager = RoboGuice.getInjector(ctx).getInstance(DataManager.class);
        }

        if (force || !dataManager.isInitialized()) {
            objectManager.register(ctx, dataManager, initContext, null);
        }
    }

    /**
     * Prepare LocationProvider object. Creation or new by Guice
     *
     * @param ctx
     * @param initContext an integer passed to LocationProvider.initialize
     * @param force       should to complete preparation if object is already created
     */
    private void prepareLocationProvider(Context ctx, int initContext, boolean force) {

        ManagedObject locationProvider = objectManager.get(ObjectManager.Names.LOCATION_PROVIDER);
        if (null == locationProvider) {
            locationProvider = RoboGuice.getInjector(ctx).getInstance(LocationProvider.class);
        }

        if (force || !locationProvider.isInitialized()) {
            objectManager.register(ctx, locationProvider, initContext, null);
        }
    }

    /**
     * Prepare MetadataStorage object. Creation or new by Guice
     *
     * @param ctx
     * @param initContext an integer passed to MetadataStorage.initialize
     * @param force       should to complete preparation if object is already created
     */
    private void prepareMetadataStorage(Context ctx, int initContext, boolean force) {

        ManagedObject metadataStorage = objectManager.get(ObjectManager.Names.METADATA_STORAGE);
        if (null == metadataStorage) {
            metadataStorage = RoboGuice.getInjector(ctx).getInstance(MetadataStorage.class);
        }

        if (force || !metadataStorage.isInitialized()) {
            objectManager.register(ctx, metadataStorage, initContext, null);
        }
    }

    /**
     * Prepare OneAudienceHelper object. Creation or new by Guice
     *
     * @param ctx
     * @param initContext an integer passed to OneAudienceHelper.initialize
     * @param force       should to complete preparation if object is already created
     */
    private void prepareOneAudience(Context ctx, int initContext, boolean force) {

        ManagedObject oneAudience = objectManager.get(ObjectManager.Names.ONE_AUDIENCE);
        if (null == oneAudience) {
            oneAudience = RoboGuice.getInjector(ctx).getInstance(OneAudienceHelper.class);
        }

        if (force || !oneAudience.isInitialized()) {
            objectManager.register(ctx, oneAudience, initContext, null);
        }
    }

}
