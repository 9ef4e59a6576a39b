/*
 * Holds a tree of nodes whose counts change in two directions. applyMask and clearMask walk down
 * from a node through its children, while spawnFrames and expired events in update walk up through
 * parents with incrementMask and decrementMask. Each change of active plays the node's intro or
 * outro and marks its parent dirty. On the next update the parent lays its active children out
 * into slots before updating them. Graphics are bound top down by setGraphic, with each node
 * looking up its frame inside its parent's graphic.
 */
package com.solvelix.adventuresmash;

/**
 * Widget in a mask-driven tree. Visibility follows activeCount: a node is active when activeCount is
 * above zero and it is enabled. A node whose mask is 0 never changes its own count but still
 * forwards mask calls to its children.
 */
class SceneNode implements Renderable {
   /**
    * findChild finds nodes by equality with this value. Mask calls match a node when all of its
    * bits lie in the given mask.
    */
   int   mask         = 0;
   ChildList  children   = null;
   Widget    graphic    = null;
   float scale      = 1.0F;
   EventQueue pendingEvents             = null;
   int   activeCount    = 0;
   boolean enabled        = true;
   boolean active         = false;
   /**
    * Picks the animation in playIntro and playOutro. Values 1 to 5 animate over 0.3 seconds, 6
    * only sets shown, and any other value does nothing.
    */
   int   kind           = 1;
   SceneNode parent         = null;
   boolean pendingRelayout  = false;
   /**
    * Cleared by disableUpdates. When false, applyMask and clearMask stop at this node, while
    * update, messages and graphic binding still reach the children.
    */
   boolean propagates       = true;
   String  name           = "";
   /**
    * The key used to look up this node's graphic in setGraphic.
    */
   int   frame          = 0;
   /**
    * Zero turns off relayout of the children; any other value is passed to placeGraphic as the
    * direction.
    */
   int   layoutMode     = 0;
   int   flags          = 0;
   EffectSet effects     = null;
   /**
    * Last index and count given to setSlot. Both start at 0, so setSlot(0, 0, 0) on a node that
    * was never placed does nothing.
    */
   int   slotX          = 0;
   int   slotY          = 0;

   /**
    * Searches depth-first, this node before its children, and returns the first node whose mask
    * equals id, or null. An id of 0 matches any mask-0 node, such as a NodeScene root.
    */
   public final SceneNode findChild(int id) {
      SceneNode found = this;
      if(this.mask != id) {
         searchChildren: {
            if(this.children != null) {
               ChildIterator it = this.children.iterator();

               while(it.hasNext()) {
                  found = it.next().findChild(id);
                  if(found != null) {
                     break searchChildren;
                  }
               }
            }

            // Reached only when no child matched, because a match breaks past it.
            found = null;
         }
      }

      return found;
   }

   public final Widget getGraphic() {
      return this.graphic;
   }

   public final int addEvent(NodeEvent event) {
      if(this.pendingEvents == null) {
         this.pendingEvents = (new EventQueue()).init();
      }

      this.pendingEvents.add(event);
      return 0;
   }

   public int onEvent(int value) {
      return 0;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public final boolean isActive() {
      return this.active;
   }

   public int playIntro() {
      if(this.graphic != null) {
         switch(this.kind) {
         case 1:
            this.graphic.slideIn("", 0.3F, false);
            break;
         case 2:
            this.graphic.fadeIn("", 0.3F);
            break;
         case 3:
            this.graphic.dropIn("", 0.3F);
            break;
         case 4:
            this.graphic.spinIn("", 0.3F);
            break;
         case 5:
            this.graphic.zoomIn("", 0.3F);
            break;
         case 6:
            this.graphic.setShown(true);
         }
      }

      return 0;
   }

   public final int markDirty() {
      this.pendingRelayout = true;
      return 0;
   }

   public int playOutro() {
      if(this.graphic != null) {
         switch(this.kind) {
         case 1:
            this.graphic.slideOut("", 0.3F, false, false);
            break;
         case 2:
            this.graphic.fadeOut("", 0.3F);
            break;
         case 3:
            this.graphic.dropOut("", 0.3F);
            break;
         case 4:
            this.graphic.spinOut("", 0.3F);
            break;
         case 5:
            this.graphic.zoomOut("", 0.3F);
            break;
         case 6:
            this.graphic.setShown(false);
         }
      }

      return 0;
   }

   public int onVisibility(boolean visible) {
      return 0;
   }

   public final int setActive(boolean active) {
      // A repeat call with the same value plays no animation and leaves the parent clean.
      if(this.active != active) {
         this.active = active;
         if(this.active) {
            this.playIntro();
            if(this.parent != null) {
               // The parent lays out its active children again on its next update.
               this.parent.markDirty();
            }
         } else {
            this.playOutro();
            if(this.parent != null) {
               this.parent.markDirty();
            }
         }

         this.onVisibility(this.active);
      }

      return 0;
   }

   public final int applyMask(int mask, boolean show) {
      if(this.mask != 0) {
         if(show) {
            // Example: a node with mask 6 matches 6 or 14 but not 2, since 6 & 2 is 2.
            if((this.mask & mask) == this.mask) {
               ++this.activeCount;
               // The new active state ignores the count here, so an enabled matching node becomes
               // active even if its count is still 0 or below.
               this.setActive(this.isEnabled());
            } else if(show) {
               // With show true, every masked node outside mask loses a count and becomes
               // inactive.
               --this.activeCount;
               this.setActive(false);
            }
         } else {
            // With show false, nodes outside mask keep their count and only recompute active.
            if((this.mask & mask) == this.mask) {
               ++this.activeCount;
            }

            this.setActive(this.activeCount > 0 && this.isEnabled());
         }
      }

      if(this.children != null && this.propagates) {
         ChildIterator it = this.children.iterator();

         while(it.hasNext()) {
            SceneNode child = it.next();
            child.applyMask(mask, show);
         }
      }

      return 0;
   }

   public final int incrementMask(boolean toParent) {
      // A node with mask 0 neither counts nor passes the call up, so the climb stops at it.
      if(this.mask != 0) {
         ++this.activeCount;
         this.setActive(this.activeCount > 0 && this.isEnabled());
         if(this.parent != null && toParent) {
            this.parent.incrementMask(toParent);
         }
      }

      return 0;
   }

   public final int spawnFrames(int value, String path, float x, float y, float width, float height, int count, boolean flag) {
      Widget target = this.getGraphic();
      float step = 0.0F;
      // Without a bound graphic, nothing is spawned and no count changes.
      if(target != null) {
         if(count > 1) {
            // Events are staggered, and count / 2 is integer division. For 3 frames: 3 / 2 = 1,
            // sqrt 1 * 0.25 / 2 = 0.125, giving delays 0, 0.125 and 0.25. For 8 frames: sqrt 4 *
            // 0.25 / 7 is about 0.071.
            step = (float)(Math.sqrt((float)(count / 2))) * 0.25F / (float)(count - 1);
         }

         float delay = 0.0F;

         for(int index = 0; index < count; ++index) {
            NodeEvent event = (new NodeEvent()).init(target, value, path, x, y, width, height, this.scale, delay, flag);
            this.addEvent(event);
            this.onEvent(value);
            // Each event raises the count here and in every masked ancestor. update lowers them
            // again when it finds the event expired, so the node stays active while any event is
            // pending.
            this.incrementMask(true);
            delay += step;
         }
      }

      return 0;
   }

   public int onFrame(int value) {
      return 0;
   }

   public final int clearMask(int mask, boolean invert) {
      if(this.mask != 0) {
         if((this.mask & mask) == this.mask) {
            --this.activeCount;
         } else if(invert) {
            ++this.activeCount;
         }

         // Uses the enabled field, unlike applyMask, which calls isEnabled and so follows any
         // override.
         this.setActive(this.activeCount > 0 && this.enabled);
      }

      if(this.children != null && this.propagates) {
         ChildIterator it = this.children.iterator();

         while(it.hasNext()) {
            SceneNode child = it.next();
            child.clearMask(mask, invert);
         }
      }

      return 0;
   }

   public final int decrementMask(boolean toParent) {
      if(this.mask != 0) {
         --this.activeCount;
         this.setActive(this.activeCount > 0 && this.enabled);
         if(this.parent != null && toParent) {
            this.parent.decrementMask(toParent);
         }
      }

      return 0;
   }

   public final int addChild(SceneNode child) {
      if(child != this) {
         // A node cannot be its own child; no deeper cycle check is made.
         child.parent = this;
         if(this.children == null) {
            this.children = (new ChildList()).init();
         }

         this.children.add(child);
      }

      return 0;
   }

   public final SceneNode attachTo(SceneNode parentNode, int mask, String name) {
      this.mask = mask;
      this.name = name;
      if(parentNode != null) {
         parentNode.addChild(this);
      }

      return this;
   }

   public final SceneNode attachToScene(NodeScene scene, int mask, String name) {
      this.mask = mask;
      this.name = name;
      // The node goes under the scene's root, so that root must already exist for the node to be
      // attached.
      SceneNode rootNode = scene.getRoot();
      if(rootNode != null) {
         rootNode.addChild(this);
      }

      return this;
   }

   public final int setKind(int kind) {
      this.kind = kind;
      return 0;
   }

   public final int setFrame(int frame) {
      this.frame = frame;
      return 0;
   }

   public final int setLayoutMode(int layoutMode) {
      this.layoutMode = layoutMode;
      return 0;
   }

   public final boolean isVisible() {
      return this.enabled;
   }

   public final int setEnabled(boolean enabled) {
      if(this.enabled != enabled) {
         this.enabled = enabled;
         this.setActive(this.activeCount > 0 && this.enabled);
      }

      return 0;
   }

   public final int setScale(float scale) {
      this.scale = scale;
      return 0;
   }

   public final int disableUpdates() {
      this.propagates = false;
      return 0;
   }

   public final int addFlags(int flags) {
      this.flags |= flags;
      return 0;
   }

   public final int hideChildren() {
      if(this.children != null) {
         ChildIterator it = this.children.iterator();

         while(it.hasNext()) {
            SceneNode child = it.next();
            // Lowers only each direct child's own count; false keeps the call from climbing back
            // to this node.
            child.decrementMask(false);
         }
      }

      return 0;
   }

   public final int addEffect(int effect) {
      if(this.effects == null) {
         this.effects = EffectSet.attach(this);
      }

      this.effects.add(effect);
      return 0;
   }

   public int onLayout() {
      return 0;
   }

   public Widget2 filter(Widget2 widget, boolean flag) {
      return widget;
   }

   public final int sendFilter(Widget2 widget, boolean flag) {
      if(widget != null) {
         Widget2 filtered = this.filter(widget, flag);
         if(this.children != null) {
            ChildIterator it = this.children.iterator();

            while(it.hasNext()) {
               SceneNode child = it.next();
               child.sendFilter(filtered, flag);
            }
         }
      }

      return 0;
   }

   public int onGraphic(Widget node) {
      return 0;
   }

   public final int setGraphic(Widget source) {
      // The lookup searches the given source, which for children is this node's graphic. When
      // nothing is found, the children are not visited and keep their earlier graphics.
      this.graphic = source.findWidget(this.frame, true);
      if(this.graphic != null) {
         // Hidden until the node is active, as its intro shows it.
         this.graphic.setVisible(this.graphic.visible && this.active);
         this.onGraphic(this.graphic);
      }

      if(this.graphic != null && this.children != null) {
         ChildIterator it = this.children.iterator();

         while(it.hasNext()) {
            SceneNode child = it.next();
            child.setGraphic(this.graphic);
         }
      }

      return 0;
   }

   public final int notifyGraphic(Widget source) {
      // This node's own graphic is left as is; only the children bind against source.
      if(this.children != null) {
         ChildIterator it = this.children.iterator();

         while(it.hasNext()) {
            SceneNode child = it.next();
            child.setGraphic(source);
         }
      }

      return 0;
   }

   // Moves the graphic to its slot; flag bit 1 forces an animated move.
   public final int placeGraphic(int direction, int index, int count) {
      float dirX = 1.0F;
      float dirY = -1.0F;
      float offsetY = 0.0F;
      if(this.graphic != null) {
         // With count 0, the graphic returns to 0, 0 only when flag bit 1 is set; otherwise it
         // stays where it is.
         if(count == 0) {
            if((this.flags & 1) != 0) {
               if(this.graphic.isAnimated()) {
                  Tweener.moveTo(this.graphic, 0.0F, 0.0F, 0.3F, 0);
               } else {
                  this.graphic.setPosition(0.0F, 0.0F);
               }
            }
         } else {
            // Centres a row of count items. For example, 3 items give an offset of 1, so indices
            // 0, 1 and 2 sit at +1, 0 and -1 graphic sizes.
            float offsetX = (float)count / 2.0F - 0.5F;
            // Directions 2 and 5 centre a column or row growing up or left. Directions 3, 4, 6 and
            // 7 start at the centre and grow up, down, left and right. Any other value stacks
            // every item at the centre.
            if(direction == 2) {
               dirX = 0.0F;
               offsetY = offsetX;
               offsetX = 0.0F;
            } else if(direction == 3) {
               dirX = 0.0F;
               offsetX = 0.0F;
            } else if(direction == 4) {
               dirY = 1.0F;
               offsetX = 0.0F;
               dirX = 0.0F;
            } else if(direction == 5) {
               dirX = -1.0F;
               dirY = 0.0F;
            } else if(direction == 6) {
               dirX = -1.0F;
               offsetX = 0.0F;
               dirY = 0.0F;
            } else if(direction == 7) {
               dirY = 0.0F;
               offsetX = 0.0F;
            } else {
               dirY = 0.0F;
               dirX = 0.0F;
               offsetX = 0.0F;
            }

            // Slots count in the graphic's own size from the middle of its parent.
            float x = (this.graphic.parent.getWidth() - this.graphic.getWidth()) / 2.0F + (dirX * (float)index + offsetX) * this.graphic.getWidth();
            // Example for x: with direction 5, a parent 300 wide, a graphic 100 wide and count 3,
            // the base x is 100, so indices 0, 1 and 2 land at 200, 100 and 0.
            float y = (this.graphic.parent.getHeight() - this.graphic.getHeight()) / 2.0F + (dirY * (float)index + offsetY) * this.graphic.getHeight();
            if(!this.graphic.isAnimated() && (this.flags & 1) == 0) {
               this.graphic.setPosition(x, y);
            } else {
               Tweener.moveTo(this.graphic, x, y, 0.3F, 0);
            }
         }
      }

      return 0;
   }

   public final int setSlot(int direction, int index, int count) {
      // Changing only the direction does not move the graphic, since the direction is not stored.
      if(this.slotX != index || this.slotY != count) {
         this.slotX = index;
         this.slotY = count;
         this.placeGraphic(direction, index, count);
      }

      return 0;
   }

   public int onLayoutDone(int activeTotal) {
      return 0;
   }

   public final int relayout() {
      // Active children get consecutive indices in list order, and inactive ones get slot 0 of 0.
      // pendingRelayout is cleared even when layoutMode is 0.
      if(this.children != null && this.layoutMode != 0) {
         ChildIterator countIt = this.children.iterator();
         int activeTotal = 0;

         while(countIt.hasNext()) {
            SceneNode child = countIt.next();
            if(child.active) {
               ++activeTotal;
            }
         }

         ChildIterator placeIt = this.children.iterator();
         int index = 0;

         while(placeIt.hasNext()) {
            SceneNode child = placeIt.next();
            if(child.active) {
               child.setSlot(this.layoutMode, index, activeTotal);
               ++index;
            } else {
               child.setSlot(0, 0, 0);
            }
         }

         this.onLayoutDone(activeTotal);
      }

      this.pendingRelayout = false;
      return 0;
   }

   public int onUpdate(float delta) {
      return 0;
   }

   public final int update(float delta) {
      if(this.pendingEvents != null) {
         // Walks backwards so that removing an expired event does not skip the next one.
         for(int index = this.pendingEvents.size() - 1; index >= 0; --index) {
            NodeEvent event = this.pendingEvents.get(index);
            if(event.isExpired()) {
               this.onFrame(event.frame);
               this.decrementMask(true);
               this.pendingEvents.remove(index);
            }
         }

         if(this.pendingEvents.isEmpty()) {
            // Dropped when empty; addEvent makes a new queue on the next spawn.
            this.pendingEvents = null;
         }
      }

      if(this.pendingRelayout) {
         // Runs before the children update, so a child that changes active during its own update
         // is laid out on the next frame.
         this.relayout();
      }

      if(this.children != null) {
         ChildIterator it = this.children.iterator();

         while(it.hasNext()) {
            SceneNode child = it.next();
            child.update(delta);
         }
      }

      if(this.graphic != null) {
         // The per-frame subclass hook runs only once a graphic is bound.
         this.onUpdate(delta);
      }

      return 0;
   }

   public final int enterScene() {
      // enterScene, resume and dispatchMessage each run the hook on a node before its children.
      this.onLayout();
      if(this.children != null) {
         ChildIterator it = this.children.iterator();

         while(it.hasNext()) {
            SceneNode child = it.next();
            child.enterScene();
         }
      }

      return 0;
   }

   public int onStart() {
      return 0;
   }

   public final int resume() {
      this.onStart();
      if(this.children != null) {
         ChildIterator it = this.children.iterator();

         while(it.hasNext()) {
            SceneNode child = it.next();
            child.resume();
         }
      }

      return 0;
   }

   public int onMessage(int message, TouchEvent first, TouchEvent second) {
      return 0;
   }

   public final int dispatchMessage(int message, TouchEvent first, TouchEvent second) {
      this.onMessage(message, first, second);
      if(this.children != null) {
         ChildIterator it = this.children.iterator();

         while(it.hasNext()) {
            SceneNode child = it.next();
            child.dispatchMessage(message, first, second);
         }
      }

      return 0;
   }

   public final int deactivate() {
      if(this.children != null) {
         ChildIterator it = this.children.iterator();

         while(it.hasNext()) {
            SceneNode child = it.next();
            // Raises each direct child's count by one without reaching this node.
            child.incrementMask(false);
         }
      }

      return 0;
   }

   @Override
   public int onMessage4(int message, TouchEvent first, TouchEvent second, TouchEvent third) {
      return 0;
   }

   public final int countActive() {
      int total = 0;
      if(this.children != null) {
         ChildIterator it = this.children.iterator();

         while(it.hasNext()) {
            SceneNode child = it.next();
            if(child.active) {
               ++total;
            }
         }
      }

      return total;
   }

   /**
    * True when at least one direct child is enabled; false when there are no children.
    */
   public final boolean allReady() {
      boolean found = false;
      if(this.children != null) {
         ChildIterator it = this.children.iterator();

         while(it.hasNext()) {
            SceneNode child = it.next();
            if(child.enabled) {
               found = true;
               break;
            }
         }
      }

      return found;
   }
}
