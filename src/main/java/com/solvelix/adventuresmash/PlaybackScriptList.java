/*
 * Append-only growable list of PlaybackScript values read by index below size.
 */
package com.solvelix.adventuresmash;

class PlaybackScriptList
{
	public final PlaybackScript get(int i)
	{
		return items[i];
	}

	public final PlaybackScriptList init()
	{
		return this;
	}

	public final void add(PlaybackScript item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			// Capacity grows as size * 2 + 10, e.g. 10 to 30 to 70.
			items = (PlaybackScript[])StringUtils.resizeArray(items, size * 2 + 10,PlaybackScript.class);
		}

		items[size] = item;

		size = size + 1;
	}

	public final int size()
	{
		return size;
	}

	static PlaybackScript empty;

	int size;

	PlaybackScript[] items = new PlaybackScript[0];
}
