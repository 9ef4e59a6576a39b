/*
 * Pooled record of a start position, a duration, flip flags, and repeat and hidden flags. obtain
 * takes an instance from the static pool when one is free, otherwise allocates one, then fully
 * reinitializes it; recycle pushes it back. The pool has to be assigned before any obtain or
 * recycle.
 */
package com.solvelix.adventuresmash;

class PoolEntry 
{
   int startX;
   int startY;
   int duration;
   boolean flipX;
   boolean flipY;
   boolean repeat;
   boolean hidden;

   PoolEntry()
   {
      startX = startY = 0;
      duration = 0;
      flipX = flipY = false;
      repeat = false;
      hidden = false;
   }
   
   /**
    * Not created in this class, so it must be set before first use.
    */
   static PoolEntryList pool;
   
   public static PoolEntry obtain( int x, int y, int length, boolean repeatIn, boolean hiddenIn )
   {
      PoolEntry thisObj;
           
      if( pool.isEmpty() )
         thisObj = new PoolEntry().self();
      else
         thisObj = pool.pop();

      thisObj.init( x, y, length, repeatIn, hiddenIn );
      return thisObj;
   }
   
   public static PoolEntry obtain( int x, int y, boolean flipXIn, boolean flipYIn, boolean repeatIn, boolean hiddenIn )
   {
      PoolEntry thisObj;

      if( pool.isEmpty() )
         thisObj = new PoolEntry().self();
      else
         thisObj = pool.pop();

      thisObj.init( x, y, flipXIn, flipYIn, repeatIn, hiddenIn );
      return thisObj;
   }
   
   public final int init( int x, int y, int length, boolean repeatIn, boolean hiddenIn )
   {
      startX = x;
      startY = y;
      duration = length;
      // Flips are forced off so that a reused entry carries no stale flags.
      flipX = false;
      flipY = false;
      repeat = repeatIn;
      hidden = hiddenIn;      
      return 0;
   }
   
   public final int init( int x, int y, boolean flipXIn, boolean flipYIn, boolean repeatIn, boolean hiddenIn )
   {
      startX = x;
      startY = y;
      // Duration is reset to 0 for the same reason the other init clears the flips.
      duration = 0;
      flipX = flipXIn;
      flipY = flipYIn;
      repeat = repeatIn;
      hidden = hiddenIn;
      return 0;
   }
   
   public final PoolEntry self()
   {
      return this;
   }
   
   public final int recycle()
   {
      // The caller must drop its reference afterwards, because a later obtain may reinitialize
      // this instance.
      pool.push( this );
      return 0;
   }

}
