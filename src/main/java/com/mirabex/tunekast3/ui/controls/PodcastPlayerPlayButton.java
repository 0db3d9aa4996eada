/*
 * Play button for the podcast player with three stacked views (play, stop and loading) that share
 * one click listener. A click drives the audio controller by the raw service state when the
 * service is in this player's context and the player has a current episode, and otherwise starts
 * the player's download item. setupView and the show methods choose which view is visible, and
 * onMessage switches views for incoming codes. The loading view spins for as long as it is shown.
 */
package com.mirabex.tunekast3.ui.controls;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.mirabex.media.MediaPlayerService;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.ui.PodcastPlayer;
import com.mirabex.tunekast3.ui.UiControl;
import com.mirabex.tunekast3.ui.UiController;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;

import java.util.HashMap;

public class PodcastPlayerPlayButton extends UiControl {
    private ViewGroup buttonLayout;
    private View playButtonView;
    private View loadButtonView;
    private View stopButtonView;

    public PodcastPlayerPlayButton(UiController player, int offset) {
        super(player, offset);
    }

    @Override
    public void setupView(UiCalculations calculations, View root) {
        super.setupView(calculations, root);
        buttonLayout = (ViewGroup) root.findViewById(R.id.player_play_button_layout);
        playButtonView = buttonLayout.findViewById(R.id.player_play_image_view);
        stopButtonView = buttonLayout.findViewById(R.id.player_stop_image_view);
        loadButtonView = buttonLayout.findViewById(R.id.player_load_image_view);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PodcastPlayer internalPlayer = (PodcastPlayer)player;
                // Both conditions must hold to act on the current episode; otherwise a click,
                // whichever view is showing, starts playback of the download item.
                if (player.isMyContext(player.getAudioController().getRawAudioServiceContext()) && ((PodcastPlayer ) player).whetherAnCurrentEpisodeToPlayer()) {
                    int state = player.getAudioController().getRawAudioServiceState();
                    // States 0 and 3 play, 1 pauses and 2 stops; any other state leaves the click
                    // without effect.
                    switch (state) {
                        case 0:
                        case 3:
                            player.getAudioController().playEpisode();
                            break;
                        case 1:
                            player.getAudioController().pauseEpisode();
                            break;
                        case 2:
                            player.getAudioController().stopEpisode();
                            break;
                    }
                } else
                    internalPlayer.getAudioController().playDownloadItem(internalPlayer.getDownloadItem());
            }
        };

        playButtonView.setOnClickListener(listener);
        stopButtonView.setOnClickListener(listener);
        loadButtonView.setOnClickListener(listener);

        calculations.setup(R.id.player_play_button_layout, buttonLayout);

        // The starting view uses the same ownership test as the click; a foreign context or no
        // current episode leads to showStopButton.
        if (player.isMyContext(player.getAudioController().getRawAudioServiceContext()) && ((PodcastPlayer) player).whetherAnCurrentEpisodeToPlayer()) {
            int state = player.getAudioController().getRawAudioServiceState();
            if (state == MediaPlayerService.STATE_PLAYING)
                showPlayButton();
            else if (state == MediaPlayerService.STATE_BUFFERING)
                showLoadButton();
            else
                showStopButton();
        } else
            showStopButton();
    }


    private Animation getRotationAnimation(int duration) {
        // Turns from 360 to 0 degrees around the view's centre: one counter-clockwise turn per
        // duration, repeated without end.
        Animation r = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        r.setDuration(duration);
        r.setRepeatCount(Animation.INFINITE);
        return r;
    }

    private void startLoadingAnimation() {
        // Starting only when no animation is attached keeps repeated showLoadButton calls from
        // restarting the spin.
        if (loadButtonView.getAnimation()==null)
            loadButtonView.startAnimation(getRotationAnimation(2000));
    }

    private void stopLoadingAnimation() {
        if (loadButtonView.getAnimation()!=null)
            loadButtonView.clearAnimation();
    }

    // no transition animation is applied
    private void fadeOutInView(View v) {
    }

    /**
     * Makes the stop view the visible one, hides play and loading, and ends any spin.
     */
    public void showPlayButton() {
        stopLoadingAnimation();
        
        stopButtonView.setVisibility(View.VISIBLE);
        loadButtonView.setVisibility(View.GONE);
        playButtonView.setVisibility(View.GONE);

        fadeOutInView(playButtonView);
    }

    /**
     * Makes the play view the visible one, hides stop and loading, and ends any spin.
     */
    public void showStopButton() {
        stopLoadingAnimation();

        playButtonView.setVisibility(View.VISIBLE);
        loadButtonView.setVisibility(View.GONE);
        stopButtonView.setVisibility(View.GONE);

        fadeOutInView(stopButtonView);
    }

    /**
     * Shows only the loading view; the spin starts after it is made visible.
     */
    public void showLoadButton() {
        playButtonView.setVisibility(View.GONE);
        stopButtonView.setVisibility(View.GONE);
        loadButtonView.setVisibility(View.VISIBLE);

        startLoadingAnimation();
        fadeOutInView(loadButtonView);
    }

    @Override
    public void onMessage(int category, int code, final Bundle data) {
        PodcastPlayer internalPlayer = (PodcastPlayer)player;
        // Only the code is read, not the category: codes 10 and 25 call showPlayButton, 20 and 30
        // call showStopButton, and 50 calls showLoadButton, each only while the player has a
        // current episode; other codes change nothing.
        switch (code) {
            case 10:
                if ((internalPlayer).whetherAnCurrentEpisodeToPlayer())
                    showPlayButton();
                break;
            case 20:
                if ((internalPlayer).whetherAnCurrentEpisodeToPlayer())
                    showStopButton();
                break;
            case 25:
                if ((internalPlayer).whetherAnCurrentEpisodeToPlayer())
                    showPlayButton();
                break;
            case 30:
                if ((internalPlayer).whetherAnCurrentEpisodeToPlayer())
                    showStopButton();
                break;
            case 50:
                if ((internalPlayer).whetherAnCurrentEpisodeToPlayer())
                    showLoadButton();
        }
    }

    @Override
    public HashMap<String, View> listUsedViews() {
        // The debug control lists these keys under "ui-Play-Pause control-".
        HashMap<String, View> list = new HashMap<String, View>();
        list.put("Root layout", buttonLayout);
        list.put("Play button", playButtonView);
        list.put("Load button", loadButtonView);
        list.put("Stop button", stopButtonView);
        return list;
    }

    @Override
    public String getName() {
        return "Play-Pause control";
    }
}
