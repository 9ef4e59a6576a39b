/*
 * Append-only growable list of WheelSegment values read by index, with size counting the live
 * entries.
 */
package com.solvelix.adventuresmash;

class WheelSegmentList
{
	public final WheelSegment get(int i)
	{
		return items[i];
	}

	public final WheelSegmentList init()
	{
		return this;
	}

	public final void add(WheelSegment item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			// When full, capacity grows to size * 2 + 10.
			items = (WheelSegment[])StringUtils.resizeArray(items, size * 2 + 10,WheelSegment.class);
		}

		items[size] = item;

		size = size + 1;
	}

	public final int size()
	{
		return size;
	}

	static WheelSegment empty;

	int size;

	WheelSegment[] items = new WheelSegment[0];
}
