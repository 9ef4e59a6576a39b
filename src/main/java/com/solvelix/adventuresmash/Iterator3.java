/*
 * ArrayCursor over a LevelData, taking its length from size() and each TokenData from get(i).
 */
package com.solvelix.adventuresmash;

class Iterator3 extends ArrayCursor<TokenData> {
    LevelData list;

    public final Iterator3 init(LevelData list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.size();
    }

    final TokenData at(int i) {
        return this.list.get(i);
    }
}
