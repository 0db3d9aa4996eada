/*
 * Reports the alarm intro's native start, buffering, pause and resume to the UI under state
 * context 40, and passes end and error stops to the controller's continueAlarmIntro.
 */
package com.mirabex.tunekast3.broadcastfilters;

import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.axhive.logging.LogFactory;

public class MediaServiceAlarmIntroFilter extends MediaServiceFilter {

	public MediaServiceAlarmIntroFilter(AudioServiceController audioServiceController) {
		super(audioServiceController);
	}

	@Override
	public int getFilterContext() {
		return 7;
	}

	@Override
	public String getName() {
		return "AlarmIntroFilter";
	}
	
	@Override
	public boolean onStopNative(int stoppingContext, int position) {
		// Only user, end and error stops return true, so an interrupt or any other context returns
		// false. End passes false to continueAlarmIntro and error passes true; a user stop only
		// writes an error-level log entry.
		boolean result = false;
		if(stoppingContext == 0){
			result = true;
			LogFactory.get().e(AudioServiceController.class, "Alarm intro stopped");
		}else if(stoppingContext == 1){
			result = true;
			audioServiceController.continueAlarmIntro(false);
		}else if(stoppingContext == 3){
			result = true;
			audioServiceController.continueAlarmIntro(true);
		}
		return result;
	}
	
	@Override
	public boolean onBufferingNative() {
		updateUi(40, 50);
		return true;
	}

	@Override
	public boolean onStartNative() {
		audioServiceController.log("Start Alarm Intro");
		updateUi(40, 10);
		return true;
	}

	@Override
	public boolean onPauseNative(int position) {
		audioServiceController.log("Paused Alarm intro");
		updateUi(40, 20);
		return true;
	}

	@Override
	public boolean onResumeNative() {
		audioServiceController.log("Resume: Alarm intro");
		updateUi(40, 25);
		return true;
	}

}
