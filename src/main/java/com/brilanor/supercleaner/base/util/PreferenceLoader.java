/*
 * Loads a single integer setting from a bundled JSON asset into a shared constant when called.
 */
package com.brilanor.supercleaner.base.util;

import android.text.TextUtils;

import com.brilanor.supercleaner.base.App;
import com.brilanor.supercleaner.base.Constants;
import com.crash.report.runtime.error.handling.support.CrashReporter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceLoader {

	/**
	 * Reads preference.json from assets and sets Constants.rateThreshold from RateThresholdValue. If
	 * reading or parsing fails, the error is reported and Constants.rateThreshold keeps its previous value.
	 */
	public static void loadPreferences() {
		String configFileData = null;
		try {
			InputStream is = App.getContext().getAssets().open("preference.json");
			InputStreamReader inputStreamReader = new InputStreamReader(is);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			StringBuilder result = new StringBuilder("");
			String line;
			// readLine drops line breaks, and joining lines without them is harmless here because
			// JSON only allows newlines as whitespace between tokens.
			while ((line = bufferedReader.readLine()) != null) {
				result.append(line);
			}
			configFileData = result.toString();
			bufferedReader.close();
		} catch (IOException e) {
			CrashReporter.report(e);
		}
		try {
			// Also covers a failed read, where the text stays null, so parsing is skipped.
			if (!TextUtils.isEmpty(configFileData)) {
				JSONObject jsonObject = new JSONObject(configFileData);
				// A missing key or a value that is not a number throws JSONException, caught
				// below.
				Constants.rateThreshold = jsonObject.getInt("RateThresholdValue");
			}
		} catch (JSONException ex) {
			CrashReporter.report(ex);
		}
	}

}
