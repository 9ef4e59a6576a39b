/*
 * Stack of StoredItem values taken from the end by pop, which lowers size and resets the freed
 * slot to empty.
 */
package com.solvelix.adventuresmash;

class StoredItemStack
{
	StoredItem[] items = new StoredItem[0];

	int size;

	public final StoredItemStack init()
	{
		return this;
	}

	public final int size()
	{
		return size;
	}

	public final StoredItem pop()
	{
		size = size - 1;

		StoredItem t = items[size];

		items[size] = StoredItemStack.empty;

		return t;
	}

	static StoredItem empty;
}
