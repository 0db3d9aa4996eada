/*
 * Reports live radio events from the Clib callbacks under state context 10 and keeps the analytics
 * ping timer and nielsenHelper in step with playback. Start sends a radio-on event and starts
 * both, and stop sends radio-off and stops both. Buffering also calls stop on the helper.
 */
package com.mirabex.tunekast3.broadcastfilters;

import android.content.Context;
import android.os.Bundle;

import com.mirabex.media.MediaPlayerService;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.modules.NielsenHelper;
import com.mirabex.tunekast3.utils.GoogleAnalytics;
import com.axhive.logging.LogFactory;

public class MediaServiceRadioFilter extends MediaServiceFilter {

	private Context context;
	/**
	 * Must be set through setNielsenHelper before any Clib callback, since buffering, start and
	 * stop use it without a null check.
	 */
	private NielsenHelper nielsenHelper;
	
	public MediaServiceRadioFilter(AudioServiceController audioServiceController) {
		super(audioServiceController);
		this.context = audioServiceController.getAppContext();
	}

	public void setNielsenHelper(NielsenHelper helper) {
		nielsenHelper = helper;
	}

	@Override
	public int getFilterContext() {
		return 0;
	}
	
	@Override
	public String getName() {
		return "RadioFilter";
	}

	@Override
	public boolean  onBufferingClib() {
		updateUi(10, 50);
		nielsenHelper.stop();
		return true;
	}
	
	@Override
	public boolean onStreamBuffering(int percent){
		Bundle bundle = null;
		// A negative percent sends a null bundle: -1 gives no extras, while 35 puts 35 under
		// BUFFER_PERCENT.
		if(percent >= 0){
			bundle = new Bundle();
			bundle.putInt(MediaPlayerService.BUFFER_PERCENT, percent);
		}
		updateUi(10, 40, bundle);
		return true;
	}

	@Override
	public boolean onStartClib() {
		audioServiceController.setStreamInterrupt(false);
		GoogleAnalytics.sendEvent(audioServiceController.getAppContext(),
				"radioOn_android");
		GoogleAnalytics.startPingTimer(this.context);
		updateUi(10, 10);
		nielsenHelper.play();
		return true;
	}

	@Override
	public boolean onStopClib(int stoppingContext) {
		LogFactory.get().i(AudioServiceController.class, "Stop c_lib");
		if(stoppingContext == 2){
			audioServiceController.log("stop c_lib, by interupt.");
			audioServiceController.setStreamInterrupt(true);
		}
		// The start sequence is reset on every stop. Only an interrupt sets the stream-interrupt
		// flag, which the episode filter later reads.
		audioServiceController.resetStartSequence();
		GoogleAnalytics.sendEvent(audioServiceController.getAppContext(),
				"radioOff_android");
		GoogleAnalytics.cancelPingTimer();
		updateUi(10, 30);
		nielsenHelper.stop();
		return true;
	}

}
