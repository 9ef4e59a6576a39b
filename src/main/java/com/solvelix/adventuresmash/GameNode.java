/*
 * Pooled tree node that runs timed, grouped actions on a shared target widget. A node joins a
 * parent through attachTo and stays pending until the parent's advance steps it. step counts down
 * any delay, and activate then lets the node displace same-group siblings by priority and runs
 * onTick. advance recurses into attached children, removes dead ones and recycles them into their
 * pool, then calls onAnimate. Touch input follows the focused chain that focusAt sets up.
 */
package com.solvelix.adventuresmash;

class GameNode extends PooledObject implements Node {
  public final GameNode withPoolIndex(int index) {
    super.setPoolIndex(index);
    return this;
  }

  Widget target = null;

  /**
   * Makes the node a root: it has no parent and is attached at once, so it never waits in step or
   * competes with siblings.
   */
  public final int setTarget(Widget target) {
    this.target = target;
    this.parent = null;
    this.attached = true;
    return 0;
  }

  public final Widget getTarget() {
    return this.target;
  }

  public final boolean hasFlag(int flag) {
    return (this.flags & flag) != 0;
  }

  GameNode parent = null;
  boolean attached = false;

  /**
   * The list is created on first use, and children are appended, so they step and advance in
   * insertion order.
   */
  public final int addChild(GameNode child, int priority) {
    if (this.children == null) {
      this.children = new NodeList().init();
    }

    this.children.add(child);
    return 0;
  }

  int group = 0;
  int flags = 0;
  int priority = 0;
  boolean delayed = false;

  /**
   * The child copies the parent's target and stays pending (attached is false) until the parent's
   * advance reaches it; flag 64 also marks it delayed, so step can hold it back.
   */
  public final int attachTo(GameNode parent, int group, int flags, int priority) {
    this.parent = parent;
    this.target = parent.getTarget();
    this.group = group;
    this.flags = flags;
    this.priority = priority;
    if (this.hasFlag(64)) {
      this.delayed = true;
    }

    parent.addChild(this, priority);
    return 0;
  }

  boolean dead = false;

  public final boolean isDead() {
    return this.dead;
  }

  public final int setDead(boolean dead) {
    this.dead = dead;
    return 0;
  }

  public int prepare() {
    return 0;
  }

  public int onTick() {
    return 0;
  }

  NodeList children = null;

  /**
   * Marks the whole subtree dead at once; the nodes are removed and recycled only by the parent's
   * next advance or updateChildren sweep.
   */
  public int kill() {
    this.dead = true;
    if (this.children != null) {
      NodeIterator iterator = this.children.iterator();
      while (iterator.hasNext()) {
        iterator.<GameNode>next().kill();
      }
    }

    return 0;
  }

  GameNode focused = null;

  public final int updateChildren(float delta) {
    if (this.children != null) {
      int size = this.children.size();

      // Removing at index shifts later children left, so index and size step back: with [A dead,
      // B], A is removed and B, now at 0, is visited next.
      for (int index = 0; index < size; ++index) {
        GameNode child = this.children.get(index);
        if (child.isDead()) {
          if (child == this.focused) {
            this.focused = null;
          }

          this.children.removeAt(index);
          child.recycle();
          --index;
          --size;
        } else {
          child.updateChildren(delta);
        }
      }
    }

    return 0;
  }

  public final int getGroup() {
    return this.group;
  }

  public final boolean hasGroupChild(int group, boolean includePending) {
    if (this.children != null && !this.children.isEmpty()) {
      // Group 0 matches any child; otherwise one shared bit is enough, and pending children count
      // only when includePending is true.
      if (group == 0) {
        return true;
      }

      int size = this.children.size();

      for (int index = 0; index < size; ++index) {
        GameNode child = this.children.get(index);
        if ((child.getGroup() & group) != 0 && (includePending || child.attached)) {
          return true;
        }
      }
    }

    return false;
  }

  // Ends the matching children; fails as soon as one of them has a higher priority.
  public final boolean terminateGroup(int group, int priority, boolean includePending) {
    if (this.children != null) {
      int size = this.children.size();

      for (int index = 0; index < size; ++index) {
        GameNode child = this.children.get(index);
        if ((child.getGroup() & group) != 0 && !child.isDead() && (includePending || child.attached)) {
          // Children that were already ended before a higher-priority child is reached stay dead:
          // with a priority 1 child, then a priority 5 child, and priority 3, the first is ended
          // and false is returned.
          if (child.priority > priority) {
            return false;
          }

          if (child.attached) {
            child.kill();
          } else {
            child.setDead(true);
          }
        }
      }
    }

    return true;
  }

  public final int activate() {
    // Group 1 nodes skip the displacement check. A node that loses to a higher-priority sibling is
    // marked dead and skips onTick, but it is still set attached, so step will not retry it.
    if (this.group != 1) {
      if (this.parent != null) {
        if (!this.parent.terminateGroup(this.group, this.priority, false)) {
          this.dead = true;
        }
      }
    }

    if (!this.dead) {
      this.onTick();
    }

    this.attached = true;
    return 0;
  }

  float delayTime = 0.0F;

  public final int step(float delta) {
    if (!this.attached) {
      if (!this.dead) {
        if (this.delayed) {
          // Countdown example: delayTime 0.5 and delta 0.3 leave 0.2, so the node waits; the next
          // 0.3 gives -0.1, which falls through, and advance later uses the 0.1 overshoot.
          if (this.delayTime > 0.0F) {
            this.delayTime -= delta;
            if (this.delayTime >= 0.0F) {
              return 0;
            }
          }

          // Flag 64 holds the node while an attached sibling shares its group; delayTime is set to
          // zero so the countdown is not repeated on later frames.
          if (this.hasFlag(64) && this.parent != null && this.parent.hasGroupChild(this.group, false)) {
            this.delayTime = 0.0F;
            return 0;
          }
        }

        this.activate();
      }

    }
    return 0;
  }

  public int onAnimate(float delta) {
    return 0;
  }

  boolean autoUpdate = true;

  public int advance(float delta) {
    if (this.attached && !this.dead) {
      // With autoUpdate off, children are neither stepped nor advanced and onAnimate is not
      // called; dead descendants are only swept out.
      if (!this.autoUpdate) {
        this.updateChildren(delta);
      } else {
        if (this.delayed) {
          // On the first run after a delay, delta becomes the overshoot past the delay, so the
          // node animates only the time that is left in that frame.
          if (this.delayTime < 0.0F) {
            delta = -this.delayTime;
          }

          this.delayed = false;
        }

        if (this.children != null) {
          int size = this.children.size();

          // All children are stepped before any of them advances, so a child activated now also
          // advances this frame; size is read once, so children added during these loops wait for
          // the next frame.
          for (int index = 0; index < size; ++index) {
            GameNode child = this.children.get(index);
            child.step(delta);
          }

          for (int index = 0; index < size; ++index) {
            GameNode child = this.children.get(index);
            if (child.isDead()) {
              if (child == this.focused) {
                this.focused = null;
              }

              this.children.removeAt(index);
              child.recycle();
              --index;
              --size;
            } else {
              child.advance(delta);
            }
          }
        }

        if (delta > 0.0F) {
          this.onAnimate(delta);
        }
      }
    }

    return 0;
  }

  public final int clearFocus() {
    if (this.focused != null) {
      this.focused.clearFocus();
      this.focused = null;
    }

    return 0;
  }

  boolean touchable = false;

  public final boolean hitTest(float x, float y) {
    if (this.touchable && this.children != null) {
      int size = this.children.size();

      for (int index = 0; index < size; ++index) {
        if (this.children.<GameNode>get(index).hitTest(x, y)) {
          return true;
        }
      }

      return false;
    } else {
      return false;
    }
  }

  public final int focusAt(float x, float y) {
    if (this.children != null) {
      int size = this.children.size();

      for (int index = 0; index < size; ++index) {
        GameNode child = this.children.get(index);
        // The first child in list order that accepts becomes the focus target for later touchMove,
        // touchDown and touchUp calls.
        if (child.focusAt(x, y) != 0) {
          this.focused = child;
          return 1;
        }
      }
    }

    return 0;
  }

  public final int touchMove(float x, float y) {
    if (this.focused != null) {
      this.focused.touchMove(x, y);
    }

    return 0;
  }

  public final int touchDown(float x, float y) {
    if (this.focused != null) {
      this.focused.touchDown(x, y);
    }

    return 0;
  }

  public final int touchUp(float x, float y) {
    if (this.focused != null) {
      this.focused.touchUp(x, y);
      this.focused = null;
    }

    return 0;
  }

  public final int killGroup(int group) {
    if (this.children != null) {
      int size = this.children.size();

      for (int index = 0; index < size; ++index) {
        GameNode child = this.children.get(index);
        // Unlike terminateGroup and hasGroupChild, every bit of group must be set: for group 3, a
        // child in group 7 is killed and a child in group 1 is not.
        if ((child.getGroup() & group) == group && !child.isDead()) {
          child.kill();
        }
      }
    }

    return 0;
  }

  public final GameNode setDelay(float delayTime) {
    if (!(delayTime <= 0.0F)) {
      this.delayed = true;
      this.delayTime = delayTime;
    }

    return this;
  }

  @Override
  public final int recycle() {
    // prepare runs before the children are recycled and the fields are reset, and super.recycle
    // pushes this node into its pool only after the reset.
    this.prepare();
    if (this.children != null) {
      int size = this.children.size();

      for (int index = 0; index < size; ++index) {
        this.children.<GameNode>get(index).recycle();
      }

      this.children.clear();
    }

    if (this.effects != null) {
      this.effects.dispose();
      this.effects = null;
    }

    this.parent = null;
    this.group = 0;
    this.dead = false;
    this.target = null;
    this.flags = 0;
    this.touchable = false;
    this.focused = null;
    this.autoUpdate = true;
    this.delayed = false;
    this.delayTime = 0.0F;
    this.attached = false;
    super.recycle();
    return 0;
  }

  @Override
  public int layout(int index, TouchEvent anchor, TouchEvent offset, TouchEvent size) {
    return 0;
  }

  public final float applyEasing(float t) {
    // Only the first set flag in this order applies, so flags 8 and 16 together give easeOutQuad;
    // without any of these flags, t is returned unchanged.
    if (this.hasFlag(8)) {
      t = MiscUtils.easeOutQuad(t);
    } else if (this.hasFlag(16)) {
      t = MiscUtils.easeInQuad(t);
    } else if (this.hasFlag(4)) {
      t = MiscUtils.easeSpike(t);
    } else if (this.hasFlag(2)) {
      t = MiscUtils.easeInOutQuad(t);
    } else if (this.hasFlag(32)) {
      t = MiscUtils.easeInOutSoft(t);
    } else if (this.hasFlag(128)) {
      t = MiscUtils.easeOutOvershoot(t);
    } else if (this.hasFlag(256)) {
      t = MiscUtils.easeOutOvershootSmall(t);
    }

    return t;
  }

  public final int getFlags() {
    return this.flags;
  }

  public final int setAutoUpdate(boolean autoUpdate) {
    this.autoUpdate = autoUpdate;
    return 0;
  }

  public final GameNode setPriority(int priority) {
    this.priority = priority;
    return this;
  }

  EffectSet effects = null;

  public final int stopEffect(int effect) {
    if (this.effects != null) {
      this.effects.stop(effect);
    }

    return 0;
  }

  public final int playEffect(int effect) {
    if (this.effects == null) {
      this.effects = EffectSet.create(this);
    }

    this.effects.play(effect);
    return 0;
  }

  public static Object obtain() {
    ObjectPool slot = poolAt(100);
    // A pooled node from slot 100 is reused when one is available; a new node gets index 100, so
    // recycle returns it to that slot.
    return slot.size() > 0 ? slot.pop() : new GameNode().withPoolIndex(100);
  }

  public static GameNode create(Widget target) {
    GameNode gameNode = StringUtils.cast(GameNode.class, obtain());
    gameNode.setTarget(target);
    return gameNode;
  }
}
