/*
 * Tree node with a String label, an Action value, an int rank and parent and child links. setEntry
 * sets all of these except the children and returns this for chaining.
 */
package com.solvelix.adventuresmash;

class ActionNode
{
	String label;
	ActionNode leftChild;
	ActionNode rightChild;
	Action value;
	int rank;
	ActionNode parent;

	public ActionNode()
	{
		label = "";
		leftChild = null;
		rightChild = null;
		value = null;
		rank = 0;
		parent = null;
	}

	public final ActionNode setEntry(String labelIn, Action valueIn, int rankIn, ActionNode parentIn)
	{
		label = labelIn;
		value = valueIn;
		rank = rankIn;
		parent = parentIn;
		return this;
	}
}
