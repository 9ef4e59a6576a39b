/*
 * One leaderboard entry: the user entity resolved from the same data object, plus the entry's
 * value and rank.
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.User;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.resource.Resource;
import im.getsocial.sdk.core.resources.entities.Entity;
import im.getsocial.sdk.core.resources.entities.InternalUser;

public class LeaderboardScore extends Resource {
  private InternalUser user;
  private int value;
  private int rank;

  public User getUser() {
    // Wraps the stored InternalUser in a new User on each call, so repeated calls return distinct
    // User objects.
    return new User(user);
  }

  public int getValue() {
    return value;
  }

  public int getRank() {
    return rank;
  }

  @Override
  protected void parse(JsonObject data) throws ParsingException {
    user = (InternalUser) Entity.getEntity(data);
    value = data.get("value").getAsInt();
    rank = data.get("rank").getAsInt();
  }
}
