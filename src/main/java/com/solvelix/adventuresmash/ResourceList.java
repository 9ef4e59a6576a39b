/*
 * Append-only array list of CachedResource. get checks no index against size, so an index from
 * size up to the capacity returns null.
 */
package com.solvelix.adventuresmash;

/**
 * Growable list of CachedResource, the members of a LoadGroup.
 */
class ResourceList {
    CachedResource[] items = new CachedResource[0];
    int size;

    public final ResourceList init() {
        return this;
    }

    public final int size() {
        return this.size;
    }

    public final CachedResource get(int i) {
        return this.items[i];
    }

    public final void add(CachedResource item) {
        // When the array is full it grows to size*2+10, so the capacity runs 0, 10, 30, 70.
        if (this.size == StringUtils.arrayLength(this.items)) {
            this.items = (CachedResource[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, CachedResource.class);
        }
        this.items[this.size] = item;
        this.size++;
    }
}
