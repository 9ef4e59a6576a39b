/*
 * Forwards music and channel calls to one Renderer held in a static field, resolving plain music
 * paths into the game's data folder first.
 */
package com.solvelix.adventuresmash;

/**
 * The music calls and the audio device the game set up.
 */
class NetworkState {
   /**
    * Null until setRenderer runs, and every other method dereferences it, so setRenderer must come
    * first.
    */
   static Renderer renderer;

   public static void setRenderer(Renderer r) {
      renderer = r;
   }

   public static SoundLoader soundLoader() {
      return renderer.loader;
   }

   public static void play(String path, int flags) {
      renderer.playMusic(PathUtils.resolve(path), flags);
   }

   public static void setVolume(float volume) {
      renderer.setMusicVolume(volume);
   }

   /**
    * Reports 0 stopped, 1 playing or 2 paused.
    */
   public static int getState() {
      return renderer.musicState();
   }

   public static void stop() {
      renderer.stopMusic();
   }

   public static void pause() {
      renderer.pauseMusic();
   }

   public static void resume() {
      renderer.resumeMusic();
   }

   public static void pauseChannel(int channel) {
      renderer.pauseChannel(channel);
   }

   public static void resumeChannel(int channel) {
      renderer.resumeChannel(channel);
   }
}
