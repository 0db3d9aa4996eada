/*
 * Looks up three car-mode background images (play, volume and weather) in the parent view. Each is
 * registered with the UI calculations under the same resource id it was found by. The control
 * keeps the references but changes nothing else about the images.
 */
package com.mirabex.tunekast3.ui.controls;

import android.view.View;
import android.widget.ImageView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.ui.UiControl;
import com.mirabex.tunekast3.ui.UiController;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;

public class CarModeIconsControl extends UiControl {
	
	private ImageView playImage;
	private ImageView volumeImage;
	private ImageView weatherImage;

	public CarModeIconsControl(UiController player, int id) {
		super(player, id);
	}

	@Override
	public void setupView(UiCalculations calculations, View parentView) {
		super.setupView(calculations, parentView);

		// The casts assume each id resolves to an ImageView in this layout; a missing id leaves
		// the field null, and that null is what gets passed to the setup call.
		playImage = (ImageView) parentView.findViewById(R.id.car_mode_background_play);
		volumeImage = (ImageView) parentView.findViewById(R.id.car_mode_background_volume);
		weatherImage = (ImageView) parentView.findViewById(R.id.car_mode_background_weather);

		calculations.setup(R.id.car_mode_background_play, playImage);
		calculations.setup(R.id.car_mode_background_volume, volumeImage);
		calculations.setup(R.id.car_mode_background_weather, weatherImage);
    }
}
