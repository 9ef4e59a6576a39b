package com.solvelix.adventuresmash;

/**
 * A widget's touch area: with at least four points, an x, y, width, height box that ArtSprite
 * checks before its ellipse test.
 */
class HitShape
{
	float[] points = new float[0];

	public final HitShape init(float[] points)
	{
		this.points = points;
		return this;
	}

	public final boolean hasPolygon()
	{
		return StringUtils.arrayLength(points) > 0;
	}

	public final float[] getPoints()
	{
		return points;
	}
}
