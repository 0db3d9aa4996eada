/*
 * Handles native player events for on-demand episodes, and for the pre-roll that can come before
 * one, under state context 20. Start and resume start the analytics ping timer, and stop and pause
 * cancel it, so the timer runs only during playback. A stop reads the episode's preroll request
 * state and the current and previous episode info. From these it either starts the episode, moves
 * to the next play or saves the position.
 */
package com.mirabex.tunekast3.broadcastfilters;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.mirabex.media.MediaPlayerService;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.utils.GoogleAnalytics;

public class MediaServiceEpisodeFilter extends MediaServiceFilter {

	/**
	 * Application context taken from the controller, used to start the analytics ping timer.
	 */
	private Context context;
	
	public MediaServiceEpisodeFilter(AudioServiceController audioServiceController) {
		super(audioServiceController);
		this.context = audioServiceController.getAppContext();
	}

	@Override
	public int getFilterContext() {
		return 1;
	}

	@Override
	public String getName() {
		return "EpisodeFilter";
	}
	
	@Override
	public boolean onBufferingNative() {
		boolean result = false;
		// Unlike the ad and news filters, buffering is reported only when isPlayingNotRadio is
		// false; otherwise false is returned.
		if(!audioServiceController.isPlayingNotRadio()) {
			updateUi(20, 50);
			result = true;
		}
		return result;
	}

	@Override
	public boolean onStartNative() {
		audioServiceController.log("Start native: play file");
		updateUi(20, 10);
		GoogleAnalytics.startPingTimer(this.context);
		return true;
	}

	@Override
	public boolean onStopNative(int stoppingContext, int position) {
		GoogleAnalytics.cancelPingTimer();
		updateUi(20, 30);
		audioServiceController.log("Stop episode");
		//stopped by end, user or error: if the preroll has finished, start the episode
		if(stoppingContext == 1 || 
				stoppingContext == 0 || 
				stoppingContext == 3){
			audioServiceController.log("Stop episode: no interupt, mabe preroll finished?");
			
			// A preroll in PREROLL_PLAYING is set to PREROLL_DONE before playEpisode runs. The
			// episode's own later stop then takes the else branch instead of starting the episode
			// again.
			if(audioServiceController.getEpisodeInfo().getPrerollRequest() == AudioServiceController.PREROLL_PLAYING){
				audioServiceController.getEpisodeInfo().setPrerollRequest(AudioServiceController.PREROLL_DONE);
				audioServiceController.log("Stop episode: yes, preroll stopped - call playEpisode");
				audioServiceController.saveLastEpisodePosition(position);
				Bundle extras = new Bundle();
				extras.putBoolean("EPISODE_HIDE_TRACK", false);
				updateUi(20, 30, extras);
				audioServiceController.playEpisode();
			}else{
				// With no preroll pending, the episode URL is cleared, and runNextPlay runs only
				// when the stream-interrupt flag is set. Any other preroll state changes nothing.
				if(audioServiceController.getEpisodeInfo().getPrerollRequest() == AudioServiceController.PREROLL_DONE || 
						audioServiceController.getEpisodeInfo().getPrerollRequest() == AudioServiceController.PREROLL_NONE){
					audioServiceController.getMediaServiceFacade().setEpisodeAudioUrl("");
					if(audioServiceController.isStreamInterrupt()) {
						audioServiceController.log("Stop episode: and call next play");
						audioServiceController.runNextPlay();
					}else{
						audioServiceController.log("Stop episode: and call next play");
					}
				}
				audioServiceController.log("Stop episode: no, wait user action.");
			}
		}else if(stoppingContext == 2 || 
				stoppingContext == 4 || 
				stoppingContext == 5){
			audioServiceController.log("Stop episode: stop context = " + stoppingContext);
			String currentEpisodeId = audioServiceController.getEpisodeInfo().getEpisodeId();
			String previousEpisodeId = audioServiceController.getPreviousEpisodeInfo().getEpisodeId();
			// The position is saved only when both episode ids are non-empty. When the ids match
			// ignoring case the current episode's preroll request is tested, otherwise the
			// previous one's, so "ep1" and "EP1" count as the same episode.
			if(!TextUtils.isEmpty(currentEpisodeId) && !TextUtils.isEmpty(previousEpisodeId)) {
				if(currentEpisodeId.equalsIgnoreCase(previousEpisodeId)){
					audioServiceController.log("Stop episode: episode was interupted stop context = " + stoppingContext);
					if(audioServiceController.getEpisodeInfo().getPrerollRequest() == 5){
						audioServiceController.saveLastEpisodePosition(position);
					}
				}else{
					audioServiceController.log("Stop episode: episode was changed stop context = " + stoppingContext);
					if(audioServiceController.getPreviousEpisodeInfo().getPrerollRequest() == 5){
						audioServiceController.saveLastEpisodePosition(position);
					}
				}
			}
		}else {
			audioServiceController.log("Stop episode: unknown stop context = " + stoppingContext);
		}
		return true;
	}

	@Override
	public boolean onPauseNative(int position) {
		GoogleAnalytics.cancelPingTimer();
		// The position is saved only when the preroll request equals 5, the same test used on
		// interrupt stops.
		if(audioServiceController.getEpisodeInfo().getPrerollRequest() == 5){
			audioServiceController.saveLastEpisodePosition(position);
		}
		audioServiceController.log("Paused episode");
		updateUi(20, 20);
		return true;
	}

	@Override
	public boolean onResumeNative() {
		audioServiceController.log("Resume: episode");
		GoogleAnalytics.startPingTimer(this.context);
		updateUi(20, 25);
		return true;
	}

	@Override
	public boolean onBufferingPercentNative(int buffer) {
		boolean result = false;
		// The buffer percentage goes out under BUFFER_PERCENT only while an episode is playing;
		// otherwise false is returned.
		if(audioServiceController.isEpisodePlaying()) {
			Bundle bundle = new Bundle();
			bundle.putInt(MediaPlayerService.BUFFER_PERCENT, buffer);
			updateUi(20, 40, bundle);
			result = true;
		}
		return result;
	}
	
}
