package com.solvelix.adventuresmash;

/**
 * Growable list of FriendProfile that keeps insertion order.
 */
class FriendList
{
	FriendProfile[] items = new FriendProfile[0];

	int size;

	public final FriendList init()
	{
		return this;
	}

	public final FriendProfile get(int i)
	{
		return items[i];
	}

	public final void add(FriendProfile item)
	{
		insertAt(size, item);
	}

	public final void insertAt(int index, FriendProfile item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			items = (FriendProfile[])StringUtils.resizeArray(items, size * 2 + 10,FriendProfile.class);
		}

		for (int i = size; i > index; i--)
		{
			items[i] = items[i - 1];
		}

		items[index] = item;

		size = size + 1;
	}

	public final void clear()
	{
		for (int i = 0; i < size; i++)
		{
			items[i] = null;
		}

		size = 0;
	}

	public final int size()
	{
		return size;
	}

	public final FriendIterator iterator()
	{
		return new FriendIterator().init(this);
	}
}
