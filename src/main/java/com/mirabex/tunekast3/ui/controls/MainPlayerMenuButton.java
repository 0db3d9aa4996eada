/*
 * Shows the main player's menu button. A tap on either the button image or its surrounding layout
 * sends a local broadcast carrying the text Open menu; this control opens nothing itself. The
 * layout and button are registered under the same shared width and size ids as the downloads
 * button.
 */
package com.mirabex.tunekast3.ui.controls;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.ui.UiControl;
import com.mirabex.tunekast3.ui.UiController;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;

import java.util.HashMap;

public class MainPlayerMenuButton extends UiControl {
	private RelativeLayout layout;
	private View button;

	public MainPlayerMenuButton(UiController player, int id) {
		super(player, id);
	}

	@Override
	public void setupView(UiCalculations uiCalculations, View parentView) {
		super.setupView(uiCalculations, parentView);

		layout = (RelativeLayout) parentView.findViewById(R.id.player_menu_layout);
		button = parentView.findViewById(R.id.player_menu_image_view);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Because the broadcast goes through LocalBroadcastManager, only receivers
				// registered with that manager inside this app process for the menu-click action
				// receive it.
				Intent intent = new Intent();
				intent.setAction("com.mirabex.WEREAM.menuItemClicked");
				intent.putExtra("com.mirabex.WEREAM.menuItemExtras", "Open menu");
                LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
			}
		};

		button.setOnClickListener(listener);
		layout.setOnClickListener(listener);

		layout.setVisibility(View.VISIBLE);
		uiCalculations.setup(R.id.ui_main_player_button_layout_width, layout);
		uiCalculations.setup(R.id.ui_main_player_button_size, button);

	}

	@Override
	public String getName() {
		return "Menu controller";
	}

	@Override
	public HashMap<String, View> listUsedViews() {
		HashMap<String, View> views = new HashMap<String, View>();
		views.put("layout", layout);
		views.put("button", button);
		return views;
	}
}
