/*
 * Growable list of TournamentTier values that supports indexed reads, clearing, and a Cursor built
 * over this list.
 */
package com.solvelix.adventuresmash;

class PrizeList
{
	TournamentTier[] items = new TournamentTier[0];

	int size;

	public final PrizeList init()
	{
		return this;
	}

	public final TournamentTier get(int i)
	{
		return items[i];
	}

	public final void add(TournamentTier item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			items = (TournamentTier[])StringUtils.resizeArray(items, size * 2 + 10,TournamentTier.class);
		}

		items[size] = item;

		size = size + 1;
	}

	public final void clear()
	{
		int i = 0;

		while (i<size)
		{
			// Only the first size slots are reset; capacity stays the same, so later adds reuse
			// the array.
			items[i] = PrizeList.empty;

			i = i + 1;
		}

		size = 0;
	}

	public final int count()
	{
		return size;
	}

	public final Cursor toCursor()
	{
		return new Cursor().init(this);
	}

	static TournamentTier empty;
}
