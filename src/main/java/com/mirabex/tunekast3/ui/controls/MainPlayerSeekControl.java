/*
 * Binds the main player's seek bar, timer, rewind and forward views and hides every one of them,
 * so this control shows nothing. The views are kept in fields, but nothing else in the class reads
 * them after setup. Each lookup searches the root passed to setupView, and each cast assumes the
 * layout declares that id with the matching view type; a different type fails with a
 * ClassCastException.
 */
package com.mirabex.tunekast3.ui.controls;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.ui.UiControl;
import com.mirabex.tunekast3.ui.UiController;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;

public class MainPlayerSeekControl extends UiControl {

    public MainPlayerSeekControl(UiController player, int id) {
        super(player, id);
    }

    private RelativeLayout seekBarLayout;
    private SeekBar seekBar;

    private RelativeLayout leftTimerLayout;
    private TextView leftTimerTextView;

    private RelativeLayout leftRewindLayout;
    private ImageView leftRewindImageView;

    private RelativeLayout rightTimerLayout;
    private TextView rightTimerTextView;

    private RelativeLayout rightForwardLayout;
    private ImageView rightForwardImageView;

    private ImageView playerRewindImageView;
    private ImageView playerForwardImageView;

    @Override
    public void setupView(UiCalculations calculations, View root) {
        super.setupView(calculations, root);

        seekBarLayout = (RelativeLayout) root.findViewById(R.id.player_progress_layout);
        seekBar = (SeekBar) root.findViewById(R.id.player_progress_bar);

        leftTimerLayout = (RelativeLayout) root.findViewById(R.id.player_left_timer_layout);
        leftTimerTextView = (TextView) root.findViewById(R.id.player_left_timer_text_view);

        leftRewindLayout = (RelativeLayout) root.findViewById(R.id.player_left_rewind_layout);
        leftRewindImageView = (ImageView) root.findViewById(R.id.player_left_rewind_image_view);

        rightTimerLayout = (RelativeLayout) root.findViewById(R.id.player_right_timer_layout);
        rightTimerTextView = (TextView) root.findViewById(R.id.player_right_timer_text_view);

        rightForwardLayout = (RelativeLayout) root.findViewById(R.id.player_right_rewind_layout);
        rightForwardImageView = (ImageView) root.findViewById(R.id.player_right_rewind_image_view);

        playerRewindImageView = (ImageView) root.findViewById(R.id.player_rewind_image_view);
        playerForwardImageView = (ImageView) root.findViewById(R.id.player_forward_image_view);

        // INVISIBLE keeps the seek bar layout's space in its parent, so the neighbouring views
        // keep their positions. The other views use GONE and give up their space entirely.
        seekBarLayout.setVisibility(View.INVISIBLE);
        leftTimerLayout.setVisibility(View.GONE);
        leftRewindLayout.setVisibility(View.GONE);
        rightTimerLayout.setVisibility(View.GONE);
        rightForwardLayout.setVisibility(View.GONE);
        playerRewindImageView.setVisibility(View.GONE);
        playerForwardImageView.setVisibility(View.GONE);
    }
}
