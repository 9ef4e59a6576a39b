/*
 * Tasks are appended into a growable array and dropped all at once by clear; no single task can be
 * removed.
 */
package com.solvelix.adventuresmash;

/**
 * Per-frame queue of ResultTask, run and cleared by AssetManager.update.
 */
class LoadTaskList {
    ResultTask[] items = new ResultTask[0];
    int size;

    public final LoadTaskList init() {
        return this;
    }

    public final int size() {
        return this.size;
    }

    public final ResultTask get(int i) {
        return this.items[i];
    }

    public final void add(ResultTask item) {
        // A full array grows to size*2+10 slots, so the first add allocates 10.
        if (this.size == StringUtils.arrayLength(this.items)) {
            this.items = (ResultTask[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, ResultTask.class);
        }
        this.items[this.size] = item;
        this.size++;
    }

    /**
     * Nulls only the used slots so the finished tasks can be collected, and keeps the grown
     * capacity for the next frame.
     */
    public final void clear() {
        for (int i = 0; i < this.size; i++) {
            this.items[i] = null;
        }
        this.size = 0;
    }
}
