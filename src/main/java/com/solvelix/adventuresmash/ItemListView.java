/*
 * Exposes an ItemList to ArrayCursor by reading the list's size field and items array directly.
 */
package com.solvelix.adventuresmash;

class ItemListView extends ArrayCursor<Item> {
    ItemList list;

    public final ItemListView init(ItemList list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.size;
    }

    final Item at(int i) {
        return this.list.items[i];
    }
}
