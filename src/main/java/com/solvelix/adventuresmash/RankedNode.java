/*
 * String-keyed tree node holding a RecordStore, with a step to the in-order successor for forward
 * iteration. setEntry assigns label, value, rank and parent and returns this.
 */
package com.solvelix.adventuresmash;

class RankedNode extends StringKeyNode<RecordStore, RankedNode>
{
	public RankedNode()
	{
		leftChild = null;
		rightChild = null;
		parent = null;
		value = null;
		label = "";
		rank = 0;
	}

	// Leftmost node under rightChild, else the first ancestor reached from its left side; null if none.
	public final RankedNode nextNode()
	{
		RankedNode next;
		if (rightChild != null)
		{
			next = rightChild;
			while (next.leftChild != null)
				next = next.leftChild;
			return next;
		}
		next = this;
		RankedNode parent = this.parent;
		// Example: the rightmost node of the tree has no right child and is a right child all the
		// way up, so the climb ends with null.
		for (; parent != null && next == parent.rightChild; parent = parent.parent)
		{
			next = parent;
		}
		return parent;
	}

	public final RankedNode setEntry(String labelIn, RecordStore valueIn, int rankIn, RankedNode parentIn)
	{
		label = labelIn;
		value = valueIn;
		rank = rankIn;
		parent = parentIn;
		return this;
	}
}
