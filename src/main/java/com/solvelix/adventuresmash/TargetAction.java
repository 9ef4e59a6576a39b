/*
 * Mutable holder that pairs a SortedStringMapB target with a label and an enabled flag; set fills
 * all three and returns this for chaining.
 */
package com.solvelix.adventuresmash;

class TargetAction {
    SortedStringMapB target = null;
    String label = "";
    boolean enabled = false;

    public final TargetAction set(SortedStringMapB target, String label, boolean enabled) {
        this.target = target;
        this.label = label;
        this.enabled = enabled;
        return this;
    }
}
