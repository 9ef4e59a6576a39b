/*
 * Binary tree node keyed by a String label and holding a StoreProduct. setEntry overwrites label,
 * value, rank and parent and returns this, never touching the two child links.
 */
package com.solvelix.adventuresmash;

class StoreProductNode
{
	String label;
	StoreProductNode leftChild;
	StoreProductNode rightChild;
	StoreProduct value;
	int rank;
	StoreProductNode parent;

	public StoreProductNode()
	{
		label = "";
		leftChild = null;
		rightChild = null;
		value = null;
		rank = 0;
		parent = null;
	}

	public final StoreProductNode setEntry(String labelIn, StoreProduct valueIn, int rankIn, StoreProductNode parentIn)
	{
		label = labelIn;
		value = valueIn;
		rank = rankIn;
		parent = parentIn;
		return this;
	}
}
