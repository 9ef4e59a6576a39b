/*
 * Draws a texture either whole, stretched by the widget's scale, or cut into slices whose corners
 * keep a fixed scale while one-pixel strips stretch to fill the widget. setInsets records the
 * inset fractions and corner scales and decides which axes are sliced. layout turns those values
 * and the current size into slice offsets and stretch factors, and drawSlices issues the
 * drawRegion calls that use them. While a texture loaded by name is not yet ready, layout does
 * nothing and update keeps polling onTextureReady, which lays out once it is ready; size changes
 * and reattachment also rerun the layout.
 */
package com.solvelix.adventuresmash;

class NineSliceSprite extends Widget {
   Texture sprite;
   /**
    * True from loading a texture until onTextureReady finds it ready; layout does nothing while it
    * is set.
    */
   boolean loaded;
   /**
    * Bit 1 slices the horizontal axis and bit 2 the vertical one, as setInsets derives them from
    * the inset fractions.
    */
   int sliceMode;
   /**
    * Starts as sliceMode in layout and loses an axis bit when that axis is too small to slice;
    * zero draws the texture whole.
    */
   int drawMode;
   /**
    * Corner scale along x; minScale is the one along y. setInsets gives both the same value, and
    * layout shrinks only local copies of them.
    */
   float scale;
   float minScale;
   /**
    * Fraction of the texture width taken by the left part; fracY does the same for the top part's
    * height.
    */
   float fracX;
   /**
    * Source columns left of the stretched strip; centerW counts the columns from the strip to the
    * right edge, including the strip column itself.
    */
   float cornerW;
   float centerW;
   float leftW;
   float rightW;
   /**
    * stretchX, centerStretch and rightStretch scale the left, middle and right pieces.
    * centerStretch is the width the one-column strip is drawn over, or the whole-texture x scale
    * when the x axis is not sliced.
    */
   float stretchX;
   float centerStretch;
   float rightStretch;
   float fracY;
   float cornerH;
   float centerH;
   float topH;
   float bottomH;
   float midStretch;
   float rowStretch;
   float bottomStretch;
   /**
    * Bit 16 overlaps the centre strip, bit 32 forces corner scales of 1, and setup reads bits 1
    * and 2 to choose which insets to pass.
    */
   int flags;
   String textureName;

   public NineSliceSprite() {
      super();
      this.sprite = null;
      this.loaded = false;
      this.sliceMode = 0;
      this.drawMode = 0;
      this.scale = 0f;
      this.minScale = 0f;
      this.fracX = 0f;
      this.cornerW = 0f;
      this.centerW = 0f;
      this.leftW = 0f;
      this.rightW = 0f;
      this.stretchX = 0f;
      this.centerStretch = 0f;
      this.rightStretch = 0f;
      this.fracY = 0f;
      this.cornerH = 0f;
      this.centerH = 0f;
      this.topH = 0f;
      this.bottomH = 0f;
      this.midStretch = 0f;
      this.rowStretch = 0f;
      this.bottomStretch = 0f;
      this.flags = 0;
      this.textureName = "";
   }

   @Override
   public final float getWidth() {
      return super.getWidth();
   }

   @Override
   public final float getHeight() {
      return super.getHeight();
   }

   @Override
   public final int setWidth(float value) {
      // Layout reruns only on a real change, so setting the same width does no work.
      if(value != this.getWidth()) {
         super.setWidth(value);
         this.layout();
      }

      return 0;
   }

   public final float round(float value) {
      // Rounds half up for values of zero or more: 2.5 gives 3 and 2.4 gives 2.
      return ((float)(((int)(value + 0.5f))));
   }

   // Splits the texture into corner and centre slices for every axis that is sliced.
   public final int layout() {
      float scaleY;
      float scaleX;
      float textureWidth;
      float scale = this.scale;
      float minScale = this.minScale;
      // Runs only when a texture is present and ready, because loaded stays true until
      // onTextureReady sees it ready.
      if(this.sprite != null && !this.loaded) {
         textureWidth = this.sprite.getPixelWidth();
         float textureHeight = this.sprite.getPixelHeight();
         // Whole-texture scale. A texture that already matches the size, or one of zero width,
         // keeps scale 1, so there is no division by zero.
         if(textureWidth == this.getWidth() || textureWidth == 0f) {
            scaleX = 1f;
         }
         else {
            scaleX = this.getWidth() / textureWidth;
         }

         if(textureHeight == this.getHeight() || textureHeight == 0f) {
            scaleY = 1f;
         }
         else {
            scaleY = this.getHeight() / textureHeight;
         }

         this.drawMode = this.sliceMode;
         if(this.sliceMode != 0) {
            // With both axes sliced, both corner scales shrink by the same factor so corners fit.
            // A width of 50 on a 100-pixel texture at scale 1 draws both at 0.5; the scales that
            // setInsets stored stay, so a wider size gets its full corners back.
            if((this.sliceMode & 3) == 3) {
               if(this.getWidth() < scale * textureWidth) {
                  float fitScale = this.getWidth() / textureWidth;
                  minScale = fitScale / scale * minScale;
                  scale = fitScale;
               }

               if(this.getHeight() < minScale * textureHeight) {
                  float fitScale = this.getHeight() / textureHeight;
                  scale = fitScale / minScale * scale;
                  minScale = fitScale;
               }
            }

            if((this.sliceMode & 1) == 1) {
               this.cornerW = this.round(this.fracX * textureWidth);
               this.centerW = textureWidth - this.cornerW;
               // The width must strictly exceed the scaled texture width, and both parts must be
               // at least one pixel. Otherwise bit 1 leaves drawMode and the texture is stretched
               // across x as a whole.
               if(!(this.getWidth() > scale * textureWidth && this.cornerW >= 1f && this.centerW >= 1f)) {
                  --this.drawMode;
                  this.centerStretch = scaleX;
                  this.cornerW = textureWidth;
                  this.centerW = textureWidth;
               }
               else {
                  // Example: a 100-pixel texture with fracX 0.3, scale 1 and width 250 gives
                  // cornerW 30, centerW 70, leftW 30, rightW 180, stretchX 1, centerStretch 150
                  // and rightStretch 1. The left part covers 0 to 30, the strip 30 to 180 and the
                  // right part 180 to 250.
                  this.leftW = this.round(this.cornerW * scale);
                  this.rightW = this.round(this.getWidth() - this.centerW * scale);
                  this.stretchX = this.leftW / this.cornerW;
                  this.centerStretch = this.rightW - this.leftW;
                  this.rightStretch = (this.getWidth() - this.rightW) / this.centerW;
               }
            }
            else {
               // With x unsliced, these whole-texture values let the rows of drawMode 2 span the
               // full width at the widget's x scale.
               this.centerStretch = scaleX;
               this.cornerW = textureWidth;
               this.centerW = textureWidth;
            }

            if((this.sliceMode & 2) == 2) {
               this.cornerH = this.round(this.fracY * textureHeight);
               this.centerH = textureHeight - this.cornerH;
               // Same rule as the x axis, using the y corner scale.
               if(!(this.getHeight() > minScale * textureHeight && this.cornerH >= 1f && this.centerH >= 1f)) {
                  this.drawMode -= 2;
                  this.rowStretch = scaleY;
                  this.cornerH = textureHeight;
                  this.centerH = textureHeight;
               }
               else {
                  // topH and bottomH are the y offsets where the stretched row and the bottom part
                  // start. midStretch scales the top part, and rowStretch is the height the
                  // one-row strip is drawn over.
                  this.topH = this.round(this.cornerH * minScale);
                  this.bottomH = this.round(this.getHeight() - this.centerH * minScale);
                  this.midStretch = this.topH / this.cornerH;
                  this.rowStretch = this.bottomH - this.topH;
                  this.bottomStretch = (this.getHeight() - this.bottomH) / this.centerH;
               }
            }
            else {
               // Likewise, the columns of drawMode 1 span the full height at the widget's y scale.
               this.rowStretch = scaleY;
               this.cornerH = textureHeight;
               this.centerH = textureHeight;
            }
         }

         // Slices carry their own stretch, so the widget scale stays 1; only a whole texture is
         // stretched through the widget scale.
         if(this.drawMode != 0) {
            this.setScaleX(1f);
            this.setScaleY(1f);
         }
         else {
            this.setScaleX(scaleX);
            this.setScaleY(scaleY);
         }

         // Overlap the centre slice by one pixel on each side to hide seams
         if((this.flags & 16) == 16) {
            // A drawMode bit is set only when this call has just recomputed the offsets and
            // stretch for that axis, so the one-pixel shift is never applied twice.
            if((this.drawMode & 1) == 1) {
               this.leftW = this.leftW - 1f;
               this.centerStretch = this.centerStretch + 2f;
            }

            if((this.drawMode & 2) == 2) {
               this.topH = this.topH - 1f;
               this.rowStretch = this.rowStretch + 2f;
            }
         }
      }

      return 0;
   }

   @Override
   public final int setHeight(float value) {
      if(value != this.getHeight()) {
         super.setHeight(value);
         this.layout();
      }

      return 0;
   }

   public final NineSliceSprite setTag(int poolIndex) {
      super.withPoolTag(poolIndex);
      return this;
   }

   public static Object obtain() {
      ObjectPool pool = PooledObject.poolAt(12);
      return pool.size() > 0 ? pool.pop() : new NineSliceSprite().setTag(12);
   }

   public final int onTextureReady() {
      if(this.loaded && this.sprite != null && this.sprite.isReady()) {
         this.loaded = false;
         // A widget whose width and height are both zero takes the texture's pixel size.
         if(this.getWidth() == 0f && this.getHeight() == 0f) {
            if(this.sprite != null) {
               this.resize(this.sprite.getPixelWidth(), this.sprite.getPixelHeight());
            }
            else {
               this.layout();
            }
         }
         else {
            this.layout();
         }
      }

      return 0;
   }

   public final int loadTexture() {
      if(this.sprite != null) {
         // The previous texture is given back before a new one is taken.
         this.sprite.discard();
      }

      if(this.textureName.length() != 0) {
         this.sprite = TextureLoader.load(Widget.imageFile(this.textureName), false, true);
         // Retained here, and given back through discard in loadTexture, reset and
         // releaseTextures.
         this.sprite.retain();
         this.loaded = true;
         // Tries to lay out at once in case the texture is already ready; otherwise update retries
         // each frame.
         this.onTextureReady();
      }
      else {
         this.sprite = null;
         this.loaded = false;
      }

      return 0;
   }

   public final int setTextureName(String name) {
      this.textureName = name;
      this.loadTexture();
      return 0;
   }

   public final int setInsets(float insetX, float insetY, float scaleX, float scaleY) {
      // Flag 32 ignores the given scales and keeps corners at their pixel size.
      if((this.flags & 32) == 32) {
         scaleX = 1f;
         scaleY = 1f;
      }

      this.fracX = insetX;
      this.fracY = insetY;
      // Both corner scales take the smaller scale, so x and y corners scale alike: scaleX 0.8 and
      // scaleY 0.6 give 0.6 for both.
      if(scaleX < scaleY) {
         this.scale = scaleX;
         this.minScale = scaleX;
      }
      else {
         this.scale = scaleY;
         this.minScale = scaleY;
      }

      this.sliceMode = 0;
      // Only fractions strictly between 0 and 1 slice an axis: fracX 0.3 with fracY 0 gives
      // sliceMode 1.
      if(this.fracX > 0f && this.fracX < 1f) {
         ++this.sliceMode;
      }

      if(this.fracY > 0f && this.fracY < 1f) {
         this.sliceMode += 2;
      }

      this.layout();
      return 0;
   }

   public final int setup(Widget parent, int index, float x, float y, float width, float height, String textureName, int flags, float insetX, float insetY, float scaleX, float scaleY, int tint) {
      super.init(parent, index, x, y, width, height, 0f, 0f, 1f, 1f, 0f, 0, 1f, 16777215);
      this.setTextureName(textureName);
      this.setTint(tint);
      // Flags are stored before setInsets, which reads bit 32 and whose layout reads bit 16.
      this.flags = flags;
      // Low bits 3 or 0 slice by both insets, 1 only by insetX and 2 only by insetY, because a
      // zero inset turns that axis off.
      if((flags & 3) == 3 || (flags & 3) == 0) {
         this.setInsets(insetX, insetY, scaleX, scaleY);
      }
      else if((flags & 1) == 1) {
         this.setInsets(insetX, 0f, scaleX, scaleY);
      }
      else {
         if((flags & 2) != 0x2) {
            return 0;
         }

         this.setInsets(0f, insetY, scaleX, scaleY);
      }

      return 0;
   }

   public final int setup(Widget parent, int index, Widget2 config, String textureName, int flags, float insetX, float insetY, float scaleX, float scaleY, int tint) {
      // This form always passes both insets.
      super.init(parent, index, config, 0f, 0f, 1f, 1f, 0f, 0, 1f, 16777215);
      this.setTextureName(textureName);
      this.setTint(tint);
      this.flags = flags;
      this.setInsets(insetX, insetY, scaleX, scaleY);
      return 0;
   }

   public static NineSliceSprite create(Widget parent, int index, float x, float y, float width, float height, String textureName, int flags, float insetX, float insetY, float scaleX, float scaleY, int tint) {
      NineSliceSprite sprite = StringUtils.cast(NineSliceSprite.class, NineSliceSprite.obtain());
      sprite.setup(parent, index, x, y, width, height, textureName, flags, insetX, insetY, scaleX, scaleY, tint);
      return sprite;
   }

   public static NineSliceSprite create(Widget parent, int index, Widget2 config, String textureName, int flags, float insetX, float insetY, float scaleX, float scaleY, int tint) {
      NineSliceSprite sprite = StringUtils.cast(NineSliceSprite.class, NineSliceSprite.obtain());
      sprite.setup(parent, index, config, textureName, flags, insetX, insetY, scaleX, scaleY, tint);
      return sprite;
   }

   public final Texture getSprite() {
      return this.sprite;
   }

   @Override
   public final int reset() {
      this.textureName = "";
      if(this.sprite != null) {
         this.sprite.discard();
      }

      this.sprite = null;
      this.loaded = false;
      this.fracX = 0f;
      this.fracY = 0f;
      this.sliceMode = 0;
      this.drawMode = 0;
      this.scale = 0f;
      this.minScale = 0f;
      this.cornerW = 0f;
      this.centerW = 0f;
      this.cornerH = 0f;
      this.centerH = 0f;
      this.leftW = 0f;
      this.topH = 0f;
      this.rightW = 0f;
      this.bottomH = 0f;
      this.stretchX = 0f;
      this.rightStretch = 0f;
      this.centerStretch = 0f;
      this.midStretch = 0f;
      this.bottomStretch = 0f;
      this.rowStretch = 0f;
      return 0;
   }

   @Override
   public final int update(float delta) {
      super.update(delta);
      // Keeps polling until a pending texture is ready.
      if(this.loaded) {
         this.onTextureReady();
      }

      return 0;
   }

   @Override
   public final int onAttach(Widget2 config, float value) {
      super.onAttach(config, value);
      if(this.getConfig() != null) {
         // Keeps the inset fractions and takes new corner scales from the attached config.
         this.setInsets(this.fracX, this.fracY, this.getConfig().getScaleX(), this.getConfig().getScaleY());
      }

      return 0;
   }

   public final int drawSlices() {
      // Each row and column has three parts. The left or top part is drawn at its corner scale, a
      // single source column or row at the corner edge is stretched over the middle, and the rest
      // of the texture is drawn from the right or bottom offset.
      if(this.drawMode == 3) {
         this.sprite.drawRegion(0f, 0f, 0, 0, ((int)this.cornerW), ((int)this.cornerH), 0f, this.stretchX, this.midStretch);
         this.sprite.drawRegion(this.leftW, 0f, ((int)this.cornerW), 0, 1, ((int)this.cornerH), 0f, this.centerStretch, this.midStretch);
         this.sprite.drawRegion(this.rightW, 0f, ((int)this.cornerW), 0, ((int)this.centerW), ((int)this.cornerH), 0f, this.rightStretch, this.midStretch);
         this.sprite.drawRegion(0f, this.topH, 0, ((int)this.cornerH), ((int)this.cornerW), 1, 0f, this.stretchX, this.rowStretch);
         this.sprite.drawRegion(this.leftW, this.topH, ((int)this.cornerW), ((int)this.cornerH), 1, 1, 0f, this.centerStretch, this.rowStretch);
         this.sprite.drawRegion(this.rightW, this.topH, ((int)this.cornerW), ((int)this.cornerH), ((int)this.centerW), 1, 0f, this.rightStretch, this.rowStretch);
         this.sprite.drawRegion(0f, this.bottomH, 0, ((int)this.cornerH), ((int)this.cornerW), ((int)this.centerH), 0f, this.stretchX, this.bottomStretch);
         this.sprite.drawRegion(this.leftW, this.bottomH, ((int)this.cornerW), ((int)this.cornerH), 1, ((int)this.centerH), 0f, this.centerStretch, this.bottomStretch);
         this.sprite.drawRegion(this.rightW, this.bottomH, ((int)this.cornerW), ((int)this.cornerH), ((int)this.centerW), ((int)this.centerH), 0f, this.rightStretch, this.bottomStretch);
      }
      else if(this.drawMode == 1) {
         // Only x is sliced: three columns cover the full texture height, stretched in y by
         // rowStretch, which here is height over texture height.
         this.sprite.drawRegion(0f, 0f, 0, 0, ((int)this.cornerW), ((int)this.cornerH), 0f, this.stretchX, this.rowStretch);
         this.sprite.drawRegion(this.leftW, 0f, ((int)this.cornerW), 0, 1, ((int)this.cornerH), 0f, this.centerStretch, this.rowStretch);
         this.sprite.drawRegion(this.rightW, 0f, ((int)this.cornerW), 0, ((int)this.centerW), ((int)this.cornerH), 0f, this.rightStretch, this.rowStretch);
      }
      else if(this.drawMode == 2) {
         // Only y is sliced: three rows cover the full texture width, stretched in x by
         // centerStretch, which here is width over texture width.
         this.sprite.drawRegion(0f, 0f, 0, 0, ((int)this.cornerW), ((int)this.cornerH), 0f, this.centerStretch, this.midStretch);
         this.sprite.drawRegion(0f, this.topH, 0, ((int)this.cornerH), ((int)this.cornerW), 1, 0f, this.centerStretch, this.rowStretch);
         this.sprite.drawRegion(0f, this.bottomH, 0, ((int)this.cornerH), ((int)this.cornerW), ((int)this.centerH), 0f, this.centerStretch, this.bottomStretch);
      }

      return 0;
   }

   // A closed screen's slices give back their texture, and take it again when drawn again.
   @Override
   final void releaseTextures() {
      super.releaseTextures();
      if(this.sprite != null) {
         this.sprite.discard();
         this.sprite = null;
      }
   }

   @Override
   public final int draw() {
      // A texture given back by releaseTextures is loaded again on the next draw.
      if(this.sprite == null && this.textureName.length() != 0) {
         this.loadTexture();
      }
      if(this.sprite != null) {
         if(this.drawMode != 0) {
            this.drawSlices();
         }
         else {
            this.sprite.draw(0f, 0f);
         }
      }

      return 0;
   }

   public final int setSize(float scaleX, float scaleY) {
      // Keeps the inset fractions and replaces the corner scales, which also reruns layout.
      this.setInsets(this.fracX, this.fracY, scaleX, scaleY);
      return 0;
   }
}
