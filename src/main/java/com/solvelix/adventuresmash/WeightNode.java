/*
 * Tree node ordered by a float weight and holding an AblList, with getters for both. setEntry sets
 * weight, value, rank and parent, returns this and leaves the children unchanged.
 */
package com.solvelix.adventuresmash;

class WeightNode
{
	float weight;
	WeightNode leftChild;
	WeightNode rightChild;
	AblList value;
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

	public final AblList getValue()
	{
		return value;
	}

	public final WeightNode setEntry(float weightIn, AblList valueIn, int rankIn, WeightNode parentIn)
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
