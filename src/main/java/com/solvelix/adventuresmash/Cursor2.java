/*
 * Adapts a TournamentSet to ArrayCursor over Tournament, going through its size() and get(i)
 * methods rather than its fields.
 */
package com.solvelix.adventuresmash;

class Cursor2 extends ArrayCursor<Tournament> {
    TournamentSet list;

    public final Cursor2 init(TournamentSet list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.size();
    }

    final Tournament at(int i) {
        return this.list.get(i);
    }
}
