/*
 * Drives breaking-news playback from native player events. Start marks news as playing and clears
 * the stream-interrupt flag. A stop either ends the news through onBreakingNewsFinishPlaying or
 * calls playBreakingNews again. Pause and resume use the controller's finish and next-play paths.
 * UI updates use state context 10, the same one the radio and pre-roll filters use.
 */
package com.mirabex.tunekast3.broadcastfilters;

import android.os.SystemClock;

import com.mirabex.tunekast3.controllers.AudioServiceController;

public class MediaServiceBreakingNewsFilter extends MediaServiceFilter {

	public MediaServiceBreakingNewsFilter(AudioServiceController audioServiceController) {
		super(audioServiceController);
	}

	@Override
	public int getFilterContext() {
		return 4;
	}

	@Override
	public String getName() {
		return "BreakingNewsFilter";
	}
	
	@Override
	public boolean onBufferingNative() {
		// Buffering is reported only while something other than radio is playing.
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
		audioServiceController.log("Start native: breaking news");
		updateUi(10, 10);
		audioServiceController.setBreakingNewsPlaying(true);
		return true;
	}

	@Override
	public boolean onStopNative(int stoppingContext, int position) {
		audioServiceController.log("Stop breaking news");
		// Apart from logging, stops are ignored unless the state controller says breaking news is
		// being processed.
		if(audioServiceController.getStateController().isProcessingBreakingNews()){
			audioServiceController.log("Stopping news....");
			// Every recognised stop first cancels the periodic UI update timer. Interrupt and user
			// stops finish the news, and an interrupt also sets the stream-interrupt flag. End and
			// error stops call playBreakingNews instead.
			if(stoppingContext == 2){
				audioServiceController.log("Stop news by interupt");
				audioServiceController.stopTimerForPeriodicallyBreakingNewsUIUpdate();
				audioServiceController.setStreamInterrupt(true);
				updateUi(10, 20);
				audioServiceController.setBreakingNewsPlaying(true);
				audioServiceController.onBreakingNewsFinishPlaying(SystemClock.elapsedRealtime(), false, false);
			}else if(stoppingContext == 0){
				audioServiceController.log("Stop news by User");
				audioServiceController.stopTimerForPeriodicallyBreakingNewsUIUpdate();
				updateUi(10, 20);
				audioServiceController.setBreakingNewsPlaying(true);
				audioServiceController.onBreakingNewsFinishPlaying(SystemClock.elapsedRealtime(), false, false);
			}else if(stoppingContext == 1){
				audioServiceController.log("Stop news by end");
				audioServiceController.stopTimerForPeriodicallyBreakingNewsUIUpdate();
				audioServiceController.setBreakingNewsPlaying(true);
				audioServiceController.playBreakingNews();
			}else if(stoppingContext == 3){
				audioServiceController.log("Stop news by error - play");
				audioServiceController.stopTimerForPeriodicallyBreakingNewsUIUpdate();
				audioServiceController.playBreakingNews();
			}else{
				audioServiceController.log("Stop news, stop context - unknown");
			}
		}else{
			audioServiceController.log("Stop breaking news, beacuse finished");
		}
		return true;
	}

	@Override
	public boolean onPauseNative(int position) {
		audioServiceController.log("Paused breaking news - call finished");
		updateUi(10, 20);
		// A pause counts as the news ending, with the same arguments as a user stop.
		audioServiceController.onBreakingNewsFinishPlaying(SystemClock.elapsedRealtime(), false, false);
		return true;
	}

	@Override
	public boolean onResumeNative() {
		audioServiceController.log("Resume: breaking news - call next");
		audioServiceController.runNextPlay();
		return true;
	}

}
