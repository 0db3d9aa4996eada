/*
 * Drives the podcast player's seek bar, its elapsed and remaining time labels, and the 15-second
 * forward and rewind buttons. setupView enables or disables seeking from the audio service's
 * context and state, and onMessage switches it again as action codes arrive. While playback runs,
 * a one-second position timer posts updatePosition to the player's handler to move the bar.
 * Holding a skip button starts a second timer that moves a pending position by a fixed step each
 * second and updates only the labels; on release the player seeks there. stopAutoRefreshSeekBar
 * keeps the position timer from moving the bar while a skip is held.
 */
package com.mirabex.tunekast3.ui.controls;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirabex.media.MediaPlayerService;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.controllers.AudioUiController;
import com.mirabex.tunekast3.ui.PodcastPlayer;
import com.mirabex.tunekast3.ui.UiControl;
import com.mirabex.tunekast3.ui.UiController;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.axhive.logging.LogFactory;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PodcastPlayerSeekControl extends UiControl {
    /**
     * Milliseconds between seek bar refreshes while the position timer runs.
     */
    public static final int TIMER_PERIOD = 1000;
    /**
     * Milliseconds between steps while a skip button is held; each step moves the pending position
     * by currentDelta.
     */
    private static final int COUNTING_TIMER_PERIOD = 1000;

    private RelativeLayout leftLayout;
    private RelativeLayout rightLayout;

    private RelativeLayout startTimeLayout;
    private RelativeLayout endTimeLayout;
    private TextView startTimeTextView;
    private TextView endTimeTextView;
    private SeekBar seekBar;

    private View forwardButton;
    private View rewindButton;

    private RelativeLayout forwardLayout;
    private RelativeLayout rewindLayout;

    /**
     * True while a skip button is held, so updatePosition leaves the bar alone. It is read and
     * written only inside synchronized (this).
     */
    private boolean stopAutoRefreshSeekBar = false;
    private Timer positionTimer;
    private Timer countingTimer;
    /**
     * currentDelta is the signed step in milliseconds per counting tick. currentPosition is the
     * pending position in milliseconds that builds up while a skip is held and is seeked to on
     * release.
     */
    private int currentDelta;
    private int currentPosition;

    public PodcastPlayerSeekControl(UiController controller, int id) {
        super(controller, id);
    }

    @Override
    public void initialize() {
    }

    @Override
    public void setupView(UiCalculations calculations, View parentView) {
        super.setupView(calculations, parentView);

        PodcastPlayer p = (PodcastPlayer) player;

        leftLayout = (RelativeLayout) parentView.findViewById(R.id.player_left_seek_layout);
        rightLayout = (RelativeLayout) parentView.findViewById(R.id.player_right_seek_layout);
        startTimeLayout = (RelativeLayout) parentView.findViewById(R.id.player_left_timer_layout);
        startTimeTextView = (TextView) parentView.findViewById(R.id.player_left_timer_text_view);

        endTimeLayout = (RelativeLayout) parentView.findViewById(R.id.player_right_timer_layout);
        endTimeTextView = (TextView) parentView.findViewById(R.id.player_right_timer_text_view);

        seekBar = (SeekBar) parentView.findViewById(R.id.player_progress_bar);

        forwardLayout = (RelativeLayout) parentView.findViewById(R.id.player_right_rewind_layout);
        forwardButton = parentView.findViewById(R.id.player_right_rewind_image_view);
        rewindLayout = (RelativeLayout) parentView.findViewById(R.id.player_left_rewind_layout);
        rewindButton = parentView.findViewById(R.id.player_left_rewind_image_view);

        calculations.setup(R.id.player_progress_bar, seekBar);
        calculations.setup(R.id.ui_podcast_seek_controls_height, leftLayout);
        calculations.setup(R.id.ui_podcast_seek_controls_height, rightLayout);
        calculations.setup(R.id.ui_main_player_button_left_margin, startTimeLayout);
        calculations.setup(R.id.ui_main_player_button_right_margin, endTimeLayout);
        calculations.setup(R.id.ui_podcast_player_skip_button, rewindButton);
        calculations.setup(R.id.ui_podcast_player_skip_button, rewindButton);
        calculations.setup(R.id.ui_podcast_player_skip_button, forwardLayout);
        calculations.setup(R.id.ui_podcast_player_skip_button, rewindLayout);

        calculations.setup(R.id.ui_main_player_button_left_margin, endTimeLayout);
        calculations.setup(R.id.ui_main_player_button_right_margin, forwardLayout);

        // The listeners are attached before the enabled state is chosen below, whatever that state
        // turns out to be.
        setListeners();

        // Seeking is enabled only when there is a current episode, the service context belongs to
        // this player, and the state is playing or paused. Only playing starts the position timer,
        // so a paused episode shows a still position. The variable state holds the context first
        // and is then reused for the service state.
        if (p.whetherAnCurrentEpisodeToPlayer()) {
            int state = player.getAudioController().getRawAudioServiceContext();
            if (player.isMyContext(state)) {
                state = player.getAudioController().getRawAudioServiceState();
                if (state == MediaPlayerService.STATE_PLAYING || state == MediaPlayerService.STATE_PAUSED) {
                    changeSeekEnabled(true);
                    if (state == MediaPlayerService.STATE_PLAYING) {
                        startPositionTimer();
                    }
                } else {
                    changeSeekEnabled(false);
                }
            } else {
                changeSeekEnabled(false);
            }
        } else {
            changeSeekEnabled(false);
        }

    }

    private void setListeners() {

        View.OnTouchListener forwardOnTouch = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                // Skips start only while the current episode is playing; a held skip is always
                // released. Otherwise the touch is not consumed.
                if (countingTimer != null || (player.getAudioController().isEpisodeSame()
                        && player.getAudioController().isEpisodePlaying())) {
                    // 1000 * 15 gives 15000 ms, a 15-second forward step per counting tick.
                    result = handleRewindForward(event, 1000 * 15);
                }

                return result;

            }

        };

        forwardButton.setOnTouchListener(forwardOnTouch);
        forwardLayout.setOnTouchListener(forwardOnTouch);

        View.OnTouchListener rewindOnTouch = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogFactory.get().i(AudioUiController.class, "backward is touched");
                boolean result = false;
                if (countingTimer != null || (player.getAudioController().isEpisodeSame()
                        && player.getAudioController().isEpisodePlaying())) {
                    // The negative step, -15000 ms, moves the pending position back 15 seconds per
                    // tick.
                    result = handleRewindForward(event, 1000 * 15 * -1);
                }

                return result;

            }

        };

        rewindButton.setOnTouchListener(rewindOnTouch);
        rewindLayout.setOnTouchListener(rewindOnTouch);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // try to seek only if playing
                if (player.getAudioController().isEpisodePlaying()) {
                    // The seek happens only when the finger lifts. Progress is in milliseconds
                    // because changeSeekEnabled sets max to the episode duration.
                    player.getAudioController().seekPlayingPosition(seekBar.getProgress());
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Any progress change, whether from the user, updatePosition or changeSeekEnabled,
                // rewrites both time labels from the bar's own values.
                setPositionForText(seekBar.getProgress(), seekBar.getMax());
            }

        });
    }


    /**
     * Seeks the current episode to the given position if the audio service
     * is in a seekable state.
     *
     * @param position position in milliseconds to seek
     */
    public void tryToSeekOn(int position) {
        LogFactory.get().i(AudioUiController.class, "Trying to seek to " + position);
        // Nothing happens unless the controller reports an episode and the raw service state is
        // playing or paused.
        if (player.getAudioController().isEpisode()) {
            int state = player.getAudioController().getRawAudioServiceState();
            if (state == MediaPlayerService.STATE_PLAYING || state == MediaPlayerService.STATE_PAUSED) {
                player.getAudioController().seekPlayingPosition(position);
            }
        }
    }

    /**
     * Formats elapsed time and remaining time as minutes:seconds, cutting off partial seconds. For
     * example, progress 125000 and max 600000 give "2:05" and, from the 475000 left, "7:55".
     */
    private void setPositionForText(int progress, int max) {
        String startText = String.format("%d:%02d", progress / 1000 / 60, (progress / 1000) % 60);
        String endText = String.format("%d:%02d", (max - progress) / 1000 / 60, ((max - progress) / 1000) % 60);
        startTimeTextView.setText(startText);
        endTimeTextView.setText(endText);
    }

    /**
     * The countingTimer != null check lets a release or cancel end a held skip even after playback
     * has stopped. DOWN freezes auto refresh, records the step and start position, and starts
     * counting. UP stops counting, seeks to the built-up position and resumes refresh. CANCEL
     * stops without seeking. Other actions such as MOVE return false.
     */
    private boolean handleRewindForward(MotionEvent event, int delta) {
        boolean result = false;
        if (countingTimer != null || player.getAudioController().isEpisodePlaying()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                synchronized (this) {
                    stopAutoRefreshSeekBar = true;
                }
                currentDelta = delta;
                currentPosition = player.getAudioController().getEpisodePosition();
                // The counting timer schedules its first tick with no delay.
                startCountingTimer();
                result = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                stopCountingTimer();
                // tryToSeekOn checks the service state again, so the seek is dropped if playback
                // is no longer playing or paused.
                tryToSeekOn(currentPosition);
                synchronized (this) {
                    stopAutoRefreshSeekBar = false;
                    result = true;
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                stopCountingTimer();
                synchronized (this) {
                    stopAutoRefreshSeekBar = false;
                    /* set result to true,because need cancel processing(for stop long click) */
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * When enabled, it reads position and duration and sets max before progress, because SeekBar
     * clamps progress to the current max. Both branches reset secondary progress to 0;
     * hideLoadingProgress fills it later. When disabled, progress and max both go to 0 and the
     * labels are hidden.
     */
    private void changeSeekEnabled(boolean enabled) {
        if (enabled) {
            int position = player.getAudioController().getEpisodePosition();
            int max = player.getAudioController().getEpisodeDuration();

            setPositionForText(position, max);
            startTimeTextView.setVisibility(View.VISIBLE);
            endTimeTextView.setVisibility(View.VISIBLE);
            seekBar.setEnabled(true);
            seekBar.setMax(max);
            seekBar.setProgress(position);
            seekBar.setSecondaryProgress(0);
            forwardButton.setEnabled(true);
            rewindButton.setEnabled(true);
        } else {
            startTimeTextView.setVisibility(View.GONE);
            endTimeTextView.setVisibility(View.GONE);
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
            seekBar.setMax(0);
            forwardButton.setEnabled(false);
            rewindButton.setEnabled(false);
        }
    }

    /**
     * Runs on the player's handler. It copies the flag under the lock and then updates the bar
     * outside the lock.
     */
    private void updatePosition() {
        final int position = player.getAudioController().getEpisodePosition();
        boolean bStop = false;
        synchronized (this) {
            bStop = stopAutoRefreshSeekBar;
        }
        if (!bStop)
            seekBar.setProgress(position);
    }

    /**
     * Any running timer is cancelled first, so at most one position timer exists. Each tick runs
     * on the Timer thread and posts to the player's handler, so the bar is only touched from that
     * handler's thread.
     */
    private synchronized void startPositionTimer() {
        if (positionTimer != null)
            stopPositionTimer();

        positionTimer = new Timer("UpdateProgressUpdateTimer");
        positionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                player.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        updatePosition();
                    }
                });
            }
        }, 0, TIMER_PERIOD);
    }

    private synchronized void stopPositionTimer() {
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
    }

    protected synchronized void startCountingTimer() {

        if (countingTimer != null)
            stopCountingTimer();

        // Each tick adds currentDelta and clamps the result to between 0 and duration minus 1000
        // ms. For example, 590000 + 15000 on a 600000 episode gives 605000, clamped to 599000;
        // 10000 - 15000 gives 0. Only the labels change; the bar keeps its old progress.
        countingTimer = new Timer("SetProgressUpdateTimer");
        countingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                player.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        currentPosition += currentDelta;
                        if (currentPosition < 0)
                            currentPosition = 0;
                        int max = player.getAudioController().getEpisodeDuration();
                        if (currentPosition > max - 1000)
                            currentPosition = max - 1000;
                        setPositionForText(currentPosition, max);
                    }
                });
            }
        }, 0, COUNTING_TIMER_PERIOD);
    }

    private synchronized void stopCountingTimer() {
        if (countingTimer != null) {
            countingTimer.cancel();
            countingTimer = null;
        }
    }

    @Override
    public String getName() {
        return "podcast play control";
    }

    @Override
    public void onMessage(int category, int action, Bundle data) {
        PodcastPlayer p = (PodcastPlayer) player;

        // Every case acts only when the player has a current episode; other codes are ignored.
        // Codes 10 and 25 enable seeking and start the timer, 20 enables and stops it, 50
        // disables, and 30 disables and stops the timer.
        switch (action) {
            case 10:
                if (p.whetherAnCurrentEpisodeToPlayer()) {
                    changeSeekEnabled(true);
                    startPositionTimer();
                    // The timer's first tick arrives only through a post, so the direct call sets
                    // the bar at once.
                    updatePosition();

                }
                break;

            case 20:
                if (p.whetherAnCurrentEpisodeToPlayer()) {
                    changeSeekEnabled(true);
                    stopPositionTimer();
                }
                break;

            case 25:
                if (p.whetherAnCurrentEpisodeToPlayer()) {
                    changeSeekEnabled(true);
                    startPositionTimer();
                    updatePosition();

                }
                break;

            case 50:
                if (p.whetherAnCurrentEpisodeToPlayer()) {
                    changeSeekEnabled(false);
                }
                break;
            case 30:

                if (p.whetherAnCurrentEpisodeToPlayer()) {
                    changeSeekEnabled(false);
                    stopPositionTimer();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void finalize() {
        // After the base cleanup the position timer is cancelled, so it posts no further updates.
        super.finalize();

        stopPositionTimer();
    }

    @Override
    public HashMap<String, View> listUsedViews() {
        HashMap<String, View> views = new HashMap<String, View>();
        views.put("seek bar", seekBar);
        views.put("left layout", leftLayout);
        views.put("right layout", rightLayout);

        views.put("start time text", startTimeTextView);
        views.put("end time text", endTimeTextView);
        views.put("start time layout", startTimeLayout);
        views.put("end time layout", endTimeLayout);

        views.put("forward button", forwardButton);
        views.put("forward layout", forwardLayout);
        views.put("rewind buttonlayout", rewindButton);
        views.put("rewind layout", rewindLayout);

        return views;
    }

    /**
     * Fills the secondary progress up to the maximum.
     */
    public void hideLoadingProgress() {
        // changeSeekEnabled sets this back to 0, so the fill lasts only until the next enable or
        // disable.
        seekBar.setSecondaryProgress(seekBar.getMax());
    }
}
