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
	    // Sentinel node of a circular list; the list is empty when the walk from it comes straight
	    // back to it.
	    sentinel = new ResettableNode().reset();
	}

///////////////////////////////////////////////////////////////////////////////

	public final LinkNode add(JsonNode obj)
	//----------------------------------------------------------------------------
	{	
		// Inserts right after the sentinel, so the newest entry comes first.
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
		// Walks the whole ring, so the cost grows with the length; toArray relies on this count
		// matching what the iterator returns.
		int len = 0;
		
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
		JsonNode[] obj = new JsonNode[size];
		
		int n = 0;
		
		NodeIterator itr = iterator();
		while (itr.hasNext())
			obj[n++] = itr.next();
		
		return obj;
	}
}
