/*
 * ArrayCursor over a ClearableConvertibleArray, taking the count from its len field and each
 * ScoreSubmitter straight from its items array.
 */
package com.solvelix.adventuresmash;

class LevelIterator extends ArrayCursor<ScoreSubmitter> {
    ClearableConvertibleArray list;

    public final LevelIterator init(ClearableConvertibleArray list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.len;
    }

    final ScoreSubmitter at(int i) {
        return this.list.items[i];
    }
}
