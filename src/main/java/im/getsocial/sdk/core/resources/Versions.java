/*
 * Stores component version strings in a static map, so every Versions instance reads and writes
 * the same values. parse records only the CHAT version and defaults it to "0".
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.Resource;
import im.getsocial.sdk.core.util.GsonHelper;

import java.util.HashMap;
import java.util.Map;

public class Versions extends Resource {
  private static Map<String, String> versions = new HashMap<String, String>();

  public static final String COMPONENT_CHAT = "CHAT";

  public String getVersion(String component) {
    return versions.get(component);
  }

  /**
   * A null value removes the component's entry; a null component leaves the map unchanged.
   */
  public void putVersion(String component, String value) {
    if (component != null) {
      if (value == null) {
        versions.remove(component);
      } else {
        versions.put(component, value);
      }
    }
  }

  @Override
  protected void parse(JsonObject data) {
    putVersion(COMPONENT_CHAT, GsonHelper.asString(data.get(COMPONENT_CHAT), "0"));
  }
}
