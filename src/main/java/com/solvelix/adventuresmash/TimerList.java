/*
 * Growable list of MapLabel references that can be appended to, counted, walked with a
 * TimerIterator, and pruned by identity via removeAll.
 */
package com.solvelix.adventuresmash;

class TimerList
{
	MapLabel[] items = new MapLabel[0];

	int size;

	public final TimerList init()
	{
		return this;
	}

	// Removes every occurrence of item, compacting the array in place.
	public final void removeAll(MapLabel item)
	{
		int oldSize = size;

		int i = 0;

		while (i<size)
		{
			if (!(isSame(items[i],item)))
			{
				i = i + 1;

				continue;
			}

			int j = i + 1;

			while (j<size && isSame(items[j],item))
			{
				j = j + 1;
			}

			int k = i;

			while (j<size)
			{
				items[k] = items[j];

				k = k + 1;

				j = j + 1;
			}

			// j - k counts the removed run, e.g. [X,M,M,Y] removing M: i = 1, j stops at 3, Y
			// moves to 1, size drops by 2 to 2.
			size = size - (j - k);

			i = i + 1;
		}

		int l = size;

		// Clears the slots vacated by the shrink.
		while (l<oldSize)
		{
			items[l] = TimerList.empty;

			l = l + 1;
		}
	}

	public final boolean isSame(MapLabel a,MapLabel b)
	{
		return a==b;
	}

	public final TimerIterator iterator()
	{
		return new TimerIterator().init(this);
	}

	public final void add(MapLabel item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			items = (MapLabel[])StringUtils.resizeArray(items, size * 2 + 10,MapLabel.class);
		}

		items[size] = item;

		size = size + 1;
	}

	public final int count()
	{
		return size;
	}

	static MapLabel empty;
}
