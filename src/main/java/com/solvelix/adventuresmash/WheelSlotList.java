/*
 * Append-only growable array of WheelSlot values; size counts the filled slots and capacity grows
 * to size * 2 + 10 when full.
 */
package com.solvelix.adventuresmash;

class WheelSlotList
{
	public final WheelSlotList init()
	{
		return this;
	}

	public final void add(WheelSlot item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			items = (WheelSlot[])StringUtils.resizeArray(items, size * 2 + 10,WheelSlot.class);
		}

		items[size] = item;

		size = size + 1;
	}

	int size;

	WheelSlot[] items = new WheelSlot[0];
}
