/*
 * Daily reward wheel screen. enter() loads the wheel art, hands the wheel, ticker and slice
 * widgets to WheelSpinner, pushes the screen and sends a "ckwh" server request with this class as
 * the callback. Once count() marks it active, update() ticks the spinner and onMessage() routes
 * the stop button to stopWheel() and the close and collect buttons to close(). The prize appears
 * through showReward(), and the server reply arrives through onComplete(). The collect button is
 * shown only after both have happened, in either order. close() grants the prize if the collect
 * button was shown, and update() dismisses the screen when the close animation ends.
 */
package com.solvelix.adventuresmash;

class WheelScene extends BaseScreen implements Countable, Interactive, RequestCallback {
   static ChainedSubtractorF typeInfo;
   Widget root = null;
   /**
    * True from sending the "ckwh" request until onComplete() runs. showReward() reads it to choose
    * between the waiting spinner and the collect button.
    */
   boolean adLoaded = false;
   Overlay spinner = null;
   boolean active = false;
   boolean closed = false;
   /**
    * Booster slot index handed to GameState.useBoosterSlot. It stays -1 until showReward() maps a
    * prize to it.
    */
   int rewardType = -1;
   /**
    * Empty means no booster prize was won. collectReward() tests its length before granting a
    * booster.
    */
   String rewardArt = "";
   int rewardCount = 0;
   int coinReward = 0;
   /**
    * Set by stopWheel() and never cleared. It tells onComplete() that a reward is pending or
    * already shown.
    */
   boolean stopRequested = false;
   /**
    * Set only by showCollectButton(). close() grants the prize only when it is true, so closing
    * earlier grants nothing.
    */
   boolean buttonsShown = false;
   /**
    * "ws" value from the server reply, passed along with each booster or coin grant.
    */
   int serverValue = 0;
   /**
    * True between stopWheel() and showReward(). If it is still true when the reply arrives, the
    * reward is not out yet and showReward() will show the collect button itself.
    */
   boolean stopPressed = false;

   @Override
   public final int update(float deltaTime) {
      // After close(), the screen waits until the root has finished its close animation before it
      // is dismissed.
      if(this.closed) {
         if(!this.root.isAnimating(0)) {
            ScreenManager.dismiss(this, true);
         }
      } else if(this.active) {
         WheelSpinner.tick(deltaTime, this);
      }

      return 0;
   }

   /**
    * Prize types 1 to 4 become boosters with booster slots 3, 0, 2 and 1, and type 5 becomes
    * coins. Any other type stores nothing, so collecting grants nothing. For a booster with amount
    * 3, label 153 reads "3X" next to icon 152. With amount 1, only icon 151 is set.
    */
   public final int showReward(int prizeType, int amount) {
      if(prizeType == 1) {
         if(amount > 1) {
            this.root.getLabel(153, true).setText(String.valueOf(amount) + "X");
            this.root.getChild(152, true).setTexture("art/newitem_mulligan");
         } else {
            this.root.getChild(151, true).setTexture("art/newitem_mulligan");
         }

         this.rewardType = 3;
         this.rewardArt = "art/newitem_mulligan";
         this.rewardCount = amount;
      } else if(prizeType == 2) {
         if(amount > 1) {
            this.root.getLabel(153, true).setText(String.valueOf(amount) + "X");
            this.root.getChild(152, true).setTexture("art/newitem_swap");
         } else {
            this.root.getChild(151, true).setTexture("art/newitem_swap");
         }

         this.rewardType = 0;
         this.rewardArt = "art/newitem_swap";
         this.rewardCount = amount;
      } else if(prizeType == 3) {
         if(amount > 1) {
            this.root.getLabel(153, true).setText(String.valueOf(amount) + "X");
            this.root.getChild(152, true).setTexture("art/newitem_sleep");
         } else {
            this.root.getChild(151, true).setTexture("art/newitem_sleep");
         }

         this.rewardType = 2;
         this.rewardArt = "art/newitem_sleep";
         this.rewardCount = amount;
      } else if(prizeType == 4) {
         if(amount > 1) {
            this.root.getLabel(153, true).setText(String.valueOf(amount) + "X");
            this.root.getChild(152, true).setTexture("art/newitem_shuffle");
         } else {
            this.root.getChild(151, true).setTexture("art/newitem_shuffle");
         }

         this.rewardType = 1;
         this.rewardArt = "art/newitem_shuffle";
         this.rewardCount = amount;
      } else if(prizeType == 5) {
         this.root.getLabel(155, true).setText(String.valueOf(amount));
         this.root.getChild(154, true).setTexture("art/coin_flat_big");
         this.coinReward = amount;
      }

      // Re-enables the collect button, so a tap on it reaches close() through onMessage and grants
      // the prize.
      this.root.getButton(141, true).setDisabled(false);
      SoundSettings.playSound("wheel_reward", 0, 0, false);
      this.stopPressed = false;
      // Still waiting for the server: show the spinner until the response arrives
      if(this.adLoaded) {
         WheelSpinTween.obtain(this.getActor(142, true), 1.0F, -1);
         this.getActor(142, true).setVisible(true);
      } else {
         this.showCollectButton();
      }

      return 0;
   }

   @Override
   public final int onMessage(int messageId, TouchEvent data1, TouchEvent data2) {
      if(this.active) {
         // Message 123 is the red X and 141 is the collect button. Both go through
         // handleBackPressed() and therefore close(), which grants the prize only after the
         // collect button is shown.
         if(messageId == 123 || messageId == 101 || messageId == 141) {
            this.handleBackPressed();
         } else if(messageId == 140) {
            this.stopWheel();
         }
      }

      return 0;
   }

   @Override
   public final void onComplete(HttpRequestTask task) {
      if(!this.closed) {
         // Clearing this first makes any later showReward() go straight to the collect button.
         this.adLoaded = false;
         Widget spinnerIcon = this.getActor(142, true);
         if(spinnerIcon != null) {
            spinnerIcon.setVisible(false);
         }

         // A reply counts as valid only with status 200, a known user id, and a non-empty body
         // starting with "{". Anything else closes the screen, and because the collect button is
         // not shown, no prize is granted.
         if(task.getStatusCode() == 200 && GameState.getUserId().length() != 0 && task.getResponseBody().length() != 0 && StringUtils.substringRange(task.getResponseBody(), 0, 1).compareTo("{") == 0) {
            JsonObject response = (new JsonObject()).parse(task.getResponseBody());
            // The response must belong to the current user
            if(response.getString("us", "0").compareTo(GameState.getUserId()) != 0) {
               this.close();
            } else {
               this.serverValue = response.getInt("ws", 0);
               // This covers the case where the reward was already shown before the reply arrived:
               // showReward() cleared stopPressed while stopRequested stayed true. If the reply
               // arrives while the wheel is still stopping, stopPressed is still true and
               // showReward() shows the button later.
               if(this.stopRequested && !this.stopPressed) {
                  this.showCollectButton();
               }
            }
         } else {
            this.close();
         }
      }

   }

   @Override
   public final int build() {
      Widget2 background = this.getBackground();
      Widget2.create(background, 0.0F, 0.0F, 960.0F, 640.0F, 0, 100, 0).setAlpha(0.0F);
      Widget2 panel = Widget2.create(background, 0.0F, 0.0F, 550.0F, 550.0F, 126, 110, "", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).setVisible(false);
      Widget2 wheelGroup = Widget2.create(panel, 0.0F, 0.0F, 512.0F, 512.0F, 30, 130);
      Widget2 wheel = Widget2.create(wheelGroup, 0.0F, 0.0F, 512.0F, 512.0F, 30, 131, "art/dwof_wheel", -1, 0.0F, 0.0F, 1.0F, 1.0F).setOrigin(0.5F, 0.5F);
      Widget2.create(wheel, 0.0F, 0.0F, 150.0F, 150.0F, 22, 135, "art/spin_wheel_slice", -1, 0.0F, 0.0F, 1.0F, 1.0F).setOrigin(0.0F, 0.5F).setVisible(false);
      Widget2.create(wheelGroup, 0.0F, 0.0F, 325.0F, 325.0F, 30, 133, "art/dwof_center_rim", -1, 0.0F, 0.0F, 1.0F, 1.0F).setOrigin(0.5F, 0.5F);
      Widget2.create(wheelGroup, 0.0F, -152.0F, 26.0F, 56.0F, 30, 134, "art/dwof_ticker", -1, 0.0F, 0.0F, 1.0F, 1.0F).setOrigin(0.5F, 0.5F);
      Widget2 hub = Widget2.create(wheelGroup, 0.0F, 0.0F, 271.0F, 271.0F, 30, 132, "", -1, 0.0F, 0.0F, 1.0F, 1.0F).setOrigin(0.5F, 0.5F);
      // Stop button 140 and its "Free Daily Reward!" label are stacked on the hub. Collect button
      // 141, added below, starts hidden in the same spot and is swapped in by showCollectButton().
      Widget2.create(Widget2.create(hub, 0.0F, 0.0F, 271.0F, 271.0F, 30, 140, "art/dwof_stop", "wheel_stop", true, 0.0F, true).setOrigin(0.5F, 0.5F), 0.0F, 0.0F, 200.0F, 60.0F, 30, 140, "Free Daily Reward!", "hdr", 43.0F, 16777215, 9, 0, true);
      // Waiting spinner 142, revealed by showReward() while the server reply is outstanding and
      // hidden again in onComplete().
      Widget2.create(hub, 0.0F, 0.0F, 64.0F, 64.0F, 30, 142, "art/spinner2", -1, 0.5F, 0.5F, 1.0F, 1.0F).setVisible(false);
      Widget2 collectButton = Widget2.create(hub, 0.0F, 0.0F, 271.0F, 271.0F, 30, 141, "art/dwof_collect", "", true, 0.0F, true).setOrigin(0.5F, 0.5F).setVisible(false);
      Widget2.create(collectButton, 0.0F, 60.0F, 160.0F, 50.0F, 30, 141, "COLLECT", "hdr", 40.0F, 16777215, 9, 0, false);
      Widget2.create(collectButton, 0.0F, 0.0F, 271.0F, 271.0F, 30, 150).setVisible(false);
      Widget2.create(collectButton, 0.0F, -25.0F, 100.0F, 100.0F, 30, 151, "", -1, 0.0F, 0.0F, 1.0F, 1.0F);
      Widget2.create(collectButton, 20.0F, -25.0F, 100.0F, 100.0F, 30, 152, "", -1, 0.0F, 0.0F, 1.0F, 1.0F);
      Widget2.create(collectButton, -50.0F, -25.0F, 40.0F, 100.0F, 30, 153, "", "hdr", 40.0F, 0, 4, 2, false);
      Widget2.create(collectButton, 0.0F, -25.0F, 120.0F, 120.0F, 30, 154, "", -1, 0.0F, 0.0F, 1.0F, 1.0F);
      Widget2.create(collectButton, 1.0F, -23.0F, 120.0F, 120.0F, 30, 155, "", "hdr", 32.0F, 16777215, 9, 0, false);
      Widget2.create(panel, 40.0F, 40.0F, 60.0F, 60.0F, 18, 123, "art/redx", "", true, 0.25F, false).setOrigin(0.5F, 0.5F);
      Widget2 foreground = this.getForeground();
      Widget2.create(foreground, 0.0F, 0.0F, 640.0F, 960.0F, 0, 100, 0).setAlpha(0.0F);
      // Foreground copy of the panel, attached to the background panel.
      Widget2.create(foreground, 0.0F, 0.0F, 550.0F, 550.0F, 126, 110, "", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).attachTo(panel, true).setVisible(false);
      this.layout(0.0F);
      return 0;
   }

   @Override
   public final ChainedSubtractorF getTypeInfo() {
      return typeInfo;
   }

   public final WheelScene enter() {
      super.setName("WheelScene");
      TextureLoader.load("spritesheet/", "dwof.json", "art/", true);
      this.initScene();
      this.initLayers();
      this.root = this.getLayer(110, false);
      this.root.setActive(true);
      Widget wheel = this.root.getChild(131, true);
      Widget slice = wheel.getChild(135, true);
      Widget ticker = this.root.getChild(134, true);
      slice.setEnabled(true);
      slice.setAlpha(0.4F);
      // If the spinner cannot be set up, the screen is hidden and no request is sent.
      if(!WheelSpinner.init(this, wheel, ticker, slice)) {
         ScreenManager.hide(this);
      } else {
         SoundSettings.playOneShot("wheel_click", 0, false);
         SoundSettings.playOneShot("wheel_stop", 0, false);
         SoundSettings.playOneShot("wheel_collect", 0, false);
         SoundSettings.playOneShot("wheel_reward", 0, false);
         ScreenManager.push(this);
         GameState.clearWheelFlag();
         // Request "ckwh" reports back through onComplete(). A null result means the request was
         // not made, so the screen is dismissed at once.
         Object request = MainGame.buildRequestUrl("ckwh", "", "", this, true, true);
         if(request != null) {
            this.adLoaded = true;
            // Load dialog held until count() drops the reference. onClose() closes it if it is
            // still held.
            this.spinner = (new Overlay()).showLoadDialog(this, false, true, null, false);
         } else {
            ScreenManager.dismiss(this, true);
         }
      }

      return this;
   }

   @Override
   public final boolean handleBackPressed() {
      if(this.active) {
         this.close();
      }

      return true;
   }

   public final int showCollectButton() {
      this.buttonsShown = true;
      // Fades the collect button in and the stop and close buttons out. The close button is also
      // disabled, so from here on only collecting closes the screen.
      AnimUtil.fade(this.root.getButton(141, true), 1.0F, 0.25F, 65538);
      AnimUtil.fade(this.root.getButton(140, true), 0.0F, 0.25F, 131074);
      this.root.getButton(123, true).setDisabled(true);
      AnimUtil.fade(this.root.getButton(123, true), 0.0F, 0.25F, 131074);
      return 0;
   }

   public final int collectReward() {
      SoundSettings.playSound("wheel_collect", 0, 0, false);
      if(this.rewardArt.length() != 0) {
         GameState.useBoosterSlot(this.rewardType, this.rewardCount, this.serverValue);
         Widget icon = this.root.getChild(151, true);
         IconBarScene.spawnButton(this.rewardCount, this.rewardArt, icon.getX(), icon.getY(), icon.getWidth(), icon.getHeight());
         icon.setVisible(false);
         this.root.getChild(152, true).setVisible(false);
      }

      if(this.coinReward != 0) {
         GameState.addCoins(this.coinReward, this.serverValue, false);
         Widget coinIcon = this.root.getChild(154, true);
         IconBarScene.spawnCoinButton(this.coinReward, coinIcon.getX(), coinIcon.getY(), coinIcon.getWidth(), coinIcon.getHeight());
         coinIcon.setVisible(false);
      }

      return 0;
   }

   public final int close() {
      if(!this.closed) {
         // The prize is granted inside close(), so back, the red X and collect all grant it once
         // the collect button is visible. The closed flag keeps it from being granted twice.
         IconBarScene.showButton(-1, false);
         if(this.buttonsShown) {
            this.collectReward();
         }

         this.setEnabledFlag(false);
         Animations.animate(this.root, 0.33F, 131074);
         AnimUtil.fade(this.getGroup(100, false), 0.0F, 0.33F, 2);
         this.closed = true;
      }

      return 0;
   }

   public final int stopWheel() {
      // The spinner is told to run its stopping sequence, and the stop button is disabled so the
      // sequence starts only once.
      WheelSpinner.restartSpin(this);
      this.stopPressed = true;
      this.stopRequested = true;
      Widget stopButton = this.root.findWidget(140, true);
      stopButton.setDisabled(true);
      stopButton.setTexture("art/dwof_stop_inactive");
      return 0;
   }

   @Override
   public final int count() {
      // Releases the reference to the load dialog, dims the backdrop, pops the panel in, and marks
      // the screen active so that update() ticks the wheel and onMessage() reacts.
      this.spinner = null;
      AnimUtil.fade(this.getGroup(100, false), 0.66F, 0.33F, 2);
      Animations.popIn(this.root, 0.33F, 131074);
      SoundSettings.playSound("open_options_menu", 0, 0, false);
      IconBarScene.setBadge(-1, false);
      this.active = true;
      return 0;
   }

   @Override
   public final int onClose() {
      // Still set only if count() never ran. In that case the load dialog is closed here.
      if(this.spinner != null) {
         this.spinner.startClose();
      }

      // Releases the spinner and stops the four sounds preloaded in enter(), then resets the
      // booster request state.
      WheelSpinner.release(this);
      SoundSettings.stopSound("wheel_click", 0);
      SoundSettings.stopSound("wheel_stop", 0);
      SoundSettings.stopSound("wheel_collect", 0);
      SoundSettings.stopSound("wheel_reward", 0);
      GameState.resetBoosterRequest();
      return 0;
   }

   @Override
   public final boolean isEmpty() {
      return this.isModal();
   }
}
