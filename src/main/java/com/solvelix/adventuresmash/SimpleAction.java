/*
 * Pooled pair of a PlacementSpec and a TokenData. obtain pops a pooled instance or makes a new
 * one, then configure overwrites both fields. recycle returns it to the pool without clearing
 * them. The static pool must be assigned before use.
 */
package com.solvelix.adventuresmash;

class SimpleAction {

  static SimpleActionList pool;
  PlacementSpec owner;
  TokenData source;

  SimpleAction() {
    this.owner = null;
    this.source = null;
  }

  public final int recycle() {
    pool.push(this);
    return 0;
  }

  public final int configure(PlacementSpec action, TokenData data) {
    this.owner = action;
    this.source = data;
    return 0;
  }

  public final SimpleAction init() {
    return this;
  }

  public static SimpleAction obtain(PlacementSpec action, TokenData data) {
    SimpleAction instance;
    if (SimpleAction.pool.isEmpty()) {
      instance = new SimpleAction().init();
    } else {
      instance = SimpleAction.pool.pop();
    }

    instance.configure(action, data);
    return instance;
  }
}
