package com.solvelix.adventuresmash;

class RotationTimer {
   static TimerPool      pool = new TimerPool();
   int lastFrame   = -1;
   float speed       = 0.0F;
   float angle       = 0.0F;

   public static RotationTimer obtain(float speed) {
      return pool.obtain(speed);
   }

   // Advances at most once per frame, so timers shared through the pool stay in step.
   public final int advance(float delta) {
      if(this.lastFrame != ScreenManager.frameCount()) {
         this.lastFrame = ScreenManager.frameCount();
         this.angle += this.speed * delta;
         // Wraps only once, so a single step larger than 360 degrees leaves the angle above 360.
         if(this.angle > 360.0F) {
            this.angle -= 360.0F;
         }
      }

      return 0;
   }

   public final RotationTimer init(float speed) {
      this.speed = speed;
      // Registering in the pool lets later obtain(speed) calls reuse this timer.
      pool.add(speed, this);
      return this;
   }
}
