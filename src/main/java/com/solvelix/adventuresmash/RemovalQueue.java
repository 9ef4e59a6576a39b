/*
 * Growable list of strings matched by content through matches, offering appends, lookups,
 * first-match removal, pop, array copies and a MatchList view over this list.
 */
package com.solvelix.adventuresmash;

class RemovalQueue
{
	public final RemovalQueue getSelf()
	{
		return this;
	}

	public final void add(String item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			items = StringUtils.resizeStrings(items, size * 2 + 10);
		}

		items[size] = item;

		size = size + 1;
	}

	public final String[] toArray()
	{
		// The result has exactly size entries, e.g. capacity 10 with 3 used gives a length-3
		// array.
		String[] result = StringUtils.newStrings(size);

		int i = 0;

		while (i<size)
		{
			result[i] = items[i];

			i = i + 1;
		}

		return result;
	}

	public final void clear()
	{
		int i = 0;

		while (i<size)
		{
			items[i] =  RemovalQueue.empty;

			i = i + 1;
		}

		size = 0;
	}

	public final String get(int i)
	{
		return items[i];
	}

	public final int count()
	{
		return size;
	}

	/**
	 * Zero from String.compareTo means equal content; a null in either argument makes compareTo
	 * throw NullPointerException.
	 */
	public boolean matches(String a,String b)
	{
		return a.compareTo(b)==0;
	}

	public final boolean contains(String item)
	{
		boolean result = false;

		int i = 0;

		while (i<size)
		{
			if (matches(items[i],item))
			{
				result = true;

				break;
			}

			i = i + 1;
		}

		return result;
	}

	public final int indexOf(String item,int startAt)
	{
		// Returns the first match at or after startAt, or -1 if none.
		int result = -1;

		int i = startAt;

		while (i<size)
		{
			if (matches(items[i],item))
			{
				result = i;

				break;
			}

			i = i + 1;
		}

		return result;
	}

	public final void removeAt(int i)
	{
		while (i<size - 1)
		{
			items[i] = items[i + 1];

			i = i + 1;
		}

		size = size - 1;

		items[size] = RemovalQueue.empty;
	}

	public final void remove( String item)
	{
		// Only the first occurrence is removed; later duplicates stay.
		int index = indexOf(item,0);

		if (index!=-1)
		{
			removeAt(index);
		}
	}

	public final boolean isEmpty()
	{
		return size == 0;
	}

	public final String pop()
	{
		size = size - 1;

		String t = items[size];

		items[size] = RemovalQueue.empty;

		return t;
	}

	public final MatchList toView()
	{
		return new MatchList().init(this);
	}

	static String empty = "";

	int size;

	String[] items = StringUtils.emptyStrings;
}
