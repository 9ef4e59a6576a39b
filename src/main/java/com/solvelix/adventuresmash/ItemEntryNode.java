/*
 * Tree node mapping a String label to an ItemEntry, with a value getter and a step to the in-order
 * successor. Repeated nextNode calls walk the tree forward until they return null.
 */
package com.solvelix.adventuresmash;

class ItemEntryNode
{
	ItemEntryNode leftChild;
	ItemEntryNode rightChild;
	ItemEntryNode parent;
	ItemEntry value;
	String label;
	int rank;

	public ItemEntryNode()
	{
		leftChild = null;
		rightChild = null;
		parent = null;
		value = null;
		label = "";
		rank = 0;
	}

	// Leftmost node under rightChild, else the first ancestor reached from its left side; null if none.
	public final ItemEntryNode nextNode()
	{
		ItemEntryNode next;
		if (rightChild != null)
		{
			next = rightChild;
			while (next.leftChild != null)
				next = next.leftChild;
			return next;
		}
		next = this;
		ItemEntryNode parent = this.parent;
		// The climb stops at the first ancestor entered from its left subtree. If the start was
		// the rightmost node, parent becomes null and the walk ends.
		for (; parent != null && next == parent.rightChild; parent = parent.parent)
		{
			next = parent;
		}
		return parent;
	}

	public final ItemEntry getValue()
	{
		return value;
	}

	public final ItemEntryNode setEntry(String labelIn, ItemEntry valueIn, int rankIn, ItemEntryNode parentIn)
	{
		label = labelIn;
		value = valueIn;
		rank = rankIn;
		parent = parentIn;
		return this;
	}
}
