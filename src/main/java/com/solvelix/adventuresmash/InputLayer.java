package com.solvelix.adventuresmash;

/**
 * The input device: key states (touch finger n is key 384+n), touch positions, the characters
 * typed and the accelerometer. Hit counts last from one update to the next.
 */
class InputLayer {
   static final int KEY_TOUCH0 = 384;

   final boolean[] keyDown = new boolean[512];
   final int[] keyHits = new int[512];
   final float[] touchX = new float[32];
   final float[] touchY = new float[32];
   final int[] chars = new int[32];
   int charCount;
   int charGet;
   float accelX;
   float accelY;
   float accelZ;

   public final InputLayer init() {
      for(int i = 0; i < 512; ++i) {
         this.keyDown[i] = false;
         this.keyHits[i] = 0;
      }

      this.charCount = 0;
      this.charGet = 0;
      return this;
   }

   public final void beginUpdate() {
   }

   /**
    * Clears the hits and typed characters of the update that just ran.
    */
   public final void endUpdate() {
      for(int i = 0; i < 512; ++i) {
         this.keyHits[i] = 0;
      }

      this.charCount = 0;
      this.charGet = 0;
   }

   final void keyChange(int key, boolean down) {
      if(key <= 0 || key >= 512) {
         return;
      }

      if(down && !this.keyDown[key]) {
         ++this.keyHits[key];
      }

      this.keyDown[key] = down;
   }

   /**
    * event 1 key down, 2 key up, 3 a typed character.
    */
   public final void handleTouch(int event, int key) {
      if(event == 1) {
         this.keyChange(key, true);
      } else if(event == 2) {
         this.keyChange(key, false);
      } else if(event == 3 && this.charCount < this.chars.length) {
         this.chars[this.charCount++] = key;
      }
   }

   /**
    * event 1 finger down, 2 moved, 3 up.
    */
   public final void handleDrag(int event, int finger, float x, float y) {
      if(finger < 0 || finger >= 32) {
         return;
      }

      if(event == 1) {
         this.keyChange(KEY_TOUCH0 + finger, true);
      } else if(event == 3) {
         this.keyChange(KEY_TOUCH0 + finger, false);
      }

      this.touchX[finger] = x;
      this.touchY[finger] = y;
   }

   public final void handleMultiTouch(int event, int data, float x, float y, float z) {
      if(event == 1) {
         this.accelX = x;
         this.accelY = y;
         this.accelZ = z;
      }
   }

   public final int keyDown(int key) {
      return key > 0 && key < 512 && this.keyDown[key] ? 1 : 0;
   }

   public final int keyHit(int key) {
      return key > 0 && key < 512 ? this.keyHits[key] : 0;
   }

   public final int getChar() {
      return this.charGet < this.charCount ? this.chars[this.charGet++] : 0;
   }

   public final float touchX(int finger) {
      return this.touchX[finger];
   }

   public final float touchY(int finger) {
      return this.touchY[finger];
   }
}
