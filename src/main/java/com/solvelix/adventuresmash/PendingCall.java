/*
 * Stores the ten arguments of an attachNode call so they can be replayed later. init copies them
 * all and returns this, so one expression can create and fill a call.
 */
package com.solvelix.adventuresmash;

/**
 * An attachNode call kept until the skeleton has loaded.
 */
class PendingCall {
   Widget node = null;
   String name = "";
   String slotName = "";
   float x = 0.0f;
   float y = 0.0f;
   /**
    * Before init runs, both scales hold 1 and the other fields hold zero, empty or false.
    */
   float scaleX = 1.0f;
   float scaleY = 1.0f;
   float rotation = 0.0f;
   boolean active = false;
   boolean needsReset = false;

   public final PendingCall init(Widget node, String name, String slotName, float x, float y, float scaleX, float scaleY, float rotation, boolean active, boolean needsReset) {
      this.node = node;
      this.name = name;
      this.slotName = slotName;
      this.x = x;
      this.y = y;
      this.scaleX = scaleX;
      this.scaleY = scaleY;
      this.rotation = rotation;
      this.active = active;
      this.needsReset = needsReset;
      return this;
   }
}
