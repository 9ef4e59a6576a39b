package com.solvelix.adventuresmash;

/**
 * One row of a tournament's standings: 1-based place, the player's ids (game, Facebook, chat
 * session), name, character and score.
 */
class UserProfile
{
	int slot;
	String userId = "";
	String facebookId = "";
	String chatId = "";
	String playerName = "";
	int coins;
	int score;

	public final UserProfile self()
	{
		return this;
	}

	public final UserProfile load(int slot, JsonObject obj)
	{
		this.slot = slot;
		userId = obj.getString("us", "");
		facebookId = MiscUtils.urlDecodeUtf8(obj.getString("id", ""));
		chatId = obj.getString("gs", "");
		playerName = MiscUtils.urlDecodeUtf8(obj.getString("nm", ""));
		coins = obj.getInt("cl", 0);
		score = obj.getInt("sc", 0);
		return this;
	}
}
