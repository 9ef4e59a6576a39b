package com.solvelix.adventuresmash;

/**
 * The child nodes of a SceneNode, in the order they were added.
 */
class ChildList extends RefList<SceneNode> {
    public final ChildList init() {
        return this;
    }

    public final ChildIterator iterator() {
        return new ChildIterator().init(this);
    }
}
