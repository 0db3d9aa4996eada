/*
 * Finishes an activity after a period with no reported action. startTimer records the current
 * time, reloads the delay, period and enabled flag from default shared preferences, and schedules
 * a repeating Timer task. That task calls check every updatePeriod ms and calls close once the
 * idle time reaches autoCloseDelay. reset moves the last-action time forward, and close finishes
 * the activity on the UI thread.
 */
package com.mirabex.tunekast3.activities.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mirabex.tunekast3.activities.BaseActivity;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

public class AutoCloseController {

    public final static String SHARED_CLOSE_DELAY = "AutoClose.SHARED_CLOSE_DELAY";
    public final static String SHARED_UPDATE_PERIOD = "AutoClose.SHARED_UPDATE_PERIOD";
    public final static String SHARED_AUTO_CLOSE_ENABLED = "AutoClose.SHARED_AUTO_CLOSE_ENABLED";

    /**
     * 3 × 60 × 1000 = 180000 ms, the default idle time before closing; the default check period is
     * 2000 ms.
     */
    public final static long DEFAULT_CLOSE_DELAY = 3 * 60 * 1000;//msec
    public final static long DEFAULT_UPDATE_PERIOD = 2 * 1000;//msec

	private long autoCloseDelay;
	private long updatePeriod;
    private boolean enabled;
	private Timer timer;
    /**
     * Written by the caller's thread in reset and startTimer and read on the timer thread in
     * check, hence atomic.
     */
    private AtomicLong lastActionTime;
    private Activity activity;

    public AutoCloseController(Activity _activity) {

        activity = _activity;
        fromSettings();
        lastActionTime = new AtomicLong();
    }

    private void fromSettings() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        autoCloseDelay = prefs.getLong(SHARED_CLOSE_DELAY, DEFAULT_CLOSE_DELAY);
        updatePeriod = prefs.getLong(SHARED_UPDATE_PERIOD, DEFAULT_UPDATE_PERIOD);
        enabled = prefs.getBoolean(SHARED_AUTO_CLOSE_ENABLED, true);
    }

    public void startTimer() {

        long delta = Calendar.getInstance().getTimeInMillis();
        lastActionTime.set(delta);

        synchronized (this) {

            // Any previous timer is cancelled first, so restarting never leaves two tasks running.
            if (timer != null)
                timer.cancel();

            timer = null;

            // Settings are reread on every start, so preference changes take effect on the next
            // startTimer.
            fromSettings();

            if (enabled) {

                timer = new Timer("AutoCloseTimer");

                // The first check runs one period after scheduling and then repeats every period.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (check()) {
                            close();
                        }
                    }
                }, updatePeriod, updatePeriod);
            }
        }
    }

    /**
     * The field keeps the cancelled timer; a later startTimer cancels it again and replaces it.
     */
    public void cancelTimer() {

        synchronized (this) {

            if (timer != null)
                timer.cancel();

        }
    }


    public boolean check() {

        long current = Calendar.getInstance().getTimeInMillis();
        long delta = current - lastActionTime.get();

        // With the defaults, a last action at t = 0 ms and a check at t = 180000 ms give delta
        // 180000 ≥ 180000, so the result is true.
        boolean result = delta >= autoCloseDelay;

        return result;
    }

    public void reset() {

        long delta = Calendar.getInstance().getTimeInMillis();

        lastActionTime.set(delta);
    }


    public void close() {

        if (enabled) {
            // A BaseActivity finishes through its own handler wrapper; any other activity uses
            // runOnUiThread. Either way, finish runs off the timer thread.
            if (activity instanceof BaseActivity)
                ((BaseActivity) activity).getHandlerWrapper().post(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                });
            else
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.finish();
                    }
                });
		}
	}
	
}
