package com.solvelix.adventuresmash;

/**
 * The event ids (EffectPlayer events, e.g. ShortPacker.pack(100, id)) that its owner, a GameNode
 * or a SceneNode, listens for. Each id is held once; dispose forgets them all.
 */
class EffectSet
{
	Object owner = null;
	java.util.ArrayList<Integer> ids = new java.util.ArrayList<Integer>();

	public static EffectSet create(GameNode owner)
	{
		EffectSet set = new EffectSet();
		set.owner = owner;
		return set;
	}

	public static EffectSet attach(Renderable owner)
	{
		EffectSet set = new EffectSet();
		set.owner = owner;
		return set;
	}

	public final int add(int id)
	{
		if (!ids.contains(id))
		{
			ids.add(id);
		}
		return 0;
	}

	public final int remove(int id)
	{
		ids.remove(Integer.valueOf(id));
		return 0;
	}

	public final int play(int id) { return add(id); }
	public final int register(int id) { return add(id); }
	public final int stop(int id) { return remove(id); }
	public final int unregister(int id) { return remove(id); }

	public final boolean contains(int id)
	{
		return ids.contains(id);
	}

	public final int dispose()
	{
		ids.clear();
		owner = null;
		return 0;
	}
}
