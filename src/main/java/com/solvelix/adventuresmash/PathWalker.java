/*
 * Moves a target game node along a polyline of pooled points over a set time. startPath attaches
 * the walker to the target's node and precomputes each segment's start, delta and share of the
 * total length. Each onAnimate call counts time down, scaled by animSpeed, eases the progress,
 * finds the current segment and places the target on it. The point kind of that segment picks a
 * Spine clip and a speed factor through setAnimState. At the end the target snaps to the last
 * point, an effect plays, idle resumes and the walker marks itself dead. Instances come from a
 * pool, and prepare releases the points.
 */
package com.solvelix.adventuresmash;

class PathWalker extends GameNode
{
   SpineActor animator = null;
   CharacterData target2 = null;
   
   /**
    * Holds one point per segment; segment i runs from the previous point, or the target's starting
    * position for i = 0, to points[i].
    */
   PooledPoint[] points = new PooledPoint[0];
   
   // caches
   float[] segmentFractions = StringUtils.emptyFloats, startXs = StringUtils.emptyFloats, startYs = StringUtils.emptyFloats, deltaXs = StringUtils.emptyFloats, deltaYs = StringUtils.emptyFloats;

   float timeLeft = 0, totalTime = 0;
   
   @Override
   public final int prepare()
   {
      for (PooledPoint point : points)
      {
         point.release();
      }
      
      return 0;
   }
   
   public static PathWalker create(Widget target, PooledPoint[] points, float speed, int childId, SpineActor animator, CharacterData target2)
   {
      PathWalker walker = StringUtils.cast(PathWalker.class, PathWalker.obtain());
      
      walker.startPath(target.getGameNode(), points, speed, childId, animator, target2);
      
      return walker;
   }
   
   @Override
   public final int onTick()
   {
      return 0;
   }
   
   @Override
   public final int onAnimate(float dt)
   {
      // animSpeed comes from the current point kind, so ladder, rope and stairs segments advance
      // more slowly.
      dt *= animSpeed;
      
      timeLeft -= dt;
      if (timeLeft <= 0)
      {
         getTarget().setPosition(points[StringUtils.arrayLength(points) - 1].x, points[StringUtils.arrayLength(points) - 1].y);
         EffectPlayer.play(ShortPacker.pack(200, getTarget().getId()), null, null, null);
         
         setAnimState(0);
         
         if (animator != null)
         {
         	animator.finishAttachments();
         }
         
         setDead(true);
      }
      else
      {         
         // Trace: start (0,0), points (3,4) and (3,10) give lengths 5 and 6 and fractions 5/11 and
         // 6/11. At an eased time of 0.7 the loop passes segment 0 (about 0.455), then stops at
         // segment 1 with t = (0.7 - 0.455) / 0.545, about 0.45, giving y = 4 + 6 * 0.45, about
         // 6.7.
         float curTime = applyEasing(1.0f - timeLeft / totalTime);

         float lastFraction = 0;
         int cur = 0;
         
         for (float segmentFraction : segmentFractions)
         {
            if (segmentFraction + lastFraction > curTime)
            {
               break;
            }

            lastFraction += segmentFraction;
            ++cur;
         }
         
         // If rounding lets the loop run past every segment, it clamps to the last one and steps
         // lastFraction back, so t comes out near 1 rather than indexing out of bounds.
         if (cur >= StringUtils.arrayLength(segmentFractions))
         {
            cur = StringUtils.arrayLength(segmentFractions) - 1;
            lastFraction -= segmentFractions[cur];
         }
         
         float t = (curTime - lastFraction) / segmentFractions[cur];
         
         // The deltas hold start minus end, so they are subtracted to move toward the next point.
         float nx = startXs[cur] - deltaXs[cur] * t;
         float ny = startYs[cur] - deltaYs[cur] * t;

         if (animator != null)
         {
            // Compares the new x with the current position before moving, flipping the animator
            // when the target heads left and keeping the flip when x is unchanged.
            if (nx < getTarget().getX())
            {
            	animator.setFlipped(true);
            }
            else if (nx > getTarget().getX())
            {
            	animator.setFlipped(false);
            }
         }
         
         getTarget().setPosition(nx, ny);
         
         setAnimState(points[cur].kind);
      }
      
      return 0;
   }
   
   public final int startPath(GameNode parent, PooledPoint[] points, float speed, int childId, SpineActor animator, CharacterData target2)
   {
      // The walker is attached first, and if attaching leaves it dead the path is not set up.
      attachTo(parent, 2, childId, 0);
      
      if (isDead())
      {
         return 0;
      }
      
      // Empty paths and non-positive speeds end the walker right away.
      if (StringUtils.arrayLength(points) <= 0 || speed <= 0)
      {
         setDead(true);
         
         return 0;
      }
      
      this.animator = animator;
      this.target2 = target2;
      
      this.points = points;
      
      segmentFractions = (float[])StringUtils.resizeArray(segmentFractions, StringUtils.arrayLength(points), float.class);
      startXs = (float[])StringUtils.resizeArray(startXs, StringUtils.arrayLength(points), float.class);
      startYs = (float[])StringUtils.resizeArray(startYs, StringUtils.arrayLength(points), float.class);
      deltaXs = (float[])StringUtils.resizeArray(deltaXs, StringUtils.arrayLength(points), float.class);
      deltaYs = (float[])StringUtils.resizeArray(deltaYs, StringUtils.arrayLength(points), float.class);
      
      int cur = 0;

      float lastX = getTarget().getX();
      float lastY = getTarget().getY();  

      float[] segmentLengths = new float[StringUtils.arrayLength(points)];  
      float totalLength = 0;

      for (PooledPoint iter : points)
      {
         PooledPoint next = iter;
         
         startXs[cur] = lastX;
         startYs[cur] = lastY;

         // Stored as previous minus next to match the subtraction in onAnimate.
         float dx = lastX - next.x;
         float dy = lastY - next.y;

         deltaXs[cur] = dx;
         deltaYs[cur] = dy;

         float segmentLength = dx != 0.0f || dy != 0.0f ? (float)Math.sqrt(dx * dx + dy * dy) : 0.0f;

         segmentLengths[cur] = segmentLength;         
         totalLength += segmentLength;

         lastX = next.x;
         lastY = next.y;
         
         ++cur;
      }

      // A path whose points all coincide has no length to divide by, so the walker ends right
      // away.
      if (totalLength == 0)
      {
         setDead(true);
         
         return 0;
      }

      // with flag 65536 the speed argument is a rate, otherwise it is the duration
      if (hasFlag(65536))
      {
         // Example: total length 11 at speed 5.5 gives 2 time units; without the flag the same
         // speed of 5.5 would itself be the duration.
         timeLeft = totalLength / speed;
      }
      else
      {
         timeLeft = speed;
      }

      totalTime = timeLeft;

      for (int i = 0; i < StringUtils.arrayLength(segmentFractions); i++)
      {
         segmentFractions[i] = segmentLengths[i] / totalLength;
      }

      setAnimState(points[0].kind);

      return 0;
   }

   float animSpeed = 1;
   int animState = -1;

   public final int setAnimState(int newState)
   {
      if (animState != newState)
      {
         animState = newState;
         if (animator != null)
         {
         	// When the animator is not loaded, animState is still updated, so repeating the same
         	// state later does not play its clip.
         	if (animator.isLoaded())
            {
               switch (animState)
               {
                  case 2:
                     animator.playAnimation("ladder_idle", true, 0.25f, true);
                     animSpeed = 0.4f;
                     break;
                  case 3:
                     animator.playAnimation("idle_rope", true, 0.25f, true);
                     animSpeed = 0.3f;
                     break;
                  case 4:
                     animator.playAnimation("stairs_idle", true, 0.25f, true);
                     animSpeed = 0.5f;
                     break;
                  case 1:
                     animator.playAnimation("run_idle", true, 0.25f, true);
                     animSpeed = 1;
                     break;
                  case 0:                    
                     if(target2 != null){
                    	 animator.playAnimation(target2.idleAnim, true, -1, false);
                     }
                     else{
                    	 animator.playAnimation("idle", true, 0.25f, false);
                     }
                     animSpeed = 1;
                     break;
               }
            }
         }
      }

      return 0;
   }

   @Override
   public final int kill()
   {
      if (!isDead())
      {
         super.kill();
         
         setAnimState(0);
   
         // flag 1: jump to the last point when stopped early
         if (hasFlag(1) && StringUtils.arrayLength(points) > 0)
         {
            getTarget().setPosition(points[StringUtils.arrayLength(points) - 1].x, points[StringUtils.arrayLength(points) - 1].y);
         }
      }
      
      return 0;
   }
   
   public final PathWalker setFlags(int flags)
   {
      super.withPoolIndex(flags);
      
      return this;
   }
   
   public static Object obtain()
   {
      // reuse a pooled instance when one is free
      ObjectPool pool = PooledObject.poolAt(210);
      
      return pool.size() > 0 ? pool.pop() : new PathWalker().setFlags(210);
   }
}
