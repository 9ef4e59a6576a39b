package com.solvelix.adventuresmash;

/**
 * Queries of the registered input device.
 */
class Input {
   /**
    * 1 while the key is held, else 0.
    */
   public static int keyState(int key) {
      return InputRegistry.device != null ? InputRegistry.device.keyDown(key) : 0;
   }
}
