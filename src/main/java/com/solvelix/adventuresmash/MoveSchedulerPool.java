/*
 * Stack of MoveScheduler values: add pushes onto the end and pop removes the most recently added
 * one.
 */
package com.solvelix.adventuresmash;

class MoveSchedulerPool
{
	MoveScheduler[] items = new MoveScheduler[0];

	int size;

	public final MoveSchedulerPool init()
	{
		return this;
	}

	public final void add(MoveScheduler item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			items = (MoveScheduler[])StringUtils.resizeArray(items, size * 2 + 10,MoveScheduler.class);
		}

		items[size] = item;

		size = size + 1;
	}

	public final int size()
	{
		return size;
	}

	public final MoveScheduler pop()
	{
		// Needs at least one entry; the slot is reset to empty after its value is read.
		size = size - 1;

		MoveScheduler t = items[size];

		items[size] = MoveSchedulerPool.empty;

		return t;
	}

	static MoveScheduler empty;
}
