/*
 * Tree node ordered by a float weight and holding a RotationTimer. setEntry leaves the child links
 * untouched.
 */
package com.solvelix.adventuresmash;

class RotationTimerNode extends KeyedNode<RotationTimer, RotationTimerNode>
{
	float weight = 0.0f;

	public final RotationTimerNode setEntry(float weightIn, RotationTimer valueIn, int rankIn, RotationTimerNode parentIn)
	{
		weight = weightIn;
		value = valueIn;
		rank = rankIn;
		parent = parentIn;
		return this;
	}
}
