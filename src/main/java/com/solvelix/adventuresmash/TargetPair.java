/*
 * Plain holder of an index and two widgets; build returns the same instance.
 */
package com.solvelix.adventuresmash;

class TargetPair {
    int index = 0;
    Widget first = null;
    Widget second = null;

    public final TargetPair build() {
        return this;
    }
}
