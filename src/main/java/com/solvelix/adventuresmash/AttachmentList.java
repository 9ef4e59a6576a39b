/*
 * Appends items to an array that grows when full and reads them back by index; only the first
 * count slots are in use, and iterator walks those.
 */
package com.solvelix.adventuresmash;

/**
 * Growable list of the sprite attachments a character puts on its skeleton.
 */
class AttachmentList {
    SpriteAttachment[] items = new SpriteAttachment[0];
    int count = 0;

    public final AttachmentList init() {
        return this;
    }

    public final void add(SpriteAttachment item) {
        if (this.count == StringUtils.arrayLength(this.items)) {
            // Grows to twice the count plus ten, so the capacity goes from 0 to 10, then 30, then
            // 70.
            this.items = (SpriteAttachment[]) StringUtils.resizeArray(this.items, this.count * 2 + 10, SpriteAttachment.class);
        }
        this.items[this.count] = item;
        this.count++;
    }

    public final SpriteAttachment get(int i) {
        return this.items[i];
    }

    public final int size() {
        return this.count;
    }

    public final AttachmentIterator iterator() {
        return new AttachmentIterator().init(this);
    }
}
