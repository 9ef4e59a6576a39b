/*
 * A ranked score whose user is a nested resource envelope, built through ResourceFactory so that
 * an entity already registered for that uri is reused.
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.resource.Resource;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.Entity;

public class Score extends Resource {
  private Entity user;
  private int value;
  private int rank;
  
  public int getRank() {
    return rank;
  }
  
  public int getValue() {
    return value;
  }
  
  public Entity getUser() {
    return user;
  }
  
  @Override
  protected void parse(JsonObject data) throws ParsingException {
    rank = data.get("rank").getAsInt();
    value = data.get("value").getAsInt();
    // If "user" is missing or not an object, the factory stores a null slot and get(0) returns
    // null.
    user = new ResourceFactory<Entity>(Entity.class, data.getAsJsonObject("user")).get(0);
  }
}
