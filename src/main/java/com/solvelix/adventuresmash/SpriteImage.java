/*
 * One texture-backed sprite whose region is the whole texture, with no offsets. load resolves the
 * image path, draw applies the transforms on the GL matrix stack, and retain and release pass
 * straight to the texture, as SpriteSheet uses them.
 */
package com.solvelix.adventuresmash;

class SpriteImage implements Sprite {
   Texture texture = null;
   String name = "";

   @Override
   public int getWidth() {
      return texture.getWidth();
   }

   /**
    * Uses path plus .png when that file exists, otherwise the name from
    * AssetManager.resolveImageName; the path ui/btn tries ui/btn.png first.
    */
   public final SpriteImage load(String name, String path) {
      this.name = name;
      texture = TextureLoader.load(TextureLoader.exists(path + ".png")?path + ".png":AssetManager.resolveImageName(path), true, true);
      return this;
   }

   /**
    * Order matters: translate, parent rotation and scale, own rotation and scale, then offset, so
    * the offset is applied in fully transformed space. Steps that would change nothing are
    * skipped, push and pop keep the changes local, and without a texture nothing is drawn.
    */
   @Override
   public void draw(float x, float y, float rotation, float scaleX, float scaleY, float parentRotation, float parentScaleX, float parentScaleY, float offsetX, float offsetY, float[] vertices) {
      if(texture != null) {
         GlMatrix.push();
         GlMatrix.translate(x, y);
         if(parentRotation != 0.0f) {
            GlMatrix.rotate(parentRotation);
         }

         if(parentScaleX != 1.0f || parentScaleY != 1.0f) {
            GlMatrix.scale(parentScaleX, parentScaleY);
         }

         if(rotation != 0.0f) {
            GlMatrix.rotate(rotation);
         }

         if(scaleX != 1.0f || scaleY != 1.0f) {
            GlMatrix.scale(scaleX, scaleY);
         }

         GlMatrix.translate(offsetX, offsetY);
         texture.draw(0.0f, 0.0f);
         GlMatrix.pop();
      }

   }

   @Override
   public int getHeight() {
      return texture.getHeight();
   }

   @Override
   public int getOffsetX() {
      return 0;
   }

   @Override
   public int getOffsetY() {
      return 0;
   }

   @Override
   public int getRegionWidth() {
      return texture.getWidth();
   }

   @Override
   public int getRegionHeight() {
      return texture.getHeight();
   }

   @Override
   public boolean isLoaded() {
      return texture.isLoaded();
   }

   public int retain() {
      if(texture != null) {
         texture.retain();
      }

      return 0;
   }

   public int release() {
      if(texture != null) {
         texture.release();
      }

      return 0;
   }
}
