/*
 * Turns server envelopes, each carrying a uri and a data object, into an ordered list of Resource
 * instances of one class. instance looks the uri up in a static cache of weak references, reuses
 * the live object or creates a new one, feeds it the data through update and appends it to this
 * factory's own list. The other methods edit or expose that list without touching the cache.
 */
package im.getsocial.sdk.resource;

import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceFactory<X extends Resource> implements Iterable<X> {
	/**
	 * Shared by every factory. It maps a uri to the live instance for it, so two responses naming
	 * the same uri update one object. An entry is replaced once its referent has been collected.
	 */
	private static HashMap<String, WeakReference<Resource>> resources = new HashMap<>();
    private ArrayList<X> myResources = new ArrayList<X>();
	private Class<X> type;

	public ResourceFactory(Class<X> type) {
		this.type = type;
	}

	@SuppressWarnings("unchecked")
	public ResourceFactory(Class<X> type, JSONObject jsonObject) throws ParsingException {
		this.type = type;

		try {
			// With a data array, each element is one envelope. Otherwise the object itself is one
			// envelope, and a null object yields a single null entry.
			JSONArray jsonArray = jsonObject == null ? null : jsonObject.optJSONArray("data");

			if (jsonArray == null) {
				instance(jsonObject);
			} else {
				int numberOfResources = jsonArray.length();

				for (int i = 0; i < numberOfResources; i++) {
					jsonObject = jsonArray.getJSONObject(i);
					instance(jsonObject);
				}
			}

			return;
		} catch (Exception e) {
			if (e instanceof ParsingException) {
				throw (ParsingException) e;
			} else {
				try {
					Log.e("ResourceFactory", "ResourceFactory encountered an exception during instancing for the following data");
					// jsonObject holds the last envelope assigned, so the log shows the item being
					// instanced. A failure while logging is ignored, so the wrapped exception
					// still propagates.
					Log.e("ResourceFactory", jsonObject.getString("uri"));
					Log.e("ResourceFactory", jsonObject.toString(4));
					Log.e("ResourceFactory", e, e.getMessage());
				} catch (Exception ignored) {
				}

				throw new ParsingException(e);
			}
		}
	}

	/**
	 * Returns the class of the instance cached for uri, or null when none was made or it has been
	 * collected.
	 */
	@SuppressWarnings("unchecked")
	public static Class<? extends Resource> getType(String uri) {
		WeakReference<Resource> resourceReference = resources.get(uri);

		if (resourceReference != null) {
			Resource resource = resourceReference.get();

			if (resource != null) {
				return resource.getClass();
			}
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	private X instance(JSONObject jsonObject) throws ParsingException, JSONException {
		X resource = null;

		if (jsonObject == null) {
			myResources.add(null);
		} else {
			String uri = jsonObject.getString("uri");
			WeakReference<Resource> resourceReference = resources.get(uri);

			// reuse the cached instance for this uri while it is still alive
			if (resourceReference == null || (resource = (X) resourceReference.get()) == null) {
				try {
					// newInstance needs a public no-argument constructor. Its failure becomes a
					// RuntimeException, which the parsing constructor wraps in ParsingException.
					resource = type.newInstance();
					resources.put(uri, new WeakReference<Resource>(resource));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}

			// A missing data member passes null, which leaves the instance reporting isNull.
			resource.update(jsonObject.optJSONObject("data"));
			myResources.add(resource);
		}

		return resource;
	}

	public int size() {
		return myResources.size();
	}

	public X get(int index) {
		return myResources.get(index);
	}

	public boolean has(X resource) {
		return myResources.indexOf(resource) != -1;
	}

	public void add(JSONObject jsonObject) throws ParsingException, JSONException {
		instance(jsonObject);
	}

	public boolean add(X resource) {
		return myResources.add(resource);
	}

	public boolean addAll(int index, ResourceFactory<? extends X> resources) {
		// The elements are shared with the other factory's list, not copied.
		return myResources.addAll(index, resources.myResources);
	}

	public boolean prepend(ResourceFactory<? extends X> resources) {
		return myResources.addAll(0, resources.myResources);
	}

	public boolean append(ResourceFactory<? extends X> resources) {
		return myResources.addAll(resources.myResources);
	}

	public boolean remove(X resource) {
		return myResources.remove(resource);
	}

	public boolean removeAll(Collection<? extends X> resources) {
		return myResources.removeAll(resources);
	}

	public void clear() {
		myResources.clear();
	}

	public void reverse() {
        Collections.reverse(myResources);
	}

	@Override
	public Iterator<X> iterator() {
		return myResources.iterator();
	}

	public List<X> copy() {
        return new ArrayList<X>(myResources);
	}
}
