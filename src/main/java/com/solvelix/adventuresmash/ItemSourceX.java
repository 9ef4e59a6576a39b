/*
 * Int-keyed map of Widget values on FuNode nodes; keys() hands the map to a new SourceBuilderX.
 */
package com.solvelix.adventuresmash;

abstract class ItemSourceX extends IntKeyMap<Widget, FuNode> {
    final FuNode newNode() {
        return new FuNode();
    }

    public final SourceBuilderX keys() {
        return new SourceBuilderX().setSource(this);
    }
}
