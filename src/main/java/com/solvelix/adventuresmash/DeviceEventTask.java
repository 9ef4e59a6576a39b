package com.solvelix.adventuresmash;

import com.leanplum.Leanplum;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks a device event as a Leanplum event named by its category, with its action, label and
 * value as parameters.
 */
final class DeviceEventTask implements Runnable {
	final String category;
	final String action;
	final String label;
	final String value;

	DeviceEventTask(String category, String action, String label, String value) {
		this.category = category;
		this.action = action;
		this.label = label;
		this.value = value;
	}

	@Override
	public void run() {
		Map<String, Object> attributes = new HashMap();
		attributes.put("action", this.action);
		attributes.put("label", this.label);
		attributes.put("value", this.value);
		Leanplum.track(this.category, attributes);
	}
}
