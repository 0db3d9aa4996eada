package com.mirabex.tunekast3.broadcastfilters;

import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.models.TrafficItem;

public class MediaServiceTrafficAudioFilter extends MediaServiceFilter {

	public MediaServiceTrafficAudioFilter(AudioServiceController audioServiceController) {
		super(audioServiceController);
	}

	@Override
	public int getFilterContext() {
		return 8;
	}

	@Override
	public String getName() {
		return "TrafficAudioFilter";
	}
	
	@Override
	public boolean onStopClib(int stoppingContext) {
		return super.onStopClib(stoppingContext);
	}
	
	/**
	 * Off the traffic screen, ends play-all and restores the stored service state if there is one.
	 * On the traffic screen, it only reports that audio stopped.
	 */
	private void stopPlay() {
		if(!audioServiceController.getTrafficHelper().isTrafficScreen()) {
			//stop in behind
			audioServiceController.getTrafficHelper().setPlayAll(false);
			//restore previous play
			Object state = audioServiceController.getTrafficHelper().getServiceState();
			if(state != null) {
				audioServiceController.restoreCurrent(state);
			}
		}else{
			audioServiceController.getTrafficHelper().onAudioStopped();
		}
	}
	
	@Override
	public boolean onStopNative(int stoppingContext, int position) {
		boolean result = true;
		// User stops always go through stopPlay. End and Error continue play-all if it is on, and
		// otherwise stop the same way. Interrupt and other contexts do nothing, and the result is
		// always true.
		if(stoppingContext == 0){
			//stop by user click element
			stopPlay();
		}else if(stoppingContext == 1 || 
				stoppingContext == 3){
			//calculate if we have play all process
			if(audioServiceController.getTrafficHelper().isPlayAll()) {
				//if play all process and current screen traffic - create new play
				if(!audioServiceController.getTrafficHelper().isTrafficScreen()) {
					//if current screen not traffic, restore current play
					Object state = audioServiceController.getTrafficHelper().getServiceState();
					if(state != null) {
						audioServiceController.restoreCurrent(state);
					}
				}else{
					TrafficItem nextItem = audioServiceController.getTrafficHelper().getNextPlayAllItem();
					if(nextItem != null) {
						//if next play available, request for play
						audioServiceController.playTraffic(true, nextItem.getId(), nextItem.getAudioUrl());
						//request for update traffic
						audioServiceController.getTrafficHelper().onNeedUpdate();
					}else{
						audioServiceController.getTrafficHelper().onAudioStopped();
					}
				}
			}else{
				//if not playing all - make stop and restore
				stopPlay();
			}
		}
		return result;
	}
	
	@Override
	public boolean onBufferingNative() {
		updateUi(50, 50);
		return true;
	}

	@Override
	public boolean onStartNative() {
		audioServiceController.log("Start Weather audio");
		updateUi(50, 10);
		// A traffic update is requested on start only while the traffic screen is shown.
		if(audioServiceController.getTrafficHelper().isTrafficScreen()) {
			audioServiceController.getTrafficHelper().onNeedUpdate();
		}
		return true;
	}

	@Override
	public boolean onPauseNative(int position) {
		audioServiceController.log("Paused Weather audio");
		updateUi(50, 20);
		return true;
	}

	@Override
	public boolean onResumeNative() {
		audioServiceController.log("Resume: Weather audio");
		updateUi(50, 25);
		return true;
	}

}
