/*
 * Sets up the podcast player's share control. It finds the share layout and image, makes a tap on
 * the image open the episode activity's share menu, and sizes both views through UiCalculations.
 */
package com.mirabex.tunekast3.ui.controls;

import android.view.View;
import android.widget.RelativeLayout;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.ui.PodcastPlayer;
import com.mirabex.tunekast3.ui.UiControl;
import com.mirabex.tunekast3.ui.UiController;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;

import java.util.HashMap;

public class PodcastPlayerShareButton extends UiControl {
    private RelativeLayout layout;
    private View button;

    public PodcastPlayerShareButton(UiController controller, int id) {
        super(controller, id);
    }

    @Override
    public void setupView(UiCalculations calculations, View parentView) {
        super.setupView(calculations, parentView);

        layout = (RelativeLayout)parentView.findViewById(R.id.player_share_layout);
        button = parentView.findViewById(R.id.player_share_image_view);

        // Only the image gets the listener, so taps on the rest of the layout do not open the
        // menu.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((PodcastPlayer)player).getEpisodeActivity().openShareMenu();
            }

        });

        // The button gets the main player button size, and the layout gets that width plus the
        // left margin.
        calculations.setup(R.id.ui_main_player_button_size, button);
        calculations.setup(R.id.ui_main_player_button_layout_width, layout);
        calculations.setup(R.id.ui_main_player_button_left_margin, layout);
    }

    @Override
    public String getName() {
        return "Share button";
    }

    @Override
    public HashMap<String, View> listUsedViews() {
        HashMap<String, View> views = new HashMap<String, View>();

        views.put("layout", layout);
        views.put("button", button);

        return views;
    }

}
