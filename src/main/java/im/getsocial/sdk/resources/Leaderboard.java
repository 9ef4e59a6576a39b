/*
 * Holds a leaderboard's metadata and, when the response has one, the current user's score. Each is
 * built through ResourceFactory from its own envelope.
 */
package im.getsocial.sdk.resources;

import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.resource.Resource;
import im.getsocial.sdk.resource.ResourceFactory;

import org.json.JSONException;
import org.json.JSONObject;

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
	protected void parse(JSONObject json) throws ParsingException, JSONException {
		leaderboardMetaData = new ResourceFactory<LeaderboardMetaData>(LeaderboardMetaData.class, json.getJSONObject("leaderboard")).get(0);

		// the current user's score is only present when it has data
		if (json.getJSONObject("myScore").optJSONObject("data") != null) {
			// The myScore key itself is required even when it carries no data. When data is
			// absent, currentScore is not reset and keeps any earlier score.
			currentScore = new ResourceFactory<LeaderboardScore>(LeaderboardScore.class, json.getJSONObject("myScore")).get(0);
		}
	}
}
