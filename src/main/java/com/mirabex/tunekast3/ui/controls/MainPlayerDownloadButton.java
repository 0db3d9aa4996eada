/*
 * Shows the main player's downloads button. setupView makes its layout visible, registers the
 * layout and the button under the shared main-player button width and size ids, and gives the
 * button a click listener that opens the downloads screen. Only the button image reacts to taps,
 * not the surrounding layout.
 */
package com.mirabex.tunekast3.ui.controls;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.DownloadsActivity;
import com.mirabex.tunekast3.activities.TrafficActivity;
import com.mirabex.tunekast3.ui.UiControl;
import com.mirabex.tunekast3.ui.UiController;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;

import java.util.HashMap;

public class MainPlayerDownloadButton extends UiControl {
	private RelativeLayout layout;
	private View button;

	public MainPlayerDownloadButton(UiController player, int id) {
		super(player, id);
	}

	@Override
	public void setupView(UiCalculations uiCalculations, View parentView) {
		super.setupView(uiCalculations, parentView);

		layout = (RelativeLayout) parentView.findViewById(R.id.player_download_layout);
		button = parentView.findViewById(R.id.player_download_image_view);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The intent names DownloadsActivity and this app's package. It is passed,
                // together with the TrafficActivity class, to the app's openActivity helper, which
                // receives both.
                Intent activityIntent = new Intent();
                activityIntent.setClass(layout.getContext(), DownloadsActivity.class);
                activityIntent.setPackage(layout.getContext().getPackageName());
                MirabexAppUtils.openActivity(layout.getContext(), TrafficActivity.class, activityIntent);

			}
		});

		layout.setVisibility(View.VISIBLE);
		uiCalculations.setup(R.id.ui_main_player_button_layout_width, layout);
		uiCalculations.setup(R.id.ui_main_player_button_size, button);
	}

	@Override
	public String getName() {
		return "Downloads controller";
	}

	@Override
	public HashMap<String, View> listUsedViews() {
		HashMap<String, View> views = new HashMap<String, View>();
		views.put("layout", layout);
		views.put("button", button);
		return views;
	}
}
