package com.solvelix.adventuresmash;

/**
 * The sound channel calls, on the audio device set with NetworkState.setRenderer.
 */
class AudioDevice {
   /**
    * Reads a sound effect now; null when it can't be read.
    */
   public static AudioSample loadSample(String path) {
      SoundData data = new SoundData();
      if(!NetworkState.soundLoader().load(data, PathUtils.resolve(path))) {
         return null;
      }

      return new AudioSample(NetworkState.renderer, data);
   }

   public static int getChannelState(int channel) {
      return NetworkState.renderer.channelState(channel);
   }

   public static void stopChannel(int channel) {
      NetworkState.renderer.stopChannel(channel);
   }

   public static void setChannelVolume(int channel, float volume) {
      NetworkState.renderer.volumes[channel] = volume;
      NetworkState.renderer.applyVolume(channel);
   }

   public static void setChannelPan(int channel, float pan) {
      NetworkState.renderer.pans[channel] = pan;
      NetworkState.renderer.applyVolume(channel);
   }

   public static void playSample(AudioSample sample, int channel, int flags) {
      NetworkState.renderer.playSample(sample, channel, flags);
   }
}
