/*
 * Tree node mapping a String label to a SoundEntry, with a value getter and a step to the in-order
 * successor. A walk started at the leftmost node visits every entry once.
 */
package com.solvelix.adventuresmash;

class SoundEntryNode
{
	SoundEntryNode leftChild;
	SoundEntryNode rightChild;
	SoundEntryNode parent;
	SoundEntry value;
	String label;
	int rank;

	public SoundEntryNode()
	{
		leftChild = null;
		rightChild = null;
		parent = null;
		value = null;
		label = "";
		rank = 0;
	}

	// Leftmost node under rightChild, else the first ancestor reached from its left side; null if none.
	public final SoundEntryNode nextNode()
	{
		SoundEntryNode next;
		if (rightChild != null)
		{
			next = rightChild;
			while (next.leftChild != null)
				next = next.leftChild;
			return next;
		}
		next = this;
		SoundEntryNode parent = this.parent;
		// Climbing past right-child links skips subtrees already visited. Reaching null above the
		// root ends the walk.
		for (; parent != null && next == parent.rightChild; parent = parent.parent)
		{
			next = parent;
		}
		return parent;
	}

	public final SoundEntry getValue()
	{
		return value;
	}

	public final SoundEntryNode setEntry(String labelIn, SoundEntry valueIn, int rankIn, SoundEntryNode parentIn)
	{
		label = labelIn;
		value = valueIn;
		rank = rankIn;
		parent = parentIn;
		return this;
	}
}
