/*
 * Array list of ScoreBoard in which an entry's index is the order it was added: add grows the
 * array as needed, clear empties it, and iterator walks the boards.
 */
package com.solvelix.adventuresmash;

/**
 * The player's per-level score boards, by level index.
 */
class ScoreBoardList {
    ScoreBoard[] items = new ScoreBoard[0];
    int size;

    public final ScoreBoardList init() {
        return this;
    }

    public final int size() {
        return this.size;
    }

    public final ScoreBoard get(int i) {
        return this.items[i];
    }

    public final void add(ScoreBoard item) {
        // When the array is full it grows to size*2+10; for example, 10 boards grow it to 30
        // slots.
        if (this.size == StringUtils.arrayLength(this.items)) {
            this.items = (ScoreBoard[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, ScoreBoard.class);
        }
        this.items[this.size] = item;
        this.size++;
    }

    /**
     * Nulls the used slots from the last back to the first so the old boards can be collected; the
     * capacity stays.
     */
    public final void clear() {
        while (this.size > 0) {
            this.size--;
            this.items[this.size] = null;
        }
    }

    public final ScoreBoardIterator iterator() {
        return new ScoreBoardIterator().init(this);
    }
}
