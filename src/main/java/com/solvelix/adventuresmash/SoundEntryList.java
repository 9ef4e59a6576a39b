/*
 * Growable list of SoundEntry values where insert places an entry at a position and poll takes
 * from the front, plus clear, isEmpty and count.
 */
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
		int i = 0;

		while (i<size)
		{
			items[i] = SoundEntryList.empty;

			i = i + 1;
		}

		size = 0;
	}

	/**
	 * Puts item at index, shifting later entries right; an index past the end appends.
	 */
	public final void insert(SoundEntry item, int index)
	{
		add(item);

		// add has already appended item at size - 1; later entries then slide right, e.g.
		// inserting x at 1 into [a,b,c] gives [a,x,b,c].
		int i = size - 1;

		while (i>index)
		{
			items[i] = items[i - 1];

			i = i - 1;
		}

		items[i] = item;
	}

	/**
	 * Removes and returns the first entry; callers check isEmpty first.
	 */
	public final SoundEntry poll()
	{
		SoundEntry first = items[0];

		int i = 1;

		// Every remaining entry shifts left one slot, so a poll costs time proportional to size.
		while (i<size)
		{
			items[i - 1] = items[i];

			i = i + 1;
		}

		size = size - 1;

		items[size] = SoundEntryList.empty;

		return first;
	}

	static SoundEntry empty;
}
