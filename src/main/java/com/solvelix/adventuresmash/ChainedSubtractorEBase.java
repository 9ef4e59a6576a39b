/*
 * An IntKeyMap of LevelRecord values built from LevelRecordNode nodes; values() gives a view whose
 * iterator walks NodeStackLevelRecord from headNode.
 */
package com.solvelix.adventuresmash;

abstract class ChainedSubtractorEBase extends IntKeyMap<LevelRecord, LevelRecordNode> {
    final LevelRecordNode newNode() {
        return new LevelRecordNode();
    }

    final class Values {
        public final NodeStackLevelRecord iterator() {
            return new NodeStackLevelRecord().start(headNode());
        }
    }

    public final Values values() {
        return new Values();
    }
}
