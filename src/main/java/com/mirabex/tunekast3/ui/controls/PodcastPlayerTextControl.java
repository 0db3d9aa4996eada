/*
 * Fills the podcast player's title and subtitle area. It shows the current download item's episode
 * title and description, and refreshes them through an episode-change listener registered in
 * setupView. onMessage tracks buffering progress and title strings sent in message data, then
 * posts one shared runnable to the player's handler. That runnable shows either a buffering
 * percentage or the stored title pair. Action codes 300 and 301 unregister and register the
 * episode listener.
 */
package com.mirabex.tunekast3.ui.controls;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirabex.media.MediaPlayerService;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.ui.PodcastPlayer;
import com.mirabex.tunekast3.ui.UiControl;
import com.mirabex.tunekast3.ui.UiController;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;

import java.util.HashMap;

public class PodcastPlayerTextControl extends UiControl {

    private ViewGroup textLayoout;

    private TextView titleTextView;
    private TextView subtitleTextView;

    /**
     * Reads the player's current download item and ignores the two episodes passed in.
     */
    private PodcastPlayer.EpisodeChangedListener episodeChangedListener = new PodcastPlayer.EpisodeChangedListener() {
        @Override
        public void onEpisodeChanged(DownloadItem prevEpisode, DownloadItem nextEpisode) {
            updateTextFromDownloadItem(((PodcastPlayer)player).getDownloadItem());
        }
    };

    /**
     * Only action 200 sets these. updateTitle shows them once buffering ends, in place of the
     * download item's text. They start empty, so leaving buffering before any 200 message blanks
     * both views.
     */
    private String currentTitle = "";
    private String currentSubtitle = "";

    /**
     * A value of -1 marks buffering with no known percent, which updateTitle shows as "0%".
     */
    private int bufferingPercent = 0;
    private boolean isBuffering = false;

    public PodcastPlayerTextControl(UiController controller, int id) {
        super(controller, id);
    }

    @Override
    public void setupView(UiCalculations calculations, View parentView) {
        super.setupView(calculations, parentView);

        textLayoout = (ViewGroup)parentView.findViewById(R.id.player_text_layout);
        titleTextView = (TextView)textLayoout.findViewById(R.id.player_title_text_view);
        subtitleTextView = (TextView)textLayoout.findViewById(R.id.player_subtitle_text_view);

        calculations.setup(R.id.player_text_layout, textLayoout);
        calculations.setup(R.id.player_title_text_view, titleTextView);
        calculations.setup(R.id.player_subtitle_text_view, subtitleTextView);

        updateTextFromDownloadItem(((PodcastPlayer)player).getDownloadItem());

        ((PodcastPlayer)player).registerEpisodeChangedListener(episodeChangedListener);
    }

    /**
     * A null item clears both views; otherwise the episode title and description are shown.
     */
    private void updateTextFromDownloadItem(DownloadItem item) {
        if (item != null) {
            titleTextView.setText(item.getEpisode().getEpisodeTitle());
            subtitleTextView.setText(item.getEpisode().getEpisodeDescription());
        } else {
            titleTextView.setText("");
            subtitleTextView.setText("");
        }
    }

    /**
     * Percent values above 100 are clamped and the field is overwritten; for example, 150 becomes
     * 100 and shows "100%". A negative value shows "0%". The subtitle stays empty while buffering.
     */
    private void updateTitle() {
        if (isBuffering) {
            if (bufferingPercent >= 0) {
                if (bufferingPercent > 100) {
                    bufferingPercent = 100;
                }
                setText(bufferingPercent + "%", "");
            } else {
                setText("0%", "");
            }
        } else {
            setText(currentTitle, currentSubtitle);
        }
    }

    /**
     * One runnable object is posted every time, and it reads the fields when it runs rather than
     * when it was posted.
     */
    private Runnable updateTitleRunnable = new Runnable() {

        @Override
        public void run() {
            updateTitle();
        }

    };

    @Override
    public void onMessage(int category, int action, Bundle data) {
        super.onMessage(category, action, data);

        switch (action) {
            case 10:
            case 30:
                isBuffering = false;
                player.getHandler().post(updateTitleRunnable);
                break;
            case 40:
                // A percent of 100 or more ends buffering; any lower value, including 0, starts or
                // continues it.
                bufferingPercent = data.getInt(MediaPlayerService.BUFFER_PERCENT);
                if (bufferingPercent >= 100) {
                    isBuffering = false;
                } else {
                    isBuffering = true;
                }
                player.getHandler().post(updateTitleRunnable);
                break;
            case 50:
                isBuffering = true;
                bufferingPercent = -1;
                player.getHandler().post(updateTitleRunnable);
                break;
            case 200:
                if (data != null) {
                    currentTitle = data.getString("title");
                    currentSubtitle = data.getString("subtitle");
                    player.getHandler().post(updateTitleRunnable);
                }
                break;
            case 300:
                ((PodcastPlayer)player).unregisterEpisodeChangedListener(episodeChangedListener);
                break;
            case 301:
                ((PodcastPlayer)player).registerEpisodeChangedListener(episodeChangedListener);
                break;

            default:
                break;
        }
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setSubtitle(String subtitle) {
        subtitleTextView.setText(subtitle);
    }

    /**
     * Sets both views directly on the calling thread without posting to the handler.
     */
    public void setText(String title, String subtitle) {
        setTitle(title);
        setSubtitle(subtitle);
    }

    /**
     * Returns the root layout and both text views under fixed keys.
     */
    @Override
    public HashMap<String, View> listUsedViews() {
        HashMap<String, View> views = new HashMap<String, View>();

        views.put("Root layout", textLayoout);
        views.put("Title text", titleTextView);
        views.put("Subtitle text", subtitleTextView);

        return views;
    }

    @Override
    public String getName() {
        return "Current playing Text";
    }

}
