/*
 * Holds a session id and secret, read from the required id and secret keys.
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.Resource;

public class Session extends Resource {
  private String guid;
  private String secret;

  public String getGuid() {
    return guid;
  }
  
  public String getSecret() {
    return secret;
  }

  @Override
  protected void parse(JsonObject data) {
    guid = data.get("id").getAsString();
    secret = data.get("secret").getAsString();
  }
}
