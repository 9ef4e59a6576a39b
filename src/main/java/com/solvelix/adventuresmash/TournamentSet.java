/*
 * Growable array list of Tournament: add grows capacity to count * 2 + 10 when full, remove shifts
 * later entries left to keep order, and iterator hands out a Cursor2 over it.
 */
package com.solvelix.adventuresmash;

/**
 * Ordered list of tournaments; find gives null for an index out of range.
 */
class TournamentSet
{
	Tournament[] items = new Tournament[0];

	int count;

	public final TournamentSet init()
	{
		return this;
	}

	public final TournamentSet build()
	{
		return this;
	}

	public final Tournament get(int i)
	{
		// No range check: an index at or past count gives null or throws.
		return items[i];
	}

	public final Tournament find(int i)
	{
		return (i < 0 || i >= count) ? null : items[i];
	}

	public final void add(Tournament item)
	{
		if (count==StringUtils.arrayLength(items))
		{
			items = (Tournament[])StringUtils.resizeArray(items, count * 2 + 10,Tournament.class);
		}

		items[count] = item;

		count = count + 1;
	}

	public final void remove(int i)
	{
		for (int j = i; j < count - 1; j++)
		{
			items[j] = items[j + 1];
		}

		// Removing from an empty set makes count -1, and the next line throws.
		count = count - 1;
		items[count] = null;
	}

	public final void clear()
	{
		for (int i = 0; i < count; i++)
		{
			items[i] = null;
		}

		count = 0;
	}

	public final int size()
	{
		return count;
	}

	public final Cursor2 iterator()
	{
		return new Cursor2().init(this);
	}
}
