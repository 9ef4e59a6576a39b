/*
 * Groups CachedResources with unique names and counts how many are still unloaded. add registers
 * the group as a listener on each new member and counts unloaded ones; loadAll sends the unloaded
 * members to the download queue once, and members added after that go to the queue at once. Each
 * member's complete() calls onMemberLoaded, which lowers pendingCount and so drives isComplete and
 * getProgress.
 */
package com.solvelix.adventuresmash;

class LoadGroup {
   boolean started = false;
   ResourceList members = (new ResourceList()).init();
   int pendingCount = 0;
   String name = "";
   ResettableStringRanker byName = (new ResettableStringRanker()).reset();

   public final int loadAll() {
      if(!this.started) {
         this.started = true;
         int var1 = this.members.size();

         for(int var2 = 0; var2 < var1; ++var2) {
            CachedResource var3 = this.members.get(var2);
            if(!var3.loaded) {
               AssetManager.enqueueDownload(var3);
            }
         }
      }

      return 0;
   }

   public final LoadGroup withName(String var1) {
      this.name = var1;
      return this;
   }

   public final int onMemberLoaded(CachedResource var1) {
      --this.pendingCount;
      if(this.pendingCount <= 0) {
         ;
      }

      return 0;
   }

   public final int add(CachedResource var1) {
      // A second resource with a name already in the group is ignored.
      if(!this.byName.containsKey(var1.name)) {
         this.byName.put(var1.name, var1);
         this.members.add(var1);
         var1.addListener(this);
         if(!var1.loaded) {
            ++this.pendingCount;
            if(this.started) {
               AssetManager.enqueueDownload(var1);
            }
         }
      }

      return 0;
   }

   public final boolean isComplete() {
      boolean var1;
      if(this.pendingCount <= 0) {
         var1 = true;
      } else {
         var1 = false;
      }

      return var1;
   }

   public final float getProgress() {
      float var1;
      if(!this.started) {
         var1 = 0.0F;
      } else {
         int var2 = this.members.size();
         if(var2 > 0 && this.pendingCount > 0) {
            // With 4 members and 1 pending this gives 3 / 4 = 0.75; an empty group or one with
            // none pending reports 1.
            var1 = (float)(var2 - this.pendingCount) / (float)var2;
         } else {
            var1 = 1.0F;
         }
      }

      return var1;
   }
}
