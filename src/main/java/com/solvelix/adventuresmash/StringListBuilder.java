/*
 * Collects strings in an array that append doubles when full, and join concatenates them with no
 * separator.
 */
package com.solvelix.adventuresmash;

class StringListBuilder {
  String items[] = StringUtils.emptyStrings;
  int size = 0;

  /**
   * Capacities below 1 become 1, so doubling in append always grows the array.
   */
  public final StringListBuilder withCapacity(int capacity) {
    if (capacity < 1) {
      capacity = 1;
    }
    this.items = StringUtils.newStrings(capacity);
    return this;
  }

  public final void append(String value) {
    if (this.size == StringUtils.arrayLength(this.items)) {
      this.items = StringUtils.resizeStrings(this.items, StringUtils.arrayLength(this.items) * 2);
    }
    int prev = this.size;
    this.size = prev + 1;
    this.items[prev] = value;
  }

  public final String join() {
    String sepValue = "";
    String r = "";
    // With fewer than two items, the first slot is returned as is; otherwise the first size items
    // are joined, so a, b, c give abc.
    if (this.size < 2) {
      r = this.items[0];
    } else {
      r = StringUtils.join(sepValue, (String[]) StringUtils.copyRange(this.items, 0, this.size));
    }
    return r;
  }
}
