/*
 * Keeps a name-to-URL map of authentication providers, rebuilt on each parse from the entries of
 * the data object.
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.Resource;
import im.getsocial.sdk.core.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AuthProviders extends Resource {
  private Map<String, String> providers = new HashMap<String, String>();
  
  /**
   * Returns the live map, which the next parse clears and refills.
   */
  public Map<String, String> getProviders() {
    return providers;
  }
  
  @Override
  protected void parse(JsonObject data) {
    // Cleared first so that providers no longer sent disappear; when update passes null, the map
    // stays empty.
    providers.clear();
    if (data != null) {
      for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
        String name = entry.getKey();
        try {
          // An entry whose value can't be read as a string is logged and skipped; the other
          // entries are still stored.
          String url = data.get(name).getAsString();
          providers.put(name, url);
        } catch (Exception exception) {
          Log.e("GetSocial Exception", exception, exception.getMessage());
        }
      }
    }
  }
  
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("providers=[\n");
    for (String key : providers.keySet()) {
      sb.append(key + ":" + providers.get(key));
      sb.append("\n");
    }
    sb.append("]");
    return sb.toString();
  }
  
}
