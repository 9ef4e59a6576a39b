/*
 * Tracks free ids as disjoint ranges ordered by compareRange; reset(true) starts with [0,32765],
 * and pollFirst hands out the lowest id, or 32766 when no range is left.
 */
package com.solvelix.adventuresmash;

class RangeSet extends RangeTree {
  public final RangeSet reset(boolean filled) {
    super.init();
    this.setUnique(true);
    if (filled) {
      this.insert(new IntRange().setRange(0, 32765), 0);
    }

    return this;
  }

  // Adds the value back and merges it with the neighbouring ranges.
  public final int removeValue(int value) {
    RangeTreeNode entry = this.insert(new IntRange().setPoint(value), 0);
    if (entry != null) {
      RangeTreeNode previous = entry.previous();
      RangeTreeNode next = entry.next();
      // With [0,2] and [4,6] present, adding 3 first gives [0,3] and then [0,6], leaving a single
      // range.
      if (previous != null && entry.value().extendWith(previous.value())) {
        this.removeEntry(previous);
      }

      if (next != null && entry.value().extendWith(next.value())) {
        this.removeEntry(next);
      }
    }

    return 0;
  }

  public final int pollFirst() {
    RangeTreeNode node = this.firstEntry();
    int value;
    if (node == null) {
      value = 32766;
    } else {
      IntRange range = node.value();
      value = range.nextValue();
      // A range is removed once nextValue moves past its high end.
      if (range.isExhausted()) {
        this.removeEntry(node);
      }
    }

    return value;
  }

  @Override
  public final int compare(IntRange range1, IntRange range2) {
    return range1.compareRange(range2);
  }
}
