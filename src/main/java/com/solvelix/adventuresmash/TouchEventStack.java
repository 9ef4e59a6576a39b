/*
 * Growable stack of TouchEvent values; add pushes at index size and pop returns the newest one.
 */
package com.solvelix.adventuresmash;

class TouchEventStack
{
	TouchEvent[] items = new TouchEvent[0];

	int size;

	public final TouchEventStack init()
	{
		return this;
	}

	public final boolean isEmpty()
	{
		return size == 0;
	}

	public final TouchEvent pop()
	{
		// Callers check isEmpty first; popping an empty stack reads index -1 and throws.
		size = size - 1;

		TouchEvent t = items[size];

		items[size] = TouchEventStack.empty;

		return t;
	}

	public final void add(TouchEvent item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			items = (TouchEvent[])StringUtils.resizeArray(items, size * 2 + 10,TouchEvent.class);
		}

		items[size] = item;

		size = size + 1;
	}

	static TouchEvent empty;
}
