/*
 * Home-screen promo tile for the WordChums game, using widget 600 and button 601. onLayout()
 * switches the promo off for good when GameState's invited flag is set or isInstalled() is true.
 * isEnabled() switches it on while it has not been turned off and GameState allows a promo. Each
 * time it becomes visible, one of three button creatives is picked by weighted random choice, with
 * weights that remote config can override, and a "Show" event is logged. A tap logs "Tap", sets
 * the invited flag and opens WordChumsScene with the chosen creative.
 */
package com.solvelix.adventuresmash;

class WordChumsPromo extends SceneNode {
   /**
    * Once true, isEnabled() always reports false, so the promo stays off for the rest of this
    * object's life.
    */
   boolean shownOnce = false;
   /**
    * Creative number 1 to 3 from the last onVisibility() pick, passed on to WordChumsScene and
    * logged with each offer event.
    */
   int creativeIndex = 0;

   @Override
   public final int onMessage(int messageId, TouchEvent data1, TouchEvent data2) {
      if (messageId == 601) {
         this.setEnabled(false);
         // Setting the invited flag makes the next onLayout() turn the promo off.
         GameState.setWheelInvited(true);
         AnalyticsManager.getConfig("Offer").setTimeout(0.0F).addStringArg("Offer", "WordChums").addIntArg("Creative", this.creativeIndex).addStringArg("Action", "Tap").addIntArg("Level", 0).show();
         new WordChumsScene().setup(this.creativeIndex);
      }
      return 0;
   }

   public final WordChumsPromo setup(NodeScene scene) {
      // Attaches to the scene under "wordchums" and starts disabled. onLayout() then checks
      // straight away whether the promo should stay off.
      super.attachToScene(scene, 524288, "wordchums");
      this.setKind(3);
      this.setFrame(600);
      this.setEnabled(false);
      this.onLayout();
      return this;
   }

   @Override
   public final Widget2 filter(Widget2 parent, boolean fullscreen) {
      Widget2 wordChumsPromo;
      if (fullscreen) {
         wordChumsPromo = (Widget2.create(parent, 0.0F, 0.0F, 170.0F, 480.0F, 18, 600)).setVisible(false);
      } else {
         wordChumsPromo = (Widget2.create(parent, 0.0F, 0.0F, 170.0F, 320.0F, 18, 600)).setVisible(false);
      }
      // Button
      Widget2.create(wordChumsPromo, 0.0F, 0.0F, 120.0F, 120.0F, 118, 601, "art/wordchums_button1", "button_1", true, 0.0F, false).setOrigin(0.5F, 0.5F);
      return wordChumsPromo;
   }

   @Override
   public final int onVisibility(boolean down) {
      if (down) {
         Widget graphic = this.getGraphic();
         if(graphic != null) {
            Widget button = graphic.getButton(601, false);
            // Relative weights of the three creatives, overridable from remote config
            int[] weights = new int[]{33, 33, 33};
            // "wcpromo" is read as comma-separated integers. Only the first three parts are used,
            // and missing parts keep 33. For example, "50,0" gives weights 50, 0, 33.
            String config = AnalyticsManager.getStringConfig("wcpromo", "");
            if(config.length() != 0) {
               String[] parts = StringUtils.split(config, ",");
               int count = StringUtils.arrayLength(parts);
               if(count > 3) {
                  count = 3;
               }

               for(int i = 0; i < count; ++i) {
                  weights[i] = Integer.parseInt(parts[i].trim());
               }
            }

            int chosen = -1;
            int total = 0;

            // Sums the non-zero weights. Chosen ends at the last creative with a non-zero weight,
            // and stays -1 when all three are zero.
            for(int i = 0; i < 3; ++i) {
               if(weights[i] != 0) {
                  total += weights[i];
                  chosen = i + 1;
               }
            }

            if(total > 0) {
               // For weights 33, 0, 33 the total is 66. A roll of 40 passes sum 33, skips the zero
               // weight at 33, and stops at 66, which selects creative 3.
               int roll = (int)RandomUtil.randomInt(total);
               int sum = 0;

               for(int i = 0; i < 3; ++i) {
                  sum += weights[i];
                  if(weights[i] > 0 && roll < sum) {
                     chosen = i + 1;
                     break;
                  }
               }
            }

            if(chosen > 0) {
               button.setText("art/wordchums_button" + String.valueOf(chosen));
               this.creativeIndex = chosen;
               AnalyticsManager.getConfig("Offer").setTimeout(0.0F).addStringArg("Offer", "WordChums").addIntArg("Creative", this.creativeIndex).addStringArg("Action", "Show").addIntArg("Level", 0).show();
            } else {
               // No creative has weight, so the promo is switched off and stays off.
               this.setEnabled(false);
               this.shownOnce = true;
            }
         }
      }

      return 0;
   }

   @Override
   public final boolean isEnabled() {
      boolean result;
      if(!this.shownOnce && GameState.shouldShowPromo()) {
         // Clears the invited flag while the promo is showing. A tap or onLayout() sets it again.
         GameState.setWheelInvited(false);
         this.setEnabled(true);
         result = true;
      } else {
         this.setEnabled(false);
         result = false;
      }

      return result;
   }

   @Override
   public final int playIntro() {
      Widget graphic = this.getGraphic();
      if(graphic != null) {
         graphic.setScale(3.0F); graphic.fadeIn("", 0.3F); graphic.scaleTo(1.0F, 0.3F, 2);
      }

      return 0;
   }

   @Override
   public final int playOutro() {
      Widget graphic = this.getGraphic();
      if(graphic != null) {
         graphic.setFlags(512);
         graphic.fadeOut("", 0.3F);
      }

      return 0;
   }

   @Override
   public final int onLayout() {
      // The promo is turned off either when the invited flag is already set or when isInstalled()
      // is true. In the second case the flag is also set, so later checks no longer need
      // isInstalled().
      if(GameState.isWheelInvited()) {
         this.shownOnce = true;
         this.setEnabled(false);
      } else if(this.isInstalled()) {
         GameState.setWheelInvited(true);
         this.shownOnce = true;
         this.setEnabled(false);
      }

      return 0;
   }

   public final boolean isInstalled() {
      return MiscUtils.matches("com.solvelix.wordchums");
   }
}
