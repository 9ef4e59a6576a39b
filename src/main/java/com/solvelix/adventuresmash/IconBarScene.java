/*
 * Runs the icon bar as one shared scene held in instance. Other code reaches it through static
 * entry points that return 0 and do nothing while instance is null; only showButton and setLabels
 * build it on first use. setup builds the bar's panels on a NodeScene tree, then starts it
 * transparent, enters it and registers it with ScreenManager. Buttons are driven by mask: the
 * spawn methods start timed events on the node with a given mask, showButton and setBadge shift
 * node counts, and relayoutBar takes back counts that showButton queued. Message codes from the
 * bar open shops and dialogs, and codes not handled here go down the node tree.
 */
package com.solvelix.adventuresmash;

class IconBarScene extends NodeScene {
   /**
    * Set by the first showButton or setLabels call and never cleared here.
    */
   static IconBarScene instance;
   /**
    * Both labels are set by setLabels and read only when message 421 passes them to
    * ServiceFacade.recordEvent.
    */
   String primaryLabel     = "";
   String secondaryLabel     = "";

   /**
    * A positive width and height start a one-frame spawn on the node with mask 16. A zero or
    * negative size instead calls that node's onFrame(0) at once, without adding an event or
    * changing its count.
    */
   public static int spawnCoinButton(int value, float x, float y, float width, float height) {
      if(instance != null) {
         if(width > 0.0F && height > 0.0F) {
            instance.spawnIcon(16, value, "art/button_coins", x, y, width, height, 1, true);
         } else {
            SceneNode node = instance.findNode(16);
            if(node != null) {
               node.onFrame(0);
            }
         }
      }

      return 0;
   }

   public static int relayoutBar() {
      if(instance != null) {
         instance.flushQueue();
      }

      return 0;
   }

   /**
    * With keepOpen false, layoutChildren leaves every masked node at a count of 0, and alpha 0
    * keeps the bar transparent.
    */
   public final int onStart() {
      this.layoutChildren();
      this.setAlpha(0.0F);
      return 0;
   }

   public final IconBarScene setup() {
      super.init("iconbar", false);
      (new BackButton()).init(this);
      (new AbilityBar()).init(this);
      (new InventoryBarPanel()).init(this);
      (new SocialBarPanel()).setup(this);
      (new GameMenuButtons()).init(this);
      (new TournamentButton()).setup(this);
      (new LeaderboardButton()).attachTo(this);
      (new SpecialOfferPanel()).setup(this);
      (new WordChumsPromo()).setup(this);
      this.onStart();
      this.onEnter();
      this.setState(40);
      ScreenManager.register(this);
      return this;
   }

   public static int showButton(int mask, boolean show) {
      if(instance == null) {
         instance = (new IconBarScene()).setup();
      }

      // With show false, updateIcon raises the count of matching nodes and queues the mask so that
      // relayoutBar takes that count back. A mask of -1 matches every node and is never queued.
      instance.updateIcon(mask, show, mask != -1);
      return 0;
   }

   public static int hideBadge(int state) {
      if(instance != null) {
         // Saves the current state so that refreshBar can restore it.
         instance.queueShow(state);
      }

      return 0;
   }

   public final int setBarVisible(boolean open) {
      // The node with mask 128 is the first one found depth-first; spawnButton and
      // spawnPowerButton target the same mask.
      BackpackWidget widget = StringUtils.cast(BackpackWidget.class, this.findNode(128));
      if(widget != null) {
         widget.setOpen(open);
      }

      return 0;
   }

   public static int setBarVisibleStatic(boolean open) {
      if(instance != null) {
         instance.setBarVisible(open);
      }

      return 0;
   }

   public static int setBadge(int mask, boolean invert) {
      if(instance != null) {
         instance.setNodeMask(mask, invert);
      }

      return 0;
   }

   public static int setFocus(boolean focused) {
      if(instance != null) {
         instance.setInputEnabled(focused);
      }

      return 0;
   }

   @Override
   public final int onMessage(int message, TouchEvent first, TouchEvent second) {
      // Codes handled in this chain stop here. Only codes that reach super.onMessage are passed to
      // the node tree.
      if(message == 22) {
         (new ShopScreen()).open(1);
      } else if(message == 31) {
         (new LivesPopup()).setup(null, GameState.getLevelCapped(false), null);
      } else if(message == 70) {
         (new OptionsMenu()).show();
      } else if(message == 51) {
         (new ChapterSelectDialog()).show();
      } else if(message == 80) {
         EffectPlayer.play(1100, null, null, null);
         EffectPlayer.play(1001, null, null, null);
      } else if(message == 121) {
         (new ShopScreen()).open(6);
      } else if(message == 131) {
         (new ShopScreen()).open(4);
      } else if(message == 111) {
         (new ShopScreen()).open(5);
      } else if(message == 141) {
         (new ShopScreen()).open(7);
      } else if(message == 201) {
         (new TournamentListScreen()).enter();
      } else if(message == 301) {
         (new ShopScreen()).open(3);
      } else if(message == 421) {
         ServiceFacade.recordEvent(this.primaryLabel, this.secondaryLabel, this.secondaryLabel);
      } else if(message == 431) {
         ServiceFacade.endSession();
      } else if(message == 441) {
         ServiceFacade.reportProgress("", "", "", "");
      } else if(message == 520) {
         (new OptionsMenu()).show();
      } else if(message == 540) {
         EffectPlayer.play(1100, null, null, null);
         EffectPlayer.play(1001, null, null, null);
      } else if(message == 530) {
         (new HelpScene()).init(BattleScreen.getCurrentLevelIndex());
      } else if(message == 90) {
         (new ShopScreen()).open(-1);
      } else if(message == 151) {
         (new FreeCoinsScreen()).show();
      } else {
         super.onMessage(message, first, second);
      }

      return 0;
   }

   public static int spawnTicketButton(int value, float x, float y, float width, float height) {
      if(instance != null) {
         instance.spawnIcon(4, value, "art/tournaments/button_tickets_flat", x, y, width, height, 1, true);
      }

      return 0;
   }

   public static int spawnLivesButton(int value, float x, float y, float width, float height) {
      if(instance != null) {
         instance.spawnIcon(2, value, "art/button_lives_overlay_5", x, y, width, height, 1, true);
      }

      return 0;
   }

   public static int spawnButton(int value, String path, float x, float y, float width, float height) {
      if(instance != null) {
         instance.spawnIcon(128, value, path, x, y, width, height, 1, true);
      }

      return 0;
   }

   public static int spawnPowerButton(int value, int power, float x, float y, float width, float height) {
      if(instance != null) {
         String path = "";
         // Powers 0 to 3 are the same indices whose reward flags canUsePower checks.
         if(power == 0) {
            path = "art/iconbar_swap";
         } else if(power == 1) {
            path = "art/iconbar_shuffle";
         } else if(power == 2) {
            path = "art/iconbar_stun";
         } else if(power == 3) {
            path = "art/iconbar_mulligan";
         }

         instance.spawnIcon(128, value, path, x, y, width, height, 1, true);
      }

      return 0;
   }

   public static int refreshBar() {
      if(instance != null) {
         instance.flushDeferred();
      }

      return 0;
   }

   // A power is usable once its unlock level is passed, or on that level when its flag is set.
   public static boolean canUsePower(int power) {
      boolean usable = true;
      Booster booster = GameState.getBoosterSlot(power);
      // An empty booster slot makes the power unusable.
      if(booster != null) {
         int nextLevel = GameState.getLevelCapped(false) + 1;
         int unlockLevel = booster.getInfo().level;
         // Example: with getLevelCapped at 4, nextLevel is 5. An unlock level of 3 or -1 is
         // usable. A level of 5 needs the power's reward flag (SWAP, SHUFFLE, STUN or UNDO for 0
         // to 3). A level of 6 is not usable. A power outside 0 to 3 is usable only below level 5.
         if(unlockLevel == -1 || unlockLevel < nextLevel || unlockLevel == nextLevel && (power == 0 ? GameState.hasReward("SWAP")
               : power == 1 ? GameState.hasReward("SHUFFLE") : power == 2 ? GameState.hasReward("STUN") : power == 3 && GameState.hasReward("UNDO"))) {
            return usable;
         }
      }

      return false;
   }

   public static int setLabels(String primary, String secondary) {
      if(instance == null) {
         instance = (new IconBarScene()).setup();
      }

      instance.primaryLabel = primary;
      instance.secondaryLabel = secondary;
      return 0;
   }

   public static int spawnTournamentButton(float x, float y, float width, float height) {
      if(instance != null) {
         instance.spawnIcon(4096, 0, "art/tournaments/button_tournament", x, y, width, height, 1, true);
      }

      return 0;
   }

   public static Widget getIconGraphic() {
      if(instance != null) {
         // Returns the graphic of the mask 1 node, or null when the bar or the node is missing or
         // no graphic is bound.
         SceneNode node = instance.findNode(1);
         if(node != null) {
            return node.getGraphic();
         }
      }

      return null;
   }

   @Override
   public final boolean isLayer() {
      return true;
   }
}
