/*
 * Growable list of LevelInfo values; add appends, get reads by index, and clear resets each used
 * slot to empty before zeroing size.
 */
package com.solvelix.adventuresmash;

class BoostList
{
	LevelInfo[] items = new LevelInfo[0];

	int size;

	public final BoostList init()
	{
		return this;
	}

	public final LevelInfo get(int i)
	{
		return items[i];
	}

	public final void add(LevelInfo item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			// Capacity grows to size * 2 + 10, so 0 becomes 10 and 10 becomes 30.
			items = (LevelInfo[])StringUtils.resizeArray(items, size * 2 + 10,LevelInfo.class);
		}

		items[size] = item;

		size = size + 1;
	}

	public final void clear()
	{
		int i = 0;

		while (i<size)
		{
			items[i] = BoostList.empty;

			i = i + 1;
		}

		size = 0;
	}

	public final int count()
	{
		return size;
	}

	static LevelInfo empty;
}
