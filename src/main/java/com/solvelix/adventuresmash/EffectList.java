package com.solvelix.adventuresmash;

import java.util.ArrayList;

/**
 * The battle's running effects (banners, particles, queued messengers), in the order they were added.
 */
class EffectList
{
	ArrayList<Messenger> items = new ArrayList<Messenger>();

	public final EffectList init()
	{
		return this;
	}

	public final int add(Messenger effect)
	{
		items.add(effect);
		return 0;
	}

	public final int remove(Messenger effect)
	{
		items.remove(effect);
		return 0;
	}

	public final EffectIterator iterator()
	{
		return new EffectIterator(this);
	}
}
