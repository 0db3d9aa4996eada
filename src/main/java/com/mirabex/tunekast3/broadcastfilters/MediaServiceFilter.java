/*
 * Base class for playback filters, each turning player callbacks into UI updates and controller
 * calls for the playback kind named by getFilterContext. It holds the shared controller and
 * default hooks for two callback families, Clib and Native, which return false until a subclass
 * overrides them.
 */
package com.mirabex.tunekast3.broadcastfilters;

import android.os.Bundle;

import com.mirabex.tunekast3.controllers.AudioServiceController;

public abstract class MediaServiceFilter {

	protected AudioServiceController audioServiceController;
	
	public MediaServiceFilter(AudioServiceController audioServiceController){
		this.audioServiceController = audioServiceController;
	}
	
	protected void updateUi(final int stateContext, final int action,
			final Bundle bundle) {
		audioServiceController.updateUi(stateContext, action, bundle);
	}
	
	/**
	 * Sends the update with a null bundle.
	 */
	protected void updateUi(final int stateContext, final int action){
		audioServiceController.updateUi(stateContext, action, null);
	}
	
	public abstract int getFilterContext();
	
	public abstract String getName();
	
	public boolean onBufferingClib(){
		return false;
	}
	
	public boolean onStreamBuffering(int percent){
		return false;
	}
	
	public boolean onStartClib(){
		return false;
	}
	
	public boolean onStopClib(int stoppingContext){
		return false;
	}
	
	public boolean onStopNative(int stoppingContext, int position){
		return false;
	}
	
	public boolean onPauseNative(int position){
		return false;
	}
	
	public boolean onStartNative(){
		return false;
	}
	
	public boolean onResumeNative(){
		return false;
	}
	
	public boolean onBufferingNative(){
		return false;
	}
	
	public boolean onBufferingPercentNative(int buffer){
		return false;
	}
	
	/**
	 * Turns stop codes into log text: 0 user, 1 end, 2 interrupt, 3 error. Any other code,
	 * including the 4 and 5 the episode filter handles, gives "Unknown".
	 */
	public static String stoppingContextToText(final int stoppingContext) {
		switch (stoppingContext) {
		case 0: return "User";
		case 1: return "End";
		case 2: return "Interrupt";
		case 3: return "Error";
		default: return "Unknown";
		}
	}
	
	
}
