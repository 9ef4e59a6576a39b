/*
 * Mutable width and height pair, zero by default, set together through a chainable setter.
 */
package com.solvelix.adventuresmash;

class Dimensions 
{
   int width;
   int height;

   Dimensions()
   {
      width = height = 0;
   }
   
   public final Dimensions setSize( int argWidth, int argHeight )
   {
      width = argWidth;
      height = argHeight;
      return this;
   }
}
