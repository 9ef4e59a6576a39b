/*
 * Adapts an EffectList to ArrayCursor by reading its backing ArrayList; it is set up by its
 * constructor, not an init call.
 */
package com.solvelix.adventuresmash;

class EffectIterator extends ArrayCursor<Messenger> {
    EffectList list;

    EffectIterator(EffectList list) {
        this.list = list;
    }

    final int count() {
        return this.list.items.size();
    }

    final Messenger at(int i) {
        return this.list.items.get(i);
    }
}
