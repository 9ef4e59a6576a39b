package com.solvelix.adventuresmash;

/**
 * A block of bytes; readInt(i) gives the byte at i.
 */
class DataBuffer {
   byte[] data = new byte[0];

   public final boolean reserve(int size) {
      if(size < 0) {
         return false;
      }

      try {
         this.data = new byte[size];
      } catch (OutOfMemoryError e) {
         return false;
      }

      return true;
   }

   /**
    * Replaces the bytes with those of a data or monkey:// file; false if it can't be read.
    */
   public final boolean load(String path) {
      byte[] bytes = BaseApp.getInstance().readBytes(PathUtils.resolve(path));
      if(bytes == null) {
         return false;
      }

      this.data = bytes;
      return true;
   }

   public final int size() {
      return this.data.length;
   }

   public final int readInt(int index) {
      return this.data[index];
   }

   public final void pokeByte(int index, byte value) {
      this.data[index] = value;
   }
}
