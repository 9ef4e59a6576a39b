package com.solvelix.adventuresmash;

import java.util.HashMap;

/**
 * A named folder of levels under levels/, with the levels loaded from it so far (a failed load is
 * kept as null).
 */
class LevelSet
{
	String folder = "";
	String displayName = "";
	boolean hidden;
	boolean archive;
	boolean composite;

	HashMap<Integer, Level> levels = new HashMap<Integer, Level>();

	public final LevelSet init(String folder, String displayName, boolean hidden, boolean archive, boolean composite)
	{
		this.folder = folder;
		this.displayName = displayName;
		this.hidden = hidden;
		this.archive = archive;
		this.composite = composite;
		return this;
	}

	public final boolean hasLevel(int index)
	{
		return levels.containsKey(index);
	}

	public final Level getLevel(int index)
	{
		return levels.get(index);
	}

	public final void putLevel(int index, Level level)
	{
		levels.put(index, level);
	}
}
