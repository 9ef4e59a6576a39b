package com.solvelix.adventuresmash;

class WeightNode
{
	float weight;
	WeightNode leftChild;
	WeightNode rightChild;
	CellList2 value;
	int rank;
	WeightNode parent;

	public WeightNode()
	{
		weight = 0.0f;
		leftChild = null;
		rightChild = null;
		value = null;
		rank = 0;
		parent = null;
	}

	public final CellList2 getValue()
	{
		return value;
	}

	/**
	 * Keyed by a float weight; children are kept, so a reused node keeps its subtree.
	 */
	public final WeightNode setEntry(float weightIn, CellList2 valueIn, int rankIn, WeightNode parentIn)
	{
		weight = weightIn;
		value = valueIn;
		rank = rankIn;
		parent = parentIn;
		return this;
	}

	public final float getWeight()
	{
		return weight;
	}
}
