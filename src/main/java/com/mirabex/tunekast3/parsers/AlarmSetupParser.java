package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.AlarmSetup;
import com.axhive.logging.LogFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads back the keys AlarmSetup.getJsonData writes; missing keys keep the defaults of a new
 * AlarmSetup.
 */
public class AlarmSetupParser implements Parser<AlarmSetup> {

	@Override
	public AlarmSetup parse(String response) {
		AlarmSetup alarm = new AlarmSetup();
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject json = new JSONObject(response);
				alarm.setLastPendingIntentCode(json.optInt("lastPendingIntentCode", -1));
				alarm.setAlarmHour(json.optInt("alarmHour", -1));
				alarm.setAlarmMinute(json.optInt("alarmMinute", -1));
				alarm.setAlarmVolume((float) json.optDouble("alarmVolume", 0));
				alarm.setAlarmPlayed(json.optBoolean("isAlarmPlayed", false));
				alarm.setAlarmSet(json.optBoolean("isAlarmSet", false));
				alarm.setShutdownDelay(json.optInt("shutdownDelay", -1));
				alarm.setShutdownSetTime(json.optLong("shutdownSetTime", -1));
				alarm.setAlarmSetExternal(json.optBoolean("isAlarmSetExternal", false));
				alarm.setNeedPlayRadion(json.optBoolean("needPlayRadio", false));
				alarm.setUseGPS(json.optBoolean("isUseGPS", false));
				alarm.setPreAlarmType(json.optInt("preAlarmType", AlarmSetup.PRE_ALARM_OFF));
				alarm.setPreStartHour(json.optInt("currentStartHour", 0));
				alarm.setPreStartMinute(json.optInt("currentStartMinute", 0));
			} catch (JSONException e) {
				LogFactory.get().e(AlarmSetupParser.class, "AlarmSetup Parser error ", e);
			}
		}
		return alarm;
	}
}
