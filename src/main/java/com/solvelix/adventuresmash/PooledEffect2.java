/*
 * Keeps two static free stacks: one of ItemStack buffers served by newBuffer and refilled by
 * recycleBuffer, and one of entries that obtain pops or creates and then overwrites through fill.
 */
package com.solvelix.adventuresmash;

class PooledEffect2
{
	static BufferPool bufferPool;
	static ItemStack freeList;


	public static ItemStack newBuffer()
	{
		if (bufferPool.isEmpty())
		{
			return new ItemStack().self();
		}
		else
		{
			return bufferPool.take();
		}
	}

	SoundInstance source = null;
	float timeLeft = 0;
	int kind = 0;
	boolean repeat = false;

	public final PooledEffect2 self() { return this; }

	public final int fill(
		SoundInstance src,
		int kind,
		float duration,
		boolean repeat
	)
	{
		this.source = src;
		this.timeLeft = duration;
		this.repeat = repeat;

		this.kind = kind;
		return 0;
	}

	public static PooledEffect2 obtain(
		SoundInstance src,
		int kind,
		float duration,
		boolean repeat
	)
	{
		PooledEffect2 p;
		if (freeList.isEmpty())
		{
			p = new PooledEffect2().self();
		}
		else
		{
			p = freeList.pop();
		}

		p.fill(src, kind, duration, repeat);

		return p;
	}

	/**
	 * Pushes itself without clearing source, which stays referenced until the next fill.
	 */
	public final int release()
	{
		freeList.push(this);
		return 0;
	}

	public static int recycleBuffer(ItemStack data)
	{
		bufferPool.push(data);
		return 0;
	}
}
