package com.solvelix.adventuresmash;

class IndexedStringNode
{
	String label;
	IndexedStringNode leftChild;
	IndexedStringNode rightChild;
	IndexedString value;
	int rank;
	IndexedStringNode parent;

	public IndexedStringNode()
	{
		label = "";
		leftChild = null;
		rightChild = null;
		value = null;
		rank = 0;
		parent = null;
	}

	/**
	 * Children are kept, so a reused node keeps its old subtree; returns this.
	 */
	public final IndexedStringNode setEntry(String labelIn, IndexedString valueIn, int rankIn, IndexedStringNode parentIn)
	{
		label = labelIn;
		value = valueIn;
		rank = rankIn;
		parent = parentIn;
		return this;
	}
}
