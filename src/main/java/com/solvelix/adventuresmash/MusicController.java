/*
 * Static player for the current Animator's sounds, owned by one BattleScreen at a time. setCurrent
 * stops whatever was playing and installs a spec. update, called with elapsed seconds, restarts
 * the loop sound on its timer and plays random sounds after random delays. markOwnerHidden pauses
 * only the random sounds, and clearIfOwner tears everything down only when called by the screen
 * that installed the spec.
 */
package com.solvelix.adventuresmash;

class MusicController
{
	static BattleScreen owner;
        static boolean ownerHidden;
	static SoundInstance musicHandle;
	static float musicTimer;
	static SoundInstance ambientHandle;
	static float ambientTimer;
	static Animator currentSpec;

	public static int stopMusic()
	{
            if(musicHandle != null) {
                musicHandle.isActive();
                musicHandle.recycle();
                musicHandle = null;
                musicTimer = 0.0f;
            }
            return 0;
	}

	public static int update(float deltaSecs)
	{
            if(currentSpec != null) {
                // The loop sound replays every loopTime seconds; a loopTime of 0 leaves the timer
                // at 0, so the sound plays once.
                if(musicTimer > 0.0f) {
                    musicTimer -= deltaSecs;
                    if(musicTimer <= 0.0f) {
                        if(musicHandle != null) {
                            musicHandle.recycle();
                        }

                        musicHandle = SoundManager.playNamed(currentSpec.loopSound, currentSpec.loopCount, currentSpec.loopVolume, 10, true, false);
                        musicTimer = currentSpec.loopTime;
                    }
                }
                if(!MusicController.ownerHidden && ambientTimer > 0.0f) {
                    ambientTimer -= deltaSecs;

                    if(ambientTimer <= 0.0f) {
                        if(ambientHandle != null) {
                            ambientHandle.recycle();
                        }
                        // When a middle sound exists, it is picked about half the time in place of
                        // the random sound.
                        if(RandomUtil.random(2.0f) < 1.0f  && currentSpec.middleSound.compareTo("") != 0) {
                            ambientHandle =
                            SoundManager.playNamed(currentSpec.middleSound, currentSpec.middleCount, currentSpec.middleVolume, -1, true, false);
                        } else {
                            ambientHandle =
                            SoundManager.playNamed(currentSpec.randomSound, currentSpec.randomCount, currentSpec.randomVolume, -1, true, false);
                        }

                        // A negative delay from randomDelay stops further random sounds.
                        ambientTimer = currentSpec.randomDelay();
                    }
                }
            }

            return 0;
	}

	public static int setCurrent(Animator spec, BattleScreen node)
	{
            stopMusic();
            stopAmbient();
            MusicController.ownerHidden = false;
            currentSpec = spec;
            if(currentSpec != null) {
                owner = node;
                // A tiny positive timer makes the first update start the loop sound at once.
                musicTimer = 0.001f;
                ambientTimer = currentSpec.randomDelay();
            } else
            {
                owner = null;
            }
            return 0;
	}

	public static int markOwnerHidden(BattleScreen node)
	{
            // Only the current owner can pause the random sounds.
            if(owner == node) {
                ownerHidden = true;
            }
            return 0;
	}

	public static int stopAmbient()
	{
            if(ambientHandle != null) {
                ambientHandle.isActive();
                ambientHandle.recycle();
                ambientHandle = null;
                ambientTimer = 0.0f;
            }
            return 0;
	}

	public static int clearIfOwner(BattleScreen node)
	{
            if(owner == node) {
                stopMusic();
                stopAmbient();
                currentSpec = null;
                owner = null;
            }
            return 0;
	}
}
