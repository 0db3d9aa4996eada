/*
 * Keeps the live UI controllers grouped by category and builds, reuses and tears down the radio
 * player, podcast player, main menu, car mode player and share menu. Each create method first
 * looks for an existing controller of the wanted class in its category; if one is found it is
 * finalized and rewired, otherwise a new one is built, injected and stored. The controller then
 * gets its handler, view and screen-specific data before initialize and setupView run, with
 * testing hooks around some of these steps. Messages reach controllers by category through
 * receiveMessage or all at once through receiveAll, and finalization empties everything.
 */
package com.mirabex.tunekast3.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.BaseActivity;
import com.mirabex.tunekast3.activities.EpisodeActivity;
import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.controllers.CurrentPlayingManager;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.models.NavigationControl;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.test.TestPoint;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.HashMap;

import roboguice.RoboGuice;

@Singleton
public class UiManager {
	/**
	 * Holds the application context taken from the constructor argument, so this singleton keeps
	 * no passed-in Activity; it is used only for RoboGuice member injection of new controllers.
	 */
	private Context context;
	/**
	 * Each category holds a list because one category can hold several controllers, as
	 * RADIO_PLAYER does for RadioPlayer and CarModePlayer. A key exists only while its list is
	 * non-empty, because removePlayer drops lists that become empty.
	 */
	private HashMap<Integer, ArrayList<UiController>> playersByCategory;

	@Inject
	private TestingHelper testingHelper;

	/* constructors */
	@Inject
	public UiManager(Context context) {
		this.context = context.getApplicationContext();
		playersByCategory = new HashMap<Integer, ArrayList<UiController>>();
	}

	/* basic internal methods */
	public UiController getPlayer(int uiCategory) {
		// Returns the first controller stored for the category, or null; with several controllers
		// in one category, this is whichever was added first.
		ArrayList<UiController> playersList = playersByCategory.get(Integer.valueOf(uiCategory));

		return (playersList != null && playersList.size() > 0) ? playersList.get(0) : null;
	}

	public ArrayList<UiController> getPlayers(int uiCategory) {
		// Returns the live list itself, or null for a category with no controllers, so changing it
		// changes this manager's state.
		ArrayList<UiController> playersList = playersByCategory.get(Integer.valueOf(uiCategory));
		return playersList;
	}

	/**
	 * Matching uses isInstance, so a subclass of clazz also matches, and the first match in
	 * insertion order wins.
	 */
	public UiController playerOfClass(int uiCategory, Class clazz) {
		ArrayList<UiController> playersList = playersByCategory.get(Integer.valueOf(uiCategory));
		UiController result = null;
		if (playersList != null) {
			for (UiController player : playersList) {
				if (clazz.isInstance(player)) {
					result = player;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * The put is needed only for a new list but does no harm for an existing one.
	 */
	private void addPlayer(int uiCategory, UiController controller) {
		ArrayList<UiController> players = playersByCategory.get(Integer.valueOf(uiCategory));
		if (players == null) {
			players = new ArrayList<UiController>();
		}
		players.add(controller);
		playersByCategory.put(Integer.valueOf(uiCategory), players);
	}

	/**
	 * Returns whether the controller was in the list; it does not finalize the controller, so
	 * callers do that first.
	 */
	private boolean removePlayer(int uiCategory, UiController controller) {
		boolean result = false;
		ArrayList<UiController> players = playersByCategory.get(Integer.valueOf(uiCategory));
		if (players != null) {
			result = players.remove(controller);
			if (players.size() == 0) {
				/* if controller was the last in list, then remove container */
				playersByCategory.remove(Integer.valueOf(uiCategory));
			}
		}

		return result;
	}

	/* Operations with radio player */
	public void createRadioPlayer(BaseActivity activity, HandlerWrapper handler, CurrentPlayingManager currentPlayingManager) {
		// On reuse, the existing RadioPlayer is finalized to drop its old listeners and controls,
		// then rebound to the new activity below.
		RadioPlayer player = (RadioPlayer) playerOfClass(UiController.Category.RADIO_PLAYER, RadioPlayer.class);
		if (player == null) {
			/* create player */
			player = new RadioPlayer();

			
			/* resolve injections */
			RoboGuice.injectMembers(context, player);
			// The object the testing helper returns replaces the player, and that object is the
			// one stored and configured.
			player = testingHelper.prepareTestData(6000, player,
				UiController.Category.RADIO_PLAYER);

			/* add controller to container */
			addPlayer(player.getCategory(), player);
		} else {
			player.finalize();
		}

		// The view is looked up on every call, so a reused player is bound to this activity's
		// view.
		View view = activity.findViewById(R.id.main_player);
		player.setActivity(activity);
		view = testingHelper
			.prepareTestData(6001, view, UiController.Category.RADIO_PLAYER);

		/* setup parameters */
		player.setCurrentPlayingManager(currentPlayingManager);
		// The handler and view must be set before setupView and initialize; here setupView runs
		// first, the reverse of the main menu, car mode and share controllers.
		player.setHandler(handler);
		player.setView(view);

		/* config ui control */
		player.setupView();
		testingHelper.test(TestPoint.TestPlayerUiController.AFTER_PLAYER_VIEW_SETUP, player, UiController.Category.RADIO_PLAYER);
		/* do personal player initialization */
		player.initialize();
		testingHelper.test(TestPoint.TestPlayerUiController.AFTER_PLAYER_INITIALIZATION, player, UiController.Category.RADIO_PLAYER);

		/* unmute player if it is muted */
		checkMuteVolume(player);
	}

	/**
	 * Only a volume of exactly zero is raised, to a quarter of the maximum with integer division;
	 * for example, a maximum of 15 gives 3.
	 */
	private void checkMuteVolume(final RadioPlayer player) {
		int volume = player.getAudioController().getVolume();
		if (volume == 0) {
			volume = player.getAudioController().getMaxVolume() / 4;
			player.getAudioController().setVolume(volume);
		}
	}

	/* Operations with podcast player */
	public PodcastPlayer createPodcastPlayer(EpisodeActivity episodeActivity, DownloadItem podcast, String prerollUrl,
		boolean disableNextPrevEpisodes) {
		// Uses the same reuse scheme as the radio player, but takes the handler from the episode
		// activity and returns the player so the caller can later pass it to removePodcastPlayer.
		PodcastPlayer player = (PodcastPlayer) playerOfClass(UiController.Category.PODCAST_PLAYER, PodcastPlayer.class);
		if (player == null) {
			/* create player */
			player = new PodcastPlayer();

			/* resolve injections */
			RoboGuice.injectMembers(context, player);
			player = testingHelper.prepareTestData(6000, player,
				UiController.Category.PODCAST_PLAYER);

			/* add controller to container */
			addPlayer(player.getCategory(), player);

		} else {
			player.finalize();
		}

		View view = episodeActivity.findViewById(R.id.episode_player_relative_layout);
		view = testingHelper.prepareTestData(6001, view,
			UiController.Category.PODCAST_PLAYER);

		/* setup parameters */
		player.setHandler(episodeActivity.getHandlerWrapper());
		player.setView(view);
		player.setPodcast(podcast);
		player.setPrerollUrl(prerollUrl);
		player.setDisableNextPrevEpisodes(disableNextPrevEpisodes);
		player.setEpisodeActivity(episodeActivity);

		/* config ui control */
		player.setupView();
		testingHelper.test(TestPoint.TestPlayerUiController.AFTER_PLAYER_VIEW_SETUP, player, UiController.Category.PODCAST_PLAYER);
		/* do personal player initialization */
		player.initialize();
		testingHelper.test(TestPoint.TestPlayerUiController.AFTER_PLAYER_INITIALIZATION, player, UiController.Category.PODCAST_PLAYER);

		return player;
	}

	/* Operations with menu */
	public MenuController createMainMenu(Activity activity, HandlerWrapper handler, NavigationControl navigationControl) {
		// The reuse scheme matches the players, but initialize runs before setupView here, so
		// swapping these calls changes what state each one sees.
		MenuController mainMenu = (MenuController) playerOfClass(UiController.Category.MAIN_MENU,
			MenuController.class);
		if (mainMenu == null) {
			/* create player */
			mainMenu = new MenuController();

			/* resolve injections */
			RoboGuice.injectMembers(context, mainMenu);
			mainMenu = testingHelper.prepareTestData(6000, mainMenu,
				UiController.Category.MAIN_MENU);

			/* add controller to container */
			addPlayer(mainMenu.getCategory(), mainMenu);

		} else {
			mainMenu.finalize();
		}

		View view = activity.findViewById(R.id.mainRoot);
		view = testingHelper
			.prepareTestData(6001, view, UiController.Category.MAIN_MENU);

		/* setup parameters */
		mainMenu.setHandler(handler);
		mainMenu.setView(view);
		mainMenu.setNavigationControl(navigationControl);

		/* do personal player initialization */
		mainMenu.initialize();
		testingHelper.test(TestPoint.TestPlayerUiController.AFTER_PLAYER_INITIALIZATION, mainMenu, UiController.Category.MAIN_MENU);
		/* config ui control */
		mainMenu.setupView();
		testingHelper.test(TestPoint.TestPlayerUiController.AFTER_PLAYER_VIEW_SETUP, mainMenu, UiController.Category.MAIN_MENU);
		return mainMenu;
	}

	/* create car mode controller in the radio player category */
	public CarModePlayer createCarModePlayer(ViewGroup container, MainActivity mainActivity) {

		// It is looked up in RADIO_PLAYER by class, so it shares a list with any RadioPlayer, and
		// getPlayer(RADIO_PLAYER) may return either one depending on insertion order; no testing
		// hook wraps this controller.
		CarModePlayer carModePlayer = (CarModePlayer) playerOfClass(UiController.Category.RADIO_PLAYER, CarModePlayer.class);
		if (carModePlayer == null) {
			carModePlayer = new CarModePlayer();
			RoboGuice.injectMembers(context, carModePlayer);

			/* add controller to container */
			addPlayer(carModePlayer.getCategory(), carModePlayer);
		} else {
			carModePlayer.finalize();
		}

		// A fresh view is built and added to the container on every call, including on reuse, and
		// the container is then made visible.
		View carModeView = carModePlayer.createView(container);
		carModePlayer.setView(carModeView);
		container.addView(carModeView);
		container.setVisibility(View.VISIBLE);

		// The activity and handler are set after the view is attached and before initialize and
		// setupView.
		carModePlayer.setMainActivity(mainActivity);
		carModePlayer.setHandler(mainActivity.getHandlerWrapper());

		carModePlayer.initialize();
		carModePlayer.setupView();

		return carModePlayer;
	}

	/**
	 * Returns false when no car mode player exists; otherwise the player is finalized and then
	 * removed, which drops the RADIO_PLAYER list if it becomes empty.
	 */
	public boolean removeCarModePlayer() {
		boolean result = false;
		CarModePlayer carModePlayer = (CarModePlayer) playerOfClass(UiController.Category.RADIO_PLAYER,
			CarModePlayer.class);
		if (carModePlayer != null) {
			result = true;
			carModePlayer.finalize();
			removePlayer(UiController.Category.RADIO_PLAYER, carModePlayer);
		}

		return result;
	}

	/* Operations with share menu */
	public ShareController createShareMenu(Activity activity, HandlerWrapper handler, ViewGroup parent, int lastState,
		String trackName, String logoUrl, String urlForBrowser, String titleOfShare, String stationName) {
		ShareController shareController = (ShareController) playerOfClass(UiController.Category.SHARE,
			ShareController.class);
		if (shareController == null) {
			shareController = new ShareController();

			RoboGuice.injectMembers(context, shareController);

			/* add controller to container */
			addPlayer(shareController.getCategory(), shareController);
		}
		else {
			shareController.finalize();
		}
		
		// The new view fills the parent and is pinned to its bottom through RelativeLayout
		// parameters; it is then added and the parent shown, all before any share data is set.
		View view = shareController.createView(parent);
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		view.setLayoutParams(params);
		shareController.setView(view);
		parent.addView(view);
		parent.setVisibility(View.VISIBLE);

		/* setup parameters */
		shareController.setHandler(handler);
		shareController.setActivity(activity);
		shareController.setLogoUrl(logoUrl);
		shareController.setTrackName(trackName);
		shareController.setStationName(stationName);
		shareController.setTitleOfShare(titleOfShare);
		shareController.setType(lastState);
		shareController.setUrlForBrowser(urlForBrowser);


		shareController.initialize();
		shareController.setupView();

		return shareController;
	}

	/**
	 * Works like removeCarModePlayer for the SHARE category and returns false if no share
	 * controller exists.
	 */
	public boolean removeShareMenu() {
		boolean result = false;
		ShareController shareController = (ShareController) playerOfClass(UiController.Category.SHARE,
			ShareController.class);
		if (shareController != null) {
			result = true;
			shareController.finalize();
			removePlayer(UiController.Category.SHARE, shareController);
		}

		return result;
	}

	/* Operations with all stuff */
	public void receiveMessage(int context, int action, Bundle data) {
		// Here the parameter named context is a UI category code, not the Context field; only
		// controllers stored under it get the message, and each passes it on to the listeners for
		// the action.
		ArrayList<UiController> playersList = playersByCategory.get(Integer.valueOf(context));
		if (playersList != null) {
			for (UiController player : playersList) {
				player.onMessage(context, action, data);
			}
		}
	}

	public void receiveAll(int context, int action, Bundle data) {
		// Every stored controller gets the message whatever its own category, tagged with the
		// category value passed in.
		for (ArrayList<UiController> playersList : playersByCategory.values()) {
			for (UiController player : playersList) {
				player.onMessage(context, action, data);
			}
		}
	}

	public void finalization() {
		// Each controller is finalized before its list is cleared, then all categories are
		// dropped, so later create calls build new controllers.
		for (ArrayList<UiController> playersList : playersByCategory.values()) {
			for (UiController player : playersList) {
				player.finalize();
			}
			playersList.clear();
		}
		playersByCategory.clear();
	}

	/* removers */
	public void removePodcastPlayer(PodcastPlayer podcastPlayer) {
		// A null argument is ignored, and removePlayer's result is discarded.
		if (podcastPlayer != null) {
			podcastPlayer.finalize();
			removePlayer(UiController.Category.PODCAST_PLAYER, podcastPlayer);
		}
	}
}
