/*
 * Base for server-backed objects that are refreshed from a JSON envelope holding a "uri" and a
 * "data" object. update stores the uri and hashes the data with SHA-1. It calls the subclass parse
 * and notifies observers only when that hash differs from the last one, so an identical payload
 * causes no work. Observers are held through weak references, and every method that touches the
 * observer list or the hash is synchronized on the instance.
 */
package im.getsocial.sdk.core.resource;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.observers.ResourceChangedObserver;
import im.getsocial.sdk.core.util.GsonHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Resource {
  private String uri;
  private String hash;
  
  /**
   * Weak references let a registered observer be garbage collected without unregistering; cleared
   * entries are pruned while notifying.
   */
  private List<WeakReference<ResourceChangedObserver>> observers = new ArrayList<WeakReference<ResourceChangedObserver>>();
  
  public String getUri() {
    return uri;
  }
  
  synchronized void update(JsonObject json) throws Exception {
    uri = GsonHelper.asString(json.get("uri"), "");
    JsonObject data = GsonHelper.asJsonObject(json.get("data"), null);
    // When no data object is obtained, the hash is cleared so the next real payload is parsed,
    // parse receives null, and no observers are told.
    if (data == null) {
      hash = null;
      parse(null);
    } else {
      String newHash = Utilities.sha1(data.toString());
      // Digests are compared case-insensitively. The hash is stored only after parse returns, so a
      // parse that throws keeps the old hash and the same payload is parsed again on the next
      // update.
      if (hash == null || !hash.equalsIgnoreCase(newHash)) {
        parse(data);
        hash = newHash;
        callOnResourceChanged();
      }
    }
  }
  
  protected synchronized void callOnResourceChanged() {
    for (int i = 0, s = observers.size(); i < s; i++) {
      ResourceChangedObserver observer = observers.get(i).get();
      if (observer != null) {
        observer.callOnResourceChanged();
      } else {
        // Removing a cleared reference shifts later entries left, so both i and s are decremented
        // to revisit the same index against the shorter size.
        observers.remove(i);
        i--;
        s--;
      }
    }
  }
  
  public synchronized void addResourceChangedObserver(ResourceChangedObserver observer) {
    observers.add(new WeakReference<ResourceChangedObserver>(observer));
  }
  
  public synchronized void removeResourceChangedObserver(ResourceChangedObserver observer) {
    Iterator<WeakReference<ResourceChangedObserver>> iterator = observers.iterator();
    while (iterator.hasNext()) {
      WeakReference<?> listener = iterator.next();
      if (listener.get() != null && listener.get() == observer) {
        iterator.remove();
      }
    }
  }
  
  abstract protected void parse(JsonObject data) throws Exception;
}
