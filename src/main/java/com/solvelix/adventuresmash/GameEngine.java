package com.solvelix.adventuresmash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The Android host of the game: runs update and render on the main looper at the update rate
 * (60 a second unless setSpeed says otherwise), reads the game's data from the assets under
 * monkey/, keeps writable files under monkey://internal/ (files dir) and monkey://cache/
 * (external cache dir), and passes keys to the game.
 */
class GameEngine extends BaseApp {
   final AndroidGame activity;
   final AndroidGame.GameView view;
   final Handler handler = new Handler(Looper.getMainLooper());
   final Runnable frameTask = new Runnable() {
      @Override
      public void run() {
         GameEngine.this.frame();
      }
   };
   boolean framesRunning;
   double nextFrame;
   int requestCode = 1000;

   GameEngine(AndroidGame activity, AndroidGame.GameView view) {
      super();
      this.activity = activity;
      this.view = view;
      if(view != null) {
         view.engine = this;
      }
   }

   public final Activity getActivity() {
      return this.activity;
   }

   public final void addActivityDelegate(BaseAdsSdk delegate) {
      this.activity.delegates.add(delegate);
   }

   public final int allocateRequestCode() {
      return ++this.requestCode;
   }

   public final void reportError(RuntimeException e) {
      Log.e("Monkey", "Monkey Runtime Error : " + e.getMessage(), e);
   }

   /**
    * Starts the game and its frames.
    */
   public final void run() {
      if(this.game == null) {
         return;
      }

      this.start();
      this.startFrames();
   }

   final int updateRate() {
      return this.speed > 0 ? this.speed : 60;
   }

   final void startFrames() {
      if(this.framesRunning || !this.started) {
         return;
      }

      this.framesRunning = true;
      this.nextFrame = SystemClock.uptimeMillis();
      this.handler.post(this.frameTask);
   }

   final void stopFrames() {
      this.framesRunning = false;
      this.handler.removeCallbacks(this.frameTask);
   }

   /**
    * One update and one render, then the next frame is posted for its due time.
    */
   final void frame() {
      if(!this.framesRunning) {
         return;
      }

      this.update();
      this.render();
      if(!this.framesRunning) {
         return;
      }

      this.nextFrame += 1000.0D / (double)this.updateRate();
      long now = SystemClock.uptimeMillis();
      if(this.nextFrame < (double)now) {
         this.nextFrame = (double)now;
      }

      this.handler.postAtTime(this.frameTask, (long)this.nextFrame);
   }

   /**
    * event 1 key down, 2 key up, 3 character typed.
    */
   final void keyEvent(int event, int key) {
      if(this.started) {
         try {
            synchronized(this.game) {
               this.game.keyEvent(event, key);
            }
         } catch (RuntimeException e) {
            this.handleError(e);
         }
      }
   }

   /**
    * Ending the game finishes the activity.
    */
   @Override
   public void exit() {
      this.stopFrames();
      this.activity.finish();
   }

   @Override
   int getWidth() {
      return this.view != null ? this.view.getWidth() : 0;
   }

   @Override
   int getHeight() {
      return this.view != null ? this.view.getHeight() : 0;
   }

   @Override
   IntPoint[] getItems() {
      return new IntPoint[]{this.getItem()};
   }

   /**
    * The one display mode: the game view's size.
    */
   @Override
   IntPoint getItem() {
      IntPoint mode = new IntPoint();
      mode.x = this.getWidth();
      mode.y = this.getHeight();
      return mode;
   }

   /**
    * The asset path (under monkey/) of a monkey://data/ path, else null.
    */
   static String assetPath(String path) {
      return path.startsWith("monkey://data/") ? "monkey/" + path.substring(14) : null;
   }

   /**
    * The file of a monkey://internal/ or monkey://cache/ path; "" for any other path.
    */
   @Override
   String resolvePath(String path) {
      if(path.startsWith("monkey://internal/")) {
         return new File(this.activity.getFilesDir(), path.substring(18)).getPath();
      }

      if(path.startsWith("monkey://cache/")) {
         File dir = this.activity.getExternalCacheDir();
         return dir != null ? new File(dir, path.substring(15)).getPath() : "";
      }

      return "";
   }

   @Override
   public InputStream openStream(String path) {
      String asset = assetPath(path);
      if(asset == null) {
         return super.openStream(path);
      }

      try {
         return this.activity.getAssets().open(asset);
      } catch (IOException e) {
         return null;
      }
   }
}
