/*
 * Combines a leaderboard's metadata with the current score. Each is nested as its own uri/data
 * envelope and built through ResourceFactory, so an instance already registered for that uri is
 * reused.
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.resource.Resource;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.util.GsonHelper;

public class Leaderboard extends Resource {
  private LeaderboardMetaData leaderboardMetaData;
  private LeaderboardScore currentScore;

  public LeaderboardMetaData getLeaderboardMetaData() {
    return leaderboardMetaData;
  }

  public LeaderboardScore getCurrentScore() {
    return currentScore;
  }

  @Override
  protected void parse(JsonObject data) throws ParsingException {
    // The "leaderboard" value must be a full envelope; get(0) takes the single instance the
    // factory builds from it.
    leaderboardMetaData = new ResourceFactory<LeaderboardMetaData>(LeaderboardMetaData.class, data.getAsJsonObject("leaderboard")).get(0);

    JsonObject currentScoreData = data.getAsJsonObject("myScore");
    // currentScore is rebuilt only when myScore carries a data object; otherwise it keeps the
    // value from an earlier parse.
    if (GsonHelper.asJsonObject(currentScoreData.get("data"), null) != null) {
      currentScore = new ResourceFactory<LeaderboardScore>(LeaderboardScore.class, data.getAsJsonObject("myScore")).get(0);
    }
  }
}
