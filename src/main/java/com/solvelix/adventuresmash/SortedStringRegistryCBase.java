package com.solvelix.adventuresmash;

abstract class SortedStringRegistryCBase extends StringKeyMap<AttackConfig, AttackConfigNode> {
    final AttackConfigNode newNode() {
        return new AttackConfigNode();
    }

    final class Values {
        public final NodeStackAttackConfig iterator() {
            NodeStackAttackConfig it = new NodeStackAttackConfig();
            it.start(headNode());
            return it;
        }
    }

    public final Values values() {
        return new Values();
    }

    public final ColorQueue iterator() {
        ColorQueue queue = new ColorQueue();
        queue.setHead(headNode());
        return queue;
    }
}
