/*
 * Gives two views over the inherited entries: a LabelNodeQueue that starts at headNode(), and a
 * MapEntryView bound to this map.
 */
package com.solvelix.adventuresmash;

abstract class SortedStringRegistryBBase extends ItemSourceU {
    public final LabelNodeQueue entryQueue() {
        return new LabelNodeQueue().setHead(headNode());
    }

    public final MapEntryView entryView() {
        return new MapEntryView().init(this);
    }
}
