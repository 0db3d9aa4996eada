/*
 * Reads an audio upload response with result_code, result_desc and ref_number into the nested
 * UploadAudioResult. A missing code leaves RESULT_CODE_UNKNOWN, and isSuccess is true only for
 * code 1.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.axhive.logging.LogFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAudioResultParser implements Parser<UploadAudioResultParser.UploadAudioResult> {

	@Override
	public UploadAudioResult parse(String jsonData) {
		// For empty or unparseable input, the code stays at -100 and the description and ref
		// number stay null. For valid JSON that lacks those keys, they become "".
		UploadAudioResult uploadAudioResult = new UploadAudioResult();
		if (!TextUtils.isEmpty(jsonData)) {
			try {
				JSONObject json = new JSONObject(jsonData);
				// Only the JSONObject constructor can throw here, because the opt* calls return
				// defaults.
				uploadAudioResult.setResultCode(json.optInt("result_code", UploadAudioResult.RESULT_CODE_UNKNOWN));
				uploadAudioResult.setResultDescription(json.optString("result_desc", ""));
				uploadAudioResult.setRefNumber(json.optString("ref_number", ""));
			} catch (JSONException e) {
				LogFactory.get().e(UploadAudioResultParser.class, "UploadAudioResultParser error ", e);
			}
		} else {
			LogFactory.get().e(UploadAudioResultParser.class, "UploadAudioResultParser error: Input data is empty!");
		}
		System.gc();
		return uploadAudioResult;
	}
	
	static public class UploadAudioResult {

		public final static int RESULT_CODE_SUCCESS = 1;

		public final static int RESULT_CODE_UNKNOWN = -100;

		/**
		 * Holds the unknown code until a parse sets another value.
		 */
		private int resultCode = RESULT_CODE_UNKNOWN;

		private String resultDescription;
		
		private String refNumber;

		/**
		 * A missing code or a code of 0 gives false.
		 */
		public boolean isSuccess() {
			return resultCode == RESULT_CODE_SUCCESS;
		}

		public int getResultCode() {
			return resultCode;
		}

		public void setResultCode(int resultCode) {
			this.resultCode = resultCode;
		}

		public String getResultDescription() {
			return resultDescription;
		}

		public void setResultDescription(String resultDescription) {
			this.resultDescription = resultDescription;
		}

		public String getRefNumber() {
			return refNumber;
		}

		public void setRefNumber(String refNumber) {
			this.refNumber = refNumber;
		}

	}

}
