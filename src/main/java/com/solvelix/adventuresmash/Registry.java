package com.solvelix.adventuresmash;

class Registry
{
	static SortedStringIndexB idTable;
	static SortedStringListB resources;
	
	
	// Returns the id for a name, assigning the next free id when it has none yet.
	public static int idOf(final String s) {
		// A result of 0 is treated as "not registered".
		int find = Registry.idTable.find(s);
		if (find == 0) {
			find = Registry.idTable.nextId();
			Registry.idTable.put(s, find);
		}
		return find;
	}
	
	public static CachedResource lookup(final String s) {
		return Registry.resources.find(s);
	}
}
