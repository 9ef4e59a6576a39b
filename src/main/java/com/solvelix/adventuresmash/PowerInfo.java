/*
 * Loads a power's name, descriptions and image paths from JSON, prefixing each image with the art
 * folder, and derives a numeric type from the name: SWAP 0, SHUFFLE 1, STUN 2, UNDO 3.
 */
package com.solvelix.adventuresmash;

class PowerInfo
{
	String name = "", description = "", description2 = "", closedImage = "", readyImage = "", openedImage = "", dialogImage = "";
	int type = 0;
	
	public final PowerInfo load(JsonObject json)
	{
		name = json.getString("name", "");
		description = json.getString("dsc", "");
		description2 = json.getString("dsc2", "");
		closedImage = "art/" + json.getString("closed_image", "");
		readyImage = "art/" + json.getString("ready_image", "");
		openedImage = "art/" + json.getString("opened_image", "");
		dialogImage = "art/" + json.getString("dialog_image", "");
		
		// Exact, case-sensitive matches only; any other name leaves type unchanged, which is 0 on
		// a fresh instance.
		if(name.compareTo("SWAP") == 0)
		{
			type = 0;
		}
		else if(name.compareTo("STUN") == 0)
		{
			type = 2;
		}
		else if(name.compareTo("SHUFFLE") == 0)
		{
			type = 1;
		}
		else if(name.compareTo("UNDO") == 0)
		{
			type = 3;
		}
		
		return this;
	}
}
