/*
 * Adapts a SoundEntryList to ArrayCursor by reading its size field and items array directly; init
 * must be called before count or at.
 */
package com.solvelix.adventuresmash;

class SoundEntryListView extends ArrayCursor<SoundEntry> {
    SoundEntryList list;

    public final SoundEntryListView init(SoundEntryList list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.size;
    }

    final SoundEntry at(int i) {
        return this.list.items[i];
    }
}
