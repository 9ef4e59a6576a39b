/*
 * Tree node mapping a String label to a JsonNode, with getters, a recursive subtree count and a
 * step to the in-order predecessor. A caller can walk entries backwards from any node until that
 * step returns null.
 */
package com.solvelix.adventuresmash;

class DataValueNode
{
	String label;
	DataValueNode leftChild;
	DataValueNode rightChild;
	JsonNode value;
	int rank;
	DataValueNode parent;

	public DataValueNode()
	{
		label = "";
		leftChild = null;
		rightChild = null;
		value = null;
		rank = 0;
		parent = null;
	}

	// Rightmost node under leftChild, else the first ancestor reached from its right side; null if none.
	public final DataValueNode nextNode()
	{
		DataValueNode next;
		if (leftChild != null)
		{
			next = leftChild;
			while (next.rightChild != null)
				next = next.rightChild;
			return next;
		}
		next = this;
		DataValueNode parent = this.parent;
		// Example: for the leftmost node of the whole tree, this loop climbs to the root, whose
		// parent is null, so the walk ends with null.
		for (; parent != null && next == parent.leftChild; parent = parent.parent)
		{
			next = parent;
		}
		return parent;
	}

	public final String getLabel()
	{
		return label;
	}

	public final JsonNode getValue()
	{
		return value;
	}

	public final int getTreeSize(int total)
	{
		if(rightChild != null)
		{
			total = rightChild.getTreeSize(total);
		}
		if(leftChild != null)
		{
			total = leftChild.getTreeSize(total);
		}
		return total += 1;
	}

	public final DataValueNode setEntry(String labelIn, JsonNode valueIn, int rankIn, DataValueNode parentIn)
	{
		label = labelIn;
		value = valueIn;
		rank = rankIn;
		parent = parentIn;
		return this;
	}
}
