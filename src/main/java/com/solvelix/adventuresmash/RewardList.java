/*
 * Growable list of RewardItem values with indexed reads, an emptiness check, clearing, and a
 * RewardListView built over this list.
 */
package com.solvelix.adventuresmash;

class RewardList
{
	RewardItem[] items = new RewardItem[0];

	int size;

	public final RewardList init()
	{
		return this;
	}

	public final RewardItem get(int i)
	{
		return items[i];
	}

	public final void add(RewardItem item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			items = (RewardItem[])StringUtils.resizeArray(items, size * 2 + 10,RewardItem.class);
		}

		items[size] = item;

		size = size + 1;
	}

	public final boolean isEmpty()
	{
		return size == 0;
	}

	public final RewardListView toView()
	{
		return new RewardListView().init(this);
	}

	public final int count()
	{
		return size;
	}

	public final void clear()
	{
		// Resets each used slot to empty, then sets size to zero; the array keeps its capacity.
		int i = 0;

		while (i<size)
		{
			items[i] = RewardList.empty;

			i = i + 1;
		}

		size = 0;
	}

	static RewardItem empty;
}
