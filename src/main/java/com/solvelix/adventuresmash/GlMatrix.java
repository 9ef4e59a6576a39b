/*
 * Keeps the 2D drawing state in one shared instance and hands it to the GameHandler device just
 * before each draw. Matrix calls multiply onto the current matrix, so each translate, rotate or
 * scale acts in the space already set up, and push and pop save and restore only the six matrix
 * values. Every drawing call first runs prepare, which copies matrix, colour and alpha to the
 * device and stops the call when no device is set. Pictures are loaded on the calling thread
 * through one shared ImageLoader and cut into frames by SpriteFrames.
 */
package com.solvelix.adventuresmash;

import android.graphics.Rect;

/**
 * The drawing state (2D matrix, colour, alpha) and the drawing calls. The matrix stack holds 32
 * entries; everything is drawn through the device, a GameHandler.
 */
class GlMatrix {
   /**
    * The single drawing state every static method reads and changes; reset restores it in place
    * rather than replacing the instance.
    */
   static GlMatrix current = new GlMatrix();
   /**
    * While this is null, prepare returns false and every draw call and setClip does nothing.
    */
   static GameHandler device;
   /**
    * Six floats per saved matrix, in the order ix, iy, jx, jy, tx, ty, so saved entry n starts at
    * index n*6.
    */
   static final float[] stack = new float[32 * 6];
   /**
    * Number of saved matrices, 0 to 32; push writes at depth*6 and pop reads back from
    * (depth-1)*6.
    */
   static int depth;
   static final ImageLoader loader = new ImageLoader();

   /**
    * Columns of the affine matrix: (ix, iy) is where the x unit lands, (jx, jy) the y unit and
    * (tx, ty) the origin; these start as the identity.
    */
   float ix = 1.0F;
   float iy = 0.0F;
   float jx = 0.0F;
   float jy = 1.0F;
   float tx = 0.0F;
   float ty = 0.0F;
   /**
    * Colour channels run 0..255 and alpha 0..1, the ranges GameHandler.setColor expects; push does
    * not save them, so pop leaves them as they were last set.
    */
   float red = 255.0F;
   float green = 255.0F;
   float blue = 255.0F;
   float alpha = 1.0F;

   /**
    * Back to the start state: identity matrix, white, opaque, empty stack and no clip.
    */
   static void reset() {
      GlMatrix m = current;
      m.ix = 1.0F;
      m.iy = 0.0F;
      m.jx = 0.0F;
      m.jy = 1.0F;
      m.tx = 0.0F;
      m.ty = 0.0F;
      m.red = 255.0F;
      m.green = 255.0F;
      m.blue = 255.0F;
      m.alpha = 1.0F;
      // Setting depth to 0 drops any saved matrices without restoring them.
      depth = 0;
      if(device != null) {
         device.setClip(null);
      }
   }

   public static void push() {
      if(depth == 32) {
         StringUtils.fail("Matrix stack overflow");
      }

      int i = depth * 6;
      GlMatrix m = current;
      stack[i] = m.ix;
      stack[i + 1] = m.iy;
      stack[i + 2] = m.jx;
      stack[i + 3] = m.jy;
      stack[i + 4] = m.tx;
      stack[i + 5] = m.ty;
      ++depth;
   }

   public static void pop() {
      if(depth == 0) {
         StringUtils.fail("Matrix stack underflow");
      }

      --depth;
      int i = depth * 6;
      GlMatrix m = current;
      m.ix = stack[i];
      m.iy = stack[i + 1];
      m.jx = stack[i + 2];
      m.jy = stack[i + 3];
      m.tx = stack[i + 4];
      m.ty = stack[i + 5];
   }

   /**
    * Multiplies the given matrix onto the right of the current one, so it acts first on drawn
    * points. Example: after translate(10, 0), scale(2, 2) gives ix 2 and tx 10, so the point (1,
    * 0) lands at x 12.
    */
   public static void transform(float a, float b, float c, float d, float e, float f) {
      GlMatrix m = current;
      float ix = a * m.ix + b * m.jx;
      float iy = a * m.iy + b * m.jy;
      float jx = c * m.ix + d * m.jx;
      float jy = c * m.iy + d * m.jy;
      float tx = e * m.ix + f * m.jx + m.tx;
      float ty = e * m.iy + f * m.jy + m.ty;
      m.ix = ix;
      m.iy = iy;
      m.jx = jx;
      m.jy = jy;
      m.tx = tx;
      m.ty = ty;
   }

   public static void translate(float x, float y) {
      transform(1.0F, 0.0F, 0.0F, 1.0F, x, y);
   }

   /**
    * Degrees; positive angles turn counter-clockwise on the y-down screen.
    */
   public static void rotate(float angle) {
      double r = Math.toRadians(angle);
      float c = (float)Math.cos(r);
      float s = (float)Math.sin(r);
      // At 90 degrees c is 0 and s is 1, so the x unit maps to (0, -1), pointing up the screen.
      transform(c, -s, s, c, 0.0F, 0.0F);
   }

   public static void scale(float x, float y) {
      transform(x, 0.0F, 0.0F, y, 0.0F, 0.0F);
   }

   /**
    * A fresh array each call, so changing it leaves the drawing state as it is.
    */
   public static float[] matrix() {
      GlMatrix m = current;
      return new float[]{m.ix, m.iy, m.jx, m.jy, m.tx, m.ty};
   }

   public static void setColor(float r, float g, float b) {
      current.red = r;
      current.green = g;
      current.blue = b;
   }

   public static float[] getColor() {
      return new float[]{current.red, current.green, current.blue};
   }

   public static void setAlpha(float a) {
      current.alpha = a;
   }

   public static float getAlpha() {
      return current.alpha;
   }

   static boolean prepare() {
      if(device == null) {
         return false;
      }

      GlMatrix m = current;
      // GameHandler.setMatrix reorders these six values into the row order of an
      // android.graphics.Matrix.
      device.setMatrix(m.ix, m.iy, m.jx, m.jy, m.tx, m.ty);
      device.setColor(m.red, m.green, m.blue, m.alpha);
      return true;
   }

   public static void draw(SpriteFrames image, float x, float y, int frame) {
      if(image == null || !prepare()) {
         return;
      }

      // frame must be a valid index into image.frames; the offset is subtracted so the sprite's
      // offset point lands on x, y, and the frame is drawn at its own size.
      FrameRect f = image.frames[frame];
      device.drawImage(image.image, f.x, f.y, image.frameWidth, image.frameHeight, x - image.offsetX, y - image.offsetY, image.frameWidth, image.frameHeight, true);
   }

   public static void draw(SpriteFrames image, float x, float y, int sx, int sy, int sw, int sh, int frame) {
      if(image == null || !prepare()) {
         return;
      }

      // sx and sy count from the frame's corner; the part is drawn unscaled where the full frame's
      // corner would be.
      FrameRect f = image.frames[frame];
      device.drawImage(image.image, f.x + sx, f.y + sy, sw, sh, x - image.offsetX, y - image.offsetY, sw, sh, true);
   }

   /**
    * image may be null here; the device draws nothing for a null image or one without a bitmap.
    */
   static void drawImage(Image image, int sx, int sy, int sw, int sh, float x, float y, float w, float h, boolean smooth) {
      if(prepare()) {
         device.drawImage(image, sx, sy, sw, sh, x, y, w, h, smooth);
      }
   }

   public static void drawLine(float x1, float y1, float x2, float y2) {
      if(prepare()) {
         device.drawLine(x1, y1, x2, y2);
      }
   }

   /**
    * Fills the rect with the current colour and alpha.
    */
   public static void setBounds(float x, float y, float w, float h) {
      if(prepare()) {
         device.drawRect(x, y, w, h);
      }
   }

   /**
    * Clips later drawing to the rect, given in the current matrix's space, until the next
    * setClip or the start of the next frame.
    */
   public static void setClip(float x, float y, float w, float h) {
      if(device == null) {
         return;
      }

      // The rect's four corners go through the current matrix and their bounding box becomes the
      // clip, so under rotation it is the axis-aligned box around the turned rect. Example: with
      // scale(2, 2), setClip(5, 5, 10, 10) clips to the box from 10, 10 to 30, 30.
      GlMatrix m = current;
      float[] xs = new float[4];
      float[] ys = new float[4];
      float[] px = {x, x + w, x, x + w};
      float[] py = {y, y, y + h, y + h};
      for(int i = 0; i < 4; ++i) {
         xs[i] = m.ix * px[i] + m.jx * py[i] + m.tx;
         ys[i] = m.iy * px[i] + m.jy * py[i] + m.ty;
      }

      float left = Math.min(Math.min(xs[0], xs[1]), Math.min(xs[2], xs[3]));
      float right = Math.max(Math.max(xs[0], xs[1]), Math.max(xs[2], xs[3]));
      float top = Math.min(Math.min(ys[0], ys[1]), Math.min(ys[2], ys[3]));
      float bottom = Math.max(Math.max(ys[0], ys[1]), Math.max(ys[2], ys[3]));
      // Replaces any earlier clip instead of intersecting with it; each edge is rounded to a whole
      // pixel.
      device.setClip(new Rect(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom)));
   }

   /**
    * Loads a picture now and cuts it into frameCount frames side by side; null if it can't be
    * read. flags as SpriteFrames.setFlags.
    */
   public static SpriteFrames loadTexture(String path, int frameCount, int flags) {
      Image image = new Image();
      // Decodes on the calling thread; false when the host can't open the path or the bitmap
      // doesn't decode.
      if(!loader.load(image, PathUtils.resolve(path))) {
         return null;
      }

      // Lets Android prepare the bitmap before the strip is cut and first drawn.
      image.finishLoad();
      return (new SpriteFrames()).self().initStrip(image, frameCount, flags);
   }

   /**
    * Gives the same result as loadTexture for the same arguments.
    */
   public static SpriteFrames loadSprite(String path, int frameCount, int flags) {
      return loadTexture(path, frameCount, flags);
   }

   /**
    * The same loader loadTexture uses.
    */
   public static ImageLoader imageLoader() {
      return loader;
   }
}
