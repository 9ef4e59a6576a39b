/*
 * Exposes a ChildList to ArrayCursor: count is the list's size() and at returns get(i).
 */
package com.solvelix.adventuresmash;

class ChildIterator extends ArrayCursor<SceneNode> {
    ChildList list;

    public final ChildIterator init(ChildList list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.size();
    }

    final SceneNode at(int i) {
        return this.list.get(i);
    }
}
