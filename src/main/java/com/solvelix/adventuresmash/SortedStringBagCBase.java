/*
 * A StringValueMap of LevelBlock values. entries().nodeStack() makes a new ValueIterator started
 * at the head node on each call.
 */
package com.solvelix.adventuresmash;

abstract class SortedStringBagCBase extends StringValueMap<LevelBlock> {
    final class Entries {
        public final ValueIterator<LevelBlock> nodeStack() {
            ValueIterator<LevelBlock> it = new ValueIterator<LevelBlock>();
            it.start(headNode());
            return it;
        }
    }

    public final Entries entries() {
        return new Entries();
    }
}
