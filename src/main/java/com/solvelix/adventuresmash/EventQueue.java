package com.solvelix.adventuresmash;

/**
 * The delayed events of a SceneNode that have not expired yet.
 */
class EventQueue extends RefList<NodeEvent> {
    public final EventQueue init() {
        return this;
    }
}
