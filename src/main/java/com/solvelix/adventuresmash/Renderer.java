package com.solvelix.adventuresmash;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

/**
 * The audio device: 32 sound channels on a SoundPool and one music track on a MediaPlayer.
 * pause/resume stop and restart all of it while the activity is away.
 */
class Renderer {
   static final int CHANNELS = 32;

   final SoundPool pool;
   final SoundLoader loader;
   final int[] streams = new int[CHANNELS];
   final int[] states = new int[CHANNELS];
   final float[] volumes = new float[CHANNELS];
   final float[] pans = new float[CHANNELS];
   final boolean[] loops = new boolean[CHANNELS];
   MediaPlayer music;
   int musicState;
   float musicVolume = 1.0F;

   Renderer() {
      this.pool = new SoundPool(CHANNELS, AudioManager.STREAM_MUSIC, 0);
      this.loader = new SoundLoader(this);
      for(int i = 0; i < CHANNELS; ++i) {
         this.volumes[i] = 1.0F;
      }
   }

   /**
    * Same as GlMatrix.translate.
    */
   public static void translate(float x, float y) {
      GlMatrix.translate(x, y);
   }

   public final void pause() {
      for(int i = 0; i < CHANNELS; ++i) {
         if(this.states[i] == 1) {
            this.pool.pause(this.streams[i]);
            this.states[i] = 5;
         }
      }

      if(this.musicState == 1) {
         this.music.pause();
         this.musicState = 5;
      }
   }

   public final void resume() {
      for(int i = 0; i < CHANNELS; ++i) {
         if(this.states[i] == 5) {
            this.pool.resume(this.streams[i]);
            this.states[i] = 1;
         }
      }

      if(this.musicState == 5) {
         this.music.start();
         this.musicState = 1;
      }
   }

   /**
    * 0 stopped, 1 playing, 2 paused by the game (5 inside: paused while the activity is away).
    * SoundPool can't tell when a sound ends, so only a looped one counts as playing.
    */
   final int channelState(int channel) {
      int s = this.states[channel];
      if(s == 1 && !this.loops[channel]) {
         return 0;
      }

      return s == 5 ? 2 : s;
   }

   final void stopChannel(int channel) {
      if(this.states[channel] != 0) {
         this.pool.stop(this.streams[channel]);
         this.states[channel] = 0;
      }
   }

   final void pauseChannel(int channel) {
      if(this.states[channel] == 1) {
         this.pool.pause(this.streams[channel]);
         this.states[channel] = 2;
      }
   }

   final void resumeChannel(int channel) {
      if(this.states[channel] == 2) {
         this.pool.resume(this.streams[channel]);
         this.states[channel] = 1;
      }
   }

   final void applyVolume(int channel) {
      float v = this.volumes[channel];
      float p = this.pans[channel];
      float left = p > 0.0F ? v * (1.0F - p) : v;
      float right = p < 0.0F ? v * (1.0F + p) : v;
      if(this.states[channel] != 0) {
         this.pool.setVolume(this.streams[channel], left, right);
      }
   }

   /**
    * flags bit 1 loops the sound.
    */
   final void playSample(AudioSample sample, int channel, int flags) {
      this.stopChannel(channel);
      if(sample == null || sample.soundId < 0) {
         return;
      }

      this.streams[channel] = this.pool.play(sample.soundId, this.volumes[channel], this.volumes[channel], 0, (flags & 1) != 0 ? -1 : 0, 1.0F);
      this.states[channel] = 1;
      this.loops[channel] = (flags & 1) != 0;
      this.applyVolume(channel);
   }

   /**
    * Plays the music file at path (asset or monkey:// file); flags bit 1 loops it. A file that
    * can't be opened leaves the music stopped.
    */
   final void playMusic(String path, int flags) {
      this.stopMusic();
      GameEngine engine = (GameEngine)BaseApp.getInstance();
      MediaPlayer player = new MediaPlayer();
      try {
         String asset = GameEngine.assetPath(path);
         if(asset != null) {
            AssetFileDescriptor fd = engine.activity.getAssets().openFd(asset);
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
         } else {
            player.setDataSource(engine.resolvePath(path));
         }

         player.setLooping((flags & 1) != 0);
         player.prepare();
         player.setVolume(this.musicVolume, this.musicVolume);
         player.start();
      } catch (Exception e) {
         player.release();
         return;
      }

      this.music = player;
      this.musicState = 1;
   }

   final void stopMusic() {
      if(this.music != null) {
         this.music.release();
         this.music = null;
      }

      this.musicState = 0;
   }

   final void pauseMusic() {
      if(this.musicState == 1) {
         this.music.pause();
         this.musicState = 2;
      }
   }

   final void resumeMusic() {
      if(this.musicState == 2) {
         this.music.start();
         this.musicState = 1;
      }
   }

   /**
    * 1 while the music plays; a track that ended on its own counts as stopped.
    */
   final int musicState() {
      if(this.musicState == 1 && !this.music.isLooping() && !this.music.isPlaying()) {
         this.stopMusic();
      }

      return this.musicState == 5 ? 2 : this.musicState;
   }

   final void setMusicVolume(float volume) {
      this.musicVolume = volume;
      if(this.music != null) {
         this.music.setVolume(volume, volume);
      }
   }
}
