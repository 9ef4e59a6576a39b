/*
 * Holds up to three blocker ids for one board position, along with its coordinates, visible,
 * active and locked flags and an owner. The ids live in a three-element array created on the first
 * add, where -1 marks a free slot. The array returns to the shared empty one when the last id is
 * removed or clear is called, and isOccupied reports whether the array is present. enterAll and
 * exitAll look up each stored id and release or recycle its block.
 */
package com.solvelix.adventuresmash;

class SlotGroup {
   int x;
   int y;
   boolean visible;
   boolean active;
   boolean locked;
   TokenData owner;
   int[] slots;

   public SlotGroup() {
      super();
      this.x = 0;
      this.y = 0;
      this.visible = true;
      this.active = false;
      this.locked = false;
      this.owner = null;
      this.slots = StringUtils.emptyInts;
   }

   public final int enterAll() {
      int index = 0;
      if(this.slots.length != 0) {
         int[] ids = this.slots;
         // Every entry, free ones included, is looked up, and ids with no block are skipped.
         while(index < StringUtils.arrayLength(ids)) {
            int id = ids[index];
            LevelBlock block = BoardRules.getBlockerById(id);
            if(block != null) {
               block.release();
            }

            ++index;
         }
      }

      return 0;
   }

   // Stores the id in the first free of the three slots; -1 marks a free slot.
   public final int add(int id) {
      if(StringUtils.arrayLength(this.slots) == 0) {
         // A fresh array has all three slots marked free.
         this.slots = (int[])StringUtils.resizeArray(this.slots, 3, Integer.TYPE);
         int slot;
         for(slot = 0; slot < 3; ++slot) {
            this.slots[slot] = -1;
         }
      }

      int slot;
      // A duplicate id takes another slot, and once all three slots are taken the id is dropped:
      // adding 5, 7, 5 and 9 leaves 5, 7, 5.
      for(slot = 0; slot < 3; ++slot) {
         if(this.slots[slot] == -1) {
            this.slots[slot] = id;
            break;
         }
      }

      return 0;
   }

   public final SlotGroup setPosition(int x, int y) {
      this.x = x;
      this.y = y;
      return this;
   }

   public final SlotGroup copyFrom(SlotGroup other) {
      this.x = other.x;
      this.y = other.y;
      this.visible = other.visible;
      this.active = other.active;
      this.locked = other.locked;
      this.owner = other.owner;
      // Slots are copied only from a group that holds ids; otherwise this group keeps its own.
      if(StringUtils.arrayLength(other.slots) != 0) {
         this.slots = (int[])StringUtils.resizeArray(this.slots, 3, Integer.TYPE);
         int slot;
         for(slot = 0; slot < 3; ++slot) {
            this.slots[slot] = other.slots[slot];
         }
      }

      return this;
   }

   public final int exitAll() {
      int index = 0;
      if(this.slots.length != 0) {
         int[] ids = this.slots;
         while(index < StringUtils.arrayLength(ids)) {
            int id = ids[index];
            LevelBlock block = BoardRules.getBlockerById(id);
            if(block != null) {
               block.recycle();
            }

            ++index;
         }
      }

      return 0;
   }

   public final boolean contains(int id) {
      boolean found = false;
      int slot;
      if(StringUtils.arrayLength(this.slots) != 0) {
         for(slot = 0; slot < 3; ++slot) {
            if(id == this.slots[slot]) {
               found = true;
               break;
            }
         }
      }

      return found;
   }

   public final int remove(int id) {
      if(StringUtils.arrayLength(this.slots) != 0) {
         int remaining = 0;
         int slot;
         for(slot = 0; slot < 3; ++slot) {
            int current = this.slots[slot];
            // Every slot holding the id is freed. Example: removing 5 from 5, 7, -1 leaves -1, 7,
            // -1; removing 7 then leaves no ids, so the array is dropped.
            if(current == id) {
               this.slots[slot] = -1;
            }
            else if(current != -1) {
               ++remaining;
            }
         }

         if(remaining == 0) {
            this.slots = StringUtils.emptyInts;
         }
      }

      return 0;
   }

   public final boolean isOccupied() {
      return StringUtils.arrayLength(this.slots) > 0;
   }

   public final String flagsString() {
      // visible adds 1, active 2 and locked 4, so a visible, locked group gives "5".
      int bits = 0;
      if(this.visible) {
         bits = 1;
      }

      if(this.active) {
         bits += 2;
      }

      if(this.locked) {
         bits += 4;
      }

      return String.valueOf(bits);
   }

   public final String getLabel() {
      // Owner index 0 gives "A" and 1 gives "B"; a group with no owner gives ".".
      return this.owner != null ? String.valueOf(((char)(this.owner.index + 65))) : ".";
   }

   public final int clear() {
      this.slots = StringUtils.emptyInts;
      return 0;
   }
}
