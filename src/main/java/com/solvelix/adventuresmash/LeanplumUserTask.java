/*
 * On the UI thread, a non-empty JSON object string is sent as user attributes together with the
 * user id; an empty string only sets the user id. A malformed string still sends whatever keys
 * were copied before the parse failed.
 */
package com.solvelix.adventuresmash;

import com.leanplum.Leanplum;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class LeanplumUserTask implements Runnable {
	final String json;
	final String userId;

	LeanplumUserTask(String strParameters, String userId) {
		this.json = strParameters;
		this.userId = userId;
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
			Leanplum.setUserAttributes(this.userId, temp);
		} else {
			Leanplum.setUserId(this.userId);
		}
	}
}
