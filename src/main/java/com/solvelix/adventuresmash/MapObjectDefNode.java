/*
 * Tree node mapping a String label to a MapObjectDef. setEntry sets every field except the child
 * links and returns the same node.
 */
package com.solvelix.adventuresmash;

class MapObjectDefNode extends StringKeyNode<MapObjectDef, MapObjectDefNode>
{
	public MapObjectDefNode()
	{
		label = "";
		leftChild = null;
		rightChild = null;
		value = null;
		rank = 0;
		parent = null;
	}

	public final MapObjectDefNode setEntry(String labelIn, MapObjectDef valueIn, int rankIn, MapObjectDefNode parentIn)
	{
		label = labelIn;
		value = valueIn;
		rank = rankIn;
		parent = parentIn;
		return this;
	}
}
