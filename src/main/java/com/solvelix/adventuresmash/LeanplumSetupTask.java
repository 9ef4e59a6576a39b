/*
 * Runs on the UI thread to prepare Leanplum. It registers the two callbacks, then defines
 * variables from a JSON object string and stores them in LeanplumBridge.variables. Next it sets
 * the app id and access key for development or production mode and, if a sender id is given, the
 * push sender id.
 */
package com.solvelix.adventuresmash;

import com.leanplum.Leanplum;
import com.leanplum.LeanplumPushService;
import com.leanplum.Var;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

final class LeanplumSetupTask implements Runnable {
	final String variablesJson;
	final boolean developmentMode;
	final String appId;
	final String accessKey;
	final String senderId;

	LeanplumSetupTask(String strVariables, boolean devMode, String appId, String key, String gcmSenderId) {
		this.variablesJson = strVariables;
		this.developmentMode = devMode;
		this.appId = appId;
		this.accessKey = key;
		this.senderId = gcmSenderId;
	}

	@Override
	public void run() {
		// Both handlers mark the platform ready through PlatformFacade.shutdown.
		Leanplum.addVariablesChangedHandler(new VariablesChangedHandler(this));
		Leanplum.addStartResponseHandler(new StartResponseHandler(this));
		if (this.variablesJson.length() > 0) {
			try {
				// A malformed string throws here or mid-loop and is swallowed below, so variables
				// defined before the error remain and setup goes on to set the app id.
				JSONObject jsonObject = new JSONObject(this.variablesJson);
				Iterator<?> iterator = jsonObject.keys();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					Object value = jsonObject.get(key);
					// Only String, Integer and decimal (defined as Float) values become variables. Values of any other
					// type are skipped and never reach LeanplumBridge.variables.
					Var var = null;
					if (value instanceof String) {
						var = Var.define(key, (String) value);
					} else if (value instanceof Integer) {
						var = Var.define(key, (Integer) value);
					} else if (value instanceof Double || value instanceof Float) {
						// Example: {"speed": 0.5} parses as a Double and is defined as 0.5f.
						var = Var.define(key, ((Number) value).floatValue());
					}
					if (var != null) {
						LeanplumBridge.variables.put(key, var);
					}
				}
			} catch (JSONException e) {
			}
		}
		if (this.developmentMode) {
			Leanplum.setAppIdForDevelopmentMode(this.appId, this.accessKey);
		} else {
			Leanplum.setAppIdForProductionMode(this.appId, this.accessKey);
		}
		if (!this.senderId.isEmpty()) {
			LeanplumPushService.setGcmSenderId(this.senderId);
		}
	}
}
