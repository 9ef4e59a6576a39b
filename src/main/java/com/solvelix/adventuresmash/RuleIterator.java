/*
 * Cursor over a RuleList that reads its count field and items array directly; init must run before
 * use.
 */
package com.solvelix.adventuresmash;

class RuleIterator extends ArrayCursor<Rule> {
    RuleList list;

    public final RuleIterator init(RuleList list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.count;
    }

    final Rule at(int i) {
        return this.list.items[i];
    }
}
