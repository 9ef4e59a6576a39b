/*
 * A pooled node that moves a widget's game node toward a destination and dies when the node gets
 * there. Each onTick computes the destination from the node's target or current position, with
 * flag bits 65536, 131072, 262144 and 524288 replacing it by points beyond an edge of the parent,
 * then issues a MoveAction with the low 16 flag bits plus 65536. With a base it scales the speed
 * by how much of the path is left. It dies when the node's position matches the destination
 * exactly, or once group 0 has no child.
 */
package com.solvelix.adventuresmash;

class MoveTowardsAction extends GameNode {

	/**
	 * Speed given to setup; scaled per tick when the target has a base.
	 */
	float speed;

	MoveTowardsAction() {
		speed = 0;
	}

	public final MoveTowardsAction setFlags(int flags) {
		super.withPoolIndex(flags);
		return this;
	}

	/**
	 * Reuses an object from pool 109 when one is there; new ones carry pool index 109.
	 */
	public static Object obtain8() {
		ObjectPool pool = PooledObject.poolAt(109);
		return pool.size() > 0 ? pool.take() : new MoveTowardsAction().setFlags(109);
	}

	public final int setup(GameNode node, float speed, int moveFlags) {
		attachTo(node, 512, moveFlags, 1);
		// Speed is kept only if attaching left this node alive.
		if (!isDead()) {
			this.speed = speed;
		}
		return 0;
	}

	public static MoveTowardsAction create(Widget widget, float speed, int moveFlags) {
		final MoveTowardsAction actor;
		// A null or removed widget yields null and no move is started.
		if (widget != null && !widget.isRemoved()) {
			actor = StringUtils.cast(MoveTowardsAction.class, obtain8());
			actor.setup(widget.getGameNode(), speed, moveFlags);
		} else {
			actor = null;
		}
		return actor;
	}

	@Override
	public final int onTick() {
		// With a base the path starts at the target position; without one the current position is
		// used.
		Widget2 bounds = getTarget().getBase();
		if (bounds != null) {
			float tx = getTarget().getTargetX();
			float ty = getTarget().getTargetY();
			float oX;
			float oY;
			if (getTarget().getParent() != null) {
				oX = getTarget().getParent().getBoundsWidth() / getTarget().getParent().getScaleX();
				oY = getTarget().getParent().getBoundsHeight() / getTarget().getParent().getScaleY();
			} else {
				oX = Clock.getOriginX();
				oY = Clock.getOriginY();
			}
			float nawX = getTarget().getBoundsWidth() / getTarget().getScaleX();
			float nawY = getTarget().getBoundsHeight() / getTarget().getScaleY();
			if (hasFlag(65536)) {
				// Example: a height of 400 and anchorEnd 0.5 gives ty = -200, a point above the
				// parent's top edge.
				ty = -nawY * (1 - getTarget().getAnchorEnd());
			}
			if (hasFlag(131072)) {
				ty = oY + nawY * getTarget().getAnchor();
			}
			if (hasFlag(262144)) {
				tx = -nawX * (1 - getTarget().getAnchor());
			}
			if (hasFlag(524288)) {
				// Example: parent width 960, width 540 and anchor 0.5 give tx = 960 + 270 = 1230.
				tx = oX + nawX * getTarget().getAnchor();
			}
			float dx = getTarget().getTargetX() - tx;
			float dy = getTarget().getTargetY() - ty;
			float spd = speed;
			float dist = (float) Math.sqrt(dx * dx + dy * dy);
			dx = getTarget().getCurrentX() - tx;
			dy = getTarget().getCurrentY() - ty;
			float dist2 = (float) Math.sqrt(dx * dx + dy * dy);
			// scale the speed by the share of the path that is still left
			if (dist != 0) {
				// Example: speed 0.25, dist 400 and dist2 100 give 0.0625; a dist of 0 leaves the
				// speed unchanged and avoids dividing by zero.
				spd *= dist2 / dist;
			}
			// Exact float equality; the node stops and this action dies only when both coordinates
			// match.
			if (getTarget().getCurrentX() == tx && getTarget().getCurrentY() == ty) {
				getTarget().setMoving(false);
				setDead(true);
			} else {
				// Only the low 16 bits go to the tween, with 65536 to move the place. The bits
				// above are the axis flags read here.
				MoveAction.create(this, tx, ty, spd, getFlags() & 65535 | 65536);
			}
		} else {
			float tx = getTarget().getCurrentX();
			float ty = getTarget().getCurrentY();
			float oX;
			float oY;
			if (getTarget().getParent() != null) {
				oX = getTarget().getParent().getBoundsWidth() / getTarget().getParent().getScaleX();
				oY = getTarget().getParent().getBoundsHeight() / getTarget().getParent().getScaleY();
			} else {
				oX = Clock.getOriginX();
				oY = Clock.getOriginY();
			}
			float nawX = getTarget().getBoundsWidth() / getTarget().getScaleX();
			float nawY = getTarget().getBoundsHeight() / getTarget().getScaleY();
			if (hasFlag(65536)) {
				ty = -nawY * (1 - getTarget().getAnchorEnd());
			}
			if (hasFlag(131072)) {
				ty = oY + nawY * getTarget().getAnchor();
			}
			if (hasFlag(262144)) {
				tx = -nawX * (1 - getTarget().getAnchor());
			}
			if (hasFlag(524288)) {
				tx = oX + nawX * getTarget().getAnchor();
			}
			if (getTarget().getCurrentX() == tx && getTarget().getCurrentY() == ty) {
				getTarget().setMoving(false);
				setDead(true);
			} else {
				// Without a base the speed is used unscaled.
				MoveAction.create(this, tx, ty, speed, getFlags() & 65535 | 65536);
			}
		}
		return 0;
	}

	@Override
	public final int kill() {
		// Acts only on the first kill; flag 1 also clears the target's moving state.
		if (!isDead()) {
			super.kill();
			if (hasFlag(0x1)) {
				getTarget().setMoving(false);
			}
		}
		return 0;
	}

	@Override
	public final int onAnimate(float delta) {
		// Once group 0 has no child, the target is marked as not moving and this action dies.
		if (!hasGroupChild(0, true)) {
			getTarget().setMoving(false);
			setDead(true);
		}
		return 0;
	}
}
