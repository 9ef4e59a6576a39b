package com.solvelix.adventuresmash;

/**
 * Receives the host's calls. Each is passed to the hook the game overrides: start to onCreate,
 * suspend to onPause, resume to onUpdate, update to onRender, render to onBackPressed, touch to
 * onDrag, motion to onMultiTouch, keys to onTouch and dispose to onDestroy.
 */
abstract class GameDelegate {
   public void onCreate() {
   }

   public void onPause() {
   }

   public void onUpdate() {
   }

   public void onRender() {
   }

   public void onBackPressed() {
   }

   public void onTouch(int event, int key) {
   }

   public void onDrag(int event, int finger, float x, float y) {
   }

   public void onMultiTouch(int event, int data, float x, float y, float z) {
   }

   public void onDestroy() {
   }

   public void startGame() {
      this.onCreate();
   }

   public void suspendGame() {
      this.onPause();
   }

   public void resumeGame() {
      this.onUpdate();
   }

   public void updateGame() {
      this.onRender();
   }

   public void renderGame() {
      this.onBackPressed();
   }

   public void resizeGame(int width, int height) {
   }

   public void keyEvent(int event, int key) {
      this.onTouch(event, key);
   }

   public void pointerDown(int event, int finger, float x, float y) {
      this.onDrag(event, finger, x, y);
   }

   public void pointerMove(int event, int data, float x, float y, float z) {
      this.onMultiTouch(event, data, x, y, z);
   }

   public void disposeGame() {
      this.onDestroy();
   }
}
