package com.solvelix.adventuresmash;

/**
 * A reward on the map (data/map_rewards.json): its name, chest image, texts and the booster it
 * gives. Booster names follow PowerInfo's types: SWAP 0, SHUFFLE 1, STUN 2, UNDO 3.
 */
class PowerItem
{
	String name = "", image = "", description = "", shortText = "";
	int boosterIndex = 0;

	public final PowerItem load(JsonObject json)
	{
		name = json.getString("name", "");
		image = "art/" + json.getString("image", "");
		description = json.getString("dsc", "");
		shortText = json.getString("dsc2", "");

		String item = json.getString("item", "").toUpperCase();
		if(item.compareTo("SHUFFLE") == 0)
		{
			boosterIndex = 1;
		}
		else if(item.compareTo("STUN") == 0)
		{
			boosterIndex = 2;
		}
		else if(item.compareTo("UNDO") == 0)
		{
			boosterIndex = 3;
		}

		return this;
	}
}
