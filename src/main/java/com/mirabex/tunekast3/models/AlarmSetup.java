/*
 * Stores one alarm's settings (time, volume, pre-alarm type, pre-start time, shutdown settings and
 * flags) and writes them to JSON through getJsonData. The static helpers do three jobs.
 * getNextAlarmTime turns the distance to the alarm into a polling delay in milliseconds, where 0
 * means the alarm is due now. startWaitPediod schedules a wake-up broadcast after a given delay,
 * carrying the alarm hour, minute and intent code. openAlarmActivity starts either the alarm
 * screen or the app's splash screen when the alarm fires.
 */
package com.mirabex.tunekast3.models;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.mirabex.tunekast3.activities.ActivatedAlarmActivity;
import com.mirabex.tunekast3.activities.SplashActivity;
import com.mirabex.tunekast3.auto.AndroidAutoConnectedReceiver;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.JsonStorable;
import com.axhive.logging.LogFactory;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * class contains data about alarm
 */
public class AlarmSetup implements Serializable, JsonStorable {

    public static final int MAX_PLAY_ALARM_TIME = 60 * 1000; //ms
    public static final String EXTRA_ALARM_INTENT_ID = "ALARM_INTENT_ID";
    public static final String EXTRA_ALARM_HOUR = "ALARM_HOUR";
    public static final String EXTRA_ALARM_MINUTE = "ALARM_MINUTE";
    public static final String EXTRA_ALARM_SOUND = "ALARM_SOUND";
    public final static String ACTION_ON_ALARM = ".ACTION_ON_ALARM";
    public static final long CUSTOM_PRE_ALARM_MAXIMUM_SIZE = 100 * 1024; //byte to save data for custom pre alarm
    public static final int PRE_ALARM_OFF = 0;
    public static final int PRE_ALARM_CUSTOM = 1;
    public static final String PRE_ALARM_DEFAULT_FILE_NAME = "beep.mp3";
    public static final String PRE_ALARM_CUSTOM_FILE_NAME = "preAmarm.mp3";
    /**
     * Used both when the alarm time has already passed today and when it is an hour or more away.
     */
    public static final long ALARM_BIG_INTERVAL = 120000; //2 min
    /**
     * The wait used while the alarm is between one minute and one hour away.
     */
    public static final long ALARM_MID_TIME = 30000;//30sec;
    public static final long ALARM_SMALL_INTERVAL = 1000; //1 secs
    public static final long ALARM_WAIT_MID_TIME = 1 * 60 * 60 * 1000; //1h
    public static final long ALARM_WAIT_SMALL_INTERVAL = 60 * 1000; //1 min

    public static final int PRE_ALARM_LENGTH = 5000; //ms

    public static final int LOCK_BEFORE_ALARM_DELAY = 3000; //ms
    public static final int LOCK_BEFORE_MAIN_ACTIVITY_DELAY = 10000; //ms

    public static final int LOCK_BEFORE_CLOSE_ALARM = 5000; //ms

    public static final long ALARM_PRE_START_TIMEOUT = 60 * 1000; //ms

    public static final String SHARED_ONE_MINUTE_PRE_START = "SHARED_ONE_MINUTE_PRE_START";

    private static final long serialVersionUID = 8067242773197462354L;
    /**
     * Stays -1 until a code is assigned. A code like this is what startWaitPediod uses as the
     * PendingIntent request code.
     */
    private int lastPendingIntentCode = -1;
    /**
     * Hour and minute stay -1 until they are set.
     */
    private int alarmHour = -1;
    private int alarmMinute = -1;
    private boolean isAlarmPlayed = false;
    private boolean isAlarmSet = false;
    private boolean isAlarmSetExternal = false;
    private boolean isUseGPS = false;
    private boolean needPlayRadio; //true if radio should be played with the alarm

    private float alarmVolume = 0;

    /**
     * Both values stay -1 until they are set.
     */
    private int shutdownDelay = -1;
    private long shutdownSetTime = -1;

    private int preAlarmType;  //  PRE_ALARM_OFF, PRE_ALARM_CUSTOM


    private int preStartHour;
    private int preStartMinute;
    private boolean prepearedStart;

    public int getPreStartHour() {
        return preStartHour;
    }

    public void setPreStartHour(int preStartHour) {
        this.preStartHour = preStartHour;
    }

    public int getPreStartMinute() {
        return preStartMinute;
    }

    public void setPreStartMinute(int preStartMinute) {
        this.preStartMinute = preStartMinute;
    }

    public int getPreAlarmType() {
        return preAlarmType;
    }

    public void setPreAlarmType(int preAlarmType) {
        this.preAlarmType = preAlarmType;
    }

    public static long getNextAlarmTime(int alarmHour24, int alarmMinute, long[] timeRemainsFromNowToAlarm) {
        // Only the hour, minute and second of today are used, so the date plays no part in the
        // comparison.
        Calendar calendar = Calendar.getInstance();

        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);
        int currentSeconds = calendar.get(Calendar.SECOND);

        // All parts are int. The largest product, 23 * 3,600,000, still fits in an int before the
        // sum is widened to long.
        long timeNow = (currentHour * 60 * 60 * 1000 + currentMinute * 60 * 1000 + currentSeconds * 1000);
        long timeAlarm = (alarmHour24 * 60 * 60 * 1000 + alarmMinute * 60 * 1000);

        // Example: an alarm at 07:30 with the time now 07:00:00 gives 1,800,000 ms. That is under
        // ALARM_WAIT_MID_TIME, so the method returns ALARM_MID_TIME (30 s).
        long timeForAlarm = timeAlarm - timeNow;
        // The raw difference is handed back in the first array slot when the caller passes an
        // array. It is negative once the alarm time has passed today.
        if (timeRemainsFromNowToAlarm != null && timeRemainsFromNowToAlarm.length > 0)
            timeRemainsFromNowToAlarm[0] = (timeForAlarm);

        // Anything from 3 s after to 2 s before the alarm time counts as due and returns 0.
        if (timeForAlarm <= 2000 && timeForAlarm >= -3000)
            return 0;

        // An alarm time earlier today, outside the due window, gets the 2-minute wait.
        if (timeForAlarm < 0)
            return ALARM_BIG_INTERVAL;
        // In the last minute the check repeats every second. A 1 s step cannot jump over the 5 s
        // wide due window.
        if (timeForAlarm < 60 * 1000) {
            return ALARM_SMALL_INTERVAL;
        }
        if (timeForAlarm < ALARM_WAIT_MID_TIME) {
            return ALARM_MID_TIME;
        }

        return ALARM_BIG_INTERVAL;
    }

    public static void openAlarmActivity(Context context, String alarmUrl, boolean preAlarmActivation) {

        // Nothing is opened while the receiver reports Android Auto.
        if (AndroidAutoConnectedReceiver.isAndroidAuto(context))
            return;

        // If a running instance is reported, the alarm screen opens directly with the alarm URL.
        // Otherwise the app starts through SplashActivity, with a preference flag recording why it
        // was started.
        boolean isCopy = MirabexAppUtils.getRunningInstance(context);

        if (isCopy) {
            Intent intent = new Intent();
            intent.setClass(context, ActivatedAlarmActivity.class);
            intent.setPackage(context.getPackageName());
            // FLAG_ACTIVITY_NEW_TASK is needed because the context passed in may not be an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("alarm_url", alarmUrl);
            context.startActivity(intent);
        } else {
            if (preAlarmActivation) {
                Intent intent = new Intent();
                // commit writes synchronously, so the flag is stored before the splash activity is
                // opened. The pre-alarm path sets EXTRA_START_APP_ONE_MINUTE_BEFORE and the other
                // path sets EXTRA_START_APP_AND_PLAY_ALARM.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("EXTRA_START_APP_ONE_MINUTE_BEFORE", true).commit();
                intent.setClass(context, SplashActivity.class);
                intent.setPackage(context.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MirabexAppUtils.openActivity(context, SplashActivity.class, intent);
            } else {
                Intent intent = new Intent();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("EXTRA_START_APP_AND_PLAY_ALARM", true).commit();
                intent.setClass(context, SplashActivity.class);
                intent.setPackage(context.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MirabexAppUtils.openActivity(context, SplashActivity.class, intent);
            }
        }
    }

    public static void startWaitPediod(Context context, int alarmHour, int alarmMinute, long waitTime, int lastPendingIntentCode) {
        // The action is the package name plus ".ACTION_ON_ALARM", so a receiver must match that
        // exact string.
        Intent alarmIntent = new Intent(context.getPackageName() + ACTION_ON_ALARM);
        alarmIntent.putExtra(EXTRA_ALARM_INTENT_ID, lastPendingIntentCode);
        alarmIntent.putExtra(EXTRA_ALARM_HOUR, alarmHour);
        alarmIntent.putExtra(EXTRA_ALARM_MINUTE, alarmMinute);
        // If the request code and the intent match an earlier call, FLAG_UPDATE_CURRENT reuses
        // that PendingIntent with the new extras, and AlarmManager.set replaces its pending alarm.
        // FLAG_IMMUTABLE is required when targeting recent Android versions.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, lastPendingIntentCode, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Elapsed realtime counts from boot and includes sleep, so wall-clock changes do not move
        // the trigger. The WAKEUP type wakes the device when the alarm fires.
        long intervalLong = SystemClock.elapsedRealtime() + waitTime;
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, intervalLong, pIntent);
    }

    public int getLastPendingIntentCode() {
        return lastPendingIntentCode;
    }

    public void setLastPendingIntentCode(int lastPendingIntentCode) {
        this.lastPendingIntentCode = lastPendingIntentCode;
    }

    public int getAlarmHour() {
        return alarmHour;
    }

    public void setAlarmHour(int alarmHour) {
        this.alarmHour = alarmHour;
    }

    public int getAlarmMinute() {
        return alarmMinute;
    }

    public void setAlarmMinute(int alarmMinute) {
        this.alarmMinute = alarmMinute;
    }

    public boolean isAlarmPlayed() {
        return isAlarmPlayed;
    }

    public void setAlarmPlayed(boolean isAlarmPlayed) {
        this.isAlarmPlayed = isAlarmPlayed;
    }

    public boolean isAlarmSet() {
        return isAlarmSet;
    }

    public void setAlarmSet(boolean isAlarmSet) {
        this.isAlarmSet = isAlarmSet;
    }

    public int getShutdownDelay() {
        return shutdownDelay;
    }

    public void setShutdownDelay(int shutdownDelay) {
        this.shutdownDelay = shutdownDelay;
    }

    public long getShutdownSetTime() {
        return shutdownSetTime;
    }

    public void setShutdownSetTime(long shutdownSetTime) {
        this.shutdownSetTime = shutdownSetTime;
    }

    public float getAlarmVolume() {
        return alarmVolume;
    }

    public void setAlarmVolume(float alarmVolume) {
        this.alarmVolume = alarmVolume;
    }

    public boolean isNeedPlayRadio() {
        return needPlayRadio;
    }

    public void setNeedPlayRadion(boolean needPlayRadio) {
        this.needPlayRadio = needPlayRadio;
    }

    public boolean isUseGPS() {
        return isUseGPS;
    }

    public void setUseGPS(boolean isUseGPS) {
        this.isUseGPS = isUseGPS;
    }

    public boolean isAlarmSetExternal() {
        return isAlarmSetExternal;
    }

    public void setAlarmSetExternal(boolean isAlarmSetExternal) {
        this.isAlarmSetExternal = isAlarmSetExternal;
    }

    @Override
    public boolean getLoadComplete() {
        return true;
    }

    @Override
    public void setLoadComplete(boolean loadComplete) {

    }

    @Override
    public String getJsonData() {

        JSONObject parent = null;
        try {
            parent = new JSONObject();
            // Each key matches its field name, except the pre-start fields written further down.
            parent.put("lastPendingIntentCode", lastPendingIntentCode);
            parent.put("alarmHour", alarmHour);
            parent.put("alarmMinute", alarmMinute);
            parent.put("alarmVolume", alarmVolume);
            parent.put("isAlarmPlayed", isAlarmPlayed);
            parent.put("isAlarmSet", isAlarmSet);
            parent.put("shutdownDelay", shutdownDelay);
            parent.put("shutdownSetTime", shutdownSetTime);
            parent.put("isAlarmSetExternal", isAlarmSetExternal);
            parent.put("needPlayRadio", needPlayRadio);
            parent.put("isUseGPS", isUseGPS);
            parent.put("preAlarmType", preAlarmType);
            // preStartHour and preStartMinute are stored under "currentStartHour" and
            // "currentStartMinute".
            parent.put("currentStartHour", preStartHour);
            parent.put("currentStartMinute", preStartMinute);
        } catch (JSONException e) {
            LogFactory.get().e(AlarmSetup.class, "Save data to json error", e);
            // If building the JSON fails, an empty string is returned instead of partial JSON.
            return "";
        }
        return parent.toString();
    }

    @Override
    public void setJsonData(String data) {

    }
}
