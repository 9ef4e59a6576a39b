/*
 * Reads a leaderboard's id, name, units, sort direction, format and published flag from the data
 * object; every key is required.
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.Resource;

public class LeaderboardMetaData extends Resource {
  private String leaderboardId;
  private String name;
  private String units;
  private int direction;
  private String format;
  private boolean published;

  public String getLeaderboardId() {
    return leaderboardId;
  }

  public String getName() {
    return name;
  }

  public String getUnits() {
    return units;
  }

  public int getDirection() {
    return direction;
  }

  public String getFormat() {
    return format;
  }

  public boolean isPublished() {
    return published;
  }

  @Override
  protected void parse(JsonObject data){
    leaderboardId = data.get("dev_id_string").getAsString();
    name = data.get("name").getAsString();
    units = data.get("units").getAsString();

    // Any value other than exactly "DESC", such as "desc" or "ASC", maps to 1.
    String direction = data.get("direction").getAsString();
    // 2 for descending, 1 for ascending
    this.direction = direction.equals("DESC") ? 2 : 1;

    format = data.get("format").getAsString();
    // Only the string "1" counts as published; "0" or "true" give false.
    published = data.get("published").getAsString().equals("1");
  }
}
