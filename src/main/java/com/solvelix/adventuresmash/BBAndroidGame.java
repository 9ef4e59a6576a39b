package com.solvelix.adventuresmash;

/**
 * Reaches the running game host from the services.
 */
class BBAndroidGame {
   public static GameEngine getGame() {
      return (GameEngine)BaseApp.getInstance();
   }
}
