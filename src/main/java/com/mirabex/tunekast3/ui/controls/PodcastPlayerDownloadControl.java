/*
 * Download button for the podcast player that either queues the player's current download item or
 * removes it from the downloader by id. Three show methods switch the views between not started
 * (enabled button), in progress (progress ring over its background, button hidden) and complete
 * (disabled button), and the owner calls them as the download changes. setupView ends in the
 * complete state. The outer layout forwards clicks to download or cancel depending on which view
 * is showing.
 */
package com.mirabex.tunekast3.ui.controls;

import android.view.View;
import android.widget.RelativeLayout;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.utils.CircleProgressView;
import com.mirabex.tunekast3.ui.PodcastPlayer;
import com.mirabex.tunekast3.ui.UiControl;
import com.mirabex.tunekast3.ui.UiController;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;

import java.util.HashMap;

public class PodcastPlayerDownloadControl extends UiControl {
    private RelativeLayout layout;
    private View button;
    private View progressBackground;

    private CircleProgressView progressView;

    public PodcastPlayerDownloadControl(UiController player, int offset) {
        super(player, offset);
    }

    @Override
    public void setupView(UiCalculations calculations, View root) {
        super.setupView(calculations, root);
        layout = (RelativeLayout) root.findViewById(R.id.player_download_layout);
        button = root.findViewById(R.id.player_download_image_view);
        progressBackground = root.findViewById(R.id.player_download_loading_background);
        progressView = (CircleProgressView) root.findViewById(R.id.player_downloads_progress_view);

        // Button and ring are separate targets: the button starts a download and the ring cancels
        // it.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadCurrent();
            }
        });

        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelCurrent();
            }
        });

        // In the complete state the button is disabled, so layout clicks do nothing; while in
        // progress the button is gone and a layout click cancels.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // forward the click only while the button accepts clicks
                if (button.isEnabled()) {
                    // pick the action from the currently visible view
                    if (button.getVisibility() == View.VISIBLE)
                        downloadCurrent();
                    else
                        cancelCurrent();
                }
            }
        });

        layout.setVisibility(View.VISIBLE);

        progressView.setColor(root.getResources().getColor(R.color.color_main_red));
        // With a maximum of 100, showDownloadInProgress takes a percentage; for example, 42.5
        // draws a ring a little under half full.
        progressView.setMaxValue(100);

        // The button, its background and the ring share one size, so the ring fits exactly where
        // the button was.
        calculations.setup(R.id.ui_main_player_button_size, button);
        calculations.setup(R.id.ui_main_player_button_size, progressBackground);
        calculations.setup(R.id.ui_main_player_button_size, progressView);

        // The layout gets both a width and a left margin from the calculations.
        calculations.setup(R.id.ui_main_player_button_layout_width, layout);
        calculations.setup(R.id.ui_main_player_button_left_margin, layout);

        // Starts with the button disabled until the owner reports the real download state.
        showDownloadComplete();
    }

    private void downloadCurrent() {
        PodcastPlayer podcastPlayer = (PodcastPlayer) player;
        podcastPlayer.getDownloader().addItem(podcastPlayer.getDownloadItem());
    }

    private void cancelCurrent() {
        PodcastPlayer podcastPlayer = (PodcastPlayer) player;
        // Cancelling removes by the item's id, while downloading adds the whole item.
        podcastPlayer.getDownloader().removeItem(podcastPlayer.getDownloadItem().getId());
    }

    @Override
    public String getName() {
        return "Downloads controller";
    }

    @Override
    public HashMap<String, View> listUsedViews() {
        HashMap<String, View> res = new HashMap<String, View>();
        res.put("layout", layout);
        res.put("button", button);
        res.put("progress", progressView);
        return res;
    }

    public void showDownloadNotStarted() {
        button.setEnabled(true);
        button.setVisibility(View.VISIBLE);
        progressBackground.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the ring's space in the layout while it is hidden.
        progressView.setVisibility(View.INVISIBLE);
    }

    public void showDownloadInProgress(float percent) {
        button.setEnabled(true);
        button.setVisibility(View.GONE);
        progressBackground.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        progressView.setProgress(percent);
    }

    public void showDownloadComplete() {
        button.setEnabled(false);
        button.setVisibility(View.VISIBLE);
        progressBackground.setVisibility(View.GONE);
        progressView.setVisibility(View.INVISIBLE);
    }
}
