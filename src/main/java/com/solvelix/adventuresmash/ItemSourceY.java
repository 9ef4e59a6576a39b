/*
 * String-keyed map of PendingRequest values on OmNode nodes; keys() hands the map to a new
 * SourceBuilderY.
 */
package com.solvelix.adventuresmash;

abstract class ItemSourceY extends StringKeyMap<PendingRequest, OmNode> {
    final OmNode newNode() {
        return new OmNode();
    }

    public final SourceBuilderY keys() {
        return new SourceBuilderY().setSource(this);
    }
}
