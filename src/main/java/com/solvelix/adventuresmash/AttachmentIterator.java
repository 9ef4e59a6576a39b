/*
 * Adapts an AttachmentList to ArrayCursor; count and at read the list, so init must set it before
 * either runs.
 */
package com.solvelix.adventuresmash;

class AttachmentIterator extends ArrayCursor<SpriteAttachment> {
    AttachmentList list;

    public final AttachmentIterator init(AttachmentList list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.size();
    }

    final SpriteAttachment at(int i) {
        return this.list.get(i);
    }
}
