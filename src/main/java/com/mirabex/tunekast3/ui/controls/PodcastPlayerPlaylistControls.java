/*
 * Connects the podcast player's next and previous controls to episode switching in the audio
 * controller. setupView finds a layout and an image for each direction, gives each pair one shared
 * click listener, sizes the layouts through UiCalculations, and hides all four views when the
 * player turns next/previous off. A click puts the play button into its loading state and asks the
 * audio controller to switch. The completion callback then does one of two things. On success it
 * plays the new episode, using the downloader's copy when one exists, and tells episode-change
 * listeners. On failure it logs and shows the stop button again.
 */
package com.mirabex.tunekast3.ui.controls;

import android.view.View;
import android.widget.RelativeLayout;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.ui.PodcastPlayer;
import com.mirabex.tunekast3.ui.UiControl;
import com.mirabex.tunekast3.ui.UiController;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.axhive.logging.LogFactory;
import com.axhive.utils.RunnableWithParams;

import java.util.HashMap;

public class PodcastPlayerPlaylistControls extends UiControl {

    private View nextButton;
    private View previousButton;

    private RelativeLayout nextLayout;
    private RelativeLayout previousLayout;

    public PodcastPlayerPlaylistControls(UiController controller, int id) {
        super(controller, id);
    }

    @Override
    public void setupView(UiCalculations calculations, View parentView) {
        super.setupView(calculations, parentView);

        nextLayout = (RelativeLayout)parentView.findViewById(R.id.player_next_button_layout);
        previousLayout = (RelativeLayout)parentView.findViewById(R.id.player_previous_button_layout);

        nextButton = parentView.findViewById(R.id.player_next_image_view);
        previousButton = parentView.findViewById(R.id.player_previous_image_view);

        // One listener object serves both the layout and its image, so a tap anywhere in that area
        // does the same thing.
        View.OnClickListener nextButtonListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // play the next episode
                playNextOrPreviousEpisode(true);
            }

        };
        View.OnClickListener previousButtonListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // play the previous episode
                playNextOrPreviousEpisode(false);
            }

        };

        // Both the image and its surrounding layout get the listener, so a tap on either one
        // switches episodes.
        nextLayout.setOnClickListener(nextButtonListener);
        nextButton.setOnClickListener(nextButtonListener);
        previousLayout.setOnClickListener(previousButtonListener);
        previousButton.setOnClickListener(previousButtonListener);

        // Each layout first takes the play-button layout's sizing and then the shared next/prev
        // margin.
        calculations.setup(R.id.player_play_button_layout, nextLayout);
        calculations.setup(R.id.player_play_button_layout, previousLayout);
        calculations.setup(R.id.ui_podcast_next_prev_margin, nextLayout);
        calculations.setup(R.id.ui_podcast_next_prev_margin, previousLayout);
        // Both branches set all four views, so every setupView call resets their visibility to the
        // player's current flag.
        boolean isDisableNextPrevEpisodes = ((PodcastPlayer)player).isDisableNextPrevEpisodes();
        if (isDisableNextPrevEpisodes) {
            nextLayout.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            previousLayout.setVisibility(View.GONE);
            previousButton.setVisibility(View.GONE);
        } else {
            nextLayout.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            previousLayout.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Asks for the next episode when isNext is true and the previous one when it is false. The
     * result comes back later through completeListener and is not returned here.
     */
    private void playNextOrPreviousEpisode(final boolean isNext) {
        // Takes the control registered under id 2001 and casts it to the play button; if another
        // control type sits under that id, the cast throws ClassCastException.
        final PodcastPlayerPlayButton play = (PodcastPlayerPlayButton) player.getControl(2001);
        // The loading state is shown before the request; on failure the else branch below turns it
        // back into the stop button.
        play.showLoadButton();
        RunnableWithParams<AudioServiceController.SwitchEpisodeInfo> completeListener = new RunnableWithParams<AudioServiceController.SwitchEpisodeInfo>() {
            @Override
            public void run() {
                // A null result or a null nextEpisode counts as a failed switch.
                if (getParam() != null && getParam().nextEpisode != null) {
                    PodcastPlayer podcastPlayer = (PodcastPlayer) player;
                    String itemID = getParam().nextEpisode.getId();
                    // The item is looked up by id in the downloader, so the downloader's entry is
                    // what gets played; if the lookup finds nothing, the item from the callback is
                    // used.
                    DownloadItem item = podcastPlayer.getPodcastDownloader().findItemInDownloads(itemID);
                    if (item == null) {
                        item = getParam().nextEpisode;
                    }
                    podcastPlayer.setPodcast(item);
                    podcastPlayer.getAudioController().playDownloadItem(item);
                    // Listeners receive the episode that was current before the switch and the
                    // item that is actually played.
                    podcastPlayer.fireEpisodeChanged(getParam().currentEpisode, item);
                } else {
                    LogFactory.get().w(PodcastPlayer.class, "Fail to switch to next item, next items is null");
                    play.showStopButton();
                }
            }
        };
        player.getAudioController().switchToNextOrPreviousEpisode(completeListener, isNext);
    }

    @Override
    public String getName() {
        return "Share button";
    }

    /**
     * Returns the four views under fixed keys; each lookup runs again on every call.
     */
    @Override
    public HashMap<String, View> listUsedViews() {
        HashMap<String, View> views = new HashMap<String, View>();

        views.put("next_layout", nextLayout);
        views.put("previous_layout", previousLayout);
        views.put("next_button", nextButton);
        views.put("previous_button", previousButton);

        return views;
    }

}
