/*
 * Pooled holder that ties an Action, a TokenData and a PlacementSpec together. obtain pops a
 * pooled instance or creates one, then configure overwrites all three fields. recycle pushes the
 * instance back without clearing them. The static pool must be assigned before obtain or recycle
 * runs.
 */
package com.solvelix.adventuresmash;

class ListenerAction {

  static ListenerActionList pool;
  Action listener;
  TokenData source;
  PlacementSpec owner;

  ListenerAction() {
    this.listener = null;
    this.source = null;
    this.owner = null;
  }

  public static ListenerAction obtain(Action effect, TokenData self, PlacementSpec trigger) {
    ListenerAction action = pool.isEmpty() ? new ListenerAction().init() : pool.pop();
    action.configure(effect, self, trigger);
    return action;
  }

  public final int configure(Action effect, TokenData self, PlacementSpec trigger) {
    this.listener = effect;
    this.source = self;
    this.owner = trigger;
    return 0;
  }

  public final ListenerAction init() {
    return this;
  }

  public final int recycle() {
    pool.push(this);
    return 0;
  }
}
