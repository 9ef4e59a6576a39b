/*
 * Holds one leaderboard entry: an optional user plus a required score value and rank.
 */
package im.getsocial.sdk.resources;

import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.resource.Resource;
import im.getsocial.sdk.resource.ResourceFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardScore extends Resource {
	private UserForLists user;
	private int value;
	private int rank;

	public UserForLists getUser() {
		return user;
	}

	public int getValue() {
		return value;
	}

	public int getRank() {
		return rank;
	}

	@Override
	protected void parse(JSONObject json) throws ParsingException, JSONException {
		if (json.has("user")) {
			// The user envelope goes straight to ResourceFactory, so it shares the cached instance
			// for its uri. Without a user key, the field keeps its previous value.
			user = new ResourceFactory<UserForLists>(UserForLists.class, json.getJSONObject("user")).get(0);
		}

		value = json.getInt("value");
		rank = json.getInt("rank");
	}
}
