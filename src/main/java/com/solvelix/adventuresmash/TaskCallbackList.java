/*
 * A growable array of TaskCallback with a separate live count. Entries are only appended, and the
 * list has no remove or clear.
 */
package com.solvelix.adventuresmash;

/**
 * Growable list of TaskCallback.
 */
class TaskCallbackList {
    TaskCallback[] items = new TaskCallback[0];
    int size;

    public final TaskCallbackList init() {
        return this;
    }

    public final int size() {
        return this.size;
    }

    public final TaskCallback get(int i) {
        return this.items[i];
    }

    public final void add(TaskCallback item) {
        if (this.size == StringUtils.arrayLength(this.items)) {
            // The new capacity is size*2+10: 0 becomes 10, then 30, then 70.
            this.items = (TaskCallback[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, TaskCallback.class);
        }
        this.items[this.size] = item;
        this.size++;
    }
}
