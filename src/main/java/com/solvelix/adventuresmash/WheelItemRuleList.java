/*
 * Append-only growable list of WheelItemRule values read by index; size counts the live entries at
 * the front of items.
 */
package com.solvelix.adventuresmash;

class WheelItemRuleList
{
	public final WheelItemRule get(int i)
	{
		return items[i];
	}

	public final WheelItemRuleList init()
	{
		return this;
	}

	public final void add(WheelItemRule item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			// Grows to size * 2 + 10 only when every slot is used.
			items = (WheelItemRule[])StringUtils.resizeArray(items, size * 2 + 10,WheelItemRule.class);
		}

		items[size] = item;

		size = size + 1;
	}

	public final int size()
	{
		return size;
	}

	static WheelItemRule empty;

	int size;

	WheelItemRule[] items = new WheelItemRule[0];
}
