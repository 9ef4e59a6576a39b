package com.solvelix.adventuresmash;

/**
 * Position of one frame inside its image.
 */
class FrameRect {
   int x = 0;
   int y = 0;

   public final FrameRect init(int x, int y) {
      this.x = x;
      this.y = y;
      return this;
   }
}
