package com.solvelix.adventuresmash;

/**
 * Shop offers keyed by an amount, kept in ascending key order; a key put twice keeps the last offer.
 */
class OfferMap
{
	int[] keys = new int[0];

	ShopOffer[] values = new ShopOffer[0];

	int size;

	public final OfferMap init()
	{
		return this;
	}

	public final void put(int key, ShopOffer value)
	{
		int index = 0;
		while (index < size && keys[index] < key)
		{
			index++;
		}

		if (index < size && keys[index] == key)
		{
			values[index] = value;
			return;
		}

		if (size==StringUtils.arrayLength(values))
		{
			keys = (int[])StringUtils.resizeArray(keys, size * 2 + 10,int.class);
			values = (ShopOffer[])StringUtils.resizeArray(values, size * 2 + 10,ShopOffer.class);
		}

		for (int i = size; i > index; i--)
		{
			keys[i] = keys[i - 1];
			values[i] = values[i - 1];
		}

		keys[index] = key;
		values[index] = value;
		size = size + 1;
	}

	/**
	 * The offers in ascending key order, or descending when descending is set.
	 */
	public final OfferList toList(boolean descending)
	{
		OfferList list = new OfferList().init();
		for (int i = 0; i < size; i++)
		{
			list.add(values[descending ? size - 1 - i : i]);
		}

		return list;
	}
}
