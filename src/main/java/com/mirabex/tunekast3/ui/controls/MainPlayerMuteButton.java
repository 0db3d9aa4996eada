/*
 * Toggles the audio controller's volume between zero and a remembered level, and shows a mute or
 * speaker icon that matches the live volume. setupView seeds the mute flag and the remembered
 * level from the current volume, then binds one click listener to both the image and its layout.
 * Messages from sender 0 start or stop a one-second poll, which resyncs that state when the volume
 * changes elsewhere. Clicks and polls update the shared state inside blocks synchronized on this
 * instance.
 */
package com.mirabex.tunekast3.ui.controls;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.ui.RadioPlayer;
import com.mirabex.tunekast3.ui.UiControl;
import com.mirabex.tunekast3.ui.UiController;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MainPlayerMuteButton extends UiControl {

    private RelativeLayout layout;
    private ImageView button;

    private Timer audioUpdateTimer;

    /**
     * Level to restore on unmute. A value of 0 means no level is known, and the click then falls
     * back to a quarter of the maximum.
     */
    private volatile int beforeMuteSoundLevel;
    boolean isMute;

    public MainPlayerMuteButton(UiController player, int id) {
        super(player, id);
    }

    @Override
    public String getName() {
        return "Volume controller";
    }

    @Override
    public void setupView(UiCalculations calculations, View root) {
        super.setupView(calculations, root);
        layout = (RelativeLayout) root.findViewById(R.id.player_mute_layout);
        button = (ImageView) root.findViewById(R.id.player_mute_image_view);

        // Seeded from the live volume, so a control built while the volume is already 0 starts
        // muted and its first click restores.
        isMute = player.getAudioController().getVolume() == 0;
        beforeMuteSoundLevel = player.getAudioController().getVolume();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (MainPlayerMuteButton.this) {
                    // Mutes only when not flagged and the volume is above 0. Every other case goes
                    // to the restore branch, including a volume of 0 that the flag missed.
                    if (!isMute && player.getAudioController().getVolume() > 0) {
                        beforeMuteSoundLevel = player.getAudioController().getVolume();
                        player.getAudioController().setVolume(0);
                        isMute = true;
                    } else {
                        // Integer quarter of the maximum, e.g. a maximum of 15 gives 3. A maximum
                        // below 4 gives 0, so the volume stays at 0.
                        if (beforeMuteSoundLevel == 0) {
                            beforeMuteSoundLevel
                                    = player.getAudioController().getMaxVolume() / 4;
                        }
                        player.getAudioController().setVolume(beforeMuteSoundLevel);
                        // The flag clears only when a non-zero level was restored.
                        if (beforeMuteSoundLevel > 0) {
                            isMute = false;
                        }
                    }
                }

                checkMute();
            }
        };

        button.setOnClickListener(onClickListener);
        layout.setOnClickListener(onClickListener);

        layout.setVisibility(View.VISIBLE);

        calculations.setup(R.id.ui_main_player_button_size, button);
        calculations.setup(R.id.ui_main_player_button_right_margin, layout);
        calculations.setup(R.id.ui_main_player_button_layout_width, layout);

        checkMute();
    }

    @Override
    public void onMessage(int from, int messageType, Bundle data) {
        super.onMessage(from, messageType, data);
        // Only sender 0 is handled here: message 300 stops the poll and 301 starts it.
        if (from == 0) {
            switch (messageType) {
                case 300: {
                    cancelVolumeUpdateTimer();
                } break;

                case 301: {
                    startVolumeUpdateTimer();
                } break;

                default:
                    break;
            }
        }
    }

    private void startVolumeUpdateTimer() {
        // Cancelling first nulls the field, so the check below always passes and only one timer
        // exists after each start.
        cancelVolumeUpdateTimer();
        if (audioUpdateTimer == null) {
            audioUpdateTimer = new Timer("UpdateVolumeTimer");
            // Runs at once and then every 1000 ms on the timer's own thread. All view work is
            // posted to the RadioPlayer handler.
            audioUpdateTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    ((RadioPlayer)player).getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (MainPlayerMuteButton.this) {
                                int currentVolume = player.getAudioController().getVolume();
                                // A volume set to 0 elsewhere marks the control muted and clears
                                // the restore level, so the next click uses the quarter-of-maximum
                                // fallback.
                                if (currentVolume == 0) {
                                    if (!isMute) {
                                        beforeMuteSoundLevel = 0;
                                        isMute = true;
                                    }
                                } else {
                                    if (isMute)
                                        isMute = false;
                                    // Any non-zero volume becomes the restore level, so after an
                                    // outside change a click mutes from that level and a later
                                    // click returns to it.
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

    /**
     * Picks the icon from the volume read now rather than from isMute, so the icon follows the
     * controller even while the flag lags.
     */
    private void checkMute() {
        int currentVolume = player.getAudioController().getVolume();
        if(currentVolume == 0) {
            button.setImageResource(R.drawable.mute_button_selector);
        } else {
            button.setImageResource(R.drawable.speaker_button_selector);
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
