/*
 * Relays player-UI broadcasts to the UI manager and passes alarm and stream calls through to the
 * audio service controller. initialize registers one local receiver for ACTION_UPDATE_PLAYER_UI on
 * the application context and creates a main-looper HandlerWrapper; dispose unregisters the
 * receiver and disposes the wrapper. The inited flag makes repeated initialize or dispose calls
 * no-ops and lets a disposed instance be initialized again. The audio service controller is
 * fetched lazily from the object manager on first use and then cached.
 */
package com.mirabex.tunekast3.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.mirabex.tunekast3.ui.UiManager;
import com.mirabex.tunekast3.utils.ClosableEntity;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.StorageDAO;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.axhive.cache.atlas.ImageLoader;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Timer;

@Singleton
public class AudioUiController implements ClosableEntity, ObjectManager.ManagedObject {

	/**
	 * Extras read by audioServiceReceiver; when an extra is missing, -1 is passed on to UiManager
	 * for that value.
	 */
	public static final String EXTRA_ACTION = "UiActionExtra";
	public static final String EXTRA_CATEGORY = "UiCategoryExtra";
	public static final String EXTRA_EPISODE_HIDE_TRACK = "EPISODE_HIDE_TRACK";
	public static final String RECONNECTED_STREAM = "com.mirabex.WEREAMAudioUiController.ReconnectedStream";

	@Inject
	protected ObjectManagerHelper objectManager;

	private Context appContext;
	private boolean stopAutoRefreshSeekBar=false;
	private Timer closeVolumeMenuTimer,positionTimer,audioUpdateTimer, countingTimer;
	@Inject
	private ImageLoader imageLoader;
	private boolean inited=false;
	@Inject
	private UiCalculations uiCalculations;
	@Inject
	private StorageDAO storageDAO;
	private int beforeMuteSoundLevel=-1;
	private boolean isLocal=false;
	private int currentPosition;
	private int currentDelta;
	private AudioServiceController innerAudioServiceController;
	@Inject
	private UiManager uiController;
	private volatile int maxAllowedPosition;
	private boolean isClosed;
	private HandlerWrapper handlerWrapper;
	private boolean isMessageShowing=false;
	private Object messageBoxLocker=new Object();
	/** Internal broadcast message for updating Activity UI */
	public static final String ACTION_UPDATE_PLAYER_UI = "com.mirabex.WEREAMPlayerUi.Update";
	private boolean audioServiceReceiverIsRegister=false;
	/**
	 * Passes category, action and the full extras bundle unchanged to UiManager.receiveMessage, so
	 * this class does not interpret the codes itself.
	 */
	private BroadcastReceiver audioServiceReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int category=intent.getIntExtra(EXTRA_CATEGORY, -1);
			int action=intent.getIntExtra(EXTRA_ACTION, -1);
			uiController.receiveMessage(category,action, intent.getExtras());
		}
	};


	@Override
	public boolean isInitialized() {
		return inited;
	}

	@Override
	public void initialize(Context _context, int currentInitContext) {
		// Only the first call after construction or dispose does any work; using the application
		// context keeps the registration independent of any activity.
		if (!inited){
			appContext = _context.getApplicationContext();
			isClosed=false;
			// Posting goes through the main looper; the wrapper is released in dispose through
			// dispoce.
			handlerWrapper=new HandlerWrapper(appContext, new Handler(Looper.getMainLooper()), this);
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(appContext);
			lbm.registerReceiver(audioServiceReceiver, getIntentFilter());
			audioServiceReceiverIsRegister=true;
			inited = true;
		}
	}

	/** Updates the view to match the current radio state (buffering, playing or stopped) */
	public void updateViewAfterResume() {
		// Sends category 10 with action 50 while playing and buffering, 10 while playing without
		// buffering, and 30 when not playing; the same codes are used by displayRadioWaiting and
		// displayRadioStopped.
		if (getAudioServiceController().isRadioPlaying()) {
			if (getAudioServiceController().isBuffering()) {
				uiController.receiveMessage(10, 50, null);
			} else {
				uiController.receiveMessage(10, 10, null);
			}
		} else {
			uiController.receiveMessage(10, 30, null);
		}
	}

	@Override
	public boolean isClosed() {
		return isClosed;
	}

	@Override
	public void configure(Context _context, Object _configuration) {
	}

	public AudioUiController() {
		super();
	}


	@Override
	public void dispose() {
		// Clearing inited first means a later initialize call registers the receiver again and
		// builds a new handlerWrapper.
		if (inited) {
			inited = false;
			isClosed = true;
			
			handlerWrapper.dispoce();
			if (audioServiceReceiverIsRegister){
				// Uses appContext, the same context the receiver was registered with in
				// initialize.
				LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(appContext);
				lbm.unregisterReceiver(audioServiceReceiver);
			}
			
			positionTimer = countingTimer=null;
		}
	}
	
    /**
     * Each alarm method delegates straight to the audio service controller, so the first call of
     * any of them triggers the lazy lookup.
     */
    public void prepareAlarm(String alarmFileName, boolean isAssets, Runnable playOnceCallback){
    	getAudioServiceController().prepareAlarm(alarmFileName, isAssets, playOnceCallback);    	
    }
    public void setAlarmVolume(float level){
    	getAudioServiceController().setAlarmVolume(level);
    }
    public void playAlarmOnce(){
    	getAudioServiceController().playAlarmOnce();
	}
    public void playAlarmLoop(){
    	getAudioServiceController().playAlarmLoop();
    }
    public void stopPlayAlarm(){
    	getAudioServiceController().stopPlayAlarm();
    }
    public void shutdownAlarm(){
    	getAudioServiceController().shutdownAlarm();
    }

    
    
	public void displayRadioWaiting() {
		uiController.receiveMessage(10, 50, null);
	}
	public void displayRadioStopped() {
		uiController.receiveMessage(10, 30, null);
	}
	/**
	 * The filter matches only ACTION_UPDATE_PLAYER_UI, so other local broadcasts never reach
	 * audioServiceReceiver.
	 */
	private IntentFilter getIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		// for updating UI
		intentFilter.addAction(ACTION_UPDATE_PLAYER_UI);
		return intentFilter;
	}

	public String getCurrentServiceUrl(){
		return getAudioServiceController().getCurrentServiceUrl();
	}
	public AudioServiceController getController(){
		return getAudioServiceController();
	}

	@Override
	public int getName() {
		return ObjectManager.Names.AUDIO_UI_CONTROLLER;
	}
	/**
	 * Looks up entry 0 of the object manager and stores it in innerAudioServiceController; after a
	 * non-null result, later calls skip the lookup. The two checks write error logs when the entry
	 * is missing or not initialized.
	 */
	private AudioServiceController getAudioServiceController() {
		if (innerAudioServiceController==null){
			innerAudioServiceController=(AudioServiceController) objectManager.manager().get(0);
			if (innerAudioServiceController==null){
				LogFactory.get().e(AudioUiController.class, "ERROR!!! Cant get audioServiceController from objectManager");
			}
			if (!innerAudioServiceController.isInitialized()){
				LogFactory.get().e(AudioUiController.class, "ERROR!!! audioServiceController is not initialized");
			}
		}
		return innerAudioServiceController;
	}
}
