/*
 * Pooled animation node that eases a target widget's pivot toward a stored base point. A factory
 * fetches an instance from pool 114, init attaches it and records the base and duration, onTick
 * captures the starting offset, and onAnimate shrinks that offset each frame. prepare clears every
 * field before the instance is reused.
 */
package com.solvelix.adventuresmash;

/**
 * Moves a target's pivot from the one it had at onTick back to (baseX, baseY) over duration, with
 * the offset fading out as time runs down.
 */
class NodeMover extends GameNode {
	float baseX = 0.0F;
	float baseY = 0.0F;
	float duration = 0.0F;
	float timeLeft = 0.0F;
	float offsetX = 0.0F;
	float offsetY = 0.0F;

	/**
	 * Returns null when the widget is null or detached; otherwise the mover is attached under the
	 * widget's own game node.
	 */
	public static NodeMover createMover(Widget widget, float x, float y, float duration, int layer) {
		NodeMover result = null;
		if (widget != null && widget.isDetached() == false) {
			
			result = StringUtils.cast(NodeMover.class, obtainPooled());
			result.init(widget.getGameNode(), x, y, duration, layer);
			
		}
		return result;
	}

	/**
	 * Reuses a pooled instance from pool 114 when one is free, otherwise builds a new mover tagged
	 * with that pool index.
	 */
	public static Object obtainPooled()
	{
		ObjectPool pool = PooledObject.poolAt( 114 );
		Object obj = null;
		if ( pool.size() > 0 )
		{
			obj = pool.take();
		}
		else
		{
			NodeMover mover = new NodeMover();
			obj = mover.withIndex( 114 );
		}
		return obj;
	}
	
	public static NodeMover createChainedMover(GameNode parent , float x , float y , float duration , int layer)
	{
		NodeMover mover;
		
		mover = null;
		if (parent == null) {
			mover = null;
		}
		else {
			mover = StringUtils.cast( NodeMover.class, obtainPooled() );
			mover.init(parent, x, y, duration, layer);
		}
		return mover;
	}

	@Override
	public final int onAnimate(float delta) {
		float eased;
		Widget target;
		
		this.timeLeft -= delta;
		if (this.timeLeft <= 0.0F) {
			this.getTarget().setPivot(this.baseX, this.baseY);
			
			this.setDead(true);
		}
		else {
			// The ratio runs from 1 at the start to 0 at the end, so the offset fades out; e.g.
			// duration 2, base 0 and start pivot 100: after 1s the ratio is 0.5 and the pivot is
			// 100 times the eased 0.5.
			eased = this.applyEasing(this.timeLeft / this.duration);
			target = this.getTarget();
			target.setPivot(this.baseX + this.offsetX * eased, eased * this.offsetY + this.baseY);
		}

		return 0;
	}

	public final int init(GameNode parent , float x , float y , float duration , int layer) {
		this.attachTo(parent, 128, layer, 0);
		// Base and duration are stored only when attaching left the node alive.
		if (this.isDead() == false) {
			this.baseX = x;
			this.baseY = y;
			this.duration = duration;
		}

		return 0;
	}

	public final NodeMover withIndex(int index) {
		super.withPoolIndex(index);
		return this;
	}
	
	@Override
	public final int prepare() {
		this.duration = 0.0F;
		this.timeLeft = 0.0F;
		this.baseX = 0.0F;
		this.baseY = 0.0F;
		this.offsetX = 0.0F;
		this.offsetY = 0.0F;

		return 0;
	}

	@Override
	public final int onTick() {
		Widget target;
		
		// A zero or negative duration snaps straight to the base and ends the mover, so onAnimate
		// never divides by it.
		if (this.duration <= 0.0F) {
			this.getTarget().setPivot(this.baseX, this.baseY);
			this.setDead(true);
		}
		else {
			target = this.getTarget();
			this.offsetX = target.getPivotX() - this.baseX;
			target = this.getTarget();
			this.offsetY = target.getPivotY() - this.baseY;
			this.timeLeft = this.duration;
		}

		return 0;
	}

	@Override
	public final int kill() {
		if (this.isDead() == false) {
			super.kill();
			// With flag 1 set, an early kill still snaps the pivot to the base.
			if (this.hasFlag(1) != false) {
				this.getTarget().setPivot(this.baseX, this.baseY);
			}
		}

		return 0;
	}
}
