package com.solvelix.adventuresmash;

class AttractionForce extends Force
{
	/**
	 * the strength of attraction
	 */
	float strength = 0;


	public final AttractionForce loadFrom(JsonObject jd)
	{
		super.reset();
		strength = jd.getFloat("a", 0);
		// Marks this force as type 2.
		type = 2;
		return this;
	}

	/**
	 * apply the force
	 *
	 * @param dt timestep
	 */
	@Override
	public final void apply(float dt, float scaleX, float scaleY)
	{
		// Skipped when on the target, which also avoids dividing by a zero distance.
		if (x != targetX || y != targetY)
		{
			float dx = 	x - targetX;
			float dy =	y - targetY;
			float fX = 	-dx;
			float fY = -dy;
			float dist = (float)Math.sqrt(dx * dx + dy * dy);

			// Pull towards the target with a force of constant magnitude.
			float ff = strength / dist;

			fX *= ff;
			fY *= ff;

			velX += scaleX * fX * dt;
			velY += scaleY * fY * dt;
		}
	}

}
