/*
 * Finds the car-mode ad panel, its banner view and its close button in the parent view during
 * setup. It then hides the panel with GONE, so the panel takes no layout space. This class never
 * makes the panel visible again.
 */
package com.mirabex.tunekast3.ui.controls;

import android.view.View;
import android.widget.RelativeLayout;

import com.admarvel.android.ads.AdMarvelView;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.ui.UiControl;
import com.mirabex.tunekast3.ui.UiController;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;

public class CarModeAdPannelControl extends UiControl {
	private View closeButton;

	private RelativeLayout adLayout;
	private AdMarvelView adView;

	public CarModeAdPannelControl(UiController player, int id) {
		super(player, id);
	}

	@Override
	public void setupView(UiCalculations calculations, View parentView) {
		super.setupView(calculations, parentView);

		adLayout = (RelativeLayout) parentView.findViewById(R.id.car_mode_ad_panel);
		adView = (AdMarvelView) parentView.findViewById(R.id.car_mode_banner);
		closeButton = parentView.findViewById(R.id.car_mode_close_banner);

		adLayout.setVisibility(View.GONE);
	}
}
