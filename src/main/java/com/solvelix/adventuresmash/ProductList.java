/*
 * Appends StoreProducts to an array that grows to size * 2 + 10 when full. enumerate walks them
 * from the first item on. toArray passes only the used count, size, to StringUtils.resizeArray as
 * the length.
 */
package com.solvelix.adventuresmash;

/**
 * Growable list of StoreProduct.
 */
class ProductList
{
	StoreProduct[] items = new StoreProduct[0];

	int size;

	public final ProductList init()
	{
		return this;
	}

	public final StoreProduct get(int i)
	{
		return items[i];
	}

	public final void add(StoreProduct item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			items = (StoreProduct[])StringUtils.resizeArray(items, size * 2 + 10,StoreProduct.class);
		}

		items[size] = item;

		size = size + 1;
	}

	public final int size()
	{
		return size;
	}

	public final StoreProduct[] toArray()
	{
		return (StoreProduct[])StringUtils.resizeArray(items, size, StoreProduct.class);
	}

	public final ProductEnumerator enumerate()
	{
		return new ProductEnumerator().init(this);
	}
}
