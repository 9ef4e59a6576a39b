package com.solvelix.adventuresmash;

class TargetHolder {
    TargetObject target = null;

    /**
     * Returns this so the setter can be chained after construction.
     */
    public final TargetHolder setTarget(TargetObject tgt) {
        this.target = tgt;
        return this;
    }
}
