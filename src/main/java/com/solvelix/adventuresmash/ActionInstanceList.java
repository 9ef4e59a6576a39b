/*
 * Stack of ActionInstance on a growable array: push appends, and pop returns the newest item and
 * nulls its slot so the list drops that reference.
 */
package com.solvelix.adventuresmash;

class ActionInstanceList {
    static ActionInstance emptyValue = null;
    ActionInstance[] items;
    int count;

    public ActionInstanceList() {
        this.items = new ActionInstance[0];
        this.count = 0;
    }

    public final ActionInstanceList build() {
        return this;
    }

    /**
     * A full array is replaced by one sized count*2+10, e.g. 0 to 10 to 30.
     */
    public final void push(ActionInstance item) {
        if ((this.count == StringUtils.arrayLength(this.items))) {
            this.items = (ActionInstance[]) StringUtils.resizeArray(this.items, (this.count * 2) + 10, ActionInstance.class);
        }
        this.items[this.count] = item;
        this.count++;
    }

    public final boolean isEmpty() {
        return this.count == 0;
    }

    public final ActionInstance pop() {
        this.count -= 1;
        ActionInstance val = this.items[this.count];
        this.items[this.count] = emptyValue;
        return val;
    }
}
