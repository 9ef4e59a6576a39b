package com.solvelix.adventuresmash;

/**
 * Sounds started by a SpineActor's animation; also the pool of free SoundInstance handles.
 */
class SoundQueue extends RefList<SoundInstance> {
    public final SoundQueue init() {
        return this;
    }

    public final SoundQueue self() {
        return this;
    }
}
