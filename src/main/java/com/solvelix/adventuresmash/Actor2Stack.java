/*
 * Growable last-in first-out stack of Widget values, where add pushes at index size and pop takes
 * from size minus one.
 */
package com.solvelix.adventuresmash;

class Actor2Stack
{
	Widget[] items = new Widget[0];

	int size;

	public final Actor2Stack init()
	{
		return this;
	}

	public final void add(Widget item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			items = (Widget[])StringUtils.resizeArray(items, size * 2 + 10,Widget.class);
		}

		items[size] = item;

		size = size + 1;
	}

	public final int size()
	{
		return size;
	}

	public final Widget pop()
	{
		// Needs a non-empty stack; the vacated slot gets empty.
		size = size - 1;

		Widget t = items[size];

		items[size] = Actor2Stack.empty;

		return t;
	}

	static Widget empty;
}
