/*
 * A StringKeyMap of Animator values in AnimatorNode nodes; iterator() builds a new BackgroundQueue
 * that starts at headNode().
 */
package com.solvelix.adventuresmash;

abstract class SortedStringTableCBase extends StringKeyMap<Animator, AnimatorNode> {
    final AnimatorNode newNode() {
        return new AnimatorNode();
    }


    public final BackgroundQueue iterator() {
        BackgroundQueue queue = new BackgroundQueue();
        queue.setHead(headNode());
        return queue;
    }
}
