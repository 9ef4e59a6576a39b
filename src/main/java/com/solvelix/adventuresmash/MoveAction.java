/*
 * Pooled action that moves a GameNode's position or scale from its current value to a target over
 * a duration. obtain reuses an instance from pool 104; create and createFor attach it to a node
 * and store the target; onTick records the starting offset; and each onAnimate shrinks that offset
 * by the eased remaining-time ratio until it reaches zero. Flag 65536 chooses position over scale
 * for every read and write.
 */
package com.solvelix.adventuresmash;

class MoveAction extends GameNode {
	float duration = 0.0f;
	float targetX = 0.0f;
	float targetY = 0.0f;
	float timeLeft = 0.0f;
	float deltaX = 0.0f;
	float deltaY = 0.0f;

	MoveAction() {
	}

	public final MoveAction init(int pool) {
		super.withPoolIndex(pool);
		return this;
	}

	// Reuses a pooled instance when one is available
	public static Object obtain() {
		Object obj;
		ObjectPool pool = PooledObject.poolAt(104);
		// A new instance is tagged with the same pool index 104 as the instances taken from the
		// pool.
		if (pool.size() > 0) {
			obj = pool.acquire();
		} else {
			obj = (new MoveAction()).init(104);
		}
		return obj;
	}

	public final int initMove(GameNode gameNode, float x, float y, float duration,
			int order) {
		attachTo(gameNode, 8, order, 0);

		// If attaching leaves the action dead, the move values are not stored.
		if (!isDead()) {
			this.duration = duration;
			targetX = x;
			targetY = y;
		}
		return 0;
	}

	public static MoveAction create(GameNode target, float x, float y, float duration,
			int order) {
		MoveAction action = null;
		if (target != null) {
			action = StringUtils.cast(MoveAction.class, obtain());
			action.initMove(target, x, y, duration, order);
		}
		return action;
	}

	public static MoveAction createFor(Widget target, float x, float y,
			float duration, int order) {
		MoveAction action = null;
		// A null or hidden widget gets no action, and the caller gets null.
		if (target != null && !target.isHidden()) {
			action = StringUtils.cast(MoveAction.class, obtain());
			action.initMove(target.getGameNode(), x, y, duration, order);
		}
		return action;
	}

	// MoveTowardsAction's slides (flag 65536) move the target's place; the other callers scale it.
	final int setTo(float x, float y) {
		return hasFlag(65536) ? getTarget().setPosition(x, y) : getTarget().setScale(x, y);
	}

	@Override
	public final int prepare() {
		// Clears progress left over from an earlier run of a reused instance.
		timeLeft = 0.0f;
		deltaX = 0.0f;
		deltaY = 0.0f;
		return 0;
	}

	@Override
	public final int kill() {
		if (!isDead()) {
			super.kill();
			// Snap to the destination when killed early
			if (hasFlag(1)) {
				setTo(targetX, targetY);
			}
		}
		return 0;
	}

	@Override
	public final int onTick() {
		// A zero or negative duration snaps straight to the target and ends the action without
		// easing.
		if (duration <= 0.0f) {
			setTo(targetX, targetY);
			setDead(true);
		} else {
			// Start offset from the target, e.g. x 160 with targetX 100 gives deltaX 60; onAnimate
			// scales these values, which stay zero from prepare until onTick runs.
			deltaX = (hasFlag(65536) ? getTarget().getX() : getTarget().getScaleX()) - targetX;
			deltaY = (hasFlag(65536) ? getTarget().getY() : getTarget().getScaleY()) - targetY;
			timeLeft = duration;
		}
		return 0;
	}

	@Override
	public final int onAnimate(float f) {
		timeLeft -= f;
		if (timeLeft <= 0.0f) {
			setTo(targetX, targetY);
			// When it finishes, the action plays an effect keyed by 205 packed with the target's
			// id, then dies.
			EffectPlayer.play(ShortPacker.pack(205, getTarget().getId()), null, null, null);
			setDead(true);
		} else {
			// Offset shrinks from the start distance to zero as time runs out
			float alpha = applyEasing(timeLeft / duration);
			// With duration 0.5 and 0.25 s elapsed the ratio is 0.5; if applyEasing returned its
			// input, x would be 100 + 60 × 0.5 = 130.
			setTo((targetX + (deltaX * alpha)),
					(targetY + (deltaY * alpha)));
		}
		return 0;
	}
}
