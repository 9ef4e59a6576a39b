package com.solvelix.adventuresmash;

/**
 * Element held by EntryStack: one frame of a sprite sheet placed at a screen position.
 */
class Entry {
    SpriteFrame frame;
    float x;
    float y;

    public final Entry set(SpriteFrame frame, float x, float y) {
        this.frame = frame;
        this.x = x;
        this.y = y;
        return this;
    }
}
