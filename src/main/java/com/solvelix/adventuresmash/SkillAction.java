/*
 * Describes one skill effect read from a JSON object: an action kind, what it uses, value
 * modifiers and references resolved through BoardRules. readAttributes maps the ac and use names
 * to numeric codes and fills the remaining fields from short keys. applyBlocker calls release on
 * the resolved blocker and resetBlocker calls recycle on it. Both do nothing when no blocker was
 * set.
 */
package com.solvelix.adventuresmash;

class SkillAction {
   /**
    * A value of -1 means unset or unknown. The codes do not follow name order: for example, clone
    * is 21, freeze_connected is 25 and freeze is 24.
    */
   int actionType = -1;
   /**
    * Defaults to 0, the same code as match, so a missing use reads as match.
    */
   int useType = 0;
   int addValue = 0;
   /**
    * The multiplier defaults to 1.0, so an absent mul leaves a value unchanged.
    */
   float mulValue = 1.0F;
   int setValue = 0;
   /**
    * Tells an explicit set of 0 apart from no set at all, since setValue is 0 in both cases.
    */
   boolean hasSetValue = false;
   int playerIndex = 0;
   int turnCount = 0;
   Action operation = null;
   AttackConfig color = null;
   TokenData token = null;
   TypedEntry unitType = null;
   LevelBlock blocker = null;
   int kind = 0;
   /**
    * These fields start at 0, but readAttributes writes -1 to count, points and spriteId when
    * their keys are absent.
    */
   int count = 0;
   int points = 0;
   int spriteId = 0;
   boolean doubled = false;

   /**
    * Returns 0 whether or not a blocker exists.
    */
   public final int applyBlocker() {
      if (blocker != null) {
         blocker.release();
      }

      return 0;
   }

   public final SkillAction readAttributes(JsonObject json) {
      // A null object leaves all fields at their current values.
      if (json != null) {
         String action = json.getString("ac", "");
         if (action.compareTo("gather") == 0) {
            this.actionType = 0;
         } else if (action.compareTo("damage") == 0) {
            this.actionType = 1;
         } else if (action.compareTo("points") == 0) {
            this.actionType = 2;
         } else if (action.compareTo("operation") == 0) {
            this.actionType = 3;
         } else if (action.compareTo("stagger") == 0) {
            this.actionType = 4;
         } else if (action.compareTo("bonus_turn") == 0) {
            this.actionType = 5;
         } else if (action.compareTo("reload") == 0) {
            this.actionType = 6;
         } else if (action.compareTo("heal") == 0) {
            this.actionType = 7;
         } else if (action.compareTo("remove") == 0) {
            this.actionType = 8;
         } else if (action.compareTo("clear") == 0) {
            this.actionType = 9;
         } else if (action.compareTo("clone") == 0) {
            this.actionType = 21;
         } else if (action.compareTo("add") == 0) {
            this.actionType = 10;
         } else if (action.compareTo("mana") == 0) {
            this.actionType = 11;
         } else if (action.compareTo("swap") == 0) {
            this.actionType = 12;
         } else if (action.compareTo("shuffle") == 0) {
            this.actionType = 13;
         } else if (action.compareTo("mulligan") == 0) {
            this.actionType = 14;
         } else if (action.compareTo("extra_turn") == 0) {
            this.actionType = 15;
         } else if (action.compareTo("transform") == 0) {
            this.actionType = 16;
         } else if (action.compareTo("clear_horizontal") == 0) {
            this.actionType = 17;
         } else if (action.compareTo("clear_vertical") == 0) {
            this.actionType = 18;
         } else if (action.compareTo("clear_plus") == 0) {
            this.actionType = 19;
         } else if (action.compareTo("clear_color") == 0) {
            this.actionType = 20;
         } else if (action.compareTo("shake") == 0) {
            this.actionType = 22;
         } else if (action.compareTo("clear_connected") == 0) {
            this.actionType = 23;
         } else if (action.compareTo("freeze_connected") == 0) {
            this.actionType = 25;
         } else if (action.compareTo("freeze") == 0) {
            this.actionType = 24;
         } else if (action.compareTo("spread") == 0) {
            this.actionType = 26;
         } else if (action.compareTo("manaburn") == 0) {
            this.actionType = 27;
         } else if (action.compareTo("move_missiles") == 0) {
            this.actionType = 28;
         } else if (action.compareTo("color_trade") == 0) {
            this.actionType = 29;
         } else {
            // No empty-string branch comes before this one, so an empty or missing ac is logged as
            // invalid and actionType becomes -1, unlike the handling of use.
            StringUtils.logMessage("invalid action " + action);
            this.actionType = -1;
         }

         String use = json.getString("use", "");
         if (use.compareTo("match") == 0) {
            this.useType = 0;
         } else if (use.compareTo("color") == 0) {
            this.useType = 1;
         } else if (use.compareTo("token") == 0) {
            this.useType = 2;
         } else if (use.compareTo("type") == 0) {
            this.useType = 3;
         } else if (use.compareTo("target") == 0) {
            this.useType = 4;
         } else if (use.compareTo("mana") == 0) {
            this.useType = 5;
         } else if (use.compareTo("blocker") == 0) {
            this.useType = 6;
         } else if (use.compareTo("kind") == 0) {
            this.useType = 7;
         } else if (use.compareTo("") != 0) {
            StringUtils.logMessage("invalid use " + use);
         }

         this.addValue = json.getInt("add", 0);
         this.mulValue = json.getFloat("mul", 1.0F);
         // has is checked first because getInt with a default of 0 cannot tell an absent set from
         // one given as 0.
         if (json.has("set")) {
            this.setValue = json.getInt("set", 0);
            // Only this line ever sets hasSetValue, so a later parse of JSON without set does not
            // clear it.
            this.hasSetValue = true;
         }

         this.playerIndex = json.getInt("pla", 0);
         this.turnCount = json.getInt("tn", 0);
         this.operation = BoardRules.getOperation(json.getString("op", ""));
         this.color = BoardRules.getColor(json.getString("col", ""));
         this.token = BoardRules.getToken(json.getString("tok", ""));
         this.unitType = BoardRules.getType(json.getString("typ", ""));
         this.blocker = BoardRules.getBlocker(json.getString("blk", ""));
         // Here kin resolves to a single id through getKindId, whereas EventRule reads kin as a
         // list.
         this.kind = BoardRules.getKindId(json.getString("kin", ""));
         // A value of -1 marks count, points and spriteId as not given.
         this.count = json.getInt("cnt", -1);
         this.points = json.getInt("pts", -1);
         this.spriteId = json.getInt("sid", -1);
         this.doubled = json.getBoolean("dbl", false);
      }

      return this;
   }

   /**
    * Uses the same null guard as applyBlocker but calls recycle instead of release, and returns 0.
    */
   public final int resetBlocker() {
      if (this.blocker != null) {
         this.blocker.recycle();
      }

      return 0;
   }
}
