package com.solvelix.adventuresmash;

/**
 * A sound read by a SoundLoader: its id in the audio device's sound pool.
 */
class SoundData {
   int soundId = -1;
}
