package com.solvelix.adventuresmash;

import java.util.ArrayList;

/**
 * Released match-effect records kept for reuse; take hands back the last one stored.
 */
class EffectPool
{
	ArrayList<Object> items = new ArrayList<Object>();

	public final boolean isEmpty()
	{
		return items.isEmpty();
	}

	@SuppressWarnings("unchecked")
	public final <T> T take()
	{
		return (T) items.remove(items.size() - 1);
	}

	public final int store(Object item)
	{
		items.add(item);
		return 0;
	}
}
