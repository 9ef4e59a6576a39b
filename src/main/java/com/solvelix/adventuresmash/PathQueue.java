/*
 * Keeps WeightNode buckets in an array sorted by ascending weight. indexOf finds a position with a
 * linear scan. findBucket, addBucket and removeBucket act only on an exact weight match.
 * firstEntry returns the lowest weight, or null when the queue is empty. addBucket replaces the
 * cell list of a weight already present rather than adding a second bucket.
 */
package com.solvelix.adventuresmash;

/**
 * Buckets of path cells keyed by weight, lowest weight first, for Board.expandPath.
 */
class PathQueue
{
	WeightNode[] nodes = new WeightNode[0];
	int count = 0;

	public final PathQueue build()
	{
		return this;
	}

	public final int indexOf(float weight)
	{
		int i = 0;
		// Gives the first index whose weight is not below the one sought, or count. For example,
		// weights [1, 3] with 2 give 1.
		while (i < count && nodes[i].getWeight() < weight)
		{
			i++;
		}
		return i;
	}

	public final AblList findBucket(float weight)
	{
		int i = indexOf(weight);
		if (i < count && nodes[i].getWeight() == weight)
		{
			return nodes[i].getValue();
		}
		return null;
	}

	public final void addBucket(float weight, AblList cells)
	{
		int i = indexOf(weight);
		if (i < count && nodes[i].getWeight() == weight)
		{
			nodes[i].setEntry(weight, cells, 0, null);
			return;
		}
		if (count == StringUtils.arrayLength(nodes))
		{
			nodes = (WeightNode[])StringUtils.resizeArray(nodes, count * 2 + 10, WeightNode.class);
		}
		// Shifts entries from i onward one place right to open the slot; when i equals count this
		// copies nothing.
		System.arraycopy(nodes, i, nodes, i + 1, count - i);
		nodes[i] = new WeightNode().setEntry(weight, cells, 0, null);
		count++;
	}

	public final WeightNode firstEntry()
	{
		return count > 0 ? nodes[0] : null;
	}

	public final void removeBucket(float weight)
	{
		int i = indexOf(weight);
		if (i < count && nodes[i].getWeight() == weight)
		{
			// Closes the gap, and the next lines null the freed last slot.
			System.arraycopy(nodes, i + 1, nodes, i, count - i - 1);
			count--;
			nodes[count] = null;
		}
	}
}
