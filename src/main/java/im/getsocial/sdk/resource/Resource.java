/*
 * Base for objects filled from server JSON: update keeps the raw JSON text, calls the subclass
 * parse only when that text differs from the previous one, and then notifies the registered
 * observers. Observers are held through weak references, so registering one does not keep it
 * alive.
 */
package im.getsocial.sdk.resource;

import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.observers.ResourceChangedObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Resource {
    private String source;
	private ArrayList<WeakReference<ResourceChangedObserver>> observers = new ArrayList<>();

    public boolean isNull() {
        return source == null;
    }

    /**
     * Example: the same JSON twice is parsed and notified once. Null after data notifies without
     * parsing, so parsed fields keep their old values while isNull turns true.
     */
    synchronized void update(JSONObject json) throws ParsingException, JSONException {
        if ((source != null || json != null) && (source == null || json == null || !source.equals(json.toString()))) {
            if (json == null || !json.toString().equals(source)) {
                if (json != null) {
                    parse(json);
                }

                callOnResourceChanged();
            }
        }

        // The text is stored on every call, including calls that changed nothing, so the next
        // comparison is always against the latest input.
        this.source = json == null ? null : json.toString();
    }

	protected abstract void parse(JSONObject json) throws ParsingException, JSONException;

	protected synchronized void callOnResourceChanged() {
		int numberOfObservers = observers.size();

		for (int i = 0; i < numberOfObservers; i++) {
			ResourceChangedObserver observer = observers.get(i).get();

			if (observer != null) {
				observer.callOnResourceChanged();
			} else {
				// drop references whose observer has been garbage collected
				observers.remove(i);
				// Stepping back rechecks slot i, which now holds the element that shifted down, so
				// no entry is skipped.
				i--;
				numberOfObservers--;
			}
		}
	}

	public synchronized void addResourceChangedObserver(ResourceChangedObserver observer) {
        observers.add(new WeakReference<ResourceChangedObserver>(observer));
	}

	public synchronized void removeResourceChangedObserver(ResourceChangedObserver observer) {
		for (int i = 0; i < observers.size(); i++) {
			if (observers.get(i).get() == observer) {
				observers.remove(i);
				break;
			}
		}
	}
}
