/*
 * Keeps one score list per index in a static array, with a parallel dirty-flag array; table 0
 * gathers every entry and each chapter's table sits at its chapter index plus one. Writers add,
 * merge, remove or rename entries and mark the touched tables dirty. Readers go through
 * refreshDirty first, which grows the arrays to the max stage plus one and rebuilds every dirty
 * table through the shared pending map. GameState.isOnlineReady decides whether readers see all
 * entries or only current-player ones.
 */
package com.solvelix.adventuresmash;

class TableRegistry {
   /**
    * Length of both tables and dirty; it only ever grows, through ensureCapacity.
    */
   static int count;
   static EntryList[] tables;
   static boolean[] dirty;
   /**
    * Scratch map used only inside rebuildTable and emptied at its end, so each rebuild starts from
    * nothing.
    */
   static EntryMap pending = new EntryMap().init();

   // Returns the 1-based position of the first player entry in the given table, or -1.
   public static int findFlaggedIndex(int index) {
      if (index < count && index >= 0) {
         // getTable refreshes dirty tables, so the position is taken from the rebuilt order.
         EntryList table = getTable(index);
         if (table != null) {
            for (int i = 0; i < table.size(); i++) {
               if (table.get(i).isCurrentPlayer()) {
                  // An entry at slot 2 yields 3.
                  return i + 1;
               }
            }
         }

         return -1;
      } else {
         return -1;
      }
   }

   public static EntryList getTable(int index) {
      if (index < count && index >= 0) {
         refreshDirty();
         return tables[index];
      } else {
         return null;
      }
   }

   // Offline, each table holding a player entry counts once; online, every entry counts.
   public static int countEntries() {
      refreshDirty();
      boolean online = GameState.isOnlineReady();
      int total = 0;
      tableLoop:
      for (int i = 0; i < count; i++) {
         if (!online) {
            EntryIterator it = tables[i].iterator();

            while (it.hasNext()) {
               ScoreEntry2 entry = it.next();
               if (entry.isCurrentPlayer()) {
                  total++;
                  // Jumps to the next table, so a table with three player entries still adds just
                  // one.
                  continue tableLoop;
               }
            }
         } else {
            total += tables[i].size();
         }
      }

      return total;
   }

   public static EntryList[] snapshot(EntryList[] target) {
      refreshDirty();
      boolean online = GameState.isOnlineReady();
      EntryList[] result;
      // A target of matching length is reused as is; otherwise the resized array is used, and any
      // null slots get new lists below.
      if (StringUtils.arrayLength(target) != count) {
         result = (EntryList[])StringUtils.resizeArray(target, count, EntryList.class);
      } else {
         result = target;
      }

      for (int i = 0; i < count; i++) {
         if (result[i] != null) {
            // The lists receive the same ScoreEntry2 objects held by the tables, not new ones.
            result[i].clear();
         } else {
            result[i] = new EntryList().init();
         }

         EntryIterator it = tables[i].iterator();

         while (it.hasNext()) {
            ScoreEntry2 entry = it.next();
            if (online || entry.isCurrentPlayer()) {
               result[i].add(entry);
            }
         }
      }

      return result;
   }

   public static int refreshDirty() {
      // Runs before the scan, so count is at least the max stage plus one.
      ensureCapacity(GameState.getMaxStage() + 1);

      for (int i = 0; i < count; i++) {
         if (dirty[i]) {
            rebuildTable(tables[i]);
            dirty[i] = false;
         }
      }

      return 0;
   }

   // Refills the table in the order kept by the pending map, then empties the map.
   public static int rebuildTable(EntryList table) {
      EntryIterator it = table.iterator();

      while (it.hasNext()) {
         ScoreEntry2 entry = it.next();
         // Passing each entry as both key and value lets the map's own ordering, read back from
         // head(), decide the new order.
         pending.replace(entry, entry);
      }

      table.clear();

      for (EntryNode node = pending.head(); node != null; node = node.nextNode()) {
         table.add(node.value());
      }

      pending.setReadOnly(true);
      pending.clear();
      return 0;
   }

   public static int resetTables() {
      for (int i = 0; i < count; i++) {
         tables[i].clear();
         // Empty tables need no rebuild, so their flags are cleared too.
         dirty[i] = false;
      }

      return 0;
   }

   public static int pruneUnused() {
      for (int i = 0; i < count; i++) {
         EntryList table = tables[i];

         // Walking backwards keeps removeAt from shifting entries not yet visited; only local
         // entries remain.
         for (int j = table.size() - 1; j >= 0; j--) {
            if (!table.get(j).local) {
               table.removeAt(j);
            }
         }

         dirty[i] = true;
      }

      return 0;
   }

   public static int removeFirstFlagged() {
      for (int i = 0; i < count; i++) {
         EntryList table = tables[i];
         int size = table.size();

         for (int j = 0; j < size; j++) {
            if (table.get(j).local) {
               table.removeAt(j);
               // Stops after the first local entry, so at most one is removed per table and size
               // stays valid.
               break;
            }
         }

         dirty[i] = true;
      }

      return 0;
   }

   public static int assignTexts(String name, String id, String displayName) {
      for (int i = 0; i < count; i++) {
         EntryList table = tables[i];
         int size = table.size();

         for (int j = 0; j < size; j++) {
            ScoreEntry2 entry = table.get(j);
            // Only the first local entry in each table is renamed.
            if (entry.local) {
               entry.name = name;
               entry.id = id;
               entry.displayName = displayName;
               break;
            }
         }

         dirty[i] = true;
      }

      return 0;
   }

   public static int ensureCapacity(int capacity) {
      if (count < capacity) {
         count = capacity;
         dirty = (boolean[])StringUtils.resizeArray(dirty, count, boolean.class);
         tables = (EntryList[])StringUtils.resizeArray(tables, count, EntryList.class);

         // Only null slots are filled, so existing tables keep their entries.
         for (int i = 0; i < count; i++) {
            if (tables[i] == null) {
               tables[i] = new EntryList().init();
            }
         }
      }

      return 0;
   }

   // Table 0 collects all entries; each chapter has its own table after it.
   public static int addEntryToIndex(int stage, ScoreEntry2 entry, int score, int bonus) {
      if (stage >= 0) {
         // A stage whose chapter index is 2 goes to table 3, and ensureCapacity(4) makes room for
         // it; a negative stage is ignored.
         int tableIndex = BoardRules.findChapter(stage).index + 1;
         ensureCapacity(tableIndex + 1);
         upsertEntry(tables[tableIndex], entry, score, bonus);
         upsertEntry(tables[0], entry, score, bonus);
         dirty[0] = true;
         dirty[tableIndex] = true;
      }

      return 0;
   }

   public static int upsertEntry(EntryList table, ScoreEntry2 entry, int score, int bonus) {
      Object found = null;
      EntryIterator it = table.iterator();

      ScoreEntry2 existing;
      while (true) {
         if (it.hasNext()) {
            existing = it.next();
            // Entries match by name through compareTo; the first match wins.
            if (existing.getName().compareTo(entry.getName()) != 0) {
               continue;
            }

            found = existing;
            break;
         }

         // If the loop ran out without a match, found is still null, so existing becomes null.
         existing = (ScoreEntry2)found;
         break;
      }

      if (existing != null) {
         existing.addScore(score);
         existing.addBonus(bonus);
      } else {
         // The table gets a new ScoreEntry2 filled by copyFrom(entry), not the passed entry
         // itself.
         table.add(new ScoreEntry2().copyFrom(entry));
      }

      return 0;
   }
}
