/*
 * Wraps a SortedStringRegistryBBase so that iterating the view returns the map's entryQueue.
 */
package com.solvelix.adventuresmash;

class MapEntryView {
  SortedStringRegistryBBase map = null;

  public final MapEntryView init(SortedStringRegistryBBase map) {
    this.map = map;
    return this;
  }

  public final LabelNodeQueue iterator() {
    return this.map.entryQueue();
  }
}
