/*
 * Int-keyed tree node holding a Widget, with a value getter and a step to the in-order successor,
 * so a caller can walk the tree forward from any node.
 */
package com.solvelix.adventuresmash;

class NodeKeyNode
{
	NodeKeyNode leftChild;
	NodeKeyNode rightChild;
	NodeKeyNode parent;
	Widget value;
	int key;
	int rank;

	public NodeKeyNode()
	{
		leftChild = null;
		rightChild = null;
		parent = null;
		value = null;
		key = 0;
		rank = 0;
	}

	// Leftmost node under rightChild, else the first ancestor reached from its left side; null if none.
	public final NodeKeyNode nextNode()
	{
		NodeKeyNode next;
		if (rightChild != null)
		{
			// The next node in order is the leftmost node of the right subtree, found by following
			// left links down.
			next = rightChild;
			while (next.leftChild != null)
				next = next.leftChild;
			return next;
		}
		next = this;
		NodeKeyNode parent = this.parent;
		for (; parent != null && next == parent.rightChild; parent = parent.parent)
		{
			next = parent;
		}
		return parent;
	}

	public final Widget getValue()
	{
		return value;
	}

	public final NodeKeyNode setEntry(int keyIn, Widget valueIn, int rankIn, NodeKeyNode parentIn)
	{
		key = keyIn;
		value = valueIn;
		rank = rankIn;
		parent = parentIn;
		return this;
	}
}
