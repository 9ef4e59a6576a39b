/*
 * Times the span between a start event type and a stop event type on the bus and reports it as an
 * analytics event. Properties are cleared on each start, and the JSON payloads of both the start
 * and the stop event are merged into them. When the interval stops, the listener tracks
 * analyticsEventName with those properties plus "duration" in seconds. Analytics also stops and
 * restarts the inner IntervalEvent directly on activity pause and resume.
 */
package im.getsocial.sdk.analytics;

import im.getsocial.sdk.events.Event;
import im.getsocial.sdk.observers.EventObserver;
import im.getsocial.sdk.core.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntervalEventObserver extends EventObserver
{
	/**
	 * Package-visible so Analytics can pause and resume the measurement without going through bus
	 * events.
	 */
	protected IntervalEvent intervalEvent = new IntervalEvent();
	/**
	 * Shared with the stop listener, which sends this same map, so it has to be complete before
	 * the interval is stopped.
	 */
	Map<String,Object> properties = new HashMap<String, Object>();

	private Event.Type eventTypeOnStart;
	private Event.Type eventTypeOnStop;

	private static final String INTERVAL_PROPERTY_NAME = "duration";

	public IntervalEventObserver(Event.Type eventTypeOnStart, Event.Type eventTypeOnStop, final String analyticsEventName, final String countEventName)
	{
		super(false);

		this.eventTypeOnStart = eventTypeOnStart;
		this.eventTypeOnStop = eventTypeOnStop;

		intervalEvent.setOnIntervalEventListener(new IntervalEvent.OnIntervalEventListener()
		{
			@Override
			public void onIntervalEventStarted() {}

			@Override
			public void onIntervalEventStopped()
			{
				long interval = intervalEvent.getInterval();

				if(interval >= 0)
				{
					// The interval is divided by 1000 with integer division, so 2500 becomes 2. A
					// negative interval sends nothing.
					properties.put(INTERVAL_PROPERTY_NAME, interval / 1000);
					Analytics.getInstance().track(analyticsEventName, properties);
				}
			}
		});
	}

    /**
     * Synchronized so a start and a stop for the same observer cannot interleave their property
     * updates.
     */
    @Override
	public synchronized void onReceive(Event.Type type, Object data)
	{
		// A new map, not a cleared one, so values from the previous interval cannot carry into the
		// next event.
		if(eventTypeOnStart == type)
		{
			// Reset our properties on start, this empties past events
			properties = new HashMap<String, Object>();
		}

		// Merge the details of a JSON object into the properties
		if (data instanceof JSONObject)
		{
			try
			{
				JSONObject jsonObject = (JSONObject)data;
				Iterator iterator = jsonObject.keys();

				while (iterator.hasNext() == true)
				{
					String key = (String) iterator.next();
					properties.put(key, jsonObject.get(key));
				}
			}
			catch (JSONException e)
			{
				// A failed key is logged, and the keys merged before it stay in the map.
				Log.e("IntervalEventObserver", e, "Could not merge incoming JSON details");
			}
		}

		// Payload merging happens above this step, so a stop event's details are already in the
		// map when stop() triggers the tracking callback.
		if (type == eventTypeOnStart)
		{
			// Event started, start measuring
			intervalEvent.start();
		}
		else if (type == eventTypeOnStop)
		{
			// Event ended, stop measuring and send the event with the duration property
			if(intervalEvent.stop()) {

				// Reset only after a stop that returned true, which readies the measurement for
				// the next start.
				intervalEvent.reset();
			}
		}
	}
}
