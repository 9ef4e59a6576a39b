/*
 * A named set of SpriteImage objects that loads each sprite by name. load and setPremultiplied
 * keep a reference count that retains or releases every sprite's texture. Between flush and close,
 * findRegion creates sprites instead of searching, and close trims the array to the number added.
 */
package com.solvelix.adventuresmash;

class SpriteSheet implements AtlasSource {
   String name = "";
   /**
    * Raised by load and lowered by setPremultiplied; textures are retained on the first load and
    * released when it reaches zero.
    */
   int refCount = 0;
   SpriteImage[] sprites = new SpriteImage[0];
   boolean locked = false;
   int spriteCount = 0;

   public final SpriteSheet init() {
      return this;
   }

   @Override
   public void load() {
      refCount += 1;
      // Only the first load retains the textures; later loads only count.
      if(refCount == 1) {
         for(int i = 0; i < StringUtils.arrayLength(sprites); i++) {
            sprites[i].retain();
         }
      }
   }

   @Override
   public void setPremultiplied(boolean premultiplied) {
      if(refCount != 0) {
         refCount -= 1;
         // Releases when the count reaches zero, or at once when premultiplied is true; after two
         // loads, one call with false leaves the count at 1 and releases nothing.
         if(premultiplied || refCount <= 0) {
            for(int i = 0; i < StringUtils.arrayLength(sprites); i++) {
               sprites[i].release();
            }
         }
      }

   }

   @Override
   public void flush() {
      locked = true;
   }

   @Override
   public void close() {
      if(spriteCount < StringUtils.arrayLength(sprites)) {
         sprites = (SpriteImage[])StringUtils.resizeArray(sprites, spriteCount, SpriteImage.class);
      }

      locked = false;
   }

   /**
    * Capacity grows to twice plus ten, so 0 becomes 10, then 30.
    */
   public Sprite addSprite(SpriteDef spriteDef, String name, int rotation, int x, int y, int width, int height, int originX, int originY, int anchorX) {
      String path = PathUtil.combine(this.name, name);
      SpriteImage sprite = (new SpriteImage()).load(name, path);
      if(spriteCount >= StringUtils.arrayLength(sprites)) {
         sprites = (SpriteImage[])StringUtils.resizeArray(sprites, StringUtils.arrayLength(sprites) * 2 + 10, SpriteImage.class);
      }

      sprites[spriteCount] = sprite;
      spriteCount += 1;
      return sprite;
   }

   /**
    * When not locked, searches by name and returns null if none matches; when locked, creates and
    * adds a new sprite of that name.
    */
   @Override
   public Sprite findRegion(String name) {
      Sprite sprite = null;
      if(!locked) {
         for(int i = 0; i < StringUtils.arrayLength(sprites); i++) {
            if(sprites[i].name.compareTo(name) == 0) {
               return sprites[i];
            }
         }
      } else {
         sprite = addSprite((SpriteDef)null, name, 0, 0, 0, 0, 0, 0, 0, 0);
      }

      return sprite;
   }
}
