package com.solvelix.adventuresmash;

/**
 * A loaded sound effect, played on a channel by AudioDevice.playSample.
 */
class AudioSample extends Asset {
   final Renderer renderer;
   int soundId;

   AudioSample(Renderer renderer, SoundData data) {
      this.renderer = renderer;
      this.soundId = data.soundId;
   }

   public final void release() {
      if(this.soundId >= 0) {
         this.renderer.pool.unload(this.soundId);
         this.soundId = -1;
      }
   }
}
