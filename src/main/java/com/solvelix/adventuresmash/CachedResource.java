/*
 * Tracks one named resource that may come from an internal store, a local cache, or a download
 * from AssetManager.baseUrl, and passes the results of asynchronous loads on to queued callbacks.
 * start() looks for a local copy and otherwise sends a chained GET; handle() receives the reply
 * and, on status 200, calls complete(), which marks the resource loaded, notifies its LoadGroups
 * and serves a request that came in before loading finished. Each onResult overload calls the
 * callbacks in its list with the resource name, then drops the list.
 */
package com.solvelix.adventuresmash;

class CachedResource implements EventHandler, StringResultCallback, DataResultCallback, PairCallback, TaskCallback {
   boolean loaded = false;
   boolean local = false;
   String name = "";
   boolean fromCache = false;
   boolean queued = false;
   boolean downloading = false;
   DataCallbackList assetCallbacks = null;
   boolean pendingAsset = false;
   TaskCallbackList imageCallbacks = null;
   boolean pendingLoad = false;
   int pendingWidth = 0;
   int pendingHeight = 0;
   boolean failed = false;
   LoadGroupList sizeListeners = null;
   boolean pendingResolve = false;
   PairCallbackList pendingTasks = null;
   boolean pendingFile = false;
   DataRequest request = null;
   StringCallbackList textCallbacks = null;

   /**
    * A local resource uses its name as is; otherwise the prefix depends on fromCache, which start
    * and handle set.
    */
   public final String getUrl() {
      String var1;
      if(this.local) {
         var1 = this.name;
      } else if(this.fromCache) {
         var1 = "monkey://cache/" + this.name;
      } else {
         var1 = "monkey://internal/" + this.name;
      }

      return var1;
   }

   public final Asset getAsset() {
      Asset var1;
      if(this.loaded) {
         // This getter and the image and texture getters below return null until complete() has
         // set loaded.
         var1 = MediaLoader.load(this.getUrl());
      } else {
         var1 = null;
      }

      return var1;
   }

   public final int load(int var1, int var2, TaskCallback var3) {
      // When idle, the callback goes to the AssetManager queue; otherwise it joins imageCallbacks
      // and is either served at once if loaded or saved with its size for complete().
      if(!this.loaded && !this.queued && !this.downloading) {
         AssetManager.enqueueLoad(this, null, var3);
      } else {
         if(this.imageCallbacks == null) {
            this.imageCallbacks = (new TaskCallbackList()).init();
         }

         this.imageCallbacks.add(var3);
         if(this.loaded) {
            Clock.loadAsync(this.getUrl(), var1, var2, this);
         } else {
            // Only one pending size is kept, so a later call before loading ends replaces the
            // earlier width and height.
            this.pendingLoad = true;
            this.pendingWidth = var1;
            this.pendingHeight = var2;
         }
      }

      return 0;
   }

   public final SpriteFrames getImage(int var1, int var2) {
      SpriteFrames var3;
      if(this.loaded) {
         var3 = TextureLoader.load(this.getUrl(), var1, var2);
      } else {
         var3 = null;
      }

      return var3;
   }

   public final Texture getTexture() {
      return this.loaded ? TextureLoader.load(this.getUrl()) : null;
   }

   @Override
   public final void onResult(String var1, String var2) {
      if(this.pendingTasks != null) {
         int var3 = this.pendingTasks.size();

         for(int var4 = 0; var4 < var3; ++var4) {
            PairCallback var5 = this.pendingTasks.get(var4);
            if(var5 != null) {
               String var6 = this.name;
               var5.onResult(var1, var6);
            }
         }

         // The list is dropped after one pass, so each callback gets at most one result.
         this.pendingTasks = null;
      }
   }

   // Notifies waiting groups, then serves a request that arrived before loading finished.
   public final int complete() {
      int var1;
      if(this.sizeListeners != null) {
         var1 = this.sizeListeners.size();

         for(int var2 = 0; var2 < var1; ++var2) {
            LoadGroup var3 = this.sizeListeners.get(var2);
            var3.onMemberLoaded(this);
         }

         this.sizeListeners = null;
      }

      this.loaded = true;
      // Pending requests are checked in the order resolve, load, asset, file, and one complete()
      // call serves only the first flag that is set.
      if(this.pendingResolve) {
         this.pendingResolve = false;
         this.onResult(ResourceReader.read(this.getUrl()), this.getUrl());
      } else if(this.pendingLoad) {
         this.pendingLoad = false;
         Clock.loadAsync(this.getUrl(), this.pendingWidth, this.pendingHeight, this);
      } else if(this.pendingAsset) {
         this.pendingAsset = false;
         String var6 = this.getUrl();
         MediaLoader.loadDataAsync(var6, (DataResultCallback)this);
      } else if(this.pendingFile) {
         this.pendingFile = false;
         String var7 = this.getUrl();
         MediaLoader.loadStringAsync(var7, (StringResultCallback)this);
      }

      return 0;
   }

   public final boolean start() {
      boolean var1 = false;
      // Returns true only when a download was started; false when one is already running, the
      // resource is loaded, or a local copy was found.
      if(!this.downloading && !this.loaded) {
         this.failed = false;
         this.queued = false;
         // Look for a local copy first; the order depends on whether the cache has been used before.
         if(AssetManager.hasNetwork) {
            StringBuilder var2 = (new StringBuilder()).append("monkey://cache/");
            String var3 = this.name;
            if(MiscUtils.fileExists(var2.append(var3).toString())) {
               this.fromCache = true;
               this.complete();
               return var1;
            }

            var2 = (new StringBuilder()).append("monkey://internal/");
            var3 = this.name;
            if(MiscUtils.fileExists(var2.append(var3).toString())) {
               this.complete();
               return var1;
            }
         } else {
            StringBuilder var4 = (new StringBuilder()).append("monkey://internal/");
            String var5 = this.name;
            if(MiscUtils.fileExists(var4.append(var5).toString())) {
               this.complete();
               return var1;
            }

            var4 = (new StringBuilder()).append("monkey://cache/");
            var5 = this.name;
            if(MiscUtils.fileExists(var4.append(var5).toString())) {
               // Finding a cached copy without the flag turns on hasNetwork, so later resources
               // check the cache first.
               AssetManager.hasNetwork = true;
               this.fromCache = true;
               this.complete();
               return var1;
            }
         }

         // Set before sending, so repeated start calls do nothing while the request is in flight.
         this.downloading = true;
         String var6 = AssetManager.baseUrl;
         StringBuilder var7 = (new StringBuilder()).append(var6);
         String var8 = this.name;
         var6 = var7.append(var8).toString();
         var7 = (new StringBuilder()).append("GET");
         var8 = this.name;
         boolean var9 = AssetManager.hasNetwork;
         DataRequest var10 = new DataRequest();
         String var11 = var7.toString();
         // The resource name serves as the request's key, and this object receives the reply in
         // handle.
         DataRequest var13 = var10.openChained(var11, var6, var8, var9, this);
         this.request = var13;
         this.request.send();
         var1 = true;
      }

      return var1;
   }

   @Override
   public final void handle(DataRequest var1) {
      DataRequest var2 = (DataRequest)null;
      this.request = var2;
      // downloading is cleared for either outcome, so after a failure loaded stays false and start
      // can try again; start also resets failed.
      this.downloading = false;
      if(var1.getStatusCode() == 200) {
         boolean var3 = var1.isFromCache();
         this.fromCache = var3;
         AssetManager.removeActive(this);
         this.complete();
      } else {
         AssetManager.countFailure(this);
         this.failed = true;
      }
   }

   @Override
   public final void onResult(SpriteFrames var1, String var2, Processable var3) {
      if(this.imageCallbacks != null) {
         int var4 = this.imageCallbacks.size();

         for(int var5 = 0; var5 < var4; ++var5) {
            TaskCallback var6 = this.imageCallbacks.get(var5);
            if(var6 != null) {
               String var7 = this.name;
               var6.onResult(var1, var7, null);
            }
         }

         this.imageCallbacks = null;
      }
   }

   @Override
   public final void onResult(Asset var1, String var2) {
      if(this.assetCallbacks != null) {
         int var3 = this.assetCallbacks.size();

         for(int var4 = 0; var4 < var3; ++var4) {
            DataResultCallback var5 = this.assetCallbacks.get(var4);
            if(var5 != null) {
               String var6 = this.name;
               var5.onResult(var1, var6);
            }
         }

         this.assetCallbacks = null;
      }
   }

   @Override
   public final void onResult(Event2 var1, String var2) {
      if(this.textCallbacks != null) {
         int var3 = this.textCallbacks.size();

         for(int var4 = 0; var4 < var3; ++var4) {
            StringResultCallback var5 = this.textCallbacks.get(var4);
            if(var5 != null) {
               String var6 = this.name;
               var5.onResult(var1, var6);
            }
         }

         this.textCallbacks = null;
      }
   }

   public final CachedResource withName(String var1) {
      this.name = var1;
      return this;
   }

   /**
    * Listeners are called once and the list is cleared in complete().
    */
   public final int addListener(LoadGroup var1) {
      if(this.sizeListeners == null) {
         this.sizeListeners = (new LoadGroupList()).init();
      }

      this.sizeListeners.add(var1);
      return 0;
   }
}
