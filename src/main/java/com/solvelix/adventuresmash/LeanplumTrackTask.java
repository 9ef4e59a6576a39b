/*
 * Builds an optional attribute map from the TrackParam array on the UI thread. It then sends the
 * event through the Leanplum.track overload that matches whether a value and attributes are
 * present.
 */
package com.solvelix.adventuresmash;

import com.leanplum.Leanplum;

import java.util.HashMap;
import java.util.Map;

final class LeanplumTrackTask implements Runnable {
	final TrackParam[] params;
	final boolean hasValue;
	final String eventName;
	final float value;

	LeanplumTrackTask(TrackParam[] parameters, boolean doesEventHasValue, String event, float eventValue) {
		this.params = parameters;
		this.hasValue = doesEventHasValue;
		this.eventName = event;
		this.value = eventValue;
	}

	@Override
	public void run() {
		Map<String, Object> attributes = null;
		// Any non-empty array yields a map, even when every type is unknown and the map stays
		// empty; a repeated name keeps the last value.
		if (this.params.length > 0) {
			attributes = new HashMap();
			for (int index = 0; index < this.params.length; index++) {
				TrackParam param = this.params[index];
				// type: 1 = int, 2 = float, 3 = string
				if (param.type == 1) {
					attributes.put(param.name, param.intValue);
				} else if (param.type == 2) {
					attributes.put(param.name, param.floatValue);
				} else if (param.type == 3) {
					attributes.put(param.name, param.stringValue);
				}
			}
		}
		// Example: hasValue false with one type-3 param named level holding "a" calls
		// track(eventName, {level=a}).
		if (this.hasValue && attributes != null) {
			Leanplum.track(this.eventName, this.value, attributes);
		} else if (this.hasValue) {
			Leanplum.track(this.eventName, this.value);
		} else if (attributes != null) {
			Leanplum.track(this.eventName, attributes);
		} else {
			Leanplum.track(this.eventName);
		}
	}
}
