/*
 * Growable list of primitive float values stored from StringUtils.emptyFloats upward; supports
 * appending, indexed reads, shifting removal, clearing and a FloatListView over the same list.
 */
package com.solvelix.adventuresmash;

class FloatList
{
	public final int size()
	{
		return size;
	}

	public final void removeAt(int i)
	{
		// Each later value moves left one slot, so removing index 0 from [1.5, 2, 3] leaves [2,
		// 3].
		while (i<size - 1)
		{
			items[i] = items[i + 1];

			i = i + 1;
		}

		size = size - 1;

		items[size] = FloatList.empty;
	}

	public final void add(float item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			items = (float[])StringUtils.resizeArray(items, size * 2 + 10,float.class);
		}

		items[size] = item;

		size = size + 1;
	}

	public final float get(int i)
	{
		return items[i];
	}

	public final void clear()
	{
		int i = 0;

		while (i<size)
		{
			items[i] =  FloatList.empty;

			i = i + 1;
		}

		size = 0;
	}

	public final FloatList getSelf()
	{
		return this;
	}

	public final boolean isEmpty()
	{
		return size == 0;
	}

	public final FloatListView toView()
	{
		return new FloatListView().init(this);
	}

	static float empty;

	int size;

	float[] items = StringUtils.emptyFloats;
}
