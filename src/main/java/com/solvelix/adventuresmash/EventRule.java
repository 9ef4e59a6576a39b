/*
 * Holds one event-triggered rule read from a JSON object with short keys. parse turns the ev name
 * into a numeric event type, resolves kind names, type, colors, material flags and operation
 * through BoardRules lookups, and copies the numeric settings. Scalar fields missing from the JSON
 * fall back to the constructor's defaults. requiredKinds and materials keep their current arrays
 * when their key is absent or empty.
 */
package com.solvelix.adventuresmash;

class EventRule {
   /**
    * A value of -1 means no recognized event, and parse maps start_turn through ability to 0
    * through 7.
    */
   int eventType = -1;
   /**
    * Holds kind indexes, with -1 for any name that BoardRules.getKind did not resolve, so
    * positions stay aligned with the JSON array.
    */
   int[] requiredKinds = StringUtils.emptyInts;
   int playerIndex = 0;
   TypedEntry unitType = null;
   AttackConfig color = null;
   int[] materials;
   Action operation;
   int minCount;
   AttackConfig captureColor;
   AttackConfig emptyColor;
   int noAttack;
   /**
    * Defaults to 1.0, and parse uses the same value when cha is absent.
    */
   float chance;
   /**
    * The default of -1 applies both here and in parse when bon is absent.
    */
   int bonus;

   public EventRule() {
      this.materials = StringUtils.emptyInts;
      this.operation = null;
      this.minCount = 0;
      this.captureColor = null;
      this.emptyColor = null;
      this.noAttack = 0;
      this.chance = 1.0F;
      this.bonus = -1;
   }

   public final EventRule parse(JsonObject json) {
      // With a null object nothing changes and the rule keeps its current values.
      if (json != null) {
         String event = json.getString("ev", "");
         if (event.compareTo("start_turn") == 0) {
            this.eventType = 0;
         } else if (event.compareTo("end_turn") == 0) {
            this.eventType = 1;
         } else if (event.compareTo("points") == 0) {
            this.eventType = 2;
         } else if (event.compareTo("swap") == 0) {
            this.eventType = 3;
         } else if (event.compareTo("clear") == 0) {
            this.eventType = 4;
         } else if (event.compareTo("start_operation") == 0) {
            this.eventType = 5;
         } else if (event.compareTo("end_operation") == 0) {
            this.eventType = 6;
         } else if (event.compareTo("ability") == 0) {
            this.eventType = 7;
         } else {
            // An empty or missing ev is accepted silently as no event, and only a non-empty
            // unknown name is logged.
            if (event.compareTo("") != 0) {
               StringUtils.logMessage("invalid event " + event);
            }

            this.eventType = -1;
         }

         JsonArray array = json.getArray("kin");
         int size;

         // An absent or empty kin array leaves requiredKinds as it was instead of clearing it; a
         // two-name array gives a two-element array of looked-up indexes or -1.
         if (array != null && array.size() > 0) {
            size = array.size();
            this.requiredKinds = new int[size];

            for(int i = 0; i < size; ++i) {
               IndexedString kind = BoardRules.getKind(array.getString(i, ""));
               if (kind != null) {
                  this.requiredKinds[i] = kind.index;
               } else {
                  this.requiredKinds[i] = -1;
               }
            }
         }

         this.playerIndex = json.getInt("pla", 0);
         this.unitType = BoardRules.getType(json.getString("typ", ""));
         this.color = BoardRules.getColor(json.getString("col", ""));
         array = json.getArray("mat");
         // Each material string becomes a flag from BoardRules.parseDirectionFlag, and an absent
         // or empty mat array keeps the previous materials.
         if (array != null && array.size() > 0) {
            size = array.size();
            this.materials = new int[size];

            for(int i = 0; i < size; ++i) {
               this.materials[i] = BoardRules.parseDirectionFlag(array.getString(i, ""));
            }
         }

         this.operation = BoardRules.getOperation(json.getString("op", ""));
         this.minCount = json.getInt("min", 0);
         this.captureColor = BoardRules.getColor(json.getString("cap", ""));
         this.emptyColor = BoardRules.getColor(json.getString("emp", ""));
         this.noAttack = json.getInt("noatk", 0);
         this.chance = json.getFloat("cha", 1.0F);
         this.bonus = json.getInt("bon", -1);
      }

      // Returns this so construction and parsing can be chained.
      return this;
   }
}
