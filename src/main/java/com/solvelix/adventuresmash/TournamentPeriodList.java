/*
 * Growable list of TournamentPeriod values with appends, indexed reads below size, and a clear
 * that resets used slots to empty.
 */
package com.solvelix.adventuresmash;

class TournamentPeriodList
{
	public final TournamentPeriod get(int i)
	{
		return items[i];
	}

	public final TournamentPeriodList init()
	{
		return this;
	}

	public final void add(TournamentPeriod item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			// Capacity goes 0, 10, 30, 70 as the list fills.
			items = (TournamentPeriod[])StringUtils.resizeArray(items, size * 2 + 10,TournamentPeriod.class);
		}

		items[size] = item;

		size = size + 1;
	}

	public final int size()
	{
		return size;
	}

	public final void clear()
	{
		int i = 0;

		while (i<size)
		{
			items[i] = TournamentPeriodList.empty;

			i = i + 1;
		}

		size = 0;
	}

	static TournamentPeriod empty;

	int size;

	TournamentPeriod[] items = new TournamentPeriod[0];
}
