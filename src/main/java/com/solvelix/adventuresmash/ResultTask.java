/*
 * Deferred call that gives its stored request and the target's name to listener; target and
 * listener must be set first.
 */
package com.solvelix.adventuresmash;

class ResultTask {
   Event2 request = null;
   CachedResource target = null;
   StringResultCallback listener = null;

   public final int run() {
      StringResultCallback var1 = this.listener;
      Event2 var2 = this.request;
      String var3 = this.target.name;
      var1.onResult(var2, var3);
      return 0;
   }
}
