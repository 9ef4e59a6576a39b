/*
 * Tree node keyed by an int and holding a LessonStep, with a getter and a step to the in-order
 * predecessor for walking the tree backwards.
 */
package com.solvelix.adventuresmash;

class KeyNode
{
	int key;
	KeyNode leftChild;
	KeyNode rightChild;
	LessonStep value;
	int rank;
	KeyNode parent;

	public KeyNode()
	{
		key = 0;
		leftChild = null;
		rightChild = null;
		value = null;
		rank = 0;
		parent = null;
	}

	public final KeyNode setEntry(int keyIn, LessonStep valueIn, int rankIn, KeyNode parentIn)
	{
		key = keyIn;
		value = valueIn;
		rank = rankIn;
		parent = parentIn;
		return this;
	}

	// Rightmost node under leftChild, else the first ancestor reached from its right side; null if none.
	public final KeyNode nextNode()
	{
		KeyNode next;
		if (leftChild != null)
		{
			next = leftChild;
			// In in-order terms, the node just before this one is the last node of the left
			// subtree, reached by following right links to the end.
			while (next.rightChild != null)
				next = next.rightChild;
			return next;
		}
		next = this;
		KeyNode parent = this.parent;
		for (; parent != null && next == parent.leftChild; parent = parent.parent)
		{
			next = parent;
		}
		return parent;
	}

	public final LessonStep getValue()
	{
		return value;
	}
}
