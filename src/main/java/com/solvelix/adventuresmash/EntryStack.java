/*
 * Growable list of Entry values that can be appended to, counted, cleared, or wrapped in a
 * ListView built over this list.
 */
package com.solvelix.adventuresmash;

class EntryStack
{
	Entry[] items = new Entry[0];

	int size;

	public final EntryStack init()
	{
		return this;
	}

	public final void add(Entry item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			items = (Entry[])StringUtils.resizeArray(items, size * 2 + 10,Entry.class);
		}

		items[size] = item;

		size = size + 1;
	}

	public final void clear()
	{
		int i = 0;

		while (i<size)
		{
			// Overwrites each used slot with empty while the array keeps its capacity.
			items[i] = EntryStack.empty;

			i = i + 1;
		}

		size = 0;
	}

	public final ListView toView()
	{
		return new ListView().init(this);
	}

	public final int count()
	{
		return size;
	}

	static Entry empty;
}
