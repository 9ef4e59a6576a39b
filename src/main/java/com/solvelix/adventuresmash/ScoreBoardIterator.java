/*
 * Cursor over a ScoreBoardList that reads the count and each board through the list's size and
 * get; init must run before use.
 */
package com.solvelix.adventuresmash;

class ScoreBoardIterator extends ArrayCursor<ScoreBoard> {
    ScoreBoardList list;

    public final ScoreBoardIterator init(ScoreBoardList list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.size();
    }

    final ScoreBoard at(int i) {
        return this.list.get(i);
    }
}
