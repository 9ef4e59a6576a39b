/*
 * Starts Leanplum on the UI thread with the activity and the name field. A non-empty JSON string
 * is copied key by key into a map that is passed as start attributes. If parsing fails, start
 * still runs with the keys copied so far, possibly none.
 */
package com.solvelix.adventuresmash;

import android.app.Activity;

import com.leanplum.Leanplum;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class LeanplumStartTask implements Runnable {
	final String json;
	final Activity activity;
	final String name;

	LeanplumStartTask(String strParameters, Activity activity, String defaultTracking) {
		this.json = strParameters;
		this.activity = activity;
		this.name = defaultTracking;
	}

	@Override
	public void run() {
		if (this.json.length() > 0) {
			Map<String, Object> temp = new HashMap();
			try {
				JSONObject jsonObject = new JSONObject(this.json);
				Iterator<?> iterator = jsonObject.keys();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					temp.put(key, jsonObject.get(key));
				}
			} catch (JSONException e) {
			}
			Leanplum.start(this.activity, this.name, temp);
		} else {
			Leanplum.start(this.activity, this.name);
		}
	}
}
