package com.solvelix.adventuresmash;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The graphics device: draws into a frame bitmap of the game view's size with android.graphics,
 * and shows that bitmap in the view at the end of each frame.
 */
class GameHandler {
   AndroidGame.GameView view;
   Bitmap frame;
   Canvas canvas;
   final Paint paint = new Paint();
   final Matrix matrix = new Matrix();
   final float[] values = new float[9];
   final Rect src = new Rect();
   final RectF dst = new RectF();
   Rect clip;
   int color = Color.WHITE;

   GameHandler() {
      GameEngine engine = (GameEngine)BaseApp.getInstance();
      this.view = engine != null ? engine.view : null;
      this.paint.setAntiAlias(true);
   }

   int getWidth() {
      return this.view != null ? this.view.getWidth() : 0;
   }

   int getHeight() {
      return this.view != null ? this.view.getHeight() : 0;
   }

   /**
    * 0 when the view has no size yet (nothing is drawn), otherwise 1 with a frame bitmap of the
    * view's size ready to draw into.
    */
   public final int getSceneNodeCount() {
      int width = this.getWidth();
      int height = this.getHeight();
      if(width <= 0 || height <= 0) {
         return 0;
      }

      if(this.frame == null || this.frame.getWidth() != width || this.frame.getHeight() != height) {
         this.frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
         this.canvas = new Canvas(this.frame);
         if(this.view != null) {
            this.view.frame = this.frame;
         }
      }

      return 1;
   }

   public final void setMatrix(float ix, float iy, float jx, float jy, float tx, float ty) {
      this.values[0] = ix;
      this.values[1] = jx;
      this.values[2] = tx;
      this.values[3] = iy;
      this.values[4] = jy;
      this.values[5] = ty;
      this.values[6] = 0.0F;
      this.values[7] = 0.0F;
      this.values[8] = 1.0F;
      this.matrix.setValues(this.values);
   }

   /**
    * r, g and b run 0..255, alpha 0..1. Pictures are tinted by the colour, rects and lines are
    * filled with it.
    */
   public final void setColor(float r, float g, float b, float alpha) {
      int a = Math.max(0, Math.min(255, (int)(alpha * 255.0F)));
      this.color = Color.argb(a, clampByte(r), clampByte(g), clampByte(b));
   }

   static int clampByte(float v) {
      return Math.max(0, Math.min(255, (int)v));
   }

   public final void setClip(Rect rect) {
      this.clip = rect;
   }

   public final void clear(int argb) {
      if(this.canvas != null) {
         this.frame.eraseColor(argb);
      }
   }

   private boolean beginDraw() {
      if(this.canvas == null) {
         return false;
      }

      this.canvas.save();
      if(this.clip != null) {
         this.canvas.clipRect(this.clip);
      }

      this.canvas.concat(this.matrix);
      return true;
   }

   public final void drawImage(Image image, int sx, int sy, int sw, int sh, float x, float y, float w, float h, boolean smooth) {
      if(image == null || image.bitmap == null || !this.beginDraw()) {
         return;
      }

      this.paint.reset();
      // reset turns anti-aliasing on; a picture's edges stay whole pixels, as a textured quad's,
      // so pictures laid side by side (a sliced panel's parts) leave no seam between them.
      this.paint.setAntiAlias(false);
      this.paint.setFilterBitmap(smooth);
      this.paint.setAlpha(Color.alpha(this.color));
      if((this.color & 0xFFFFFF) != 0xFFFFFF) {
         this.paint.setColorFilter(new LightingColorFilter(this.color | 0xFF000000, 0));
      }

      this.src.set(sx, sy, sx + sw, sy + sh);
      this.dst.set(x, y, x + w, y + h);
      this.canvas.drawBitmap(image.bitmap, this.src, this.dst, this.paint);
      this.canvas.restore();
   }

   public final void drawRect(float x, float y, float w, float h) {
      if(!this.beginDraw()) {
         return;
      }

      this.paint.reset();
      this.paint.setColor(this.color);
      this.canvas.drawRect(x, y, x + w, y + h, this.paint);
      this.canvas.restore();
   }

   public final void drawLine(float x1, float y1, float x2, float y2) {
      if(!this.beginDraw()) {
         return;
      }

      this.paint.reset();
      this.paint.setAntiAlias(true);
      this.paint.setColor(this.color);
      this.canvas.drawLine(x1, y1, x2, y2, this.paint);
      this.canvas.restore();
   }

   /**
    * Shows the finished frame in the game view.
    */
   public final void finishFrame() {
      if(this.view != null && this.frame != null) {
         this.view.invalidate();
      }
   }

   public final void release() {
      if(this.view != null) {
         this.view.frame = null;
      }

      TextureLoader.discardAll();
      this.canvas = null;
      if(this.frame != null) {
         this.frame.recycle();
         this.frame = null;
      }
   }
}
