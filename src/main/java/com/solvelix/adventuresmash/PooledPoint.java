package com.solvelix.adventuresmash;

/**
 * Pooled entry holding a point and a kind.
 */

class PooledPoint
{
	public final PooledPoint asPooled() { return this; }

	/**
	 * Pool of released points
	 */
	static IndexedStack pool;


	/**
	 * x position of point
	 */
	float x = 0;

	/**
	 * y position of point
	 */
	float y = 0;

	/**
	 * kind of point
	 */
	int kind = 0;

	/**
	 * Reuses a released point when available and overwrites all three fields.
	 */
	public static PooledPoint obtain(float _x, float _y, int _kind)
	{
		PooledPoint point;

		if (pool.isEmpty() )
		{
			point = new PooledPoint().asPooled();
		}
		else
		{
			point = pool.pop();
		}

		point.x = _x;
		point.y = _y;
		point.kind = _kind;

		return point;
	}

	/**
	 * Callers must drop their reference, since a later obtain returns this same object.
	 */
	public final int release()
	{
		pool.push(this);
		return 0;
	}
}
