/*
 * Shows the main player's traffic button and, on click, opens TrafficActivity carrying the last
 * URL given to setTrafficUrl. setupView binds the image and its layout to one listener and sizes
 * both through UiCalculations. setBackground can swap the image only after setupView has bound the
 * views.
 */
package com.mirabex.tunekast3.ui.controls;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.TrafficActivity;
import com.mirabex.tunekast3.ui.RadioPlayer;
import com.mirabex.tunekast3.ui.UiControl;
import com.mirabex.tunekast3.ui.UiController;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;

import java.util.HashMap;

public class MainPlayerTrafficButton extends UiControl {

    private RelativeLayout layout;
    private View button;
    private String trafficUrl;

    public MainPlayerTrafficButton(UiController player, int id) {
        super(player, id);
    }

    @Override
    public String getName() {
        return "Traffic controller";
    }

    /**
     * Does nothing until setupView has bound the button. The view is cast to ImageView, so the
     * layout must declare that id as one.
     */
    @SuppressWarnings("deprecation")
    public void setBackground(Drawable d) {
        if (button != null) {
            ((ImageView) button).setImageDrawable(d);
        }
    }

    /**
     * Read at click time, not at setup, so a URL set after setupView is still the one sent. A null
     * value is sent as a null extra.
     */
    public void setTrafficUrl(String trafficUrl) {
        this.trafficUrl = trafficUrl;
    }

    @Override
    public void setupView(UiCalculations calculations, View root) {
        super.setupView(calculations, root);
        layout = (RelativeLayout) root.findViewById(R.id.player_traffic_layout);
        button = root.findViewById(R.id.player_traffic_image_view);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The intent names both the activity class and this app's package, then goes to
                // MirabexAppUtils.openActivity with the layout's context.
                Intent activityIntent = new Intent();
                activityIntent.setClass(layout.getContext(), TrafficActivity.class);
                activityIntent.putExtra("nxt_scrn_url", trafficUrl);
                activityIntent.setPackage(layout.getContext().getPackageName());
                MirabexAppUtils.openActivity(layout.getContext(), TrafficActivity.class,
                        activityIntent);
            }
        };

        button.setOnClickListener(onClickListener);
        layout.setOnClickListener(onClickListener);

        layout.setVisibility(View.VISIBLE);

        calculations.setup(R.id.ui_main_player_button_layout_width, layout);
        calculations.setup(R.id.ui_main_player_button_size, button);

        // The left margin is applied only when the player, cast to RadioPlayer, reports weather
        // support. Otherwise the layout keeps its laid-out margin.
        if (((RadioPlayer)player).isSupportWeather()) {
            calculations.setup(R.id.ui_main_player_button_left_margin, layout);
        }


    }


    @Override
    public HashMap<String, View> listUsedViews() {
        HashMap<String, View> views = new HashMap<String, View>();
        views.put("layout", layout);
        views.put("button", button);
        return views;
    }
}
