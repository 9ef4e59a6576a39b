package com.solvelix.adventuresmash;

import android.graphics.Bitmap;

/**
 * A decoded picture. finishLoad prepares it for drawing once the loader thread is done.
 */
class Image {
   Bitmap bitmap = null;

   public final int getWidth() {
      return this.bitmap != null ? this.bitmap.getWidth() : 0;
   }

   public final int getHeight() {
      return this.bitmap != null ? this.bitmap.getHeight() : 0;
   }

   public final void finishLoad() {
      if(this.bitmap != null) {
         this.bitmap.prepareToDraw();
      }
   }

   public final void dispose() {
      if(this.bitmap != null) {
         this.bitmap.recycle();
         this.bitmap = null;
      }
   }
}
