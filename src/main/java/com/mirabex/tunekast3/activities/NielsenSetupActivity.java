/*
 * Closes the opt-out web page as soon as it leaves the web: http and https links load as usual,
 * and any other link is passed to the module and ends the screen.
 */
package com.mirabex.tunekast3.activities;

import com.mirabex.tunekast3.modules.ApplicationModule;
import com.mirabex.tunekast3.modules.ApplicationModuleFactory;
import com.mirabex.tunekast3.modules.NielsenHelper;
import com.google.inject.Inject;

/**
 * Nielsen's opt-out page. The page answers through a link outside the web (not http or https):
 * that link is the user's choice, handed to the Nielsen module, and the screen closes.
 */
public class NielsenSetupActivity extends WebContentActivity {

	@Inject
	private ApplicationModuleFactory moduleFactory;

	@Override
	protected boolean onLink(String url) {
		// Returning false leaves web links to the base web screen.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return false;
		}
		ApplicationModule module = moduleFactory.getModule(ApplicationModule.MODULE_NIELSEN);
		// When the module is missing or of another type the link is dropped, but the screen still
		// closes.
		if (module instanceof NielsenHelper.NielsenExtention) {
			((NielsenHelper.NielsenExtention) module).setOutOut(url);
		}
		finish();
		return true;
	}
}
