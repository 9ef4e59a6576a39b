/*
 * Tree node keyed by a String label with an OfferCondition value. setEntry assigns label, value,
 * rank and parent, returns the same node and leaves both children untouched.
 */
package com.solvelix.adventuresmash;

class ConditionNode
{
	String label;
	ConditionNode leftChild;
	ConditionNode rightChild;
	OfferCondition value;
	int rank;
	ConditionNode parent;

	public ConditionNode()
	{
		label = "";
		leftChild = null;
		rightChild = null;
		value = null;
		rank = 0;
		parent = null;
	}

	public final ConditionNode setEntry(String labelIn, OfferCondition valueIn, int rankIn, ConditionNode parentIn)
	{
		label = labelIn;
		value = valueIn;
		rank = rankIn;
		parent = parentIn;
		return this;
	}
}
