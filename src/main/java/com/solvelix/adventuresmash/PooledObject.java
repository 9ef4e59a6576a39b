package com.solvelix.adventuresmash;

class PooledObject {
  static PoolSlot[] pool;

  /**
   * The argument is a slot index. The array grows to that index plus 300, so nearby slots need no
   * further resize.
   */
  public static PoolSlot poolAt(int size) {
    if (size < 0) {
      StringUtils.fail("1");
    }

    if (size >= StringUtils.arrayLength(pool)) {
      pool = (PoolSlot[])(PoolSlot[])StringUtils.resizeArray(pool, size + 300, PoolSlot.class);
    }

    if (pool[size] == null) {
      pool[size] = (new PoolSlot()).init();
    }

    return pool[size];
  }

  int poolIndex = -1;

  public final PooledObject setPoolIndex(int poolIndex) {
    this.poolIndex = poolIndex;
    return this;
  }

  public int recycle() {
    // Objects whose index is -1 are never pooled.
    if (this.poolIndex != -1) {
      PoolSlot slot = poolAt(this.poolIndex);
      if (slot != null) {
        slot.push(this);
      }
    }

    return 0;
  }

  /**
   * Empties every slot but keeps the array and its slots.
   */
  public static int disposePool() {
    PoolSlot[] slots = pool;
    int length = StringUtils.arrayLength(slots);

    for (int index = 0; index < length; ++index) {
      PoolSlot slot = slots[index];
      if (slot != null) {
        slot.clear();
      }
    }

    return 0;
  }

  public final int getPoolIndex() {
    return this.poolIndex;
  }

  public static PooledObject peekPooled(int index) {
    PoolSlot pooled = poolAt(index);
    // Returns null rather than allocating when the slot is empty.
    return pooled.size() > 0 ? pooled.pop() : null;
  }
}
