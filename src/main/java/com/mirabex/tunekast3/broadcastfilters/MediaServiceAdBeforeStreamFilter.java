/*
 * Reacts to native player events while a pre-roll ad plays ahead of the stream, sending UI updates
 * under state context 10 and handing control back to the controller when the ad ends. Starting
 * clears the controller's stream-interrupt flag. Stopping, pausing and resuming go through the
 * controller's pre-roll completion and next-play calls. Its filter context is 2.
 */
package com.mirabex.tunekast3.broadcastfilters;

import android.os.SystemClock;

import com.mirabex.tunekast3.controllers.AudioServiceController;

public class MediaServiceAdBeforeStreamFilter extends MediaServiceFilter {

	public MediaServiceAdBeforeStreamFilter(AudioServiceController audioServiceController) {
		super(audioServiceController);
	}

	@Override
	public int getFilterContext() {
		return 2;
	}

	@Override
	public String getName() {
		return "AdBeforeStreamFilter";
	}
	
	@Override
	public boolean onBufferingNative() {
		// Buffering is reported, and true returned, only while the controller says something other
		// than radio is playing.
		boolean result = false;
		if(audioServiceController.isPlayingNotRadio()) {
			updateUi(10, 50);
			result = true;
		}
		return result;
	}

	@Override
	public boolean onStartNative() {
		audioServiceController.setStreamInterrupt(false);
		audioServiceController.log("Start native: ad before stream");
		updateUi(10, 10);
		updateUi(10, 800);
		return true;
	}

	@Override
	public boolean onStopNative(int stoppingContext, int position) {
		audioServiceController.log("Stop ad before stream");
		// The 801 update goes out on every stop, before the check for a pre-roll in progress.
		updateUi(10, 801);
		// Only a pre-roll still being processed is finished, with the ad-played flag cleared
		// first. User and interrupt stops refresh the UI and pass false as the last argument to
		// onPreRollAudioFinished; end and error stops pass true. An interrupt also sets the
		// stream-interrupt flag.
		if(audioServiceController.getStateController().isProcessingPreRollAudio()){
			audioServiceController.getStateController().setAudioAdPlayed(false);
			audioServiceController.log("Stopping Ad Audio....");
			if(stoppingContext == 2){
				audioServiceController.log("Ad Audio Stop by interupt");
				audioServiceController.setStreamInterrupt(true);
				updateUi(10, 20);
				audioServiceController.onPreRollAudioFinished(SystemClock.elapsedRealtime(), false, false);
			}else if(stoppingContext == 0){
				audioServiceController.log("Ad Audio Stop by user");
				updateUi(10, 20);
				audioServiceController.onPreRollAudioFinished(SystemClock.elapsedRealtime(), false, false);
			}else if(stoppingContext == 1){
				audioServiceController.log("Ad Audio Stop by end");
				audioServiceController.onPreRollAudioFinished(SystemClock.elapsedRealtime(), false, true);
			}else if(stoppingContext == 3){
				audioServiceController.log("Ad Audio Stop by error");
				audioServiceController.onPreRollAudioFinished(SystemClock.elapsedRealtime(), false, true);
			}else{
				audioServiceController.log("Stop preRoll, stop context - unknown");
			}
		}else{
			audioServiceController.log("Stop preRoll, beacuse finished or Not started");
		}
		return true;
	}

	@Override
	public boolean onPauseNative(int position) {
		audioServiceController.log("Paused ad before strea - call finished");
		updateUi(10, 20);
		// A pause counts as the ad finishing, with the same arguments as a user stop, so a later
		// resume goes to runNextPlay rather than back to the ad.
		audioServiceController.onPreRollAudioFinished(SystemClock.elapsedRealtime(), false, false);
		return true;
	}

	@Override
	public boolean onResumeNative() {
		audioServiceController.log("Resume: ad before stream - call next");
		audioServiceController.runNextPlay();
		return true;
	}

}
