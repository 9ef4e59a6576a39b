/*
 * Keeps a comment count parsed from numberOfComments. The setter changes it locally and notifies
 * observers without a new payload.
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.Resource;

public class CommentsSummary extends Resource {
  private int numberOfComments;
  
  public int getNumberOfComments() {
    return numberOfComments;
  }
  
  @Override
  protected void parse(JsonObject data) {
    numberOfComments = data.get("numberOfComments").getAsInt();
  }
  
  public void setNumberOfComments(int numberOfComments) {
    this.numberOfComments = numberOfComments;
    callOnResourceChanged();
  }
}
