/*
 * Reads the src and url strings from a JSON response into an InitMaster; text that is not a JSON
 * object leaves both unset and only prints the stack trace.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.InitMaster;

import org.json.JSONException;
import org.json.JSONObject;

public class InitMasterParser implements Parser<InitMaster> {
	
	@Override
	public InitMaster parse(String response) {
		InitMaster initMaster = new InitMaster();
		try {
			 JSONObject jsonObject = new JSONObject(response);
			 initMaster.setSrc(jsonObject.optString("src", ""));
			 initMaster.setUrl(jsonObject.optString("url", ""));
		} catch (JSONException exception) {
			exception.printStackTrace();
		}
		System.gc();		
		return initMaster;
	}
}
