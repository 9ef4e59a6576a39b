/*
 * Tree node keyed by a String label and holding a LoadGroup. setEntry fills label, value, rank and
 * parent, never the children, and returns this.
 */
package com.solvelix.adventuresmash;

class LoadGroupNode
{
	String label;
	LoadGroupNode leftChild;
	LoadGroupNode rightChild;
	LoadGroup value;
	int rank;
	LoadGroupNode parent;

	public LoadGroupNode()
	{
		label = "";
		leftChild = null;
		rightChild = null;
		value = null;
		rank = 0;
		parent = null;
	}

	public final LoadGroupNode setEntry(String labelIn, LoadGroup valueIn, int rankIn, LoadGroupNode parentIn)
	{
		label = labelIn;
		value = valueIn;
		rank = rankIn;
		parent = parentIn;
		return this;
	}
}
