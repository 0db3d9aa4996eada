/*
 * Parses a JSON text into a WeatherMaster. The raw string, and then the parsed JSONObject, each
 * pass through the testing helper before they are used. parseJson copies the top-level string
 * fields and hands each element of the "items" array to the item parser. If the input is blank or
 * the JSON is malformed, the caller gets an empty WeatherMaster rather than null.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.WeatherItem;
import com.mirabex.tunekast3.models.WeatherMaster;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherMasterParser implements Parser<WeatherMaster> {

	@Inject
	private WeatherItemParser itemParser;

	@Inject
	private TestingHelper testingHelper;


	@Override
	public WeatherMaster parse(final String source) {
		final WeatherMaster weatherMaster = new WeatherMaster();
		// Parsing continues on the value the testing helper returns, not on source itself.
		String preparedResult = this.testingHelper.prepareTestData(7029, source);

		// Null or empty prepared text skips parsing, and the blank model created above is
		// returned.
		if (!TextUtils.isEmpty(preparedResult)) {
			try {
				final JSONObject jsonObject = new JSONObject(preparedResult);
				final JSONObject preparedJson = this.testingHelper.prepareTestData(7030, jsonObject);
				parseJson(preparedJson, weatherMaster);
			} catch (final JSONException e) {
				LogFactory.get().e(this.getClass(), "Parser error ", e);
			}
		}
		System.gc();
		return weatherMaster;
	}

	/**
	 * Does nothing if either argument is null. Missing string keys become empty strings through
	 * optString. Each array element yields one new WeatherItem, added in array order. An element
	 * that is not an object reaches itemParser as null from optJSONObject.
	 */
	public void parseJson(final JSONObject json, final WeatherMaster model) {
		if (model != null && json != null) {
			model.setLeadAudioUrl(json.optString("lead", ""));
			model.setForecastAudioUrl(json.optString("forecast", ""));

			model.setTitle(json.optString("line_1", ""));
			model.setSubtitle(json.optString("line_2", ""));
			model.setError(json.optString("error", ""));

			final JSONArray jsonArray = json.optJSONArray("items");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					final WeatherItem item = new WeatherItem();
					itemParser.parseJson(jsonArray.optJSONObject(i), item);
					model.getWeatherItems().add(item);
				}
			}
		}
	}
}
