/*
 * Stack of HeldItem values read from the end: pop lowers size and resets the vacated slot to
 * empty.
 */
package com.solvelix.adventuresmash;

class HeldItemStack
{
	HeldItem[] items = new HeldItem[0];

	int size;

	public final HeldItemStack init()
	{
		return this;
	}

	public final int size()
	{
		return size;
	}

	public final HeldItem pop()
	{
		size = size - 1;

		HeldItem t = items[size];

		items[size] = HeldItemStack.empty;

		return t;
	}

	static HeldItem empty;
}
