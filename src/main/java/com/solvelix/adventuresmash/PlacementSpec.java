/*
 * Pooled record of one placement on a board: cell coordinates, a kind, locked and flipped flags
 * and the board it targets. create takes an instance from pool 209, or builds a new one and tags
 * it through reset, then fills every field through setup.
 */
package com.solvelix.adventuresmash;

class PlacementSpec extends PooledObject {
   int kind;
   int x;
   int y;
   boolean flipped;
   boolean locked;
   GameBoard2 target;

   public PlacementSpec() {
      super();
      // kind starts at 1, the value isKindOne tests for.
      this.kind = 1;
      this.x = 0;
      this.y = 0;
      this.flipped = false;
      this.locked = false;
      this.target = null;
   }

   public static PlacementSpec create(GameBoard2 target, int x, int y, int kind, boolean locked, boolean flipped) {
      PlacementSpec spec = PlacementSpec.obtain();
      spec.setup(target, x, y, kind, locked, flipped);
      return spec;
   }

   public static PlacementSpec obtain() {
      PlacementSpec spec = StringUtils.cast(PlacementSpec.class, PooledObject.peekPooled(209));
      if(spec == null) {
         spec = new PlacementSpec().reset();
      }

      return spec;
   }

   public final int getKind() {
      return this.kind;
   }

   public final int setup(GameBoard2 target, int x, int y, int kind, boolean locked, boolean flipped) {
      this.target = target;
      this.x = x;
      this.y = y;
      this.kind = kind;
      this.locked = locked;
      this.flipped = flipped;
      return 0;
   }

   public final int getX() {
      return this.x;
   }

   public final int getY() {
      return this.y;
   }

   public final boolean isKindOne() {
      return this.kind == 1 ? true : false;
   }

   public final boolean isFlipped() {
      return this.flipped;
   }

   public final boolean isLocked() {
      return this.locked;
   }

   public final PlacementSpec reset() {
      // Only tags the object with pool 209; field values stay until setup overwrites them.
      super.setPoolIndex(209);
      return this;
   }
   /**
    * New pieces may appear here when the level marks the cell active.
    */
   public final boolean canSpawn() {
      // False when no board is set.
      return this.target != null && this.target.getLevel().getTile(this.x, this.y).active;
   }
}
