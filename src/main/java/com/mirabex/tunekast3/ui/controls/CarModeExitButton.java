/*
 * Wires the car-mode exit view. Setup finds the view, registers it with the UI calculations under
 * its own id, and gives it a click listener that asks the UI manager to remove the car-mode
 * player.
 */
package com.mirabex.tunekast3.ui.controls;

import android.view.View;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.ui.UiControl;
import com.mirabex.tunekast3.ui.UiController;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;

public class CarModeExitButton extends UiControl {
	private View exitView;

	public CarModeExitButton(UiController player, int id) {
		super(player, id);
	}

	@Override
	public void setupView(UiCalculations calculations, View parentView) {
		super.setupView(calculations, parentView);

		exitView = parentView.findViewById(R.id.car_mode_exit);

		calculations.setup(R.id.car_mode_exit, exitView);
		
		exitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The removal is posted to the player's handler instead of running inside onClick,
				// so it runs as a later handler message after this click callback has returned.
				player.getHandler().post(new Runnable() {
					@Override
					public void run() {
						player.getUiManager().removeCarModePlayer();
					}
				});
			}
		});
    }
}
