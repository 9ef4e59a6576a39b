/*
 * Callback that receives a SpriteFrames target, a key and a Processable.
 */
package com.solvelix.adventuresmash;

interface TaskCallback {
    void onResult(SpriteFrames target, String key, Processable callback);
}
