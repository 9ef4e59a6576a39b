package com.solvelix.adventuresmash;

/**
 * Pooled action that tweens its target's value (getProgress / setValue) to a goal over a
 * duration, eased by the low flag bits as MoveAction eases its move.
 */
class ValueTween extends GameNode {
	float duration = 0.0f;
	float goal = 0.0f;
	float timeLeft = 0.0f;
	float delta = 0.0f;

	public final ValueTween init(int pool) {
		super.withPoolIndex(pool);
		return this;
	}

	public static Object obtain() {
		ObjectPool pool = PooledObject.poolAt(105);
		return pool.size() > 0 ? pool.take() : new ValueTween().init(105);
	}

	public static ValueTween create(GameNode target, float value, float duration, int flags) {
		ValueTween action = null;
		if (target != null) {
			action = StringUtils.cast(ValueTween.class, obtain());
			action.attachTo(target, 16, flags, 0);
			if (!action.isDead()) {
				action.duration = duration;
				action.goal = value;
			}
		}
		return action;
	}

	@Override
	public final int prepare() {
		duration = 0.0f;
		goal = 0.0f;
		timeLeft = 0.0f;
		delta = 0.0f;
		return 0;
	}

	@Override
	public final int kill() {
		if (!isDead()) {
			super.kill();
			if (hasFlag(1)) {
				getTarget().setValue(goal);
			}
		}
		return 0;
	}

	@Override
	public final int onTick() {
		if (duration <= 0.0f) {
			getTarget().setValue(goal);
			setDead(true);
		} else {
			delta = getTarget().getProgress() - goal;
			timeLeft = duration;
		}
		return 0;
	}

	@Override
	public final int onAnimate(float f) {
		timeLeft -= f;
		if (timeLeft <= 0.0f) {
			getTarget().setValue(goal);
			setDead(true);
		} else {
			getTarget().setValue(goal + delta * applyEasing(timeLeft / duration));
		}
		return 0;
	}
}
