package com.solvelix.adventuresmash;

/**
 * Growable list of TokenData: BoardRules' tokens in file order, and a board's queue of tokens
 * drawn ahead from a level record.
 */
class LevelData {
    TokenData[] items = new TokenData[0];
    int size;

    public final LevelData create() {
        return this;
    }

    public final int size() {
        return this.size;
    }

    public final TokenData get(int i) {
        return this.items[i];
    }

    public final void add(TokenData item) {
        if (this.size == StringUtils.arrayLength(this.items)) {
            this.items = (TokenData[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, TokenData.class);
        }
        this.items[this.size] = item;
        this.size++;
    }

    /**
     * Later entries shift left, so order is kept.
     */
    public final void removeAt(int i) {
        while (i < this.size - 1) {
            this.items[i] = this.items[i + 1];
            i++;
        }
        this.size--;
        this.items[this.size] = null;
    }

    public final void clear() {
        while (this.size > 0) {
            this.size--;
            this.items[this.size] = null;
        }
    }

    public final Iterator3 iterator() {
        return new Iterator3().init(this);
    }
}
