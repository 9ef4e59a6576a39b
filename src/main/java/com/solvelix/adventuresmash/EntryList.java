/*
 * Keeps score rows in an array with spare capacity, where size counts the used slots; removeAt and
 * insert shift rows to keep the order.
 */
package com.solvelix.adventuresmash;

/**
 * Growable list of score rows, in the order they were placed.
 */
class EntryList
{
	ScoreEntry2[] items = new ScoreEntry2[0];

	int size;

	public final EntryList init()
	{
		return this;
	}

	public final ScoreEntry2 get(int i)
	{
		return items[i];
	}

	public final void set(int i, ScoreEntry2 item)
	{
		items[i] = item;
	}

	public final void add(ScoreEntry2 item)
	{
		// A full array grows to size * 2 + 10 slots: 0 becomes 10, then 30.
		if (size==StringUtils.arrayLength(items))
		{
			items = (ScoreEntry2[])StringUtils.resizeArray(items, size * 2 + 10,ScoreEntry2.class);
		}

		items[size] = item;

		size = size + 1;
	}

	public final void removeAt(int index)
	{
		// Shifts every later row one place left; index must be below size.
		for (int i = index; i < size - 1; i++)
		{
			items[i] = items[i + 1];
		}

		size = size - 1;
		// Nulls the vacated last slot so the array stops holding the removed row.
		items[size] = null;
	}

	public final void clear()
	{
		for (int i = 0; i < size; i++)
		{
			items[i] = null;
		}

		size = 0;
	}

	public final boolean isEmpty()
	{
		return size == 0;
	}

	public final int size()
	{
		return size;
	}

	public final EntryIterator iterator()
	{
		return new EntryIterator().init(this);
	}

	public final void insert(int i, ScoreEntry2 item)
	{
		// add makes room and raises size first; the loop then shifts the rows from i up by one.
		// For example, rows A, B, C with insert(1, X) become A, X, B, C.
		add(item);
		for (int j = size - 1; j > i; j--)
		{
			items[j] = items[j - 1];
		}
		items[i] = item;
	}
}
