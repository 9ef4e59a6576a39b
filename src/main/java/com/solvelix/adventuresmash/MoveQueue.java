/*
 * Growable list of Move values read by index; clear resets each used slot to empty and sets size
 * back to zero while keeping the array.
 */
package com.solvelix.adventuresmash;

class MoveQueue
{
	public final Move get(int i)
	{
		return items[i];
	}

	public final MoveQueue init()
	{
		return this;
	}

	public final void add(Move item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			items = (Move[])StringUtils.resizeArray(items, size * 2 + 10,Move.class);
		}

		items[size] = item;

		size = size + 1;
	}

	public final void clear()
	{
		int i = 0;

		while (i<size)
		{
			items[i] = MoveQueue.empty;

			i = i + 1;
		}

		size = 0;
	}

	public final int count()
	{
		return size;
	}

	static Move empty;

	int size;

	Move[] items = new Move[0];
}
