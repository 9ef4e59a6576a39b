/*
 * Growable list of TextRecord values with appends, indexed reads below size, counting and
 * clearing.
 */
package com.solvelix.adventuresmash;

class TextRecordList
{
	TextRecord[] items = new TextRecord[0];

	int size;

	public final TextRecordList init()
	{
		return this;
	}

	public final TextRecord get(int i)
	{
		return items[i];
	}

	public final void add(TextRecord item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			// Grows only when full, to size * 2 + 10 slots, so 10 becomes 30.
			items = (TextRecord[])StringUtils.resizeArray(items, size * 2 + 10,TextRecord.class);
		}

		items[size] = item;

		size = size + 1;
	}

	public final void clear()
	{
		int i = 0;

		while (i<size)
		{
			items[i] = TextRecordList.empty;

			i = i + 1;
		}

		size = 0;
	}

	public final int count()
	{
		return size;
	}

	static TextRecord empty;
}
