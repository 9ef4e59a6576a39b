/*
 * Tree node mapping a String label to a PendingRequest, with a step to the in-order predecessor.
 * setEntry fills the entry but leaves the children for the caller.
 */
package com.solvelix.adventuresmash;

class PendingRequestNode
{
	String label;
	PendingRequestNode leftChild;
	PendingRequestNode rightChild;
	PendingRequest value;
	int rank;
	PendingRequestNode parent;

	public PendingRequestNode()
	{
		label = "";
		leftChild = null;
		rightChild = null;
		value = null;
		rank = 0;
		parent = null;
	}

	// Rightmost node under leftChild, else the first ancestor reached from its right side; null if none.
	public final PendingRequestNode nextNode()
	{
		PendingRequestNode next;
		if (leftChild != null)
		{
			next = leftChild;
			while (next.rightChild != null)
				next = next.rightChild;
			return next;
		}
		next = this;
		PendingRequestNode parent = this.parent;
		// Each pass moves up one level. The loop ends at the first ancestor whose right subtree
		// holds this node, or at null past the root.
		for (; parent != null && next == parent.leftChild; parent = parent.parent)
		{
			next = parent;
		}
		return parent;
	}

	public final PendingRequestNode setEntry(String labelIn, PendingRequest valueIn, int rankIn, PendingRequestNode parentIn)
	{
		label = labelIn;
		value = valueIn;
		rank = rankIn;
		parent = parentIn;
		return this;
	}
}
