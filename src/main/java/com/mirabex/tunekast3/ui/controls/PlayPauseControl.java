/*
 * Base for play/pause controls: the shared clickListener routes a click to onClick, which toggles
 * playback when the audio service is in this player's context and otherwise stops whatever is
 * playing and starts this player's audio; subclasses supply the play and pause actions.
 */
package com.mirabex.tunekast3.ui.controls;

import android.view.View;

import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.ui.UiControl;
import com.mirabex.tunekast3.ui.UiController;

public abstract class PlayPauseControl extends UiControl {

    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PlayPauseControl.this.onClick();
        }
    };

    public PlayPauseControl(UiController player, int offset) {
        super(player, offset);
    }

    protected void onClick() {
        AudioServiceController controller = player.getAudioController();
        int realContext = controller.getRawAudioServiceContext();
        if (player.isMyContext(realContext)) {
            if (controller.isPlayingOrBuffering())
                pauseOrStopAudio();
            else
                playOrResumeAudio();
        } else {
            // Another context owns the service, so its audio is stopped first and this player
            // always starts rather than pauses.
            if (controller.isPlayingOrBuffering())
                controller.stopAnyAudio();
            playOrResumeAudio();
        }
    }

    protected abstract void playOrResumeAudio();

    protected abstract void pauseOrStopAudio();
}
