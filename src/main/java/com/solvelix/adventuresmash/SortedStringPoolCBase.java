package com.solvelix.adventuresmash;

abstract class SortedStringPoolCBase extends StringKeyMap<Gear, GearNode> {
    final GearNode newNode() {
        return new GearNode();
    }

    final class Values {
        public final AbilityIterator iterator() {
            AbilityIterator it = new AbilityIterator();
            it.start(headNode());
            return it;
        }
    }

    public final Values values() {
        return new Values();
    }

    public final GearQueue iterator() {
        GearQueue queue = new GearQueue();
        queue.setHead(headNode());
        return queue;
    }
}
