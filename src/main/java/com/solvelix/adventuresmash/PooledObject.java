/*
 * Keeps a static array of object pools indexed by slot number; recycle pushes an object into the
 * pool for its poolIndex, and an index of -1 keeps the object out of every pool.
 */
package com.solvelix.adventuresmash;

class PooledObject {
  static ObjectPool[] pool;

  public static ObjectPool poolAt(int size) {
    if (size < 0) {
      StringUtils.fail("1");
    }

    // The array grows to size + 300 slots so that nearby slots need no further resize; asking for
    // slot 100 makes it 400 long.
    if (size >= StringUtils.arrayLength(pool)) {
      pool = (ObjectPool[])StringUtils.resizeArray(pool, size + 300, ObjectPool.class);
    }

    if (pool[size] == null) {
      pool[size] = (new ObjectPool()).init();
    }

    return pool[size];
  }

  int poolIndex = -1;

  public final PooledObject setPoolIndex(int poolIndex) {
    this.poolIndex = poolIndex;
    return this;
  }

  public int recycle() {
    if (this.poolIndex != -1) {
      ObjectPool slot = poolAt(this.poolIndex);
      if (slot != null) {
        slot.push(this);
      }
    }

    return 0;
  }

  /**
   * Empties every pool but keeps the pools themselves and the array.
   */
  public static int disposePool() {
    ObjectPool[] slots = pool;
    int length = StringUtils.arrayLength(slots);

    for (int index = 0; index < length; ++index) {
      ObjectPool slot = slots[index];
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
    ObjectPool pooled = poolAt(index);
    return pooled.size() > 0 ? pooled.pop() : null;
  }
}
