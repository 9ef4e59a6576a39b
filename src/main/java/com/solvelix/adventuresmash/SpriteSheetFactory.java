/*
 * Makes a new, empty SpriteSheet labelled with the given name on each call.
 */
package com.solvelix.adventuresmash;

class SpriteSheetFactory {
   static SpriteSheetFactory instance;

   public final SpriteSheetFactory self() {
      return this;
   }

   public AtlasSource createSheet(String name, FileLoader output) {
      SpriteSheet sheet = (new SpriteSheet()).init();
      sheet.name = name;
      return sheet;
   }
}
