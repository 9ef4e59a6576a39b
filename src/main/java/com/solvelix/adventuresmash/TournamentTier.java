/*
 * Holds one reward tier: its "tp" tier number, its "sc" score, and the reward entries from a
 * shared card array whose "tp" equals that tier. Calling loadFrom again appends rather than
 * replaces.
 */
package com.solvelix.adventuresmash;

class TournamentTier
{
	int tier;
	int score;
	RewardList entries;

	{
		tier = 0;
		score = 0;
		entries = new RewardList().init();
	}

	public final RewardItem getEntry(int index)
	{
		return (index < 0 || index >= entries.count()) ? null : entries.get(index);
	}

	public final TournamentTier loadFrom(JsonObject json, JsonArray array)
	{
		tier = json.getInt("tp", 0);
		score = json.getInt("sc", 0);
		int count = array.length();

		for(int index = 0; index < count; ++index)
		{
			JsonObject card = array.getObject(index);

			if(card.getInt("tp", 0)==tier)
			{
				entries.add((new RewardItem()).readFrom(card));
			}
		}

		return this;
	}
}
