package com.solvelix.adventuresmash;

/**
 * Moves its target node toward (targetX, targetY) with acceleration, drag and optional bounce, and
 * dies on arrival.
 */
class SpringSprite extends GameNode
{
	/**
	 * The position we're moving towards overall
	 */
	float targetX = 0.0f;
	float targetY = 0.0f;

	/**
	 * Acceleration towards the target.
	 */
	float maxSpeed = 0.0f;

	/**
	 * How much drag to apply when we're not right on top of our target.
	 */
	float drag = 0.0f;

	/**
	 * The sprite's current velocity in each axis.
	 */
	float velX = 0.0f;
	float velY = 0.0f;

	/**
	 * How much to bounce off when we hit the target (stored negated).
	 */
	float bounce = 0.0f;

	/**
	 * Scales a rate by the frame time: at a frame time of 1/60, a value of 120 becomes 2.
	 */
	public static float scaleByTick(float f)
	{
		return FontLookup.getFrameTime() * f;
	}


	/** Helper function to make a pooled object. */
	public static Object obtain()
	{
		ObjectPool pool = PooledObject.poolAt(101);
		if (pool.size() > 0)
		{
			return pool.take();
		}
		else
		{
			return new SpringSprite().withLayer(101);
		}
	}

	public static SpringSprite createFor(GameNode nxt, float targetX, float targetY, float maxSpeed, float startVelX, float startVelY, float drag, float bounce, int layerAbove)
	{
		if (nxt == null)
		{
			return null;
		}

		SpringSprite sprite = StringUtils.cast(SpringSprite.class, obtain());
		sprite.init(nxt, targetX, targetY, maxSpeed, startVelX, startVelY, drag, bounce, layerAbove);

		return sprite;
	}

	@Override
	public final int onAnimate(float delta)
	{

		// A zero or negative delta leaves everything unchanged.
		if (delta <= 0) return 0;

		float currentX = this.getTarget().getCenterX();
		float currentY = this.getTarget().getCenterY();

		float distanceX = targetX - currentX;
		float distanceY = targetY - currentY;


		// Exactly on target, the sprite dies if at rest; otherwise it keeps coasting with its
		// current velocity.
		if (distanceX == 0 && distanceY == 0)
		{
			if (velX == 0 && velY == 0)
			{
				this.setDead(true);
			}
			else
			{
				getTarget().setPosition(currentX + velX * delta, currentY + velY * delta);
			}
		}
		else
		{
			// Update velocity
			//-------------------------------------------
			// First find the unit vector in the right direction.
			float length = (float)Math.sqrt(distanceX * distanceX + distanceY * distanceY);
			float dirX = distanceX / length;
			float dirY = distanceY / length;

			// Factor the velocity to decay over time, to simulate drag.
			velX -= velX * (drag * delta);
			velY -= velY * (drag * delta);

			// Simulate the velocity changing due to acceleration.
			velX += maxSpeed * delta * dirX;
			velY += maxSpeed * delta * dirY;


			// Simulate the sprite's movement
			//-------------------------------------------------
			// Move and write the results back into parameters.
			int stepX = (int)(velX * delta);
			int stepY = (int)(velY * delta);

			int distanceStep = (int)(float)Math.sqrt((float)(stepX * stepX + stepY * stepY));

			if (distanceStep != 0)
			{
				float newX = velX * delta + currentX;
				float newY = currentY + velY * delta;

				float overshootX = targetX - newX;
				float overshootY = targetY - newY;

				// An axis bounces when the new position passes the target (the sign of the
				// distance flips) and the other axis lies within the node's extent.
				boolean bounceX = (distanceX * overshootX) < 0 && MathUtil.abs(overshootY) < getTarget().getExtentY();
				boolean bounceY = (distanceY * overshootY) < 0 && MathUtil.abs(overshootX) < getTarget().getExtentX();

				if (bounceX || bounceY)
				{
					int distanceOvershoot = (int)(distanceStep / delta);

					if (distanceOvershoot != 0)
					{
						float k = MathUtil.abs((distanceStep - length) / distanceOvershoot);

						if (bounceX)
							velX -= dirX * (maxSpeed * k);

						if (bounceY)
							velY -= dirY * (maxSpeed * k);

						distanceOvershoot -= k * maxSpeed;
					}

					// bounce is stored negated, so an input of 0 or less snaps to the target and
					// dies. An input of 0.5 reverses the velocity and halves it.
					if (bounce >= 0.0f || distanceOvershoot < (maxSpeed / 10.0f))
					{
						// We will not bounce in the given direction
						setDead(true);

						newX = targetX;
						newY = targetY;
					}
					else
					{
						if (bounceX)
						{
							newX = targetX;
							velX *= bounce;
						}

						if (bounceY)
						{
							newY = targetY;
							velY *= bounce;
						}
					}
				}

				this.getTarget().setPosition(newX,newY);
			}
		}

		return 0;
	}

	public final int init(
		GameNode nxt,
		float x,
		float y,
		float maxSpeed,
		float velX,
		float velY,
		float drag,
		float bounce,
		int above
	)
	{
		// Attaching may leave the sprite dead, in which case the fields are not set.
		this.attachTo(nxt, 512, above, 0);

		if (!isDead())
		{
			targetX = x;
			targetY = y;

			this.maxSpeed = scaleByTick(maxSpeed);

			this.drag = drag;

			this.velX = scaleByTick(velX);
			this.velY = scaleByTick(velY);

			this.bounce = -bounce;
		}
		return 0;
	}


	public final SpringSprite withLayer(int layer)
	{
		super.withPoolIndex(layer);
		return this;
	}



    /**
     * Clears the spring state.
     */
	@Override
	public final int prepare()
	{
		targetX = 0.0f;
		targetY = 0.0f;

		maxSpeed = 0.0f;

		drag = 0.0f;

		velX = 0.0f;
		velY = 0.0f;

		bounce = 0.0f;

		return 0;
	}

	@Override
	public final int onTick()
	{
		// A zero speed means jump straight to the target and finish.
		if (maxSpeed == 0f)
		{
			this.getTarget().setPosition(targetX, targetY);
			this.setDead(true);
		}
		return 0;
	}

	@Override
	public final int kill()
	{
		// Runs only on the first kill. With flag 1 the node also jumps to the target.
		if (!this.isDead())
		{
			super.kill();

			if (this.hasFlag(1))
			{
				this.getTarget().setPosition(targetX, targetY);
			}
		}
		return 0;
	}
}
