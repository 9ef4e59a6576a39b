/*
 * Int-keyed tree node holding a LevelBlock, with a step to the in-order predecessor for walking
 * entries backwards until it returns null.
 */
package com.solvelix.adventuresmash;

class PieceTypeKeyNode extends IntKeyNode<LevelBlock, PieceTypeKeyNode>
{
	public PieceTypeKeyNode()
	{
		key = 0;
		leftChild = null;
		rightChild = null;
		value = null;
		rank = 0;
		parent = null;
	}

	// Rightmost node under leftChild, else the first ancestor reached from its right side; null if none.
	public final PieceTypeKeyNode nextNode()
	{
		PieceTypeKeyNode next;
		if (leftChild != null)
		{
			next = leftChild;
			while (next.rightChild != null)
				next = next.rightChild;
			return next;
		}
		next = this;
		PieceTypeKeyNode parent = this.parent;
		for (; parent != null && next == parent.leftChild; parent = parent.parent)
		{
			next = parent;
		}
		return parent;
	}

	/**
	 * Sets only key, value, rank and parent. A node reused through setEntry keeps whatever child
	 * links it already had.
	 */
	public final PieceTypeKeyNode setEntry(int keyIn, LevelBlock valueIn, int rankIn, PieceTypeKeyNode parentIn)
	{
		key = keyIn;
		value = valueIn;
		rank = rankIn;
		parent = parentIn;
		return this;
	}
}
