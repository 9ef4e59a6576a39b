/*
 * Tree node mapping a String label to an IndexedString. setEntry assigns every field except the
 * child links and returns the node for chaining.
 */
package com.solvelix.adventuresmash;

class IndexedStringNode extends StringKeyNode<IndexedString, IndexedStringNode>
{
	public IndexedStringNode()
	{
		label = "";
		leftChild = null;
		rightChild = null;
		value = null;
		rank = 0;
		parent = null;
	}

	public final IndexedStringNode setEntry(String labelIn, IndexedString valueIn, int rankIn, IndexedStringNode parentIn)
	{
		label = labelIn;
		value = valueIn;
		rank = rankIn;
		parent = parentIn;
		return this;
	}
}
