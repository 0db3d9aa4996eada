/*
 * Shows the car-mode playback status as text. setupView picks the starting label from the audio
 * controller, and onMessage later switches the label by action code. One action shows a large
 * toast instead of changing the label. The label setters only replace the text, so they must not
 * run before setupView has found the status view.
 */
package com.mirabex.tunekast3.ui.controls;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.ui.UiControl;
import com.mirabex.tunekast3.ui.UiController;
import com.mirabex.tunekast3.utils.CustomToast;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;

public class CarModeStateControl extends UiControl {
	private TextView statusView;

	public CarModeStateControl(UiController player, int id) {
		super(player, id);
	}

	@Override
	public void setupView(UiCalculations calculations, View parentView) {
		super.setupView(calculations, parentView);

		statusView = (TextView) parentView.findViewById(R.id.car_mode_status_label);
		
		// Playing is checked first, so if the controller reports several states at once the
		// playing label wins; when none match, the label is cleared.
		if (this.player.getAudioController().isPlaying()) {
			setLabelPlaying();
		} else if (this.player.getAudioController().isBuffering()) {
			setLabelBuffering();
		} else if (this.player.getAudioController().isStopped()) {
			setLabelStopped();
		} else {
			statusView.setText("");
		}
	}

	public void setLabelBuffering() {
		statusView.setText(R.string.car_mode_status_connecting);
	}

	public void setLabelPlaying() {
		statusView.setText(R.string.car_mode_status_playing);
	}

	public void setLabelStopped() {
		statusView.setText(R.string.car_mode_status_stopped);
	}

	public void setError() {
		Context context = statusView.getContext();
		CustomToast.showBigToast(context, context.getString(R.string.stream_reconnected));
	}

	@Override
	public void onMessage(int category, int action, Bundle data) {
		super.onMessage(category, action, data);

		// Only the action is inspected and category is ignored. 40 and 50 both give the connecting
		// label, 100 shows a toast and leaves the label as it is, and unlisted actions change
		// nothing.
		switch (action) {
		case 10:
		case 25:
			setLabelPlaying();
			break;
		case 20:
		case 30:
			setLabelStopped();
			break;
		case 40:
			setLabelBuffering();
			break;
		case 50:
			setLabelBuffering();
			break;
		case 100:
			setError();
			break;
		default:
			break;
		}
	}
}
