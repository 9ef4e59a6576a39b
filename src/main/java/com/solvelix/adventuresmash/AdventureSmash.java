package com.solvelix.adventuresmash;

/**
 * The level the editor last loaded or saved: its number and set index, -1 until one is stored.
 */
class AdventureSmash
{
	static int lastLevelNumber = -1;
	static int lastSetIndex = -1;

	public static int setLastRequest(int levelNumber, int setIndex)
	{
		lastLevelNumber = levelNumber;
		lastSetIndex = setIndex;
		return 0;
	}

	public static int getLastLevelNumber()
	{
		return lastLevelNumber;
	}

	public static int getLastSetIndex()
	{
		return lastSetIndex;
	}
}
