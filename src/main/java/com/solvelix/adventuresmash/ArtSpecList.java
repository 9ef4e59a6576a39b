/*
 * Growable ordered list of ArtSpec values in an array whose first size slots are live; slots freed
 * by removeAt or pop are reset to the shared empty value.
 */
package com.solvelix.adventuresmash;

class ArtSpecList
{
	public final int size()
	{
		return size;
	}

	public final ArtSpecList init()
	{
		return this;
	}

	public final ArtSpec get(int i)
	{
		return items[i];
	}

	public final void add(ArtSpec item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			items = (ArtSpec[])StringUtils.resizeArray(items, size * 2 + 10,ArtSpec.class);
		}

		items[size] = item;

		size = size + 1;
	}

	public final void removeAt(int i)
	{
		// Shifts later entries left one place, e.g. removing index 1 from [a,b,c] gives [a,c].
		while (i<size-1)
		{
			items[i] = items[i + 1];

			i = i + 1;
		}

		size = size - 1;

		items[size] = ArtSpecList.empty;
	}

	public final boolean isEmpty()
	{
		return size == 0;
	}

	public final ArtSpec pop()
	{
		size = size - 1;

		ArtSpec t = items[size];

		items[size] = ArtSpecList.empty;

		return t;
	}

	static ArtSpec empty;

	int size;

	ArtSpec[] items = new ArtSpec[0];
}
