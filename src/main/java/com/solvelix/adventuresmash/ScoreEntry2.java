/*
 * One row of a level's ranked list: name, id, display name, score and bonus, with local marking
 * the player's own row. ScoreBoard creates rows with init, changes them with update and orders
 * them by getScore. The display and avatar getters prefer friend data looked up by id in
 * GameState; otherwise they fall back to the stored display name or an empty string.
 */
package com.solvelix.adventuresmash;

class ScoreEntry2 {

	boolean local;
	String name;
	String id;
	String displayName;
	int bonus;
	int score;

	public ScoreEntry2() {
		this.local = false;
		this.name = "";
		this.id = "";
		this.displayName = "";
		this.bonus = 0;
		this.score = 0;
	}

	public final ScoreEntry2 copyFrom(final ScoreEntry2 other)
	{
		this.name = other.name;
		this.id = other.id;
		this.displayName = other.displayName;
		this.score = other.score;
		this.bonus = other.bonus;
		this.local = other.local;
		return this;
	}

	public final ScoreEntry2 init(final String name, final String id, final String displayName, final int score, final int bonus, final boolean local)
	{
		this.name = name;
		this.id = id;
		this.displayName = displayName;
		this.score = score;
		this.bonus = bonus;
		this.local = local;
		return this;
	}

	public final String getName()
	{
		return this.name;
	}

	/**
	 * Changes only this field; the list order and the TableRegistry index are not adjusted.
	 */
	public final int addScore(final int value)
	{
		this.score += value;
		return 0;
	}

	public final int addBonus(final int value)
	{
		this.bonus += value;
		return 0;
	}

	public final int update(final String name, final String id, final String displayName, final int score, final int bonus, final boolean local)
	{
		this.name = name;
		this.id = id;
		this.displayName = displayName;
		this.score = score;
		this.bonus = bonus;
		this.local = local;
		return 0;
	}

	public final int getScore()
	{
		return this.score;
	}

	public final boolean isCurrentPlayer()
	{
		// A row belongs to the player if it is local or if its non-empty name equals the current
		// user id; an empty name never matches.
		return this.local || (this.name.length() != 0 && (this.name.compareTo(GameState.getUserId()) == 0));
	}

	public final String getDisplayName()
	{
		final String giftName = GameState.getFriendNameOrSelf(this.id);
		// An empty lookup result falls back to the stored displayName.
		if (giftName.compareTo("") != 0)
			return giftName;
		return this.displayName;
	}

	public final int getBonus()
	{
		return this.bonus;
	}

	public final String getId()
	{
		return this.id;
	}

	public final String getAvatarName()
	{
		final FriendProfile friendProfile = GameState.getFriendByName(this.id);
		if (friendProfile != null)
			return friendProfile.getGameSave();
		return "";
	}
}
