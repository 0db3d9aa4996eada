/*
 * Defines the base for screen-level UI controllers: integer codes for UI categories and actions,
 * helpers that read those codes from an Intent extra and turn them into readable text, and a
 * per-action listener registry. A controller hands each incoming message to the UiControl
 * listeners registered for that message's action. The category is passed along but takes no part
 * in the routing here. Injected services are exposed through getters. finalize empties the
 * listener registry and the controls map, finalizing each control, so UiManager can rewire the
 * same controller afterwards.
 */
package com.mirabex.tunekast3.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class UiController {

	/**
	 * Category codes are compared by value; asString names every code except ALARM_INTRO, which
	 * comes out as Unknown.
	 */
	public static final class Category {
		public static final int INVALID_CATEGOTY = -1;
		public static final int SYSTEM_CATEGOTY = 0;
		public static final int ALARM_INTRO = 40;
		public static final int RADIO_PLAYER = 10;
		public static final int PODCAST_PLAYER = 20;
		public static final int TRAFFIC = 50;
		public static final int WEATHER = 60;
		public static final int MAIN_MENU = 70;
		public static final int SHARE = 80;

		/**
		 * Returns INVALID_CATEGOTY when the intent has no UiCategoryExtra int extra.
		 */
		public static int fromIntent(Intent intent) {
			return intent.getIntExtra("UiCategoryExtra", INVALID_CATEGOTY);
		}
		public static String asString(int category) {
			String result = "Unknown";
			switch (category) {
				case Category.INVALID_CATEGOTY:result = "Invalid"; break;
				case Category.SYSTEM_CATEGOTY:result = "System"; break;
				case Category.RADIO_PLAYER:result = "Radio Player"; break;
				case Category.PODCAST_PLAYER:result = "Podcast Player"; break;
				case Category.TRAFFIC:result = "Traffic"; break;
				case Category.WEATHER:result = "Weather"; break;
				case Category.MAIN_MENU:result = "Main Menu"; break;
				case Category.SHARE:result = "Share"; break;
			}
			return result;
		}
	}

	/**
	 * asString names only some of these codes, so RESUME, RECONNECTED, ERROR, the download codes,
	 * MENU_CHANGE_STATE and the ad lock codes all come out as Unknown.
	 */
	public static final class Action {
		public static final int INVALID_ACTION = -1;

		public static final int START_PLAY = 10;
		public static final int PAUSE = 20;
		public static final int STOP = 30;
		public static final int RESUME = 25;
		public static final int START_BUFFERING = 50;
		public static final int PROGRESS_CHANGED = 40;
		public static final int RECONNECTED = 60;

		public static final int AUDIO_METADATA = 200;

		public static final int ERROR = 100;
		public static final int ACTIVITY_PAUSE = 300;
		public static final int ACTIVITY_RESUME = 301;
		public static final int DOWNLOAD_PROGRESS = 500;
		public static final int DOWNLOAD_STARTED = 501;
		public static final int DOWNLOAD_COMPLETE = 502;
		
		/* menu events */
		public static final int OPEN_MENU = 700;
		public static final int CLOSE_MENU = 701;
		public static final int MENU_CHANGE_STATE = 702;
		
		/* lock/unlock player */
		public static final int LOCK_PLAYER = 800;
		public static final int UNLOCK_PLAYER = 801;
		public static final int LOCK_FOR_AD = 802;
		public static final int UNLOCK_FOR_AD = 803;

		/**
		 * Returns INVALID_ACTION when the UiActionExtra extra is absent.
		 */
		public static int fromIntent(Intent intent) {
			return intent.getIntExtra("UiActionExtra", INVALID_ACTION);
		}
		public static String asString(int action) {
			String result = "Unknown";
			switch (action) {
				case Action.INVALID_ACTION: result = "Invalid"; break;
				case Action.PAUSE: result = "Pause"; break;
				case Action.PROGRESS_CHANGED: result = "Progress"; break;
				case Action.ACTIVITY_RESUME: result = "Resume activity"; break;
				case Action.START_BUFFERING: result = "Buffering"; break;
				case Action.START_PLAY: result = "Play"; break;
				case Action.STOP: result = "Stop"; break;
				case Action.AUDIO_METADATA: result = "Metadata"; break;
				case Action.ACTIVITY_PAUSE: result = "Pause activity"; break;
				case Action.OPEN_MENU: result = "Open menu"; break;
				case Action.CLOSE_MENU: result = "Close menu"; break;
				case Action.LOCK_PLAYER: result = "Lock player"; break;
				case Action.UNLOCK_PLAYER: result = "Unlock player"; break;
			}
			return result;
		}
	}

	/**
	 * For example, asString(RADIO_PLAYER, PAUSE) gives "Radio Player - Pause".
	 */
	public static String asString(int category, int action) {
		return Category.asString(category) + " - " + Action.asString(action);
	}

	/*
	 * Infrastructure
	 */

	@Inject
	protected AudioServiceController audioController;
	@Inject
	protected UiManager uiManager;
	@Inject
	protected UiCalculations uiCalculations;
	/**
	 * This field is not injected, so getHandler returns null until setHandler has been called;
	 * UiManager sets it in every create method.
	 */
	protected HandlerWrapper handler;
	protected HashMap<Integer, UiControl> controls = new HashMap<Integer, UiControl>();
	/**
	 * Maps an action code to the listeners that onMessage calls for it, in the order they were
	 * registered.
	 */
	protected HashMap<Integer, ArrayList<UiControl>> listenersByAction = new HashMap<Integer, ArrayList<UiControl>>();

	public void initialize() {

	}

	public void setupView() {

	}

	public void setHandler(HandlerWrapper handler) {
		this.handler = handler;
	}

	public HandlerWrapper getHandler() {
		return handler;
	}

	/**
	 * A null or empty actions array registers nothing; otherwise the listener is added once per
	 * action, so (l, PAUSE, STOP) puts l into two lists.
	 */
	public void registerListener(UiControl listener, int... actions) {
		if (actions != null && actions.length > 0) {
			for (int action : actions) {
				registerListener(action, listener);
			}
		}
	}

	/**
	 * The list for an action is created on its first registration; a listener added twice is kept
	 * twice and then notified twice per message.
	 */
	public void registerListener(int action, UiControl listener) {
		ArrayList<UiControl> listeners = listenersByAction.get(action);
		if (listeners == null) {
			listeners = new ArrayList<UiControl>();
			listeners.add(listener);
			listenersByAction.put(action, listeners);
		} else {
			listeners.add(listener);
		}
	}

	/**
	 * ArrayList.remove drops only the first occurrence, so a listener registered twice needs two
	 * calls; an action with no list is ignored, and emptied lists stay in the map.
	 */
	public void unregisterListener(int action, UiControl listener) {
		ArrayList<UiControl> listeners = listenersByAction.get(action);
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	/**
	 * Routing is by action alone. The list is iterated directly, so a listener must not register
	 * or unregister for the dispatched action from inside its callback, or ArrayList's iterator
	 * throws ConcurrentModificationException.
	 */
	public void onMessage(int category, int action, Bundle data) {
		ArrayList<UiControl> listeners = listenersByAction.get(action);
		if (listeners != null && listeners.size() > 0) {
			for (UiControl listener : listeners) {
				listener.onMessage(category, action, data);
			}
		}
	}

	public boolean isMyContext(int code) {
		return false;
	}

	public abstract int getCategory();

	/**
	 * UiManager calls this directly before it reuses or drops a controller; it leaves the injected
	 * services and the handler in place, so only registrations and controls need rebuilding.
	 */
	@Override
	public void finalize() {
		for (ArrayList<UiControl> listeners : listenersByAction.values()) {
			listeners.clear();
		}
		listenersByAction.clear();

		for (UiControl control : controls.values()) {
			control.finalize();
		}
		controls.clear();
	}

	public AudioServiceController getAudioController() {
		return audioController;
	}

	public UiManager getUiManager() {
		return uiManager;
	}

	public UiCalculations getUiCalculations() {
		return uiCalculations;
	}

	/**
	 * These base versions do nothing and return null; UiManager adds the result of createView to a
	 * container, so controllers used that way must override it.
	 */
	public View createView(View container) {
		return null;
	}

	public void setView(View view) {

	}

	public View getView() {
		return null;
	}

	public UiControl getControl(int id) {
		return controls.get(Integer.valueOf(id));
	}

	/**
	 * Unchecked cast: the caller's assignment chooses T, so a wrong type throws ClassCastException
	 * at the call site, not here; an unknown id gives null.
	 */
	public <T extends UiControl> T getControlAs(int id) {
		return (T) controls.get(Integer.valueOf(id));
	}

	public HashMap<Integer, UiControl> getControls() {
		return controls;
	}
}
