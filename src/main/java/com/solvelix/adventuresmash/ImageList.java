/*
 * Appends ImageEntry values to an array that grows as needed; size counts the entries in use, and
 * ImageListCursor reads the array directly.
 */
package com.solvelix.adventuresmash;

/**
 * Growable list of ImageEntry.
 */
class ImageList {
    ImageEntry[] items = new ImageEntry[0];
    int size;

    public final ImageList self() {
        return this;
    }

    public final void add(ImageEntry item) {
        if (this.size == StringUtils.arrayLength(this.items)) {
            // Capacity goes 0, 10, 30, 70, and so on, each time the array is full.
            this.items = (ImageEntry[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, ImageEntry.class);
        }
        this.items[this.size] = item;
        this.size++;
    }

    public final ImageListCursor iterator() {
        return new ImageListCursor().init(this);
    }

    public final int size() {
        return this.size;
    }

    public final ImageEntry get(int i) {
        // i must be below size; slots past size hold null.
        return this.items[i];
    }
}
