package com.solvelix.adventuresmash;

/**
 * Set when the system reports low memory; the next frame end frees unused textures.
 */
class MemoryMonitor {
   static volatile boolean lowMemory;

   public static void setLowMemory(boolean low) {
      lowMemory = low;
   }

   public static boolean isLowMemory() {
      return lowMemory;
   }
}
