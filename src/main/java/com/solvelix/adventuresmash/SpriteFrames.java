/*
 * Describes equal-sized frames cut from one Image, each frame a FrameRect origin, laid out as a
 * horizontal strip or as a grid inside another sheet's frame. Both init methods build the frames
 * and then call setFlags. setFlags trims borders, sets a centred offset and marks a sheet whose
 * one frame covers the whole image. A sheet made by subFrame shares its source's image, so release
 * disposes the image only on a sheet with no source.
 */
package com.solvelix.adventuresmash;

class SpriteFrames {
   static int   counter;
   Image image        = null;
   int   frameWidth      = 0;
   int   frameHeight     = 0;
   FrameRect[]     frames         = new FrameRect[0];
   int   flags            = 0;
   float offsetX          = 0.0F;
   float offsetY          = 0.0F;
   SpriteFrames        sourceFrame   = null;

   public final SpriteFrames self() {
      return this;
   }

   public final int setOffset(float offsetX, float offsetY) {
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      // Clears bit 1, so once setFlags has centred the offset, the flags no longer carry that bit.
      this.flags &= -2;
      return 0;
   }

   // Bit 2 and bit 4 trim a one-pixel border horizontally and vertically, bit 1 centres the offset.
   public final int setFlags(int flags) {
      this.flags = flags;
      FrameRect[] rects;
      int index;
      if((this.flags & 2) != 0) {
         rects = this.frames;

         for(index = 0; index < StringUtils.arrayLength(rects); ++index) {
            FrameRect rect = rects[index];
            ++rect.x;
         }

         // Each call with bit 2 trims again, since it acts on the current frames and width.
         this.frameWidth -= 2;
      }

      if((this.flags & 4) != 0) {
         rects = this.frames;

         for(index = 0; index < StringUtils.arrayLength(rects); ++index) {
            FrameRect rect = rects[index];
            ++rect.y;
         }

         this.frameHeight -= 2;
      }

      if((this.flags & 1) != 0) {
         this.setOffset((float)this.frameWidth / 2.0F, (float)this.frameHeight / 2.0F);
      }

      // Checked after trimming, so a trimmed frame never gets bit 65536.
      if(StringUtils.arrayLength(this.frames) == 1 && this.frames[0].x == 0 && this.frames[0].y == 0 && this.frameWidth == this.image.getWidth() && this.frameHeight == this.image.getHeight()) {
         this.flags |= 65536;
      }

      return 0;
   }

   public final SpriteFrames initStrip(Image image, int frameCount, int flags) {
      if(this.image != null) {
         StringUtils.fail("Image already initialized");
      }

      this.image = image;
      // Uses integer division. For example, 100 pixels over 3 frames gives 33-pixel frames at 0,
      // 33 and 66, leaving the last column unused. frameCount must be positive.
      this.frameWidth = this.image.getWidth() / frameCount;
      this.frameHeight = this.image.getHeight();
      this.frames = new FrameRect[frameCount];

      for(int index = 0; index < frameCount; ++index) {
         this.frames[index] = (new FrameRect()).init(this.frameWidth * index, 0);
      }

      this.setFlags(flags);
      return this;
   }

   public final SpriteFrames initSubFrames(Image image, int x, int y, int width, int height, int frameCount, int flags, SpriteFrames source, int baseX, int baseY, int surfaceWidth, int surfaceHeight) {
      if(this.image != null) {
         StringUtils.fail("Image already initialized");
      }

      this.image = image;
      this.sourceFrame = source;
      this.frameWidth = width;
      this.frameHeight = height;
      this.frames = new FrameRect[frameCount];

      for(int index = 0; index < frameCount; ++index) {
         // Wraps to the next row. For example, a surface 64 wide and frames 24 wide put frames at
         // x 0 and 24; then 48 + 24 > 64 moves the third frame to x 0, one row down.
         if(this.frameWidth + x > surfaceWidth) {
            x = 0;
            y += this.frameHeight;
         }

         if(this.frameWidth + x > surfaceWidth || this.frameHeight + y > surfaceHeight) {
            StringUtils.fail("Image frame outside surface");
         }

         // Origins are shifted by the source frame's position in the image.
         this.frames[index] = (new FrameRect()).init(x + baseX, y + baseY);
         x += this.frameWidth;
      }

      this.setFlags(flags);
      return this;
   }

   public final int release() {
      if(this.image != null && this.sourceFrame == null) {
         this.image.dispose();
         this.image = null;
      }

      return 0;
   }

   public final int getWidth() {
      return this.frameWidth;
   }

   public final int getHeight() {
      return this.frameHeight;
   }

   public final SpriteFrames subFrame(int x, int y, int width, int height, int frameCount, int flags) {
      // Only a single-frame sheet can be split, and the new grid is bounded by that frame's size.
      return StringUtils.arrayLength(this.frames) != 1 ? null : (new SpriteFrames()).self().initSubFrames(this.image, x, y, width, height, frameCount, flags, this, this.frames[0].x, this.frames[0].y, this.frameWidth, this.frameHeight);
   }
}
