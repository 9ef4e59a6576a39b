package com.solvelix.adventuresmash;

/**
 * A force acting on one particle: x/y is the particle, targetX/targetY the point the force
 * refers to, velX/velY the velocity it changes. type: 1 velocity, 2 attraction, 3 steering.
 */
abstract class Force
{
	float x = 0;
	float y = 0;
	float targetX = 0;
	float targetY = 0;
	float velX = 0;
	float velY = 0;
	int type = 0;

	public final Force reset()
	{
		x = 0;
		y = 0;
		targetX = 0;
		targetY = 0;
		velX = 0;
		velY = 0;
		type = 0;
		return this;
	}

	public final Force setPosition(float px, float py, float tx, float ty)
	{
		x = px;
		y = py;
		targetX = tx;
		targetY = ty;
		return this;
	}

	public abstract void apply(float dt, float scaleX, float scaleY);

}
