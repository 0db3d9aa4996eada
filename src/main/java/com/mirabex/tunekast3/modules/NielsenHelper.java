/*
 * Starts the "Nielsen" module's SDK lazily and forwards play, stop, validity and the opt-out URL
 * to it. Every public method goes through module(), which looks the module up from
 * ApplicationModuleFactory once. On that first call it builds a JSON config from the module's app
 * id and debug flag and starts the SDK with the application context. After that, the cached module
 * is reused. If no module implements NielsenExtention, the field stays null and the calls do
 * nothing.
 */
package com.mirabex.tunekast3.modules;

import android.content.Context;

import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards radio play and stop, and the opt-out URL, to the "Nielsen" module, starting its SDK on
 * first use. With no such module every call does nothing, and it is not valid.
 */
@Singleton
public class NielsenHelper {

    /**
     * The helper's own listener only logs the op code and message at info level.
     */
    public interface NielsenEventListener {
        void onEvent(long param, int opCode, String msg);
    }

    public interface NielsenExtention {
        boolean isDebug();

        void initializeSdk(Context context, String config, NielsenEventListener listener);

        String getAppId();

        boolean isValid();

        void play();

        void stop();

        String getOupOutUrl();

        void setOutOut(String optout);
    }

    @Inject
    private ApplicationModuleFactory applicationModuleFactory;

    @Inject
    private Context context;

    /**
     * Null until module() finds a module that implements NielsenExtention, and null for good
     * otherwise.
     */
    private NielsenExtention module;

    /**
     * Set on the first module() call, before the lookup, so the lookup and the SDK start run at
     * most once, even when no module exists.
     */
    private boolean requested;

    private NielsenExtention module() {
        if (!requested) {
            requested = true;
            ApplicationModule found = applicationModuleFactory.getModule(ApplicationModule.MODULE_NIELSEN);
            if (found instanceof NielsenExtention) {
                module = (NielsenExtention) found;
                // For example, an app id "abc" with debug on gives
                // {"appid":"abc","nol_devDebug":"DEBUG"}; with debug off only "appid" is written.
                JSONObject config = new JSONObject();
                try {
                    config.put("appid", module.getAppId());
                    if (module.isDebug()) {
                        config.put("nol_devDebug", "DEBUG");
                    }
                } catch (JSONException e) {
                    // A config error is only logged; the SDK is still started below, with whatever
                    // keys were put before the failure.
                    LogFactory.get().e(NielsenHelper.class, "Can't make Nielsen config", e);
                }
                // Passes the application context rather than the injected one.
                module.initializeSdk(context.getApplicationContext(), config.toString(), new NielsenEventListener() {
                    @Override
                    public void onEvent(long param, int opCode, String msg) {
                        LogFactory.get().i(NielsenHelper.class, "Nielsen event " + opCode + " : " + msg);
                    }
                });
            }
        }
        return module;
    }

    public boolean isValid() {
        // Can be the call that starts the SDK; it is false when there is no module.
        return module() != null && module.isValid();
    }

    public void play() {
        if (module() != null) {
            module.play();
        }
    }

    public void stop() {
        if (module() != null) {
            module.stop();
        }
    }

    public String getOupOutUrl() {
        // Null when there is no module.
        return module() != null ? module.getOupOutUrl() : null;
    }
}
