/*
 * Growable list of Texture references used as a stack by add and pop and pruned by identity in
 * remove.
 */
package com.solvelix.adventuresmash;

class TextureList
{
	public final TextureList init()
	{
		return this;
	}

	public final boolean isSame(Texture a,Texture b)
	{
		return a==b;
	}

	// Removes every occurrence of item, compacting the array in place.
	public final void remove(Texture item)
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

			// j ends the matching run at i; in [A,A,B] from i = 0 it stops at 2, B moves to index
			// 0 and size becomes 1.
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

			// items[i] now holds the element that followed the run, which did not match, so the
			// scan moves on.
			i = i + 1;
		}

		int l = size;

		while (l<oldSize)
		{
			items[l] = TextureList.empty;

			l = l + 1;
		}
	}

	public final boolean isEmpty()
	{
		return size == 0;
	}

	public final Texture pop()
	{
		size = size - 1;

		Texture t = items[size];

		items[size] = TextureList.empty;

		return t;
	}

	public final void add(Texture item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			items = (Texture[])StringUtils.resizeArray(items, size * 2 + 10,Texture.class);
		}

		items[size] = item;

		size = size + 1;
	}

	static Texture empty;

	int size;

	Texture[] items = new Texture[0];
}
