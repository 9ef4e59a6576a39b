/*
 * Tree node mapping a String label to a TokenData, with a recursive subtree count, a step to the
 * in-order predecessor and a value getter. setEntry fills every field except the children.
 */
package com.solvelix.adventuresmash;

class TokenDataNode extends StringKeyNode<TokenData, TokenDataNode>
{
	public TokenDataNode()
	{
		label = "";
		leftChild = null;
		rightChild = null;
		value = null;
		rank = 0;
		parent = null;
	}

	public final int getTreeSize(int total)
	{
		if (rightChild != null)
		{
			total = rightChild.getTreeSize(total);
		}
		if (leftChild != null)
		{
			total = leftChild.getTreeSize(total);
		}
		return total += 1;
	}

	// Rightmost node under leftChild, else the first ancestor reached from its right side; null if none.
	public final TokenDataNode nextNode()
	{
		TokenDataNode next;
		if (leftChild != null)
		{
			// When there is a left subtree, the predecessor lies inside it at its rightmost node,
			// so no climb is needed.
			next = leftChild;
			while (next.rightChild != null)
				next = next.rightChild;
			return next;
		}
		next = this;
		TokenDataNode parent = this.parent;
		for (; parent != null && next == parent.leftChild; parent = parent.parent)
		{
			next = parent;
		}
		return parent;
	}

	public final TokenDataNode setEntry(String labelIn, TokenData valueIn, int rankIn, TokenDataNode parentIn)
	{
		label = labelIn;
		value = valueIn;
		rank = rankIn;
		parent = parentIn;
		return this;
	}

	public final TokenData getValue()
	{
		return value;
	}
}
