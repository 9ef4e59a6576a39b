/*
 * Backs the conditions with an array that grows when full; size marks the filled prefix, and
 * iterator returns a ConditionIterator reading through size and get.
 */
package com.solvelix.adventuresmash;

/**
 * Growable list of an offer's conditions, in the order they were added.
 */
class ConditionList
{
	OfferCondition[] items = new OfferCondition[0];

	int size;

	public final ConditionList init()
	{
		return this;
	}

	public final OfferCondition get(int i)
	{
		// Reads the array directly, so i must be below size to reach an added condition.
		return items[i];
	}

	public final void add(OfferCondition item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			// Growth gives 10, 30, then 70 slots from the empty start.
			items = (OfferCondition[])StringUtils.resizeArray(items, size * 2 + 10,OfferCondition.class);
		}

		items[size] = item;

		size = size + 1;
	}

	public final int size()
	{
		return size;
	}

	public final ConditionIterator iterator()
	{
		return new ConditionIterator().init(this);
	}
}
