package com.solvelix.adventuresmash;

/**
 * Walks an EffectList from the oldest effect to the newest.
 */
class EffectIterator
{
	EffectList list;
	int index = 0;

	EffectIterator(EffectList list)
	{
		this.list = list;
	}

	public final boolean hasNext()
	{
		return index < list.items.size();
	}

	public final Messenger next()
	{
		return list.items.get(index++);
	}
}
