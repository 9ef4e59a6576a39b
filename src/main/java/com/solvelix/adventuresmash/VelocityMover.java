/*
 * A Force that moves its position at a constant velocity read from JSON.
 */
package com.solvelix.adventuresmash;

class VelocityMover extends Force {
	float velocityX = 0.0F;
	float velocityY = 0.0F;

	public final VelocityMover readVelocity(JsonObject data) {
		super.reset();
		this.velocityX = data.getFloat("x", 0.0F);
		this.velocityY = data.getFloat("y", 0.0F);
		this.type = 1;
		return this;
	}

	@Override
	public final void apply(float dt, float scaleX, float scaleY) {
		// A plain Euler step: velocityX 100, dt 0.5 and scaleX 1 move x by 50.
		this.x += this.velocityX * dt * scaleX;
		this.y += this.velocityY * dt * scaleY;
	}
}
