package com.solvelix.adventuresmash;

/**
 * Stand-in names for players shown without a name of their own; a hash picks one of a list.
 */
class NameGenerator
{
	static String[] names = new String[] {"Adventurer", "Hero", "Knight", "Ranger", "Wizard", "Rogue", "Warrior", "Explorer"};

	static String[] alternateNames = new String[] {"Heroine", "Huntress", "Sorceress", "Valkyrie", "Priestess", "Archer", "Duchess", "Seeker"};

	public static String pickName(int hash)
	{
		return names[Math.abs(hash % names.length)];
	}

	public static String pickAlternateName(int hash)
	{
		return alternateNames[Math.abs(hash % alternateNames.length)];
	}
}
