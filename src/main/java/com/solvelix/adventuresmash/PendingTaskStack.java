/*
 * Stack of PendingTask values taken from the end by pop, which lowers size and resets the freed
 * slot to empty.
 */
package com.solvelix.adventuresmash;

class PendingTaskStack
{
	PendingTask[] items = new PendingTask[0];

	int size;

	public final PendingTaskStack init()
	{
		return this;
	}

	public final int size()
	{
		return size;
	}

	public final PendingTask pop()
	{
		size = size - 1;

		PendingTask t = items[size];

		items[size] = PendingTaskStack.empty;

		return t;
	}

	static PendingTask empty;
}
