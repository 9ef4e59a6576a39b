/*
 * Growable stack of MoveEvaluator values that also supports indexed reads, clearing, and an
 * ObjectIterator built over this stack.
 */
package com.solvelix.adventuresmash;

class ObjectStack
{
	public final MoveEvaluator get(int i)
	{
		return items[i];
	}

	public final ObjectStack init()
	{
		return this;
	}

	public final void add(MoveEvaluator item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			// First growth goes from 0 to 10 slots.
			items = (MoveEvaluator[])StringUtils.resizeArray(items, size * 2 + 10,MoveEvaluator.class);
		}

		items[size] = item;

		size = size + 1;
	}

	public final int size()
	{
		return size;
	}

	public final MoveEvaluator pop()
	{
		// Precondition: size is above zero; the popped slot is overwritten with empty after its
		// value is saved in t.
		size = size - 1;

		MoveEvaluator t = items[size];

		items[size] = ObjectStack.empty;

		return t;
	}

	public final void clear()
	{
		int i = 0;

		while (i<size)
		{
			items[i] = ObjectStack.empty;

			i = i + 1;
		}

		size = 0;
	}

	public final ObjectIterator iterator()
	{
		return new ObjectIterator().init(this);
	}

	static MoveEvaluator empty;

	int size;

	MoveEvaluator[] items = new MoveEvaluator[0];
}
