package com.solvelix.adventuresmash;

/**
 * A level's drop record for one turn (tier): the random seed set at that turn and how many tokens
 * are drawn then.
 */
class LevelRecord
{
	int tier;
	int seed;
	int count;

	public final LevelRecord reset(int tier)
	{
		this.tier = tier;
		this.seed = 0;
		this.count = 0;
		return this;
	}

	public final LevelRecord copyFrom(LevelRecord other)
	{
		this.tier = other.tier;
		this.seed = other.seed;
		this.count = other.count;
		return this;
	}

	public final LevelRecord load(JsonObject json)
	{
		this.tier = json.getInt("t", 0);
		this.seed = json.getInt("sd", 0);
		this.count = json.getInt("cn", 0);
		return this;
	}

	public final int save(JsonArray list)
	{
		JsonObject json = new JsonObject().init();
		json.putInt("t", tier);
		json.putInt("sd", seed);
		json.putInt("cn", count);
		list.addObject(json);
		return 0;
	}
}
