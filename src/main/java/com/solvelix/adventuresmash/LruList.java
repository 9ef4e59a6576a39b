package com.solvelix.adventuresmash;

/**
 * Links in order of last use: append puts a link at the back, so first is the least recently used.
 */
class LruList {
    LruLink head = null;
    LruLink tail = null;
    int size = 0;

    public final int size() {
        return this.size;
    }

    public final LruLink first() {
        return this.head;
    }

    public final void append(LruLink link) {
        remove(link);
        link.list = this;
        link.prev = this.tail;
        if (this.tail != null) {
            this.tail.next = link;
        } else {
            this.head = link;
        }
        this.tail = link;
        this.size++;
    }

    /**
     * A link that is not in this list is left as it is.
     */
    public final void remove(LruLink link) {
        if (link.list != this) {
            return;
        }
        if (link.prev != null) {
            link.prev.next = link.next;
        } else {
            this.head = link.next;
        }
        if (link.next != null) {
            link.next.prev = link.prev;
        } else {
            this.tail = link.prev;
        }
        link.prev = null;
        link.next = null;
        link.list = null;
        this.size--;
    }
}
