package com.solvelix.adventuresmash;

class PathUtil {
   /**
    * Joins two path parts with one "/" between them.
    */
   public static String combine(String dir, String name) {
      if(dir.length() == 0) {
         return name;
      }

      return dir.endsWith("/") ? dir + name : dir + "/" + name;
   }
}
