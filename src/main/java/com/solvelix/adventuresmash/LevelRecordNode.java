/*
 * Int-keyed tree node holding a LevelRecord, with a step to the in-order successor. Callers can
 * iterate forward from any node until nextNode returns null.
 */
package com.solvelix.adventuresmash;

class LevelRecordNode extends IntKeyNode<LevelRecord, LevelRecordNode>
{
	public LevelRecordNode()
	{
		leftChild = null;
		rightChild = null;
		parent = null;
		value = null;
		key = 0;
		rank = 0;
	}

	// Leftmost node under rightChild, else the first ancestor reached from its left side; null if none.
	public final LevelRecordNode nextNode()
	{
		LevelRecordNode next;
		if (rightChild != null)
		{
			next = rightChild;
			while (next.leftChild != null)
				next = next.leftChild;
			return next;
		}
		next = this;
		LevelRecordNode parent = this.parent;
		for (; parent != null && next == parent.rightChild; parent = parent.parent)
		{
			next = parent;
		}
		return parent;
	}

	/**
	 * Overwrites key, value, rank and parent but not leftChild or rightChild, so relinking a
	 * reused node is up to the caller.
	 */
	public final LevelRecordNode setEntry(int keyIn, LevelRecord valueIn, int rankIn, LevelRecordNode parentIn)
	{
		key = keyIn;
		value = valueIn;
		rank = rankIn;
		parent = parentIn;
		return this;
	}
}
