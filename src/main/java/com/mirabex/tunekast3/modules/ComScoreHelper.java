/*
 * Passes the screens' user-experience start and stop calls to the "ComScore" module. The module is
 * fetched from ApplicationModuleFactory on each call and used only if it implements
 * ComScoreExtention.
 */
package com.mirabex.tunekast3.modules;

import com.google.inject.Inject;

/**
 * What the "ComScore" module offers besides the application events: the user-experience session
 * that the screens start and stop. Without the module the calls do nothing.
 */
public class ComScoreHelper {

    /**
     * A module joins the session only by implementing this interface; otherwise the helper ignores
     * it.
     */
    public interface ComScoreExtention {
        void onUxInactive();

        void onUxActive();
    }

    /**
     * Filled by Guice injection, so a ComScoreHelper must come from the injector.
     */
    @Inject
    private ApplicationModuleFactory applicationModuleFactory;

    public void onUxActive() {
        // Looked up on each call rather than kept in a field.
        ApplicationModule module = applicationModuleFactory.getModule(ApplicationModule.MODULE_COM_SCORE);
        // instanceof is false for null as well, so a missing module also makes this call do
        // nothing.
        if (module instanceof ComScoreExtention) {
            ((ComScoreExtention) module).onUxActive();
        }
    }

    public void onUxInactive() {
        ApplicationModule module = applicationModuleFactory.getModule(ApplicationModule.MODULE_COM_SCORE);
        if (module instanceof ComScoreExtention) {
            ((ComScoreExtention) module).onUxInactive();
        }
    }
}
