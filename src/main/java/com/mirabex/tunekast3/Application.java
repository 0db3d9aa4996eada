/*
 * Sets up the app's shared wiring in onCreate. Logging comes first, then a RoboGuice injector
 * built from the default module plus Bindings, then the configured modules. Each module is fetched
 * from the factory by name and initialized with the parameters moduleParameters builds from
 * Config. Config and ApplicationModuleFactory both come from the injector, so the bindings must
 * exist before registerModules runs.
 */
package com.mirabex.tunekast3;

import android.text.TextUtils;

import com.axhive.cache.atlas.AtlasCache;
import com.axhive.cache.atlas.ImageDecoder;
import com.axhive.logging.LogFactory;
import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.google.inject.name.Names;
import com.mirabex.media.IMediaNotifications;
import com.mirabex.media.IMediaPreferences;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.modules.ApplicationModule;
import com.mirabex.tunekast3.modules.ApplicationModuleFactory;
import com.mirabex.tunekast3.settings.MediaNotifications;
import com.mirabex.tunekast3.settings.MediaPreferences;
import com.mirabex.tunekast3.utils.Config;
import com.mirabex.tunekast3.utils.TunekastImageDecoder;
import com.mirabex.tunekast3.utils.atlas.CurrentMasterAtlasCache;
import com.mirabex.tunekast3.utils.atlas.PodcastsPlaylistAtlasCache;
import com.sytabex.sdk.Freckle;

import roboguice.RoboGuice;

/**
 * The app: hands the loggers its context, makes the injector that every screen and controller is
 * built by, and registers and initializes the modules the settings name.
 */
public class Application extends android.app.Application implements LogFactory.ContextGetter {

    /** Whether a saved log also carries a heap dump. */
    public static boolean WRITE_HPROF = false;

    /** What the app's classes ask the injector for beyond plain classes. */
    public static class Bindings extends AbstractModule {
        @Override
        protected void configure() {
            // Named bindings let an injection point choose a cache with @Named; "titles" is bound
            // to the same class as the playlist cache.
            bind(AtlasCache.class).annotatedWith(Names.named("current_master")).to(CurrentMasterAtlasCache.class);
            bind(AtlasCache.class).annotatedWith(Names.named("podcasts_playlist")).to(PodcastsPlaylistAtlasCache.class);
            bind(AtlasCache.class).annotatedWith(Names.named("titles")).to(PodcastsPlaylistAtlasCache.class);
            bind(ImageDecoder.class).to(TunekastImageDecoder.class);
            bind(IMediaPreferences.class).to(MediaPreferences.class);
            bind(IMediaNotifications.class).to(MediaNotifications.class);
            // Bound here rather than just in time: the helpers it injects inject it back, and
            // Guice can't build such a cycle of just-in-time bindings.
            bind(AudioServiceController.class);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the injector is built, so code that logs while being constructed already has
        // a context.
        LogFactory.setContextGetter(this);
        // Turns off RoboGuice's generated annotation databases for this injector.
        RoboGuice.setUseAnnotationDatabases(false);
        // Created once for the application; screens and controllers get their objects from this
        // base injector.
        Injector injector = RoboGuice.getOrCreateBaseApplicationInjector(this, RoboGuice.DEFAULT_STAGE,
                RoboGuice.newDefaultRoboModule(this), new Bindings());
        registerModules(injector.getInstance(ApplicationModuleFactory.class), injector.getInstance(Config.class));
    }

    /**
     * Adds each module that the "modules" setting names (separated by spaces) and initializes it
     * with the parameters it takes, from the settings.
     */
    private void registerModules(ApplicationModuleFactory factory, Config config) {
        // When the setting is absent or empty, no module is added and nothing is logged.
        String names = config.getProperty("modules");
        if (TextUtils.isEmpty(names)) {
            return;
        }
        // Trimmed and split on runs of spaces, so " a  b " gives a and b.
        for (String name : names.trim().split(" +")) {
            factory.addModule(name);
            // Each module is added and initialized before the next name is handled, in the listed
            // order.
            factory.getModule(name).initialize(moduleParameters(name, config));
            if (ApplicationModule.MODULE_FRECKLE.equals(name) && !TextUtils.isEmpty(config.getProperty("freckleRestUrl"))) {
                // The module builds the beacon SDK without integration data. Built again after it,
                // the SDK takes its config server as its REST_URL integration data; the builder's
                // defaults keep the token and icon that the module gave it.
                new Freckle.Builder().addIntegrationData("REST_URL", config.getProperty("freckleRestUrl")).build(this);
            }
        }
        LogFactory.get().i(Application.class, "Modules : " + factory.listModuleNames());
    }

    private Object[] moduleParameters(String name, Config config) {
        // Names must match exactly; each known module gets its Config values in a fixed order.
        if (ApplicationModule.MODULE_ADID_PROVIVER.equals(name)) {
            return new Object[]{config.getProperty("store")};
        } else if (ApplicationModule.MODULE_TESTING.equals(name)) {
            return new Object[]{this, config.getProperty("testingFeatures")};
        } else if (ApplicationModule.MODULE_NIELSEN.equals(name)) {
            // Parsed with Boolean.valueOf, so anything other than "true" in any case, including a
            // missing value, gives false.
            return new Object[]{config.getProperty("nielsenAppId"), config.getProperty("nielsenStationType"),
                    Boolean.valueOf(config.getProperty("nielsenDebug"))};
        } else if (ApplicationModule.MODULE_COM_SCORE.equals(name)) {
            return new Object[]{this, config.getProperty("comScoreCustomerC2"), config.getProperty("comScorePublisherSecret"),
                    config.getProperty("comScoreAppName")};
        } else if (ApplicationModule.MODULE_FRECKLE.equals(name)) {
            return new Object[]{this, config.getProperty("freckleApiToken")};
        }
        // Unknown or parameterless modules get an empty array, never null.
        return new Object[0];
    }
}
