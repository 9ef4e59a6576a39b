package com.solvelix.adventuresmash;

/**
 * A looping SoundEntry's place in SoundManager's source cache (an LruList).
 */
class LruLink {
    SoundEntry entry = null;
    LruList list = null;
    LruLink prev = null;
    LruLink next = null;

    public final LruLink init(SoundEntry entry) {
        this.entry = entry;
        return this;
    }

    public final boolean isDetached() {
        return this.list == null;
    }

    /**
     * Ends the entry's loop, which takes this link out of the cache and drops its reference.
     */
    public final int evict() {
        this.entry.updateLoop();
        return 0;
    }
}
