/*
 * Holds an inclusive int range that serves as a run of free ids; compareRange returns 0 for
 * overlapping ranges, so a tree lookup treats them as equal.
 */
package com.solvelix.adventuresmash;

class IntRange {
  int low = 0;
  int high = 0;

  public final IntRange setRange(int low, int high) {
    this.low = low;
    this.high = high;
    return this;
  }

  public final IntRange setPoint(int value) {
    this.low = value;
    this.high = value;
    return this;
  }

  public final boolean extendWith(IntRange other) {
    // Only adjacent ranges are joined: [5,7] with [2,4] gives [2,7].
    if (this.low - other.high == 1) {
      this.low = other.low;
      return true;
    } else if (this.high - other.low == -1) {
      this.high = other.high;
      return true;
    } else {
      return false;
    }
  }

  public final int nextValue() {
    return this.low++;
  }

  public final boolean isExhausted() {
    return this.low > this.high;
  }

  public final int compareRange(IntRange other) {
    return this.high < other.low ? -1 : (this.low > other.high ? 1 : 0);
  }
}
