/*
 * Holds one slot's name and its transform three times: as set up, as currently posed, and in world
 * space. copyFrom copies every field, so a copy starts in the same pose as its source.
 */
package com.solvelix.adventuresmash;

/**
 * A skeleton slot: the setup offset, the offset the timelines set each frame and the resulting
 * world transform.
 */
class Slot {
    String name = "";
    float setupX = 0.0f;
    float setupY = 0.0f;
    float rotation = 0.0f;
    float scaleX = 1.0f;
    float scaleY = 1.0f;
    /**
     * Skeleton.setToSetupPose resets these from setupX and setupY, and updateWorldTransform adds
     * them to the root point.
     */
    float x = 0.0f;
    float y = 0.0f;
    float worldX = 0.0f;
    float worldY = 0.0f;
    float worldRotation = 0.0f;
    float worldScaleX = 1.0f;
    float worldScaleY = 1.0f;

    public final Slot self() {
        return this;
    }

    public final Slot copyFrom(Slot src) {
        name = src.name;
        setupX = src.setupX;
        setupY = src.setupY;
        rotation = src.rotation;
        scaleX = src.scaleX;
        scaleY = src.scaleY;
        x = src.x;
        y = src.y;
        worldX = src.worldX;
        worldY = src.worldY;
        worldRotation = src.worldRotation;
        worldScaleX = src.worldScaleX;
        worldScaleY = src.worldScaleY;
        return this;
    }
}
