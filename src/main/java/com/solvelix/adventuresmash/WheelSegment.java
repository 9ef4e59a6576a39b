/*
 * One slice of the wheel: its start angle, the WheelSlot that owns it, and the pick weight
 * findTargetSlice uses, which stays 1.0 until setSlot runs.
 */
package com.solvelix.adventuresmash;

class WheelSegment {
    float angle;
    WheelSlot slot;
    float weight;

    public WheelSegment() {
        this.angle = 0.0f;
        this.slot = null;
        this.weight = 1.0f;
    }

    public final int setSlot(WheelSlot newSlot, float factor) {
        this.slot = newSlot;
        this.weight = factor;
        return 0;
    }

    /**
     * With a sliceAngle of 36, slice 3 starts at 108 degrees.
     */
    public final WheelSegment layout(int slot, float angle) {
        this.angle = slot * angle;
        return this;
    }
}
