/*
 * Tree node keyed by a String label and holding an Action. setEntry sets label, value, rank and
 * parent in place and returns this, with the children unchanged.
 */
package com.solvelix.adventuresmash;

class EffectNode
{
	String label;
	EffectNode leftChild;
	EffectNode rightChild;
	Action value;
	int rank;
	EffectNode parent;

	public EffectNode()
	{
		label = "";
		leftChild = null;
		rightChild = null;
		value = null;
		rank = 0;
		parent = null;
	}

	public final EffectNode setEntry(String labelIn, Action valueIn, int rankIn, EffectNode parentIn)
	{
		label = labelIn;
		value = valueIn;
		rank = rankIn;
		parent = parentIn;
		return this;
	}
}
