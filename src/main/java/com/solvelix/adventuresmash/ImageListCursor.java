/*
 * Walks an ImageList's first size entries, reading size and items afresh on each call.
 */
package com.solvelix.adventuresmash;

class ImageListCursor extends ArrayCursor<ImageEntry> {
    ImageList list;

    public final ImageListCursor init(ImageList list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.size;
    }

    final ImageEntry at(int i) {
        return this.list.items[i];
    }
}
