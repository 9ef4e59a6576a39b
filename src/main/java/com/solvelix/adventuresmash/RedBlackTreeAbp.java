/*
 * A StringValueMap of SoundEntry values; self runs init and returns the map, and values wraps the
 * map's head node in a new YcQueue.
 */
package com.solvelix.adventuresmash;

abstract class RedBlackTreeAbp extends StringValueMap<SoundEntry> {
    public final RedBlackTreeAbp self() {
        init();
        return this;
    }

    public final YcQueue values() {
        YcQueue queue = new YcQueue();
        queue.setHead(headNode());
        return queue;
    }
}
