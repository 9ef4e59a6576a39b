/*
 * Keeps objects in a circular doubly linked chain around a sentinel node. Index access, size and
 * remove(Object) walk prev pointers from the sentinel, while pop unlinks sentinel.next. size, get
 * and removeAt each walk the chain, so their cost grows with the list's length. clear resets the
 * sentinel itself.
 */
package com.solvelix.adventuresmash;

class NodeList
{
	// Instance data
	LinkNode sentinel;

	public final NodeList self() { return this; }

///////////////////////////////////////////////////////////////////////////////

	public NodeList()
	//----------------------------------------------------------------------------
	{
	    // The sentinel is a ResettableNode, so clear can cast it back and reset it.
	    sentinel = new ResettableNode().reset();
	}

///////////////////////////////////////////////////////////////////////////////

	public final NodeList init()
	{
		return this;
	}

	public final LinkNode add(Object obj)
	//----------------------------------------------------------------------------
	{	
		// Linking is left to setEntry, which receives the sentinel and its current next neighbour.
		return new LinkNode().setEntry(sentinel, sentinel.next, obj);
	}

	public final NodeIterator iterator()
	//----------------------------------------------------------------------------
	{
		return new NodeIterator().setup(this);
	}

	public final int size()
	//----------------------------------------------------------------------------
	{
		int len = 0;
		
		// Counts nodes by walking prev pointers until the walk returns to the sentinel.
		LinkNode i = sentinel.prev;
		while (i != sentinel)
		{
			i = i.prev;
			len++;
		}
		
		return len;
	}
	
	public final JsonNode[] toArray()
	//----------------------------------------------------------------------------
	{
		int size = size();
		// The array is sized by a full walk first, then filled in iterator order.
		JsonNode[] obj = new JsonNode[size];
		
		int n = 0;
		
		NodeIterator itr = iterator();
		while (itr.hasNext())
			obj[n++] = itr.next();
		
		return obj;
	}

	public final boolean isEmpty()
	{
		return sentinel.prev == sentinel;
	}

	// Index 0 is the oldest entry, as the iterator walks them.
	LinkNode nodeAt(int index)
	{
		LinkNode i = sentinel.prev;
		for (int n = 0; n < index; n++)
			i = i.prev;
		return i;
	}

	@SuppressWarnings("unchecked")
	public final <E> E get(int index)
	{
		return (E) nodeAt(index).value;
	}

	LinkNode unlink(LinkNode node)
	{
		node.prev.next = node.next;
		node.next.prev = node.prev;
		return node;
	}

	@SuppressWarnings("unchecked")
	public final <E> E removeAt(int index)
	{
		return (E) unlink(nodeAt(index)).value;
	}

	public final boolean remove(Object obj)
	{
		for (LinkNode i = sentinel.prev; i != sentinel; i = i.prev)
		{
			// Matches by identity, not equals, and unlinks only the first match found from the
			// oldest end.
			if (i.value == obj)
			{
				unlink(i);
				return true;
			}
		}
		return false;
	}

	// Takes the newest entry.
	@SuppressWarnings("unchecked")
	public final <E> E pop()
	{
		return (E) unlink(sentinel.next).value;
	}

	public final void clear()
	{
		((ResettableNode) sentinel).reset();
	}
}
