/*
 * Copies the sender's first and last name, email and phone from their short JSON keys into a
 * UserInfo and keeps the raw text. Absent keys give empty strings, and malformed text leaves the
 * model empty and not load-complete.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.UserInfo;
import com.axhive.logging.LogFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the sender of recorded audio, under the names the audio upload sends them with.
 */
public class UserInfoParser implements Parser<UserInfo> {

	@Override
	public UserInfo parse(String response) {
		UserInfo userInfo = new UserInfo();
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				userInfo.setJsonData(response);
				userInfo.setFirstName(jsonObject.optString("fname", ""));
				userInfo.setLastName(jsonObject.optString("lname", ""));
				userInfo.setEmail(jsonObject.optString("email", ""));
				userInfo.setTelephone(jsonObject.optString("phone", ""));
				// Reached whenever the text parsed as an object, even if every field was absent.
				userInfo.setLoadComplete(true);
			} catch (JSONException e) {
				LogFactory.get().e(UserInfoParser.class, "UserInfo Parser error ", e);
			}
		}
		return userInfo;
	}
}
