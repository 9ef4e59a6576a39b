/*
 * Builds and holds an ordered list of Resource instances of one type from JSON, reusing a live
 * instance whenever one with the same uri is already registered in the process. The constructor
 * accepts either a single envelope or one whose "data" is an array of envelopes. It sends each one
 * through instance, which looks up the static uri map, creates the object by reflection if needed,
 * and calls update so that observers of a shared instance see the new data. The remaining methods
 * are list operations over this factory's own list, which may contain nulls.
 */
package im.getsocial.sdk.core.resource;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import im.getsocial.sdk.core.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ResourceFactory<X extends Resource> implements Iterable<X> {
  private static final String TAG = ResourceFactory.class.getSimpleName();
  
  /**
   * Registry shared by every factory, keyed by uri. Weak values let unused resources be collected,
   * and a collected entry is replaced on the next lookup of that uri.
   */
  private static Map<String, WeakReference<Resource>> resources = new HashMap<String, WeakReference<Resource>>();
  
  private Class<X> type;
  private List<X> myResources = new ArrayList<X>();
  
  public ResourceFactory(Class<X> type) {
    this.type = type;
  }
  
  @SuppressWarnings("unchecked")
  public ResourceFactory(Class<X> type, JsonObject json) throws ParsingException {
    this.type = type;
    
    try {
      JsonArray entities = null;
      
      // An array under "data" marks a collection envelope; anything else, including a null json,
      // is treated as one resource.
      if (json != null && json.get("data") != null && json.get("data").isJsonArray()) {
        entities = json.getAsJsonArray("data");
      }
      if (entities == null) {
        instance(json);
      } else {
        for (int i = 0, s = entities.size(); i < s; i++) {
          // json is reassigned so that the catch block logs the element that failed rather than
          // the outer envelope.
          json = entities.get(i).getAsJsonObject();
          instance(json);
        }
      }
    } catch (Exception exception) {
      // A ParsingException, such as one thrown by a nested factory inside a parse, is rethrown
      // unchanged; other failures are logged and wrapped.
      if (exception instanceof ParsingException) {
        throw (ParsingException) exception;
      } else {
        // Logging is guarded because these accessors can throw on data without a uri; the wrap
        // below must still run.
        try {
          Log.e(TAG, "ResourceFactory encountered an exception during instancing for the following data");
          if (json != null) {
            Log.e(TAG, json.get("uri").getAsString());
            Log.e(TAG, json.getAsString());
          }
          Log.e(TAG, exception, exception.getMessage());
        } catch (Exception processingException) {
          Log.e(TAG, processingException);
        }
        
        throw new ParsingException(exception);
      }
    }
  }
  
  /**
   * Get the type of the resource instance for the provided URI
   * @param uri
   * @return the type of the resource instance for the provided URI or null if the resource URI is not found/registered
   */
  public static Class<? extends Resource> getType(String uri) {
    Class<? extends Resource> result = null;
    WeakReference<Resource> reference = resources.get(uri);
    if (reference != null) {
      Resource resource = reference.get();
      if (resource != null) {
        result = resource.getClass();
      }
    }
    return result;
  }
  
  @SuppressWarnings("unchecked")
  private X instance(JsonObject json) throws Exception {
    X result = null;
    // A null envelope still takes a slot, so positions stay aligned with the input and get returns
    // null for that position.
    if (json == null) {
      myResources.add(null);
    } else {
      String uri = json.get("uri").getAsString();
      WeakReference<Resource> reference = resources.get(uri);
      // The assignment inside the condition picks up a still-live registered instance; otherwise a
      // new one is built and registered under the uri.
      if (reference == null || (result = (X) reference.get()) == null) {
        try {
          // Needs an accessible no-argument constructor on type. A reflection failure becomes a
          // RuntimeException, which the constructor then wraps as a ParsingException.
          result = type.newInstance();
          resources.put(uri, new WeakReference<Resource>(result));
        } catch (Exception exception) {
          throw new RuntimeException(exception);
        }
      }
      
      // update runs for reused instances too, so new data for a uri reaches every holder of that
      // object and its observers.
      result.update(json);
      myResources.add(result);
    }
    return result;
  }
  
  public int size() {
    return myResources.size();
  }
  
  public X get(int position) {
    // A position past the end returns null instead of throwing; for example, with size 3, position
    // 3 gives null.
    return position > myResources.size() - 1 ? null : myResources.get(position);
  }
  
  public boolean has(X resource) {
    return myResources.indexOf(resource) != -1;
  }
  
  public void add(JsonObject data) throws Exception {
    instance(data);
  }
  
  /**
   * Adds an existing instance directly, without registering its uri or calling update.
   */
  public boolean add(X resource) {
    return myResources.add(resource);
  }
  
  /**
   * Copies references only, so both factories then hold the same resource objects.
   */
  public boolean addAll(int index, ResourceFactory<? extends X> collection) {
    return myResources.addAll(index, collection.myResources);
  }
  
  public boolean prepend(ResourceFactory<? extends X> collection) {
    return myResources.addAll(0, collection.myResources);
  }
  
  public boolean append(ResourceFactory<? extends X> collection) {
    return myResources.addAll(collection.myResources);
  }
  
  public boolean remove(X object) {
    return myResources.remove(object);
  }
  
  public boolean removeAll(Collection<? extends X> collection) {
    return myResources.removeAll(collection);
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
  
  /**
   * Will create a copy of all resources to which this factory points to.
   * @return a copy of all resources to which this factory points to
   */
  public List<X> copy() {
    // Only the list is new; its elements are the same instances that the registry and other
    // factories may hold.
    return new ArrayList<X>(myResources);
  }
}
