/*
 * A Force of type 3 that keeps its speed but turns its velocity to point along the line from the
 * target to its position, rotated by the configured "ang" in degrees. apply ignores its parameters
 * and changes nothing when velocity is zero or the position equals the target.
 */
package com.solvelix.adventuresmash;

class SteeredMotion extends Force {
	float angleOffset = 0.0f;

	public final SteeredMotion initFromConfig(JsonObject cfg) {
		super.reset();
		this.angleOffset = cfg.getFloat("ang", 0.0f);
		this.type = 3;
		return this;
	}

	@Override
	public final void apply(float startX, float startY, float targetX) {
		if (this.velX != 0.0f || this.velY != 0.0f) {
			// Only the direction changes; velocity (3, 4) keeps its speed of 5.
			float speed = (float)Math.sqrt(this.velX * this.velX + this.velY * this.velY);
			if (this.y != this.targetY || this.x != this.targetX) {
				// atan2 of position minus target points away from the target; an offset of 180
				// turns it toward the target.
				float angle = (float)(Math.atan2(this.y - this.targetY, this.x - this.targetX) * StringUtils.radToDeg) + this.angleOffset;
				this.velX = (float)Math.cos(StringUtils.degToRad * angle) * speed;
				this.velY = speed * (float)Math.sin(angle * StringUtils.degToRad);
			}
		}
	}
}
