/*
 * Holds a liked flag and a long date from the data. setLiked changes only the flag and notifies
 * observers, leaving date as parsed.
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.Resource;

public class LikeStatus extends Resource {
  private boolean isLiked;
  private long date;

  public boolean isLiked() {
    return isLiked;
  }

  public long getDate() {
    return date;
  }

  @Override
  protected void parse(JsonObject data) {
    isLiked = data.get("isLiked").getAsBoolean();
    date = data.get("date").getAsLong();
  }

  public void setLiked(boolean liked) {
    isLiked = liked;
    callOnResourceChanged();
  }
}
