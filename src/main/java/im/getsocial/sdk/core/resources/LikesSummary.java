/*
 * Keeps a like count read from numberOfLikes. setNumberOfLikes changes it locally and notifies
 * observers without a new payload.
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.Resource;

public class LikesSummary extends Resource {
  private int numberOfLikes;
  
  public int getNumberOfLikes() {
    return numberOfLikes;
  }
  
  @Override
  protected void parse(JsonObject data) {
    numberOfLikes = data.get("numberOfLikes").getAsInt();
  }
  
  public void setNumberOfLikes(int numberOfLikes) {
    this.numberOfLikes = numberOfLikes;
    callOnResourceChanged();
  }
}
