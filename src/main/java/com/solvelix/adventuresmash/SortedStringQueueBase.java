/*
 * A StringValueMap of SpineAttachment values. values().iterator() makes a new StepIterator started
 * at the head node.
 */
package com.solvelix.adventuresmash;

abstract class SortedStringQueueBase extends StringValueMap<SpineAttachment> {
    final class Values {
        public final StepIterator iterator() {
            StepIterator it = new StepIterator();
            it.start(headNode());
            return it;
        }
    }

    public final Values values() {
        return new Values();
    }
}
