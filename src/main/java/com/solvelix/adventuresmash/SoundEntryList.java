package com.solvelix.adventuresmash;

class SoundEntryList
{
	SoundEntry[] items = new SoundEntry[0];

	int size;

	public final SoundEntryList init()
	{
		return this;
	}

	public final void add(SoundEntry item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			// Grows only when full: capacity goes 0, 10, 30, 70.
			items = (SoundEntry[])StringUtils.resizeArray(items, size * 2 + 10,SoundEntry.class);
		}

		items[size] = item;

		size = size + 1;
	}

	public final boolean isEmpty()
	{
		return size == 0;
	}

	public final SoundEntryListView toView()
	{
		return new SoundEntryListView().init(this);
	}

	public final int count()
	{
		return size;
	}

	public final void clear()
	{
		// Live slots are reset to empty; capacity is kept for reuse.
		int i = 0;

		while (i<size)
		{
			items[i] = SoundEntryList.empty;

			i = i + 1;
		}

		size = 0;
	}

	static SoundEntry empty;
}
