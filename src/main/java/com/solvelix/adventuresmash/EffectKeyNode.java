/*
 * Tree node keyed by an int and holding an Action. A new node has key 0 and no links, and setEntry
 * fills every field except the children.
 */
package com.solvelix.adventuresmash;

class EffectKeyNode
{
	int key;
	EffectKeyNode leftChild;
	EffectKeyNode rightChild;
	Action value;
	int rank;
	EffectKeyNode parent;

	public EffectKeyNode()
	{
		key = 0;
		leftChild = null;
		rightChild = null;
		value = null;
		rank = 0;
		parent = null;
	}

	public final EffectKeyNode setEntry(int keyIn, Action valueIn, int rankIn, EffectKeyNode parentIn)
	{
		key = keyIn;
		value = valueIn;
		rank = rankIn;
		parent = parentIn;
		return this;
	}
}
