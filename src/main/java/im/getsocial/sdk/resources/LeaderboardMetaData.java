/*
 * Reads a leaderboard's id, name, units, sort direction, display format and published flag.
 */
package im.getsocial.sdk.resources;

import im.getsocial.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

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
	protected void parse(JSONObject json) throws JSONException {
		// Every key is required. The direction match is exact and case-sensitive: DESC gives 2,
		// while desc or ASC give 1.
		leaderboardId = json.getString("dev_id_string");
		name = json.getString("name");
		units = json.getString("units");
		// 2 for descending order, 1 otherwise
		direction = json.getString("direction").equals("DESC") ? 2 : 1;
		format = json.getString("format");
		// Only the exact string 1 counts as published. Values such as 0, true or an empty string
		// give false.
		published = json.getString("published").equals("1");
	}
}
