/*
 * Holds one art reference: resource path, opacity, frame, layer and a SoundInstance handle, all
 * set in one chainable call.
 */
package com.solvelix.adventuresmash;

class ArtSpec
{
   SoundInstance artRef;
   String artName;
   int layer;
   int frame;
   float opacity;

   ArtSpec()
   {
      opacity = 0;
      artRef = null;
      artName = "";
      frame = 0;
      layer = 0;
   }

   public final ArtSpec setArt( String resourcePath, float alpha, int frameIndex, int layerIndex, SoundInstance soundInstance )
   {
      artName = resourcePath;
      opacity = alpha;
      layer = layerIndex;
      frame = frameIndex;
      artRef = soundInstance;
      return this;
   }

   public final ArtSpec setArt( String resourcePath, float alpha, int frameIndex, float layerIndex, SoundInstance soundInstance )
   {
      // The cast truncates toward zero, so a layer of 2.9f becomes 2 and -0.5f becomes 0.
      setArt( resourcePath, alpha, frameIndex, ( (int)layerIndex ), soundInstance );
      return this;
   }
}
