/*
 * Holds one SoundData reference, which setTarget sets and returns this for chaining.
 */
package com.solvelix.adventuresmash;

class TargetHolder {
    SoundData target = null;

    public final TargetHolder setTarget(SoundData tgt) {
        this.target = tgt;
        return this;
    }
}
