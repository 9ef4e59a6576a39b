package com.solvelix.adventuresmash;

/**
 * The name shown for players without a name of their own; callers add a number made from the
 * player's id.
 */
class NameGenerator
{
	static String defaultName = "Player";

	public static String pickName(int hash)
	{
		return defaultName;
	}

	public static String pickAlternateName(int hash)
	{
		return defaultName;
	}
}
