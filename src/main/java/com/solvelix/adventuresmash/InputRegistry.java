package com.solvelix.adventuresmash;

/**
 * Holds the input device the game set up.
 */
class InputRegistry {
   static InputLayer device;

   public static void register(InputLayer layer) {
      device = layer;
   }
}
