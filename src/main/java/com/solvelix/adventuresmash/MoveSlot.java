package com.solvelix.adventuresmash;

/**
 * The ScoreEntries of one list item type, in the order setEntry gives them.
 */
class MoveSlot {
    ScoreEntry[] items = new ScoreEntry[0];
    int size;

    public final MoveSlot init() {
        return this;
    }

    public final ScoreEntry getEntry(int i) {
        return this.items[i];
    }

    public final void setEntry(ScoreEntry item) {
        if (this.size == StringUtils.arrayLength(this.items)) {
            this.items = (ScoreEntry[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, ScoreEntry.class);
        }
        this.items[this.size] = item;
        this.size++;
    }
}
