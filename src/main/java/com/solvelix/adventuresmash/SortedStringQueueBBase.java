/*
 * A string-keyed map of RecordStore values held in RankedNode nodes. values().iterator() makes a
 * new NodeStackRecordStore started at the head node.
 */
package com.solvelix.adventuresmash;

abstract class SortedStringQueueBBase extends StringKeyMap<RecordStore, RankedNode> {
    final RankedNode newNode() {
        return new RankedNode();
    }

    final class Values {
        public final NodeStackRecordStore iterator() {
            NodeStackRecordStore it = new NodeStackRecordStore();
            it.start(headNode());
            return it;
        }
    }

    public final Values values() {
        return new Values();
    }
}
