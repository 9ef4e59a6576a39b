/*
 * Pooled handle for one started sound, recording its channel, its entry and the screen frame it
 * started on. The channel is -1 while the entry is still loading. recycle returns the handle to a
 * shared static stack, and obtain reuses from that stack before allocating.
 */
package com.solvelix.adventuresmash;

class SoundInstance {
    static SoundQueue pool = new SoundQueue().init();

    int channel = 0;
    SoundEntry entry = null;
    int frame = 0;

    public final SoundInstance self() {
        return this;
    }

    public static SoundInstance obtain(int ch, SoundEntry e, int f) {
        SoundInstance si;
        if (pool.isEmpty()) {
            si = new SoundInstance().self();
        } else {
            si = pool.pop();
        }
        // All three fields are overwritten, so a recycled instance carries nothing from its
        // previous use.
        si.channel = ch;
        si.entry = e;
        si.frame = f;
        return si;
    }

    public final int copyFrom(SoundInstance other) {
        channel = other.channel;
        entry = other.entry;
        frame = other.frame;
        return 0;
    }

    public final int recycle() {
        pool.push(this);
        return 0;
    }

    public final boolean isActive() {
        // Delegates to SoundManager.isValid, which also stops the channel when the handle still
        // matches it.
        return SoundManager.isValid(this);
    }
}
