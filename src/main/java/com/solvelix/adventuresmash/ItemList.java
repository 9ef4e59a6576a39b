/*
 * Append-only growable list of Item values that exposes its count and an ItemListView built over
 * this list.
 */
package com.solvelix.adventuresmash;

class ItemList
{
	Item[] items = new Item[0];

	int size;

	public final ItemList init()
	{
		return this;
	}

	public final ItemListView toView()
	{
		return new ItemListView().init(this);
	}

	public final int count()
	{
		return size;
	}

	public final void add(Item item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			// Grows only when full, to size * 2 + 10 slots.
			items = (Item[])StringUtils.resizeArray(items, size * 2 + 10,Item.class);
		}

		items[size] = item;

		size = size + 1;
	}

	static Item empty;
}
