/*
 * Drives the main player's three-state button: exactly one of the play, stop and load views is
 * visible, and all three share the parent class's clickListener. setupView binds the views and
 * calls updateCurrent, which reads the raw audio service state. onMessage maps action codes either
 * to a visible button or to enabling and disabling all three views. While isLockForAd is set (by
 * 802, cleared by 803), every show method and updateCurrent return early, which freezes the
 * current view.
 */
package com.mirabex.tunekast3.ui.controls;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.mirabex.media.MediaPlayerService;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.ui.UiController;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;

import java.util.HashMap;

public class MainPlayPauseControl extends PlayPauseControl {
	private ViewGroup buttonLayout;
	private View playButtonView;
	private View stopButtonView;
	private View loadButtonView;
	
	/**
	 * Reset in setupView so a rebuilt view does not start frozen.
	 */
	private boolean isLockForAd = false;

	public MainPlayPauseControl(UiController player, int id) {
		super(player, id);
	}

	@Override
	protected void pauseOrStopAudio() {
		player.getAudioController().pauseRadio();
	}

	@Override
	protected void playOrResumeAudio() {
		player.getAudioController().playRadio();
	}

	@Override
	public void setupView(UiCalculations uiCalculations, View parentView) {
		super.setupView(uiCalculations, parentView);
		
		isLockForAd = false;

		buttonLayout = (ViewGroup) parentView.findViewById(R.id.player_play_button_layout);
		playButtonView = buttonLayout.findViewById(R.id.player_play_image_view);
		stopButtonView = buttonLayout.findViewById(R.id.player_stop_image_view);
		loadButtonView = buttonLayout.findViewById(R.id.player_load_image_view);

		playButtonView.setOnClickListener(clickListener);
		stopButtonView.setOnClickListener(clickListener);
		loadButtonView.setOnClickListener(clickListener);

		uiCalculations.setup(R.id.player_play_button_layout, buttonLayout);
		
		updateCurrent();
	}

	private synchronized void updateCurrent() {
		if (isLockForAd) {
			return;
		}
		// When the service context belongs to another player, the stop button is shown and the
		// enabled state is left untouched.
		if (player.isMyContext(player.getAudioController().getRawAudioServiceContext())) {
			int state = player.getAudioController().getRawAudioServiceState();
			// Any state other than playing or buffering, including unknown values, shows stop.
			// After that, the views are disabled while the controller reports preroll audio.
			if (state == MediaPlayerService.STATE_PLAYING) {
				showPlayButton();
			} else if (state == MediaPlayerService.STATE_BUFFERING) {
				showLoadButton();
			} else {
				showStopButton();
			}
			lockPlayer(isPlayerLocked());
		} else {
			showStopButton();
		}
	}

	private boolean isPlayerLocked() {
		return player.getAudioController().isPrerollAudio() ;
	}

	/**
	 * Changes only the enabled state, not visibility, so a locked view stays on screen but ignores
	 * taps.
	 */
	private void lockPlayer(boolean isLock) {
		boolean isEnabled = !isLock;
		stopButtonView.setEnabled(isEnabled);
		playButtonView.setEnabled(isEnabled);
		loadButtonView.setEnabled(isEnabled);
	}

	private void fadeOutInView(View view) {
	}

	public void showPlayButton() {
		if (isLockForAd) {
			return;
		}
		stopLoadingAnimation();

		stopButtonView.setVisibility(View.GONE);
		loadButtonView.setVisibility(View.GONE);
		playButtonView.setVisibility(View.VISIBLE);

		fadeOutInView(playButtonView);
	}

	public void showStopButton() {
		if (isLockForAd) {
			return;
		}
		stopLoadingAnimation();

		playButtonView.setVisibility(View.GONE);
		loadButtonView.setVisibility(View.GONE);
		stopButtonView.setVisibility(View.VISIBLE);

		fadeOutInView(stopButtonView);
	}

	public void showLoadButton() {
		if (isLockForAd) {
			return;
		}
		// Unlike the other two show methods, this one starts the spinner. startLoadingAnimation
		// skips the start when an animation is already attached, so repeated calls keep a single
		// rotation.
		playButtonView.setVisibility(View.GONE);
		stopButtonView.setVisibility(View.GONE);
		loadButtonView.setVisibility(View.VISIBLE);
		
		startLoadingAnimation();

		fadeOutInView(loadButtonView);
	}

	@Override
	public void onMessage(int category, int action, Bundle data) {

		switch (action) {
		case 10:
			showPlayButton();
			break;
		case 25:
			updateCurrent();
			break;
		case 20:
		case 30:
			showStopButton();
			break;
		case 50:
			showLoadButton();
			break;
		case 800:
			lockPlayer(true);
			break;
		case 801:
			lockPlayer(false);
			break;
		// Order matters: showLoadButton must run before the flag is set, because it returns early
		// once the flag is true. The spinner then stays until 803 clears the flag and
		// updateCurrent restores the real state.
		case 802:
			lockPlayer(true);
			showLoadButton();
			isLockForAd = true;
			
			break;
		case 803:
			isLockForAd = false;
			updateCurrent();
			break;
		default:
			break;
		}
	}

	@Override
	public HashMap<String, View> listUsedViews() {
		HashMap<String, View> list = new HashMap<String, View>();
		list.put("Root layout", buttonLayout);
		list.put("Play button", playButtonView);
		list.put("Load button", loadButtonView);
		list.put("Stop button", stopButtonView);
		return list;
	}

	@Override
	public String getName() {
		return "Play-Pause control";
	}
	
	private void startLoadingAnimation() {
        if (loadButtonView.getAnimation() == null) {
            loadButtonView.startAnimation(                    
                    getRotationAnimation(2000));
        }
    }

    private void stopLoadingAnimation() {
        if (loadButtonView.getAnimation() != null) {
            loadButtonView.clearAnimation();
        }
    }
    
    /**
     * Rotates from 360 to 0 degrees about the view's centre (0.5 of its width and height), so the
     * view turns counter-clockwise and repeats forever. With 2000 passed in, one turn takes two
     * seconds.
     */
    private Animation getRotationAnimation(int duration) {
        Animation animation = new RotateAnimation(360, 0, 
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,  
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);  
        animation.setDuration(duration);  
        animation.setRepeatCount(RotateAnimation.INFINITE);  
        return animation;  
    }
}
