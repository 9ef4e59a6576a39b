/*
 * Deferred call that gives its key and the target resource's name to listener; target and listener
 * must be set before run.
 */
package com.solvelix.adventuresmash;

class KeyedTask {
   String key = "";
   CachedResource target = null;
   PairCallback listener = null;

   public final int run() {
      PairCallback var1 = this.listener;
      String var2 = this.key;
      String var3 = this.target.name;
      var1.onResult(var2, var3);
      return 0;
   }
}
