/*
 * Growable stack of QueuedItem values where add pushes at index size and pop returns the newest
 * entry.
 */
package com.solvelix.adventuresmash;

class QueuedItemStack
{
	QueuedItem[] items = new QueuedItem[0];

	int size;

	public final QueuedItemStack init()
	{
		return this;
	}

	public final void add(QueuedItem item)
	{
		if (size==StringUtils.arrayLength(items))
		{
			items = (QueuedItem[])StringUtils.resizeArray(items, size * 2 + 10,QueuedItem.class);
		}

		items[size] = item;

		size = size + 1;
	}

	public final int size()
	{
		return size;
	}

	public final QueuedItem pop()
	{
		// Needs a non-empty stack; the freed slot is set to empty.
		size = size - 1;

		QueuedItem t = items[size];

		items[size] = QueuedItemStack.empty;

		return t;
	}

	static QueuedItem empty;
}
