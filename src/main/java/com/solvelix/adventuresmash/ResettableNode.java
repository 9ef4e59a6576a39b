/*
 * Turns the node into an empty ring whose prev and next point to itself.
 */
package com.solvelix.adventuresmash;

class ResettableNode
	extends LinkNode
{
	public final ResettableNode reset()
	{
		super.asNode();
		this.prev = this;
		this.next = this;
		return this;
	}
}
