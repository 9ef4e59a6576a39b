/*
 * Forward cursor over a ProductList. hasNext reads the list's current size on each call, so items
 * added during a walk are still reached.
 */
package com.solvelix.adventuresmash;

/**
 * Walks a ProductList from the first item on.
 */
class ProductEnumerator
{
	ProductList list;

	int index;

	public final ProductEnumerator init(ProductList list)
	{
		this.list = list;
		this.index = 0;
		return this;
	}

	public final boolean hasNext()
	{
		return index < list.size();
	}

	public final StoreProduct next()
	{
		StoreProduct item = list.get(index);
		index = index + 1;
		return item;
	}
}
