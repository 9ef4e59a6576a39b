/*
 * Binary tree node keyed by a String label and holding a CachedResource. setEntry overwrites
 * label, value, rank and parent but never the child links, which the owner sets.
 */
package com.solvelix.adventuresmash;

class CachedResourceNode
{
	String label;
	CachedResourceNode leftChild;
	CachedResourceNode rightChild;
	CachedResource value;
	int rank;
	CachedResourceNode parent;

	public CachedResourceNode()
	{
		label = "";
		leftChild = null;
		rightChild = null;
		value = null;
		rank = 0;
		parent = null;
	}

	public final CachedResourceNode setEntry(String labelIn, CachedResource valueIn, int rankIn, CachedResourceNode parentIn)
	{
		label = labelIn;
		value = valueIn;
		rank = rankIn;
		parent = parentIn;
		return this;
	}
}
