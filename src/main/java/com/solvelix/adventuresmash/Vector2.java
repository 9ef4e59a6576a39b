/*
 * Mutable 2D float point starting at the origin; self returns the same instance for chaining.
 */
package com.solvelix.adventuresmash;

class Vector2 
{
   float x;
   float y;
   
   Vector2()
   {
      x = y = 0; 
   }

   public final Vector2 self()
   {
      return this;
   }
}
