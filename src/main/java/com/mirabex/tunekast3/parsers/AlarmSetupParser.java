/*
 * Builds an AlarmSetup from a stored JSON string, one key per setter, with a default for each
 * missing key. A parse failure is logged, and the fresh AlarmSetup is returned with its own
 * defaults.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.AlarmSetup;
import com.axhive.logging.LogFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads back the alarm settings that AlarmSetup.getJsonData stored, under the same keys. Empty or
 * malformed input gives the defaults of a new AlarmSetup.
 */
public class AlarmSetupParser implements Parser<AlarmSetup> {

	@Override
	public AlarmSetup parse(String response) {
		AlarmSetup alarmSetup = new AlarmSetup();
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject json = new JSONObject(response);
				// A missing key gives -1 for the intent code, hour, minute, shutdown delay and
				// shutdown set time.
				alarmSetup.setLastPendingIntentCode(json.optInt("lastPendingIntentCode", -1));
				alarmSetup.setAlarmHour(json.optInt("alarmHour", -1));
				alarmSetup.setAlarmMinute(json.optInt("alarmMinute", -1));
				// Read as a double and narrowed to float; a missing key gives 0.
				alarmSetup.setAlarmVolume((float) json.optDouble("alarmVolume", 0));
				// optBoolean gives false for a missing key, and the same holds for the flags
				// below.
				alarmSetup.setAlarmPlayed(json.optBoolean("isAlarmPlayed"));
				alarmSetup.setAlarmSet(json.optBoolean("isAlarmSet"));
				alarmSetup.setShutdownDelay(json.optInt("shutdownDelay", -1));
				alarmSetup.setShutdownSetTime(json.optLong("shutdownSetTime", -1));
				alarmSetup.setAlarmSetExternal(json.optBoolean("isAlarmSetExternal"));
				// The key "needPlayRadio" goes into setNeedPlayRadion, and "currentStartHour" and
				// "currentStartMinute" below go into the pre-start setters. Keys and setter names
				// differ, so renaming either side must keep the stored keys.
				alarmSetup.setNeedPlayRadion(json.optBoolean("needPlayRadio"));
				alarmSetup.setUseGPS(json.optBoolean("isUseGPS"));
				// A missing key gives 0 here and for the two pre-start values, not -1 as in the
				// fields above.
				alarmSetup.setPreAlarmType(json.optInt("preAlarmType"));
				alarmSetup.setPreStartHour(json.optInt("currentStartHour"));
				alarmSetup.setPreStartMinute(json.optInt("currentStartMinute"));
			} catch (JSONException e) {
				// Only malformed JSON reaches this point; the alarm setup is returned with any
				// fields set before the error.
				LogFactory.get().e(AlarmSetupParser.class, "AlarmSetup Parser error ", e);
			}
		}
		return alarmSetup;
	}
}
