/*
 * Tree node keyed by an int and holding a SlotValue. setEntry assigns key, value, rank and parent
 * and returns this, with the children unchanged.
 */
package com.solvelix.adventuresmash;

class SlotValueNode
{
	int key;
	SlotValueNode leftChild;
	SlotValueNode rightChild;
	SlotValue value;
	int rank;
	SlotValueNode parent;

	public SlotValueNode()
	{
		key = 0;
		leftChild = null;
		rightChild = null;
		value = null;
		rank = 0;
		parent = null;
	}

	public final SlotValueNode setEntry(int keyIn, SlotValue valueIn, int rankIn, SlotValueNode parentIn)
	{
		key = keyIn;
		value = valueIn;
		rank = rankIn;
		parent = parentIn;
		return this;
	}
}
