/*
 * A pooled animation that moves a target node toward a start point over duration, bending its path
 * sideways along a sine arc. create takes an instance from pool 117 and start attaches it to the
 * target. onTick captures the path from the target's current position, and onAnimate moves the
 * target each frame. kill with flag 1, or the end of a run, puts the target back at the start.
 */
package com.solvelix.adventuresmash;

class WobbleEffect extends GameNode {
	float duration = 0.0F;
	float startX = 0.0F;
	float startY = 0.0F;
	float amplitude = 0.0F;
	float timeLeft = 0.0F;
	float deltaX = 0.0F;
	float deltaY = 0.0F;
	float offsetX = 0.0F;
	float offsetY = 0.0F;

	public final WobbleEffect setTypeId(int index) {
		super.withPoolIndex(index);
		return this;
	}

	public static Object acquire() {
		ObjectPool wobblePool = PooledObject.poolAt(117);
		// Reuses a pooled instance when one is left; otherwise it makes a new one tagged with pool
		// index 117.
		return wobblePool.size() > 0 ? wobblePool.take() : (new WobbleEffect()).setTypeId(117);
	}

	public final int start(GameNode target, float x, float y, float amplitude, float duration, int flags) {
		super.attachTo(target, 512, flags, 0);
		if (!this.isDead()) {
			this.startX = x;
			this.startY = y;
			this.amplitude = amplitude;
			this.duration = duration;
		}

		return 0;
	}

	public static WobbleEffect create(Widget widget, float x, float y, float amplitude, float duration, int flags) {
		WobbleEffect result = null;
		// Returns null without doing anything when the widget is null or disposed.
		if (widget != null && !widget.isDisposed()) {
			result = StringUtils.cast(WobbleEffect.class, acquire());
			result.start(widget.getGameNode(), x, y, amplitude, duration, flags);
		}

		return result;
	}

	@Override
	public final int prepare() {
		this.duration = 0.0F;
		this.timeLeft = 0.0F;
		this.startX = 0.0F;
		this.startY = 0.0F;
		this.deltaX = 0.0F;
		this.deltaY = 0.0F;
		this.offsetX = 0.0F;
		this.offsetY = 0.0F;
		return 0;
	}

	@Override
	public final int kill() {
		if (!this.isDead()) {
			super.kill();
			if (this.hasFlag(1)) {
				this.getTarget().setPosition(this.startX, this.startY);
			}
		}

		return 0;
	}

	@Override
	public final int onTick() {
		if (this.duration <= 0.0F) {
			this.getTarget().setPosition(this.startX, this.startY);
			this.setDead(true);
		} else {
			// With flag 131072, the given start is treated as an offset from the target's current
			// position.
			if (this.hasFlag(131072)) {
				this.startX += this.getTarget().getX();
				this.startY += this.getTarget().getY();
			}

			this.deltaX = this.getTarget().getX() - this.startX;
			this.deltaY = this.getTarget().getY() - this.startY;
			// Perpendicular offset for the wobble
			if (this.amplitude != 0.0F && (this.deltaX != 0.0F || this.deltaY != 0.0F)) {
				// For example, delta (10, 0) with amplitude 0.2 gives an offset of (0, 2).
				this.offsetX = -this.deltaY * this.amplitude;
				this.offsetY = this.deltaX * this.amplitude;
			}

			this.timeLeft = this.duration;
		}

		return 0;
	}

	public final float sine(float t) {
		// sin(180° * t) is 0 at t = 0 and t = 1 and reaches 1 at t = 0.5, so the side offset peaks
		// mid-path.
		return (float) Math.sin((double) (180.0F * t * StringUtils.degToRad));
	}

	@Override
	public final int onAnimate(float dt) {
		this.timeLeft -= dt;
		float fq;
		float s;
		if (this.timeLeft <= 0.0F) {
			float amp;
			// Flag 65536 repeats the run, carrying any overshoot in timeLeft into it. Flag 262144
			// reverses the direction, and the start shifts back by delta unless 524288 is set
			// without 262144.
			if (this.hasFlag(65536)) {
				if (this.hasFlag(262144)) {
					this.deltaX = -this.deltaX;
					this.deltaY = -this.deltaY;
				}

				if (!this.hasFlag(524288) || this.hasFlag(262144)) {
					this.startX -= this.deltaX;
					this.startY -= this.deltaY;
				}

				this.timeLeft += this.duration;
				fq = this.applyEasing(this.timeLeft / this.duration);
				amp = this.sine(fq);
				s = fq;
				this.getTarget().setPosition(this.startX + s * this.deltaX + amp * this.offsetX,
						this.startY + s * this.deltaY + amp * this.offsetY);
			} else {
				// Without repeat, the target snaps to the start, an event packing 200 with the
				// target's id is played, and the effect dies.
				this.getTarget().setPosition(this.startX, this.startY);
				EffectPlayer.play(ShortPacker.pack(200, this.getTarget().getId()), null,
						null, null);
				this.setDead(true);
			}
		} else {
			// The remaining fraction timeLeft / duration goes through applyEasing. The target then
			// sits at start plus fq times delta plus the arc, so an fq of 0 puts it exactly at the
			// start.
			fq = this.applyEasing(this.timeLeft / this.duration);
			s = this.sine(fq);
			this.getTarget().setPosition(this.startX + fq * this.deltaX + s * this.offsetX,
					this.startY + fq * this.deltaY + s * this.offsetY);
		}

		return 0;
	}

	/**
	 * Draws the moving widget on the given layer, as LevelScene.setLayer does for particles.
	 */
	public final WobbleEffect setLayer(int layer) {
		this.getTarget().setLayer(layer);
		return this;
	}
}
