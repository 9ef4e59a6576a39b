/*
 * Wraps a tree of SceneNodes under one root and turns the scene's life cycle into walks over that
 * tree. onEnter binds graphics, updateScene ticks the tree before the base screen, cleanupUpdate
 * and onExit run the nodes' layout and start hooks, and messages reach every node. init must run
 * first, since every other tree method dereferences root. Two queues hold work for later: masks
 * whose counts flushQueue takes back, and saved states that flushDeferred restores.
 */
package com.solvelix.adventuresmash;

class NodeScene extends BaseScreen {
   SceneNode     root          = null;
   /**
    * Filled by updateIcon and drained completely by flushQueue.
    */
   IntQueue     pendingQueue   = (new IntQueue()).init();
   boolean keepOpen        = false;
   /**
    * Holds states saved by queueShow. flushDeferred restores one per call and does nothing when
    * the queue is empty.
    */
   IntQueue     deferredQueue     = (new IntQueue()).init();

   public final int spawnIcon(int id, int value, String path, float x, float y, float width, float height, int count, boolean flag) {
      SceneNode node = this.root.findChild(id);
      if(node != null) {
         node.spawnFrames(value, path, x, y, width, height, count, flag);
      }

      return 0;
   }

   public final SceneNode findNode(int id) {
      return this.root.findChild(id);
   }

   public final int flushQueue() {
      while(this.pendingQueue.count() > 0) {
         this.root.clearMask(this.pendingQueue.poll(), false);
      }

      return 0;
   }

   public final SceneNode getRoot() {
      return this.root;
   }

   public final NodeScene init(String name, boolean keepOpen) {
      super.initScreen(name);
      this.keepOpen = keepOpen;
      // The root has mask 0, so it never holds a count of its own but passes every mask call on to
      // its children.
      this.root = (new SceneNode()).attachToScene(this, 0, "icon scene");
      return this;
   }

   public final int layoutChildren() {
      if(!this.keepOpen) {
         this.root.clearMask(this.primaryMask(), false);
      }

      this.root.clearMask(this.secondaryMask(), true);
      return 0;
   }

   @Override
   public final int onEnter() {
      super.onEnter();
      this.root.findChild(this.currentMask());
      this.root.notifyGraphic(this.getWidgets());
      return 0;
   }

   @Override
   public final int createLayout() {
      // Each node filters the landscape root in turn and hands the result to its children.
      this.root.sendFilter(this.getLandscapeRoot(), false);
      return 0;
   }

   public final int updateIcon(int mask, boolean show, boolean queueHide) {
      this.root.applyMask(mask, show);
      if(!show && queueHide) {
         this.pendingQueue.push(mask);
      }

      return 0;
   }

   public final int queueShow(int state) {
      this.deferredQueue.push(this.getState());
      this.setState(state);
      return 0;
   }

   @Override
   public final int updateScene(float delta) {
      this.root.update(delta);
      super.updateScene(delta);
      return 0;
   }

   @Override
   public final int cleanupUpdate() {
      this.root.enterScene();
      return 0;
   }

   @Override
   public final int onExit() {
      this.root.resume();
      return 0;
   }

   @Override
   public int onMessage(int message, TouchEvent first, TouchEvent second) {
      this.root.dispatchMessage(message, first, second);
      return 0;
   }

   public final int setNodeMask(int mask, boolean invert) {
      this.root.clearMask(mask, invert);
      return 0;
   }

   public final int flushDeferred() {
      if(!this.deferredQueue.isEmpty()) {
         this.setState(this.deferredQueue.poll());
      }

      return 0;
   }

   /**
    * layoutChildren starts every node from these: the primary mask takes a count from every node
    * and the nodes outside the secondary mask get one back. So without keepOpen every node waits
    * at 0 until a scene shows its mask, and with keepOpen every node starts shown.
    */
   public int primaryMask() {
      return -1;
   }

   public int secondaryMask() {
      return 0;
   }

   public int currentMask() {
      return this.getState();
   }
}
