/*
 * Holds one sheet region plus the draw offset and scale that TileBoard.draw passes to drawRegion.
 */
package com.solvelix.adventuresmash;

class SpriteFrame {
    int srcX;
    int srcY;
    int srcWidth;
    int srcHeight;
    float offsetX;
    float offsetY;
    float scaleX;
    float scaleY;

    SpriteFrame() {
        srcX = 0;
        srcY = 0;
        srcWidth = 1;
        srcHeight = 1;
        offsetX = 0;
        offsetY = 0;
        scaleX = 1;
        scaleY = 1;
    }

    public final SpriteFrame setRegion(float x, float y, float w, float h, float aw, float ah, float xo, float yo) {
        srcX = (int)x;
        srcY = (int)y;
        srcWidth = (int)w;
        srcHeight = (int)h;
        offsetX = xo;
        offsetY = yo;
        // Scale is drawn size over source size: a 64-pixel region drawn at 32 gives 0.5.
        scaleX = aw / w;
        scaleY = ah / h;
        return this;
    }
}
