package com.solvelix.adventuresmash;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * The app base: the running app is Clock.current, and its hooks are called by MainGameState
 * (start=create, update, render, renderSpecial=render while loading, pause, resume,
 * onKey416=back, onKey432=close). Also the app-wide time, save state and async image loads.
 */
class Clock {
   static Clock current;
   static int deviceWidth;
   static int deviceHeight;
   static int desktopWidth;
   static int desktopHeight;
   static float originX;
   static float originY;

   Clock() {
      current = this;
   }

   public void start() {
   }

   public void update() {
   }

   public void render() {
   }

   public void renderSpecial() {
   }

   public void pause() {
   }

   public void resume() {
   }

   public void onResize() {
   }

   /**
    * Close ends the app.
    */
   public void onKey432() {
      BaseApp.getInstance().handleError(new RuntimeException(""));
   }

   /**
    * Back closes the app unless the app handles it.
    */
   public void onKey416() {
      this.onKey432();
   }

   static GameEngine engine() {
      return (GameEngine)BaseApp.getInstance();
   }

   /**
    * Takes the game view's size as the device size; when notify is set and the size changed,
    * the app's onResize runs.
    */
   public static void setRunning(boolean notify) {
      GameEngine e = engine();
      int w = e.getWidth();
      int h = e.getHeight();
      if(w == deviceWidth && h == deviceHeight) {
         return;
      }

      deviceWidth = w;
      deviceHeight = h;
      if(notify && current != null) {
         current.onResize();
      }
   }

   /**
    * Records the desktop size, the one display mode there is: the view's size.
    */
   public static void reset() {
      IntPoint mode = engine().getItem();
      desktopWidth = mode.x;
      desktopHeight = mode.y;
   }

   public static int millis() {
      return BaseApp.getInstance().getElapsed();
   }

   static SharedPreferences prefs() {
      return engine().activity.getSharedPreferences("gxtkAppState", Activity.MODE_PRIVATE);
   }

   public static void writeSave(String state) {
      prefs().edit().putString(".monkeystate", state).commit();
   }

   public static String readSave() {
      return prefs().getString(".monkeystate", "");
   }

   public static void loadAsync(String path, int frameCount, int flags, TaskCallback callback) {
      (new ImageLoadTask()).setup(path, frameCount, flags, callback).start();
   }

   public static void setOrigin(float x, float y) {
      originX = x;
      originY = y;
   }

   public static float getOriginX() {
      return originX;
   }

   public static float getOriginY() {
      return originY;
   }
}
