package com.solvelix.adventuresmash;

/**
 * Growable list of gear operations: a gear's operations in config order, and the effects a
 * character has queued for its next tick.
 */
class OperationList
{
	Action[] items = new Action[0];

	int size;

	public final OperationList init()
	{
		return this;
	}

	public final Action get(int i)
	{
		return items[i];
	}

	public final void add(Action item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			items = (Action[])StringUtils.resizeArray(items, size * 2 + 10,Action.class);
		}

		items[size] = item;

		size = size + 1;
	}

	public final void clear()
	{
		int i = 0;

		while (i<size)
		{
			items[i] = null;

			i = i + 1;
		}

		size = 0;
	}

	public final int size()
	{
		return size;
	}

	public final OperationIterator iterator()
	{
		return new OperationIterator().init(this);
	}
}
