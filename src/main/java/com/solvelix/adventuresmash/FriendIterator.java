/*
 * Adapts a FriendList to ArrayCursor over FriendProfile through its size() and get(i) methods.
 */
package com.solvelix.adventuresmash;

class FriendIterator extends ArrayCursor<FriendProfile> {
    FriendList list;

    public final FriendIterator init(FriendList list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.size();
    }

    final FriendProfile at(int i) {
        return this.list.get(i);
    }
}
