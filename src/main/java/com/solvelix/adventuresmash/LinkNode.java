/*
 * Doubly linked list node. setEntry splices it between two non-null neighbours.
 */
package com.solvelix.adventuresmash;

class LinkNode
{
	LinkNode prev = null;
	LinkNode next = null;
	Object value = null;

	public final LinkNode setEntry(LinkNode nodeIn1, LinkNode nodeIn2, Object valueIn)
	{
		this.prev = nodeIn1;
		this.next = nodeIn2;
		// Points both neighbours at this node. The list stays whole only when nodeIn2 was
		// nodeIn1.next.
		this.prev.next = this;
		this.next.prev = this;
		this.value = valueIn;
		return this;
	}

	public final LinkNode asNode()
	{
		return this;
	}

	public final LinkNode nextNode()
	{
		return next;
	}
}
