/*
 * Keeps ShopOffers packed from index 0 to size - 1. insertAt shifts later entries right to make
 * room, and removeAt shifts them left to close the gap. add is insertAt at the end. Capacity grows
 * to size * 2 + 10 whenever the array is full.
 */
package com.solvelix.adventuresmash;

/**
 * Growable list of shop offers in display order.
 */
class OfferList
{
	ShopOffer[] items = new ShopOffer[0];

	int size;

	public final OfferList init()
	{
		return this;
	}

	public final ShopOffer get(int i)
	{
		return items[i];
	}

	public final void add(ShopOffer item)
	{
		insertAt(size, item);
	}

	public final void insertAt(int index, ShopOffer item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			items = (ShopOffer[])StringUtils.resizeArray(items, size * 2 + 10,ShopOffer.class);
		}

		// Runs from the end down to index, so no entry is overwritten before it has been moved.
		for (int i = size; i > index; i--)
		{
			items[i] = items[i - 1];
		}

		items[index] = item;

		size = size + 1;
	}

	/**
	 * Inserts the other list's offers, in their order, starting at index.
	 */
	public final void addAll(OfferList other, int index)
	{
		for (int i = 0; i < other.size(); i++)
		{
			// Each offer lands one place after the one before it. For example, [a, b] inserted at
			// 1 into [x, y] gives [x, a, b, y].
			insertAt(index + i, other.get(i));
		}
	}

	public final void removeAt(int index)
	{
		for (int i = index; i < size - 1; i++)
		{
			items[i] = items[i + 1];
		}

		size = size - 1;
		// Nulling the freed last slot drops the list's reference to the removed offer.
		items[size] = null;
	}

	public final void removeLast()
	{
		// The list must not be empty.
		removeAt(size - 1);
	}

	public final boolean isEmpty()
	{
		return size == 0;
	}

	public final int size()
	{
		return size;
	}

	public final ShopOfferIterator iterator()
	{
		return new ShopOfferIterator().init(this);
	}
}
