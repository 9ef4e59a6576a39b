/*
 * Animates a GameNode's rotation with eased steps, using instances drawn from pool 107. create and
 * createFor take an instance and call initialize, which attaches it to the target and stores the
 * end value in startValue. onTick adds the current rotation to that value unless flag 131072 is
 * set, and it records delta as the gap back to the current rotation. onAnimate sets the rotation
 * to startValue + delta * eased(timer / duration). When a cycle ends, it restarts if flag 65536 is
 * set and otherwise snaps to startValue and dies.
 */
package com.solvelix.adventuresmash;

/**
 * Tweens its target's rotation toward a value, optionally looping. timer runs from duration down to
 * 0, so the ratio passed to applyEasing goes from 1 to 0.
 */
class OscillatingMover extends GameNode
{
	float startValue;
	float duration;
	float timer;
	float delta;
	
	OscillatingMover()
	{
		super();

		this.startValue = 0.0f;
		this.duration = 0.0f;
		this.timer = 0.0f;
		this.delta = 0.0f;
	}

	public static OscillatingMover create(Widget wg, float toValue, float duration, int type)
	{
		OscillatingMover mover;
		// Returns null for a null or removed widget; createFor checks only for null.
		if (wg != null && !wg.isRemoved())
		{
			mover = StringUtils.cast(OscillatingMover.class, newFromPool());
			mover.initialize(wg.getGameNode(), toValue, duration, type);
		}
		else
		{
			mover = null;
		}
		return mover;
	}

	public static Object newFromPool()
	{
		ObjectPool pool = PooledObject.poolAt(107);
		// Reuses a pooled instance if one exists, else makes a new one tagged with pool index 107.
		return pool.size() > 0 ? pool.take() : new OscillatingMover().setType(107);
	}

	public static OscillatingMover createFor(GameNode target, float toValue, float duration, int type)
	{
		OscillatingMover mover;
		if (target == null)
		{
			mover = null;
		}
		else
		{
			mover = StringUtils.cast(OscillatingMover.class, newFromPool());
			mover.initialize(target, toValue, duration, type);
		}
		return mover;
	}
	
	@Override
	public final int onAnimate(float dt)
	{
		this.timer -= dt;
		
		// Cycle finished: start another one or settle on the start value
		if (this.timer <= 0)
		{
			if (hasFlag(65536))
			{
				if (hasFlag(262144))
				{
					this.delta = -this.delta;
				}
				
				// Carries the overshoot into the next cycle. Example: startValue 40 and delta -30;
				// flipping gives delta 30 and startValue 10, so rotation swings from 40 back to
				// 10, while without the flip startValue becomes 70 and rotation keeps going from
				// 40 to 70.
				this.startValue -= this.delta;
				this.timer += this.duration;
				
				float t = applyEasing(this.timer / this.duration);
				this.getTarget().setRotation(this.startValue + (this.delta * t));
			}
			else
			{
				this.getTarget().setRotation(this.startValue);
				// Reports the end through EffectPlayer with 201 packed with the target's id.
				EffectPlayer.play(ShortPacker.pack(201, this.getTarget().getId()), null, null, null);
				setDead(true);
			}
		}
		else
		{
			float t = applyEasing(this.timer / this.duration);
			this.getTarget().setRotation(this.startValue + (this.delta * t));
		}
		
		return 0;
	}

	public final int initialize(GameNode target, float endValue, float duration, int type)
	{
		attachTo(target, 64, type, 0);
		
		// Values are stored only if attaching left the node alive.
		if (!this.isDead())
		{
			this.startValue = endValue;
			this.duration = duration;
		}
		
		return 0;
	}

	public final OscillatingMover setType(int type)
	{
		super.withPoolIndex(type);
		return this;
	}

	@Override
	public final int prepare()
	{
		this.duration = 0.0f;
		this.timer = 0.0f;
		this.startValue = 0.0f;
		this.delta = 0.0f;

		return 0;
	}

	@Override
	public final int onTick()
	{
		// Without 131072 the end value is relative. Example: rotation 10 and toValue 30 give
		// startValue 40 and delta -30, so t = 1 gives 10 and t = 0 gives 40.
		if (!hasFlag(131072))
		{
			this.startValue += this.getTarget().getRotation();
		}

		// A zero or negative duration jumps straight to the end value, so onAnimate never divides
		// by it.
		if (this.duration <= 0.0f)
		{
			this.getTarget().setRotation(this.startValue);
			setDead(true);
		}
		else
		{
			this.delta = this.getTarget().getRotation() - this.startValue;
			this.timer = this.duration;	
		}
		
		return 0;
		
	}

	@Override
	public final int kill()
	{
		if (!isDead())
		{
			super.kill();
			
			// With flag 1, killing early snaps the target to the end value.
			if (hasFlag(1))
			{
				this.getTarget().setRotation(this.startValue);
			}
		}
		
		return 0;
	}

}
