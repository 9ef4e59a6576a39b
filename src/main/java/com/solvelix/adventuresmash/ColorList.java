/*
 * Growable append-only list of AttackConfig values with an identity-based contains check.
 */
package com.solvelix.adventuresmash;

class ColorList
{
	AttackConfig[] items = new AttackConfig[0];

	int size;

	public final ColorList init()
	{
		return this;
	}

	public final AttackConfig get(int i)
	{
		return items[i];
	}

	public final void add(AttackConfig item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			items = (AttackConfig[])StringUtils.resizeArray(items, size * 2 + 10,AttackConfig.class);
		}

		items[size] = item;

		size = size + 1;
	}

	/**
	 * Reference equality, so two distinct but equal-looking configs do not match.
	 */
	public final boolean isSame(AttackConfig a,AttackConfig b)
	{
		return a==b;
	}

	public final int count()
	{
		return size;
	}

	/**
	 * Linear scan that stops at the first entry isSame reports as the same reference; false when
	 * the list is empty.
	 */
	public final boolean contains(AttackConfig item)
	{
		boolean result = false;

		int i = 0;

		while (i<size)
		{
			if (isSame(items[i],item))
			{
				result = true;

				break;
			}

			i = i + 1;
		}

		return result;
	}

	static AttackConfig empty;
}
