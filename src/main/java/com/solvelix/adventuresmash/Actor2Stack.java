package com.solvelix.adventuresmash;

class Actor2Stack
{
	Actor2[] items = new Actor2[0];

	int size;

	public final Actor2Stack init()
	{
		return this;
	}

	public final void add(Actor2 item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			// Grows only when full: 0, 10, 30, 70 slots.
			items = (Actor2[])StringUtils.resizeArray(items, size * 2 + 10,Actor2.class);
		}

		items[size] = item;

		size = size + 1;
	}

	public final int size()
	{
		return size;
	}

	public final Actor2 pop()
	{
		// Callers check size() first; an empty stack gives index -1.
		size = size - 1;

		Actor2 t = items[size];

		items[size] = Actor2Stack.empty;

		return t;
	}

	static Actor2 empty;
}
