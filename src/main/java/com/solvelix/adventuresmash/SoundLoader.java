/*
 * Loads one sound into the renderer's sound pool and stores the pool id in the given SoundData. A
 * bundled asset is opened through a file descriptor; any other path is resolved to a file and
 * loaded only if that file exists. load returns whether a usable id came back.
 */
package com.solvelix.adventuresmash;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;

/**
 * Reads a sound into the audio device's sound pool: an asset (monkey://data/) or a monkey://
 * file.
 */
class SoundLoader {
   final Renderer renderer;

   SoundLoader(Renderer renderer) {
      this.renderer = renderer;
   }

   public final boolean load(SoundData data, String path) {
      // Reset first, so a skipped or failed load leaves -1, which the final check reports as
      // false.
      data.soundId = -1;
      GameEngine engine = (GameEngine)BaseApp.getInstance();
      // A non-null result selects the asset branch; null falls through to a resolved file path.
      String asset = GameEngine.assetPath(path);
      try {
         if(asset != null) {
            AssetFileDescriptor fd = engine.activity.getAssets().openFd(asset);
            data.soundId = this.renderer.pool.load(fd, 1);
            fd.close();
         } else {
            String file = engine.resolvePath(path);
            // An empty resolved path or a missing file skips the load, and the id stays -1.
            if(file.length() != 0 && new java.io.File(file).exists()) {
               data.soundId = this.renderer.pool.load(file, 1);
            }
         }
      } catch (IOException e) {
      }

      // Only an id above zero counts as loaded, so an id of 0 is reported as failure too.
      return data.soundId > 0;
   }
}
