/*
 * A pooled node that bobs its target widget on a sine wave. createOrbiter takes an Orbiter from
 * pool 126 or builds one, and attachTo sets speed and phase from the period. onTick moves baseY
 * halfway to the target's Y and stores that half step as amplitude. onAnimate places the target at
 * baseY plus the sine times amplitude. kill leaves the target at baseY + amplitude, and prepare
 * clears every field for reuse.
 */
package com.solvelix.adventuresmash;

class Orbiter
	extends GameNode
{
	public static Orbiter createOrbiter(Widget g, float baseYOverride, float duration, float phaseOffset)
	{
		if (g == null || g.isRemoved())
		{
			return null;
		}
		Orbiter o = StringUtils.cast(Orbiter.class, obtainPooled());
		o.attachTo(g.getGameNode(), baseYOverride, duration, phaseOffset);
		return o;
	}

	public static Object obtainPooled()
	{
		ObjectPool pool = PooledObject.poolAt(126);
		if (pool.size() > 0)
		{
			return pool.pop();
		}
		return new Orbiter().setLayer(126);
	}

	float angularSpeed;
	float phase;
	float baseY;
	float currentAngle;
	float amplitude;
	RotationTimer wave;

	Orbiter()
	{
		this.angularSpeed = 0.0F;
		this.phase = 0.0F;
		this.baseY = 0.0F;
		this.currentAngle = 0.0F;
		this.amplitude = 0.0F;
		this.wave = null;
	}

	@Override
	public final int onTick()
	{
		// For example, baseY 100 and a target Y of 120 give amplitude 10 and baseY 110.
		this.amplitude = (getTarget().getY() - this.baseY) * 0.5F;
		this.baseY += this.amplitude;
		return 0;
	}

	@Override
	public final int onAnimate(float deltaTime)
	{
		if (getTarget().isVisible() && deltaTime > 0.0F)
		{
			this.currentAngle = computeAngle(deltaTime) + this.phase;
			getTarget().setY(this.baseY + (float) Math.sin(this.currentAngle * StringUtils.degToRad) * this.amplitude);
		}
		return 0;
	}

	@Override
	public final int kill()
	{
		if (!isDead())
		{
			super.kill();
			getTarget().setY(this.baseY + this.amplitude);
		}
		return 0;
	}

	@Override
	public final int prepare()
	{
		this.currentAngle = 0.0F;
		this.angularSpeed = 0.0F;
		this.baseY = 0.0F;
		this.amplitude = 0.0F;
		this.phase = 0.0F;
		this.wave = null;
		return 0;
	}

	public final int attachTo(GameNode parent, float baseYOverride, float duration, float phaseOffset)
	{
		super.attachTo(parent, 16, 0, 0);
		if (!isDead())
		{
			// For example, duration 2 and phaseOffset 0.5 give 180 degrees per time unit and a
			// 90-degree phase.
			this.angularSpeed = 360.0F / duration;
			this.phase = phaseOffset / duration * 360.0F;
			this.baseY = baseYOverride;
		}
		return 0;
	}

	public final Orbiter setLayer(int layer)
	{
		super.withPoolIndex(layer);
		return this;
	}

	public final float computeAngle(float deltaTime)
	{
		// The RotationTimer is fetched once, from RotationTimer.obtain or built new, and after
		// that it is only advanced.
		if (this.wave != null)
		{
			this.wave.advance(deltaTime);
			return this.wave.angle;
		}
		this.wave = RotationTimer.obtain(this.angularSpeed);
		if (this.wave == null)
		{
			this.wave = new RotationTimer().init(this.angularSpeed);
		}
		this.wave.advance(deltaTime);
		return this.wave.angle;
	}
}
