package com.solvelix.adventuresmash;

/**
 * A plain path names a file among the game's data (monkey://data/); monkey://, http(s):// and
 * absolute paths are kept.
 */
class PathUtils {
   public static String resolve(String path) {
      if(path.contains("://") || path.startsWith("/")) {
         return path;
      }

      return "monkey://data/" + path;
   }
}
