/*
 * Refreshes MainActivity's timer panel and, while a countdown is active, reposts itself every
 * second through the activity's handler. With a shutdown delay of -1 it shows the time until the
 * next alarm, or hides the panel when no alarm is set; otherwise it shows the time left before
 * shutdown and finishes the activity once it runs out. The AlarmSetup is read afresh on each tick,
 * so changes show on the next run, and hiding the panel ends the loop until something posts this
 * Runnable again.
 */
package com.mirabex.tunekast3.activities.utils;

import android.view.View;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.models.AlarmSetup;

import java.util.Calendar;

public class TimerViewSetup implements Runnable {
	// Base activity
	private MainActivity activity;
	
	public TimerViewSetup(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		boolean needStop = false;
		boolean needExitApp = false;
		int delay = 1000;
		// Shutdown or alarm?
		if (activity.getAlarmSetup().getShutdownDelay() == -1) {
			// Check is alarm setup
			if (activity.getAlarmSetup().isAlarmSet() || activity.getAlarmSetup().isAlarmSetExternal()) {
				// Get now
				final Calendar now = Calendar.getInstance();
				// Get alarm time
				final Calendar alarm = Calendar.getInstance();
				alarm.set(Calendar.HOUR_OF_DAY, activity.getAlarmSetup().getPreStartHour());
				alarm.set(Calendar.MINUTE, activity.getAlarmSetup().getPreStartMinute());
				alarm.set(Calendar.SECOND, 0);
				alarm.set(Calendar.MILLISECOND, 0);
				// An alarm time already passed today is moved to the same time tomorrow.
				if (now.after(alarm)) {
					// Next day
					alarm.add(Calendar.DAY_OF_MONTH, 1);
				}
				// Remove current time
				alarm.add(Calendar.HOUR_OF_DAY, -now.get(Calendar.HOUR_OF_DAY));
				alarm.add(Calendar.MINUTE, -now.get(Calendar.MINUTE));
				alarm.add(Calendar.SECOND, -now.get(Calendar.SECOND));
				alarm.add(Calendar.MILLISECOND, -now.get(Calendar.MILLISECOND));
				// Add minute
				alarm.add(Calendar.MINUTE, 1);
				
				int localHour = alarm.get(Calendar.HOUR_OF_DAY);
				int localMinute = alarm.get(Calendar.MINUTE);
				// A difference of 23:59 or more wraps to 0:00 after the added minute, so it is
				// shown as 23:60 instead.
				if (localHour == 0 && localMinute == 0) {
					localHour = 23;
					localMinute = 60;
				}
				// Alarm enabled
				activity.timerTextLabel.setText(activity.getString(R.string.main_timer_alarm_label));
				activity.timerTextTimer.setText(String.format(activity.getString(R.string.main_timer_alarm_timer), localHour, localMinute));
				activity.timerTextHit.setText(activity.getString(R.string.main_timer_alarm_hint));
			} else {
				// Hide timer
				needStop = true;
			}
		} else {
			// Check shutdown time
			long time = Calendar.getInstance().getTimeInMillis();
			long deltaMillis = time - activity.getAlarmSetup().getShutdownSetTime();
			if (deltaMillis < activity.getAlarmSetup().getShutdownDelay()) {
				// A negative elapsed time means the stored start lies in the future; the start is
				// reset to now and persisted, so the countdown restarts at its full delay.
				if (deltaMillis < 0) {
					// Store new time
					activity.getAlarmSetup().setShutdownSetTime(Calendar.getInstance().getTimeInMillis());
					activity.getStorageDAO().backupData(AlarmSetup.class, activity.getAlarmSetup());
					deltaMillis = 0;
				}
				// View time shutdown
				final long timeRemains = activity.getAlarmSetup().getShutdownDelay() - deltaMillis;
				// Integer division truncates, e.g. a 900000 ms delay with 61500 ms elapsed leaves
				// 838500 ms, i.e. 838 s, shown as 13 min 58 s.
				int secondsRemains = (int)(timeRemains / 1000);
				int localMinute = secondsRemains / 60;
				int localSeconds = secondsRemains % 60;
				// Set text
				activity.timerTextLabel.setText(activity.getString(R.string.main_timer_shutdown_label));
				activity.timerTextTimer.setText(String.format(activity.getString(R.string.main_timer_shutdown_timer), localMinute, localSeconds));
				activity.timerTextHit.setText(activity.getString(R.string.main_timer_shutdown_hint));
			} else {
				// Hide timer
				needStop = true;
				// Close activity
				needExitApp = true;
			}
		}
		// Need exit?
		if (needExitApp) {
			// Exit from app
			activity.finish();
		} else {
			// Show/hide timer
			if (!needStop) {
				// Show timer 
				activity.timerLayout.setVisibility(View.VISIBLE);
				// Call delayed
				activity.getHandlerWrapper().postDelayed(this, delay);
			} else {
				// Hide timer
				activity.timerLayout.setVisibility(View.GONE);
			}
		}
	}

}
