/*
 * Two follow flags read from the required isFollowing and isFollower keys. Only isFollowing has a
 * setter, which also notifies observers.
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.Resource;

public class RelationshipStatus extends Resource {
  private boolean isFollowing;
  private boolean isFollower;
  
  public boolean isFollowing() {
    return isFollowing;
  }
  
  public boolean isFollower() {
    return isFollower;
  }
  
  public void setFollowing(boolean isFollowing) {
    this.isFollowing = isFollowing;
    callOnResourceChanged();
  }
  
  @Override
  protected void parse(JsonObject data) {
    isFollowing = data.get("isFollowing").getAsBoolean();
    isFollower = data.get("isFollower").getAsBoolean();
  }
}
