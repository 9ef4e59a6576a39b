/*
 * Growable list of BaseScreen references that matches entries by identity through isSame, used by
 * contains and by remove, which drops every matching entry.
 */
package com.solvelix.adventuresmash;

class BaseScreenList
{
	public final BaseScreen pop()
	{
		size = size - 1;

		BaseScreen t = items[size];

		items[size] = BaseScreenList.empty;

		return t;
	}

	public final boolean isSame(BaseScreen a,BaseScreen b)
	{
		return a==b;
	}

	public final boolean contains(BaseScreen item)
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

	// Removes every occurrence of item, compacting the array in place.
	public final void remove(BaseScreen item)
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

			// j skips over the run of matches starting at i; the rest of the array then slides
			// left over that run.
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

			// Example: removing A from [B,A,A,C] gives j=3, copies C to index 1, and size drops by
			// j - k = 2 to 2.
			size = size - (j - k);

			i = i + 1;
		}

		// Resets the slots between the new size and oldSize so they no longer hold removed
		// screens.
		int l = size;

		while (l<oldSize)
		{
			items[l] = BaseScreenList.empty;

			l = l + 1;
		}
	}

	public final BaseScreenList init()
	{
		return this;
	}

	public final BaseScreenListView toView()
	{
		return new BaseScreenListView().init(this);
	}

	public final int count()
	{
		return size;
	}

	public final void add(BaseScreen item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			items = (BaseScreen[])StringUtils.resizeArray(items, size * 2 + 10,BaseScreen.class);
		}

		items[size] = item;

		size = size + 1;
	}

	public final BaseScreen get(int i)
	{
		return items[i];
	}

	static BaseScreen empty;

	int size;

	BaseScreen[] items = new BaseScreen[0];
}
