package com.solvelix.adventuresmash;

class FontLookup {
   /**
    * The text of the font descriptor file, "" when there is none.
    */
   public static String find(String font) {
      return ResourceReader.read(font);
   }

   /**
    * Seconds per update at the engine's update rate.
    */
   public static float getFrameTime() {
      return 1.0F / ((GameEngine)BaseApp.getInstance()).updateRate();
   }
}
