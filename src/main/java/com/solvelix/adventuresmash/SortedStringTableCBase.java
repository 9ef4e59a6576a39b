package com.solvelix.adventuresmash;

abstract class SortedStringTableCBase extends StringKeyMap<Animator, ImageLayerNode> {
    final ImageLayerNode newNode() {
        return new ImageLayerNode();
    }


    public final BackgroundQueue iterator() {
        BackgroundQueue queue = new BackgroundQueue();
        queue.setHead(headNode());
        return queue;
    }
}
