/*
 * Growable list of UserProfile with positional insert and removal that both keep order, plus
 * append, indexed reads and clear.
 */
package com.solvelix.adventuresmash;

class UserProfileList {
    static UserProfile emptyValue = null;
    UserProfile[] items;
    int count;

    public UserProfileList() {
        this.items = new UserProfile[0];
        this.count = 0;
    }

    public final UserProfileList build() {
        return this;
    }

    public final UserProfile get(int i) {
        return this.items[i];
    }

    /**
     * Grows first if full, then moves items from i upward one place, starting at the end so
     * nothing is overwritten; inserting X at 1 into [A,B] gives [A,X,B], and i equal to count
     * appends.
     */
    public final void insert(int i, UserProfile item) {
        if ((this.count == StringUtils.arrayLength(this.items))) {
            this.items = (UserProfile[]) StringUtils.resizeArray(this.items, (this.count * 2) + 10, UserProfile.class);
        }
        int i2 = this.count;
        while (i2 > i) {
            this.items[i2] = this.items[i2 - 1];
            i2--;
        }
        this.items[i] = item;
        this.count++;
    }

    public final void push(UserProfile item) {
        if ((this.count == StringUtils.arrayLength(this.items))) {
            this.items = (UserProfile[]) StringUtils.resizeArray(this.items, (this.count * 2) + 10, UserProfile.class);
        }
        this.items[this.count] = item;
        this.count++;
    }

    public final int size() {
        return this.count;
    }

    /**
     * Mirror of insert: items after i move one place left and the freed last slot is nulled; i
     * must be below count.
     */
    public final void removeAt(int i) {
        while (i < this.count - 1) {
            this.items[i] = this.items[i + 1];
            i++;
        }
        this.count--;
        this.items[this.count] = emptyValue;
    }

    public final void clear() {
        for (int i = 0; i < this.count; i++) {
            this.items[i] = emptyValue;
        }
        this.count = 0;
    }
}
