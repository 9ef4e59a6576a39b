package com.solvelix.adventuresmash;

/**
 * A managed picture, shared by name through TextureLoader. It is either a whole image or a
 * region of an atlas sheet. Users retain and release it; an unused one is freed when memory runs
 * low unless it is persistent or locked.
 */
class Texture extends Asset {
   static final int EMPTY = 0;
   static final int LOADING = 1;
   static final int LOADED = 2;
   static final int FAILED = 3;

   String name;
   volatile int state = EMPTY;
   Image image;
   Texture sheet;
   int regionX;
   int regionY;
   int width;
   int height;
   int refs;
   boolean persistent;
   boolean locked;
   boolean smooth = true;

   Texture(String name) {
      this.name = name;
   }

   Texture(String name, Texture sheet, int x, int y, int w, int h) {
      this.name = name;
      this.sheet = sheet;
      this.regionX = x;
      this.regionY = y;
      this.width = w;
      this.height = h;
   }

   /**
    * Reads the picture, on a loader thread when async. A region loads its sheet instead.
    */
   final void load(boolean async) {
      if(this.sheet != null) {
         if(this.sheet.state == EMPTY) {
            this.sheet.load(async);
         }

         return;
      }

      if(this.state == LOADING || this.state == LOADED) {
         return;
      }

      this.state = LOADING;
      if(async) {
         new Thread(new Runnable() {
            @Override
            public void run() {
               Texture.this.read();
            }
         }).start();
      } else {
         this.read();
      }
   }

   final void read() {
      Image img = new Image();
      if(GlMatrix.imageLoader().load(img, PathUtils.resolve(this.name))) {
         img.finishLoad();
         this.image = img;
         this.width = img.getWidth();
         this.height = img.getHeight();
         this.state = LOADED;
      } else {
         this.state = FAILED;
      }
   }

   final void free() {
      if(this.sheet == null && this.image != null && this.state == LOADED) {
         this.state = EMPTY;
         this.image.dispose();
         this.image = null;
      }
   }

   final Texture root() {
      return this.sheet != null ? this.sheet : this;
   }

   public final boolean isLoaded() {
      return this.root().state == LOADED;
   }

   public final boolean isLoading() {
      return this.root().state == LOADING;
   }

   public final boolean isReady() {
      return this.isLoaded();
   }

   public final boolean isEmpty() {
      return this.root().state == FAILED || this.getWidth() == 0;
   }

   public final int getWidth() {
      return this.isLoaded() ? this.width : 0;
   }

   public final int getHeight() {
      return this.isLoaded() ? this.height : 0;
   }

   public final int getPixelWidth() {
      return this.getWidth();
   }

   public final int getPixelHeight() {
      return this.getHeight();
   }

   // A region's users hold its sheet, the picture that low memory frees.
   public final void retain() {
      ++this.root().refs;
      if(this.root().state == EMPTY) {
         this.load(false);
      }
   }

   public final void release() {
      if(this.root().refs > 0) {
         --this.root().refs;
      }
   }

   public final void discard() {
      this.release();
   }

   public final void setPersistent(boolean persistent) {
      this.persistent = persistent;
   }

   public final void setLocked(boolean locked) {
      this.locked = locked;
   }

   public final void setSmooth(boolean smooth) {
      this.smooth = smooth;
   }

   public final void draw(float x, float y) {
      this.draw(x, y, 0, 0, this.width, this.height, 0.0F, 1.0F, 1.0F);
   }

   /**
    * Draws the part (sx, sy, sw, sh) of this picture at (x, y), turned by rotation degrees and
    * scaled by scaleX, scaleY about that point.
    */
   public final void draw(float x, float y, int sx, int sy, int sw, int sh, float rotation, float scaleX, float scaleY) {
      if(!this.isLoaded()) {
         return;
      }

      Texture root = this.root();
      boolean moved = rotation != 0.0F || scaleX != 1.0F || scaleY != 1.0F;
      if(moved) {
         GlMatrix.push();
         GlMatrix.translate(x, y);
         GlMatrix.rotate(rotation);
         GlMatrix.scale(scaleX, scaleY);
         x = 0.0F;
         y = 0.0F;
      }

      GlMatrix.drawImage(root.image, this.regionX + sx, this.regionY + sy, sw, sh, x, y, sw, sh, root.smooth && this.smooth);
      if(moved) {
         GlMatrix.pop();
      }
   }

   public final void drawRegion(float x, float y, int sx, int sy, int sw, int sh, float rotation, float scaleX, float scaleY) {
      this.draw(x, y, sx, sy, sw, sh, rotation, scaleX, scaleY);
   }
}
