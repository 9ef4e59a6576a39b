package com.solvelix.adventuresmash;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a picture from a path the host can open (asset, monkey:// file or http). Safe to call
 * from a loader thread.
 */
class ImageLoader {
   public final boolean load(Image image, String path) {
      BaseApp app = BaseApp.getInstance();
      InputStream in = app != null ? app.openStream(path) : null;
      if(in == null) {
         return false;
      }

      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inPreferredConfig = Bitmap.Config.ARGB_8888;
      Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
      try {
         in.close();
      } catch (IOException e) {
      }

      image.bitmap = bitmap;
      return bitmap != null;
   }
}
