/*
 * Pulses a widget's x and y scale around 1 along the sine and cosine of a rotating angle, as a
 * pooled node attached to the widget's game node. The rotation comes from a RotationTimer shared
 * by every sprite with the same speed, so those sprites pulse in step. kill puts the scale back to
 * 1.
 */
package com.solvelix.adventuresmash;

class PulsingSprite extends GameNode {
   float amplitudeStep   = 0.0F;
   float phaseStep   = 0.0F;
   float amplitude      = 0.0F;
   float angle          = 0.0F;
   RotationTimer     timer       = null;

   public final PulsingSprite setSegments(int poolIndex) {
      super.withPoolIndex(poolIndex);
      return this;
   }

   public static Object obtainPooled() {
      ObjectPool pool = PooledObject.poolAt(119);
      return pool.size() > 0 ? pool.take() : (new PulsingSprite()).setSegments(119);
   }

   public final int attachOrbit(GameNode owner, float amplitude, float period, float phase) {
      super.attachTo(owner, 65544, 0, 0);
      if(!this.isDead()) {
         // Example: a period of 2 and a phase of 0.5 give 180 degrees per unit of delta and a 90
         // degree phase offset.
         this.amplitudeStep = 360.0F / period;
         this.phaseStep = phase / period * 360.0F;
         this.amplitude = amplitude;
      }

      return 0;
   }

   public static PulsingSprite createOrbit(Widget target, float amplitude, float period, float phase) {
      PulsingSprite sprite = null;
      if(target != null && !target.isHidden()) {
         sprite = StringUtils.cast(PulsingSprite.class, obtainPooled());
         sprite.attachOrbit(target.getGameNode(), amplitude, period, phase);
      }

      return sprite;
   }

   @Override
   public final int prepare() {
      this.angle = 0.0F;
      this.amplitudeStep = 0.0F;
      this.amplitude = 0.0F;
      this.phaseStep = 0.0F;
      return 0;
   }

   @Override
   public final int onTick() {
      return 0;
   }

   public final float angleAt(float delta) {
      float result;
      if(this.timer != null) {
         this.timer.advance(delta);
         result = this.timer.angle;
      } else {
         // The pool is searched by speed, and a new timer registers itself there in init, so later
         // sprites with this speed share it.
         this.timer = RotationTimer.obtain(this.amplitudeStep);
         if(this.timer == null) {
            this.timer = (new RotationTimer()).init(this.amplitudeStep);
         }

         this.timer.advance(delta);
         result = this.timer.angle;
      }

      return result;
   }

   @Override
   public final int onAnimate(float delta) {
      if(this.getTarget().isAnimated() && delta > 0.0F) {
         this.angle = this.angleAt(delta) + this.phaseStep;
         float scaleX = (float)Math.sin(this.angle * StringUtils.degToRad) * this.amplitude + 1.0F;
         // The phase is added twice for y. Example: amplitude 0.1, timer angle 0 and phaseStep 90
         // give an angle of 90, scaleX 1.1 and scaleY 1 + 0.1 * cos 180 = 0.9.
         float scaleY = (float)Math.cos((this.angle + this.phaseStep) * StringUtils.degToRad) * this.amplitude + 1.0F;
         this.getTarget().setScale(scaleX, scaleY);
      }

      return 0;
   }

   @Override
   public final int kill() {
      if(!this.isDead()) {
         super.kill();
         this.getTarget().setScaleX(1.0F);
         this.getTarget().setScaleY(1.0F);
      }

      return 0;
   }
}
