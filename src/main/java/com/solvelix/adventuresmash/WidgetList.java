/*
 * Growable list of Widget references that serves as both an indexed list and a stack, with
 * identity-based removal of every copy of a widget and a clear that resets used slots.
 */
package com.solvelix.adventuresmash;

class WidgetList
{
	public final int count()
	{
		return size;
	}

	public final Widget get(int i)
	{
		return items[i];
	}

	public final WidgetList getSelf()
	{
		return this;
	}

	public final boolean isSame(Widget a,Widget b)
	{
		return a==b;
	}

	// Removes every occurrence of item, compacting the array in place.
	public final void remove(Widget item)
	{
		int oldSize = size;

		int i = 0;

		while (i<size)
		{
			if (!(isSame(items[i],item)))
			{
				i = i + 1;

				continue;
			}

			// Skips the whole run of matches at i so it is removed with one left shift of the
			// remaining entries.
			int j = i + 1;

			while (j<size && isSame(items[j],item))
			{
				j = j + 1;
			}

			int k = i;

			while (j<size)
			{
				items[k] = items[j];

				k = k + 1;

				j = j + 1;
			}

			size = size - (j - k);

			i = i + 1;
		}

		int l = size;

		// Resets the slots vacated by the shrink, between the new size and oldSize.
		while (l<oldSize)
		{
			items[l] = WidgetList.empty;

			l = l + 1;
		}
	}

	public final void clear()
	{
		int i = 0;

		while (i<size)
		{
			items[i] = WidgetList.empty;

			i = i + 1;
		}

		size = 0;
	}

	public final void add(Widget item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			items = (Widget[])StringUtils.resizeArray(items, size * 2 + 10,Widget.class);
		}

		items[size] = item;

		size = size + 1;
	}

	public final Widget pop()
	{
		size = size - 1;

		Widget t = items[size];

		items[size] = WidgetList.empty;

		return t;
	}

	static Widget empty;

	int size;

	Widget[] items = new Widget[0];
}
