/*
 * Makes a target widget's value swing between two animations until a set number of cycles has run.
 * obtain reuses an instance from pool 123 or creates one, then attaches it to the widget's node;
 * attachTo sets the cycle limit and halves the radius. onTick captures the target's progress as
 * currentValue and starts the first animation, and onAnimate alternates, whenever hasGroupChild(0,
 * true) is false, between animating toward startValue and back toward currentValue. kill writes
 * currentValue back to the target, and prepare clears every field for reuse.
 */
package com.solvelix.adventuresmash;

class PooledTimer extends GameNode {
	boolean toggled = false;
	int maxTicks = 0;
	int tickCount = 0;
	float startValue = 0.0f;
	float radius = 0.0f;
	float currentValue = 0.0f;

	/**
	 * Returns null for a null or disposed target, so callers must check the result.
	 */
	public static PooledTimer obtain(Widget target, int ticks, float start, float radius, int flags) {
		PooledTimer result = null;
		if (target != null && !target.isDisposed()) {
			result = StringUtils.cast(PooledTimer.class, PooledTimer.acquirePooled());
			result.attachTo(target.getGameNode(), ticks, start, radius, flags);
		}

		return result;
	}

	public static Object acquirePooled() {
		ObjectPool pool = PooledObject.poolAt(123);
		// A new instance is tagged with the same index 123 that poolAt reads.
		return pool.size() > 0 ? pool.take() : new PooledTimer().withType(123);
	}

	@Override
	public final int onAnimate(float delta) {
		if (!this.hasGroupChild(0, true)) {
			if (this.toggled) {
				if (this.hasFlag(65536)) {
					AnimUtil.animate(this, this.currentValue, this.radius * 1.5f, 262160);
				} else if (this.hasFlag(131072)) {
					AnimUtil.animate(this, this.currentValue, this.radius, 262152);
				} else {
					AnimUtil.animate(this, this.currentValue, this.radius, 262146);
				}

				this.toggled = false;
			} else {
				// Only the phase toward startValue counts: with maxTicks 3 the third such phase
				// kills the node instead of animating, and maxTicks -1 never ends.
				if (this.maxTicks > 0) {
					++this.tickCount;
					if (this.tickCount >= this.maxTicks) {
						this.setDead(true);
						return 0;
					}
				}

				if (this.hasFlag(65536)) {
					AnimUtil.animate(this, this.startValue, this.radius * 0.5f, 262160);
				} else if (this.hasFlag(131072)) {
					AnimUtil.animate(this, this.startValue, this.radius, 262152);
				} else {
					AnimUtil.animate(this, this.startValue, this.radius, 262146);
				}

				this.toggled = true;
			}
		}

		return 0;
	}

	/**
	 * ticks 0 kills the node at once, while flag 262144 forces -1 so it runs until killed. The
	 * radius is halved: 40 becomes 20, which flag 65536 turns into 30 on the way back and 10
	 * toward startValue.
	 */
	public final int attachTo(GameNode parent, int ticks, float start, float radius, int flags) {
		this.attachTo(parent, 16, flags, 0);
		if (!this.isDead()) {
			this.toggled = true;
			this.maxTicks = ticks;
			this.tickCount = 0;
			if (this.hasFlag(262144)) {
				this.maxTicks = -1;
			}

			if (this.maxTicks == 0) {
				this.setDead(true);
			} else {
				this.startValue = start;
				this.radius = radius / 2.0f;
			}
		}

		return 0;
	}

	public final PooledTimer withType(int type) {
		super.withPoolIndex(type);
		return this;
	}

	@Override
	public final int prepare() {
		this.toggled = false;
		this.maxTicks = 0;
		this.tickCount = 0;
		this.radius = 0.0f;
		this.startValue = 0.0f;
		this.currentValue = 0.0f;
		return 0;
	}

	@Override
	public final int onTick() {
		// currentValue holds the target's progress when ticking starts; kill restores it.
		this.currentValue = this.getTarget().getProgress();
		if (this.hasFlag(65536)) {
			AnimUtil.animate(this, this.startValue, this.radius * 0.5f, 262160);
		} else if (this.hasFlag(131072)) {
			AnimUtil.animate(this, this.startValue, this.radius, 262152);
		} else {
			AnimUtil.animate(this, this.startValue, this.radius, 262146);
		}

		return 0;
	}

	@Override
	public final int kill() {
		// The isDead check keeps the target from being reset again when kill is repeated.
		if (!this.isDead()) {
			super.kill();
			this.getTarget().setValue(this.currentValue);
		}

		return 0;
	}
}
