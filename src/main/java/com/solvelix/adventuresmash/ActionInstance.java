/*
 * Pools reusable action records that tie a board, a character state and a slot to optional attack,
 * type, count, range and cell data. Each create overload gets an instance through obtain, which
 * reuses a pooled one or allocates a new one, then overwrites every data field so nothing carries
 * over from an earlier use. release puts an instance back in the shared static pool, and the inUse
 * guard keeps a second release from pushing it twice.
 */
package com.solvelix.adventuresmash;

class ActionInstance {
   /**
    * Shared by all instances, and it must be assigned before obtain is first called, since obtain
    * reads it without a null check.
    */
   static ActionInstanceList pool;
   /**
    * obtain sets this flag and release clears it, so a pooled instance cannot enter the pool
    * twice.
    */
   boolean inUse = false;
   Board board = null;
   CharacterState position = null;
   int slot = 0;
   Rule parentRef = null;
   ActionInstance sourceInstance = null;
   int turns = 0;
   AttackConfig color = null;
   TypedEntry unitType = null;
   int count = 0;
   /**
    * When both range fields are -1 there is no range, and the short and derived create overloads
    * reset them to that value.
    */
   int rangeStart = -1;
   int rangeEnd = -1;
   SearchableArray fromCell = null;
   SearchableArray toCell = null;
   int scale = 1;

   /**
    * Resets all optional data to defaults: null references, zero turns and count, -1 range bounds
    * and a scale of 1.
    */
   public static ActionInstance create(Board board, CharacterState position, int slot) {
      ActionInstance instance = obtain();
      instance.board = board;
      instance.position = position;
      instance.slot = slot;
      instance.parentRef = null;
      instance.sourceInstance = null;
      instance.turns = 0;
      instance.color = null;
      instance.unitType = null;
      instance.count = 0;
      instance.rangeStart = -1;
      instance.rangeEnd = -1;
      instance.fromCell = null;
      instance.toCell = null;
      instance.scale = 1;
      return instance;
   }

   /**
    * Fills every field from the arguments except parentRef and sourceInstance, which are cleared.
    */
   public static ActionInstance create(Board board, CharacterState position, int slot, int turns, AttackConfig color, TypedEntry unitType, int count, int rangeStart, int rangeEnd, SearchableArray fromCell, SearchableArray toCell, int scale) {
      ActionInstance instance = obtain();
      instance.board = board;
      instance.position = position;
      instance.slot = slot;
      instance.turns = turns;
      instance.color = color;
      instance.unitType = unitType;
      instance.count = count;
      instance.rangeStart = rangeStart;
      instance.rangeEnd = rangeEnd;
      instance.fromCell = fromCell;
      instance.toCell = toCell;
      instance.scale = scale;
      instance.parentRef = null;
      instance.sourceInstance = null;
      return instance;
   }

   /**
    * Keeps a link to sourceInstance, which must be non-null, and copies its turns, color, unitType
    * and count; range, cells and scale take defaults rather than the source's values.
    */
   public static ActionInstance create(Board board, CharacterState position, int slot, Rule parentRef, ActionInstance sourceInstance) {
      ActionInstance instance = obtain();
      instance.board = board;
      instance.position = position;
      instance.slot = slot;
      instance.parentRef = parentRef;
      instance.sourceInstance = sourceInstance;
      instance.turns = sourceInstance.turns;
      instance.color = sourceInstance.color;
      instance.unitType = sourceInstance.unitType;
      instance.count = sourceInstance.count;
      instance.rangeStart = -1;
      instance.rangeEnd = -1;
      instance.fromCell = null;
      instance.toCell = null;
      instance.scale = 1;
      return instance;
   }

   // Takes an instance from the pool, or creates a new one when the pool is empty.
   public static ActionInstance obtain() {
      ActionInstance instance;
      if (pool.isEmpty()) {
         instance = (new ActionInstance()).asInstance();
      } else {
         instance = pool.pop();
      }

      // Both branches mark the instance in use, so a later release pushes it back.
      instance.inUse = true;
      return instance;
   }

   public final ActionInstance asInstance() {
      return this;
   }

   // Returns this instance to the pool if it is still in use.
   public final int release() {
      if (this.inUse) {
         this.inUse = false;
         pool.push(this);
      }

      // Always returns 0, so the result carries no status.
      return 0;
   }
}
