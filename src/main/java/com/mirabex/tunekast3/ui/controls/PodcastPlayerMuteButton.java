/*
 * Mute toggle for the player volume. A click saves the current volume and sets it to zero, or
 * restores the saved level when muted; isMute and beforeMuteSoundLevel are changed inside blocks
 * locked on this control. Category 0 messages start (301) or stop (300) a one-second timer that
 * re-reads the volume, so changes made elsewhere update the saved level and the icon. checkMute
 * picks the icon from the actual volume, not from isMute.
 */
package com.mirabex.tunekast3.ui.controls;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.ui.UiControl;
import com.mirabex.tunekast3.ui.UiController;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PodcastPlayerMuteButton extends UiControl {
    private RelativeLayout layout;
    private ImageView button;
    boolean isMute;
    /**
     * Level restored on unmute; refreshed on every timer tick while the volume is above zero.
     */
    private volatile int beforeMuteSoundLevel;
    private Timer audioUpdateTimer;

    public PodcastPlayerMuteButton(UiController player, int offset) {
        super(player, offset);
    }

    @Override
    public void setupView(UiCalculations uiCalculations, View root) {
        super.setupView(uiCalculations, root);

        layout = (RelativeLayout) root.findViewById(R.id.player_mute_layout);
        button = (ImageView) root.findViewById(R.id.player_mute_image_view);

        // Starting at volume 0 marks the control muted with a saved level of 0, so the first click
        // restores 0 and leaves it muted.
        isMute = player.getAudioController().getVolume() == 0;
        beforeMuteSoundLevel = player.getAudioController().getVolume();

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (PodcastPlayerMuteButton.this) {
                    // For example, at volume 7 a click saves 7 and sets 0, and the next click sets
                    // 7 and clears isMute; a zero volume counts as muted even when isMute is
                    // false.
                    if (isMute || player.getAudioController().getVolume() <= 0) {
                        player.getAudioController().setVolume(beforeMuteSoundLevel);

                        // Restoring a saved 0 leaves the control muted.
                        if (beforeMuteSoundLevel > 0)
                            isMute = false;
                    } else {
                        beforeMuteSoundLevel = player.getAudioController().getVolume();
                        player.getAudioController().setVolume(0);
                        isMute = true;
                    }
                }

                checkMute();
            }
        };

        button.setOnClickListener(listener);
        layout.setOnClickListener(listener);

        layout.setVisibility(View.VISIBLE);

        uiCalculations.setup(R.id.ui_main_player_button_size, button);
        uiCalculations.setup(R.id.ui_main_player_button_right_margin, layout);
        uiCalculations.setup(R.id.ui_main_player_button_layout_width, layout);

        checkMute();
    }

    @Override
    public void onMessage(int category, int code, final Bundle data) {
        super.onMessage(category, code, data);

        if (category == 0)
            switch (code) {
                case 301:
                    startVolumeUpdateTimer();
                    break;
                case 300:
                    cancelVolumeUpdateTimer();
                    break;
                default:
                    break;
            }
    }

    private void startVolumeUpdateTimer() {
        // Cancelling first means the null check below always passes, so each start replaces any
        // running timer with a new one.
        cancelVolumeUpdateTimer();

        if (audioUpdateTimer == null) {
            audioUpdateTimer = new Timer("UpdateVolumeTimer");
            audioUpdateTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // The timer thread only posts; the volume read, the state update and the icon
                    // change run on the player's handler.
                    player.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (PodcastPlayerMuteButton.this) {
                                int currentVolume = player.getAudioController().getVolume();

                                if (currentVolume == 0) {
                                    if (!isMute) {
                                        // A volume dropped to zero elsewhere sets the saved level
                                        // to 0, so a later unmute click restores 0 rather than the
                                        // earlier level.
                                        beforeMuteSoundLevel = 0;
                                        isMute = true;
                                    }
                                } else  {
                                    if (isMute) {
                                        isMute = false;
                                    }

                                    // Any nonzero volume becomes the level to restore.
                                    beforeMuteSoundLevel = player.getAudioController().getVolume();
                                }
                            }

                            checkMute();
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    private void cancelVolumeUpdateTimer() {
        if (audioUpdateTimer != null) {
            audioUpdateTimer.cancel();
            audioUpdateTimer = null;
        }
    }

    private void checkMute() {
        if (player.getAudioController().getVolume() == 0)
            button.setImageResource(R.drawable.mute_button_selector);
        else
            button.setImageResource(R.drawable.speaker_button_selector);
    }

    @Override
    public String getName() {
        return "Volume controller";
    }

    @Override
    public HashMap<String, View> listUsedViews() {
        HashMap<String, View> res = new HashMap<String, View>();
        res.put("layout", layout);
        res.put("button", button);
        return res;
    }
}
