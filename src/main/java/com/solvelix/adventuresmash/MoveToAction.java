/*
 * Animates a target's width and height from their current values to a stored final size over a set
 * time, as a pooled node attached to a parent. setup stores the goal, and onTick records the
 * starting difference and the full time, or snaps to the goal at once when no time is given.
 * onAnimate counts down and resizes through an easing of the remaining fraction, then snaps to the
 * goal and posts an event when time runs out.
 */
package com.solvelix.adventuresmash;

class MoveToAction extends GameNode {
   float duration = 0.0f;
   /**
    * Final width passed to resize; targetY is the final height.
    */
   float targetX = 0.0f;
   float targetY = 0.0f;
   float timeLeft = 0.0f;
   float deltaX = 0.0f;
   float deltaY = 0.0f;

   public final MoveToAction setTag(int poolIndex) {
      super.withPoolIndex(poolIndex);
      return this;
   }

   public static Object obtain() {
      ObjectPool pool = PooledObject.poolAt(103);
      return pool.size() > 0 ? pool.pop() : new MoveToAction().setTag(103);
   }

   public final int setup(GameNode parent, float x, float y, float time, int flags) {
      this.attachTo(parent, 4, flags, 0);
      // Values are stored only if attaching left the node alive.
      if(!this.isDead()) {
         this.duration = time;
         this.targetX = x;
         this.targetY = y;
      }

      return 0;
   }

   public static MoveToAction create(Widget widget, float x, float y, float time, int flags) {
      MoveToAction action;
      if(widget != null && !widget.isDisposed()) {
         action = StringUtils.cast(MoveToAction.class, MoveToAction.obtain());
         action.setup(widget.getGameNode(), x, y, time, flags);
      }
      else {
         action = null;
      }

      return action;
   }

   @Override
   public final int prepare() {
      this.duration = 0.0f;
      this.timeLeft = 0.0f;
      this.targetX = 0.0f;
      this.targetY = 0.0f;
      this.deltaX = 0.0f;
      this.deltaY = 0.0f;
      return 0;
   }

   @Override
   public final int kill() {
      if(!this.isDead()) {
         super.kill();
         // With flag 1 set, a killed action still leaves its target at the final size.
         if(this.hasFlag(1)) {
            this.getTarget().resize(this.targetX, this.targetY);
         }
      }

      return 0;
   }

   @Override
   public final int onTick() {
      if(this.duration <= 0) {
         this.getTarget().resize(this.targetX, this.targetY);
         this.setDead(true);
      }
      else {
         // Example: width 200 and final width 120 give deltaX 80, so onAnimate sets 120 plus 80
         // times the eased fraction, which is the full starting width when that fraction is 1.
         this.deltaX = this.getTarget().getWidth() - this.targetX;
         this.deltaY = this.getTarget().getHeight() - this.targetY;
         this.timeLeft = this.duration;
      }

      return 0;
   }

   @Override
   public final int onAnimate(float delta) {
      this.timeLeft = this.timeLeft - delta;
      if(this.timeLeft <= 0) {
         this.getTarget().resize(this.targetX, this.targetY);
         // Posts code 204 packed with the target's id once the target has reached its final size.
         EffectPlayer.post(ShortPacker.pack(204, this.getTarget().getId()), null, null, null);
         this.setDead(true);
      }
      else {
         // Eased remaining fraction: moves from the start value towards the target
         delta = this.applyEasing(this.timeLeft / this.duration);
         this.getTarget().resize(this.targetX + this.deltaX * delta, this.targetY + this.deltaY * delta);
      }

      return 0;
   }
}
