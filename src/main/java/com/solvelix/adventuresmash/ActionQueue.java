/*
 * Hands out integer ids from 0 to 32765 for widgets, keeping the id-to-widget map in queue and
 * recycling freed ids through the two range sets.
 */
package com.solvelix.adventuresmash;

class ActionQueue {
  static ActionQueue instance;

  public final ActionQueue getInstance() {
    return this;
  }

  ChainedSubtractorH queue;

  {
    this.queue = (new ChainedSubtractorH()).reset();
  }

  RangeSet spareSet;

  {
    this.spareSet = (new RangeSet()).reset(false);
  }

  RangeSet activeSet;

  {
    this.activeSet = (new RangeSet()).reset(true);
  }

  public static int cancelEntry(int id) {
    // Only an id that was actually mapped goes back to the spare set, so cancelling the same id
    // twice frees it only once.
    if (instance.queue.remove(id) != null) {
      instance.spareSet.removeValue(id);
    }

    return 0;
  }

  public final int addEntry(Widget widget) {
    int id = this.activeSet.pollFirst();
    // A result of 32766 means both sets are empty: the id is still returned, but no widget is
    // stored.
    if (id < 32766) {
      this.queue.put(id, widget);
    }

    // Freed ids collect in the spare set until the active one runs out.
    if (this.activeSet.isEmpty()) {
      RangeSet temp = this.activeSet;
      activeSet = spareSet;
      spareSet = temp;
    }

    return id;
  }

  public static int enqueue(Widget widget) {
    return instance.addEntry(widget);
  }
}
