package com.solvelix.adventuresmash;

/**
 * Holds only links and rank; order comes from the tree shape alone.
 */
class OrderNode extends TreeLinks<OrderNode>
{
	public OrderNode()
	{
		leftChild = null;
		rightChild = null;
		parent = null;
		rank = 0;
	}

	// Leftmost node under rightChild, else the first ancestor reached from its left side; null if none.
	public final OrderNode nextNode()
	{
		OrderNode next;
		if (rightChild != null)
		{
			next = rightChild;
			while (next.leftChild != null)
				next = next.leftChild;
			return next;
		}
		next = this;
		OrderNode parent = this.parent;
		// Climb past ancestors reached from their right; the first reached from its left follows.
		for (; parent != null && next == parent.rightChild; parent = parent.parent)
		{
			next = parent;
		}
		return parent;
	}
}
