package com.solvelix.adventuresmash;

class NodeIterator
{
	NodeList list;
	LinkNode node;

	/**
	 * NodeList.add links each new node right after the sentinel, so walking prev from the
	 * sentinel gives the items in the order they were added.
	 */
	public final NodeIterator setup(NodeList listIn)
	{
		list = listIn;
		node = listIn.sentinel.prev;
		return this;
	}

	public final boolean hasNext()
	{
		return node != list.sentinel;
	}

	@SuppressWarnings("unchecked")
	public final <E> E next()
	{
		E value = (E) node.value;
		node = node.prev;
		return value;
	}
}
