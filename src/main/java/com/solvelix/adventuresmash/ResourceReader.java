package com.solvelix.adventuresmash;

class ResourceReader {
   /**
    * The text of a data file or monkey:// file, "" when it can't be read.
    */
   public static String read(String path) {
      return BaseApp.getInstance().readText(PathUtils.resolve(path));
   }
}
