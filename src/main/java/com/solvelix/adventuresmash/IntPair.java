/*
 * Holds two mutable ints, both starting at zero.
 */
package com.solvelix.adventuresmash;

class IntPair {
   int first = 0;
   int second = 0;

   public final IntPair selfIfInstance() {
      return this;
   }
}
