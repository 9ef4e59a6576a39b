package com.solvelix.adventuresmash;

/**
 * Score rows keyed by the row itself, kept from the highest score down; head() starts the walk.
 */
class EntryMap
{
	EntryNode first;

	boolean readOnly;

	public final EntryMap init()
	{
		return this;
	}

	/**
	 * A key already held gives its node the new value and moves it to its score's place.
	 */
	public final void replace(ScoreEntry2 key, ScoreEntry2 value)
	{
		EntryNode prev = null;
		for (EntryNode node = first; node != null; prev = node, node = node.nextNode())
		{
			if (node.key == key)
			{
				if (prev == null)
				{
					first = node.next;
				}
				else
				{
					prev.next = node.next;
				}
				break;
			}
		}

		EntryNode added = new EntryNode();
		added.key = key;
		added.value = value;

		prev = null;
		EntryNode node = first;
		while (node != null && node.<ScoreEntry2>value().getScore() >= value.getScore())
		{
			prev = node;
			node = node.nextNode();
		}

		added.next = node;
		if (prev == null)
		{
			first = added;
		}
		else
		{
			prev.next = added;
		}
	}

	public final EntryNode head()
	{
		return first;
	}

	public final void setReadOnly(boolean value)
	{
		readOnly = value;
	}

	public final void clear()
	{
		first = null;
	}
}
