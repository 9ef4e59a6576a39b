/*
 * Growable list of ScoreEntry values that can be appended to, inserted into at a position, read by
 * index, and cleared.
 */
package com.solvelix.adventuresmash;

class ScoreEntryList
{
	ScoreEntry[] items = new ScoreEntry[0];

	int size;

	public final ScoreEntryList init()
	{
		return this;
	}

	public final ScoreEntry get(int i)
	{
		return items[i];
	}

	public final void insert(int i,ScoreEntry item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			items = (ScoreEntry[])StringUtils.resizeArray(items, size * 2 + 10,ScoreEntry.class);
		}

		// Shifts entries from i onward right by one, e.g. inserting x at 1 into [a,b,c] gives
		// [a,x,b,c]; i must be between 0 and size.
		int j = size;

		while (j > i)
		{
			items[j] = items[j - 1];

			j = j - 1;
		}

		items[i] = item;

		size = size + 1;
	}

	public final void add(ScoreEntry item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			items = (ScoreEntry[])StringUtils.resizeArray(items, size * 2 + 10,ScoreEntry.class);
		}

		items[size] = item;

		size = size + 1;
	}

	public final void clear()
	{
		int i = 0;

		while (i<size)
		{
			items[i] = ScoreEntryList.empty;

			i = i + 1;
		}

		size = 0;
	}

	public final int count()
	{
		return size;
	}

	static ScoreEntry empty;
}
