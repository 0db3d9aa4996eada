/*
 * Sends analytics calls to whichever module the factory returns under "Omniture", but only when it
 * implements OmnitureExtention; otherwise every call does nothing. Each action method sends one
 * fixed event code, sets the eVar and prop to a call sign, then tracks and clears the variables,
 * in that order. onAppStart saves its call sign in default shared preferences and updates the HTTP
 * user agent, and onShared and onCall reuse the last saved call sign.
 */
package com.mirabex.tunekast3.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;

public class OmnitureHelper {
	
	public static interface OmnitureExtention {
		void setEvents(Context context,String event);
		void setEvar(Context context, String evar);
		void setProp(Context context,String prop);
		void track(Context context);
		void clearVars(Context context);
	}

	private static final String EVENT_START = "event3";
	private static final String EVENT_SHARE = "event2";
	private static final String EVENT_CALL = "event1";

	public static boolean debugOmniture = true;
	
	@Inject
	private ApplicationModuleFactory applicationModuleFactory;
	
	private ApplicationModule module;

	/**
	 * A found module is cached in the field, while a null result is looked up again on the next
	 * call. A cached module that is not an OmnitureExtention makes this return null, so the
	 * callers skip it.
	 */
	private ApplicationModule requestOmnitureModule() {
		if (module == null) {
			module = applicationModuleFactory.getModule("Omniture");
		}
		if (module == null || !(module instanceof OmnitureExtention)) return null; // can be unsupported omniture
		return module;
	}
	
	public void onResume(Context context) {
		if (requestOmnitureModule() != null) {
			// Using the field directly is valid because a non-null return means module has been
			// set.
			module.onResume(context);
		}
	}
	
	public void onPause(Context context) {
		if (requestOmnitureModule() != null) {
			module.onPause(context);
		}
	}
	
	private void storeCallSign(Context context,String callsign) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes synchronously under the same key that getStoredCallSign reads.
		prefs.edit().putString("SHARED_LAST_CALL_SIGN", callsign).commit();
		MirabexHttpUtils.updateUserAgent(context, callsign);
	}
	
	private String getStoredCallSign(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns "" when onAppStart has never stored a call sign, so an early share or call sends
		// an empty eVar and prop.
		return prefs.getString("SHARED_LAST_CALL_SIGN", "");
	}
	
	public void setEvents(Context context, String event) {
		if (requestOmnitureModule() != null) {
			((OmnitureExtention)module).setEvents(context, event);
		}
	}

	public void setEvar(Context context, String evar) {
		if (requestOmnitureModule() != null) {
			((OmnitureExtention)module).setEvar(context, evar);
		}
	}

	public void setProp(Context context, String prop) {
		if (requestOmnitureModule() != null) {
			((OmnitureExtention)module).setProp(context, prop);
		}
	}

	public void track(Context context) {
		if (requestOmnitureModule() != null) {
			((OmnitureExtention)module).track(context);
		}
	}

	public void clearVars(Context context) {
		if (requestOmnitureModule() != null) {
			((OmnitureExtention)module).clearVars(context);
		}
	}
	
	public void onAppStart(Context context, String callSign) {
		LogFactory.get().i(OmnitureHelper.class, "Station profile requested. Context:" + context.getClass().getSimpleName());
		
		// The event and variables are set before track and cleared only after it.
		setEvents(context, EVENT_START);
		// The call sign is stored before the variables are set, so later onShared and onCall calls
		// report this station.
		storeCallSign(context, callSign);
		setEvar(context, callSign);
		setProp(context, callSign);
		track(context);
		clearVars(context);
	}
	
	public void onShared(Context context) {
		LogFactory.get().i(OmnitureHelper.class, "Share action. Context:" + context.getClass().getSimpleName());
		
		setEvents(context, EVENT_SHARE);
		String callSign = getStoredCallSign(context);		
		setEvar(context, callSign);
		setProp(context, callSign);
		track(context);
		clearVars(context);
	}
	
	public void onCall(Context context) {
		LogFactory.get().i(OmnitureHelper.class, "Call action. Context:" + context.getClass().getSimpleName());
		
		setEvents(context, EVENT_CALL);
		String callSign = getStoredCallSign(context);		
		setEvar(context, callSign);
		setProp(context, callSign);
		track(context);
		clearVars(context);
	}
}
