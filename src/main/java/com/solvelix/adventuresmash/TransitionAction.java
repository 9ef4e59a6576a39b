/*
 * Pooled, timed transition over two lists of entries. obtain reuses or creates an instance, and
 * configure fills every field and copies both caller lists in. updateTransition then hides the
 * entries and counts a short delay down to completion. recycle clears both lists before pooling,
 * so a reused instance starts with empty lists. containsEntry tests membership in either list by
 * identity.
 */
package com.solvelix.adventuresmash;

class TransitionAction {

  static TransitionActionList pool;
  int kind;
  int x;
  int y;
  PlacementSpec owner;
  Piece target;
  AttackConfig data;
  int startX;
  int startY;
  SearchableArray primaryEffects;
  SearchableArray secondaryEffects;
  Piece trigger;
  PlacementSpec auxOwner;
  Action listener;
  /**
   * 0 = not started, 1 = counting down, 2 = finished.
   */
  int phase;
  float timer;

  TransitionAction() {
    this.kind = 0;
    this.x = 0;
    this.y = 0;
    this.owner = null;
    this.target = null;
    this.data = null;
    this.startX = 0;
    this.startY = 0;
    // The lists are created once per instance and reused across pool cycles; they are cleared,
    // never replaced.
    this.primaryEffects = (new SearchableArray()).self();
    this.secondaryEffects = (new SearchableArray()).self();
    this.trigger = null;
    this.auxOwner = null;
    this.listener = null;
    this.phase = 0;
    this.timer = 0.0F;
  }

  // Reuses a pooled instance when one is available.
  public static TransitionAction obtain(int kind, int x, int y, PlacementSpec owner, Piece target, AttackConfig data, int startX, int startY, SearchableArray primary, SearchableArray secondary, Piece trigger, PlacementSpec auxOwner, Action listener) {
    TransitionAction action;
    if (TransitionAction.pool.isEmpty()) {
      action = new TransitionAction().init();
    } else {
      action = TransitionAction.pool.pop();
    }

    action.configure(kind, x, y, owner, target, data, startX, startY, primary, secondary, trigger, auxOwner, listener);
    return action;
  }

  public final int configure(int kind, int x, int y, PlacementSpec owner, Piece target, AttackConfig data, int startX, int startY, SearchableArray primary, SearchableArray secondary, Piece trigger, PlacementSpec auxOwner, Action listener) {
    this.kind = kind;
    this.x = x;
    this.y = y;
    this.owner = owner;
    this.target = target;
    this.data = data;
    this.startX = startX;
    this.startY = startY;

    // Elements are appended, not assigned, so correctness relies on recycle having emptied the
    // lists. The caller's arrays are not kept.
    for(int i = 0; i < primary.size(); ++i) {
      this.primaryEffects.add(primary.get(i));
    }

    for(int i = 0; i < secondary.size(); ++i) {
      this.secondaryEffects.add(secondary.get(i));
    }

    this.trigger = trigger;
    this.auxOwner = auxOwner;
    this.listener = listener;
    this.phase = 0;
    this.timer = 0.0F;
    return 0;
  }

  public final TransitionAction init() {
    return this;
  }

  /**
   * Compares by reference, so only the same Piece object matches; the primary list is searched
   * before the secondary one.
   */
  public final boolean containsEntry(Piece target) {
    TileIterator it = this.primaryEffects.toList();

    while(it.hasNext()) {
      if (it.next() == target) {
        return true;
      }
    }

    it = this.secondaryEffects.toList();

    while(it.hasNext()) {
      if (it.next() == target) {
        return true;
      }
    }

    return false;
  }

  // Advances this transition and returns true once it has finished.
  public final boolean updateTransition(Board board, float deltaTime) {
    // The first call hides every entry, picks the delay and returns false; later calls count down.
    // For kind 1 with no selected type and deltaTime 0.02, the timer goes 0.05, 0.03, 0.01, -0.01.
    // The fourth call overall returns true.
    if (this.phase != 2) {
      if (this.phase == 0) {
        TileIterator it = this.primaryEffects.toList();

        while(it.hasNext()) {
          it.next().setHidden(true);
        }

        it = this.secondaryEffects.toList();

        while(it.hasNext()) {
          it.next().setHidden(true);
        }

        // A selected type on the board overrides the per-kind delay with the longest one, 0.25
        // seconds.
        if (board.getSelectedType() != null) {
          this.timer = 0.25F;
        } else if (this.kind == 1) {
          this.timer = 0.05F;
        } else if (this.kind == 16) {
          this.timer = 0.15F;
        } else {
          this.timer = 0.1F;
        }

        this.phase = 1;
      } else if (this.phase == 1) {
        this.timer -= deltaTime;
        if (this.timer <= 0.0F) {
          this.phase = 2;
          return true;
        }
      }

      return false;
    } else {
      // Once finished, every later call returns true without further work.
      return true;
    }
  }

  public final int recycle() {
    // Clearing before pushing keeps a pooled instance from carrying stale entries into its next
    // configure.
    this.primaryEffects.clear();
    this.secondaryEffects.clear();
    TransitionAction.pool.push(this);
    return 0;
  }
}
