/*
 * A pooled record that ties a widget node to a skeleton slot so the node follows the slot's world
 * transform. obtain fills a pooled or new record through bind, and updateTransform recomputes the
 * node's position, rotation and scale from the slot and the stored base values. release destroys
 * the node and returns the record to the static pool. needsReset marks auto-removed particle
 * effects, which updateTransform reports finished once their effect stops.
 */
package com.solvelix.adventuresmash;

class SpineAttachment {
   Widget node = null;
   Slot slot = null;
   String name = "";
   String slotName = "";
   float baseX = 0.0f;
   float baseY = 0.0f;
   float baseRotation = 0.0f;
   float baseScaleX = 0.0f;
   float baseScaleY = 0.0f;
   boolean visible = false;
   boolean needsReset = false;
   /**
    * Static and shared by all records: obtain pops from it and release pushes to it.
    */
   static AttachmentPool pool;

   public final int release() {
      if(node != null) {
         node.destroy();
      }

      node = null;
      slot = null;
      needsReset = false;
      pool.push(this);
      return 0;
   }

   /**
    * Stores base values built from the node's current transform and the offsets, then places the
    * node at once. Placement rotates the pair minus baseRotation and baseY by the negated slot
    * rotation in degrees and adds the slot position. A slot at 100, 50 with rotation 90 gives
    * angle -90, cos 0 and sin -1; with baseRotation -10 and baseY 0 the node lands at x 100, y 40.
    */
   public final SpineAttachment bind(String name, Widget node, String slotName, Slot slot, float offsetX, float offsetY, float offsetRotation, float scaleX, float scaleY) {
      this.name = name;
      this.node = node;
      this.slotName = slotName;
      this.slot = slot;
      baseX = this.node.getRotation() + offsetX;
      baseY = this.node.getX() + offsetY;
      baseRotation = this.node.getY() + offsetRotation;
      baseScaleX = this.node.getScaleX() * scaleX;
      baseScaleY = this.node.getScaleY() * scaleY;
      visible = this.node.isVisible();
      float angle = -slot.worldRotation;
      this.node.setX(slot.worldX + (float)Math.cos(StringUtils.degToRad * angle) * -baseRotation - (float)Math.sin(StringUtils.degToRad * angle) * baseY);
      this.node.setY(slot.worldY + (float)Math.sin(StringUtils.degToRad * angle) * -baseRotation + (float)Math.cos(StringUtils.degToRad * angle) * baseY);
      this.node.setRotation(baseX - angle);
      this.node.setScaleX(slot.worldScaleX * baseScaleX);
      this.node.setScaleY(slot.worldScaleY * baseScaleY);
      return this;
   }

   public final SpineAttachment rebind(String name, Widget node, String slotName, Slot slot, float offsetX, float offsetY, float offsetRotation, float scaleX, float scaleY) {
      bind(name, node, slotName, slot, offsetX, offsetY, offsetRotation, scaleX, scaleY);
      return this;
   }

   /**
    * Reuses a pooled record when there is one, otherwise binds a new one.
    */
   public static SpineAttachment obtain(String name, Widget node, String slotName, Slot slot, float offsetX, float offsetY, float offsetRotation, float scaleX, float scaleY) {
      return pool.size() > 0?pool.pop().bind(name, node, slotName, slot, offsetX, offsetY, offsetRotation, scaleX, scaleY):(new SpineAttachment()).rebind(name, node, slotName, slot, offsetX, offsetY, offsetRotation, scaleX, scaleY);
   }

   /**
    * A hidden record leaves its node alone and reports false. flipX and flipY negate the placed
    * position after it is computed.
    */
   public final boolean updateTransform(boolean flipX, boolean flipY) {
      boolean finished = false;
      if(!visible) {
         finished = false;
      } else {
         float angle = -slot.worldRotation;
         node.setX(slot.worldX + (float)Math.cos(StringUtils.degToRad * angle) * -baseRotation - (float)Math.sin(StringUtils.degToRad * angle) * baseY);
         node.setY(slot.worldY + (float)Math.sin(StringUtils.degToRad * angle) * -baseRotation + (float)Math.cos(StringUtils.degToRad * angle) * baseY);
         node.setRotation(baseX - angle);
         node.setScaleX(slot.worldScaleX * baseScaleX);
         node.setScaleY(slot.worldScaleY * baseScaleY);
         if(flipX) {
            node.setX(-node.getX());
         }

         if(flipY) {
            node.setY(-node.getY());
         }

         // true once an auto-removed particle effect has run out
         finished = needsReset && node.getKind() == 10 && !StringUtils.cast(LevelScene.class, node).isEffectRunning();
      }

      return finished;
   }

   /**
    * Acts only when the state changes; showing the node repositions it at once and, for kind 10
    * nodes, clears the LevelScene state.
    */
   public final int setActive(boolean active) {
      if(visible != active) {
         visible = active;
         node.setVisible(visible);
         if(visible) {
            updateTransform(false, false);
         }

         if(visible && node.getKind() == 10) {
            StringUtils.cast(LevelScene.class, node).clearState();
         }
      }

      return 0;
   }

   public final int setNeedsReset(boolean needsReset) {
      this.needsReset = needsReset;
      return 0;
   }

   public final String getName() {
      return name;
   }

   /**
    * Reached through SpineActor.finishAttachments; stops animating on auto-removed effect nodes
    * and does nothing for other nodes.
    */
   public final int unlock() {
      if(needsReset) {
         // Assumes any needsReset node is a LevelScene; the cast fails otherwise.
         StringUtils.cast(LevelScene.class, node).setAnimating(false);
      }

      return 0;
   }
}
