/*
 * Singleton managed object that reads and sets opt-out and runs a one-time initialization for the
 * module the factory returns under "OneAudience". The module is looked up lazily and used only
 * when it implements OneAudienceExtension. initialize runs at most once until dispose clears the
 * flag, and only for init context 3 with an Activity.
 */
package com.mirabex.tunekast3.modules;

import android.app.Activity;
import android.content.Context;

import com.mirabex.tunekast3.controllers.ObjectManager;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class OneAudienceHelper implements ObjectManager.ManagedObject {
	
	public static interface OneAudienceExtension {
		boolean isEnabled();
		void setOutOut(boolean value);
		void initialize(Activity activity);
	}
	
	@Inject
	private ApplicationModuleFactory applicationModuleFactory;
	
	private ApplicationModule module;
	
	private boolean initialized = false;

	/**
	 * Returns null when no compatible module exists; otherwise it returns the module's isEnabled
	 * value, giving three possible results.
	 */
	public Boolean isOptOut() {
		if (module == null) {
			module = applicationModuleFactory.getModule("OneAudience");
		}
		Boolean optOut = null;
		if (module instanceof OneAudienceExtension) {
			optOut = ((OneAudienceExtension) module).isEnabled();
		}
		return optOut;
	}
	
	public void setOupOut(boolean value) {
		if (module == null) {
			module = applicationModuleFactory.getModule("OneAudience");
		}
		if (module instanceof OneAudienceExtension) {
			((OneAudienceExtension) module).setOutOut(value);
		}
	}

	@Override
	public void initialize(Context context, int initContext) {
		if (initContext == 3 || initContext == 3) {
			// A non-Activity context leaves initialized false, so a later call with an Activity
			// can still run the initialization.
			if (!initialized && context instanceof Activity) {				
				if (module == null) {
					module = applicationModuleFactory.getModule("OneAudience");
				}
				if (module instanceof OneAudienceExtension) {
					((OneAudienceExtension)module).initialize((Activity)context);
				}
				// The flag is set even when the module is missing or incompatible, so no retry
				// happens until dispose.
				initialized = true;
			}
		}
	}

	@Override
	public void configure(Context context, Object configData) {
	}

	@Override
	public void dispose() {
		// Only the flag is cleared; the cached module is kept and is reused by the next
		// initialize.
		initialized = false;
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public int getName() {		
		return ObjectManager.Names.ONE_AUDIENCE;
	}	
}
