package com.solvelix.adventuresmash;

abstract class SortedStringSetBase extends StringValueMap<AiBehavior> {
    final class Values {
        public final BehaviorIterator createIterator() {
            BehaviorIterator it = new BehaviorIterator();
            it.start(headNode());
            return it;
        }
    }

    public final Values values() {
        return new Values();
    }

    /**
     * The number of entries; the tree keeps its size, so no recount is needed either way.
     */
    public final int count(boolean recount) {
        return size();
    }
}
