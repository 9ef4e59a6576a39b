/*
 * Full-screen WordChums offer opened by the promo tile through setup(), which loads the art,
 * builds the panel, fades it in and pushes the screen. For its first second, update() keeps
 * background node 1 disabled, then enables it and shows the exit button. The background, the exit
 * button and back all end in dismiss(). "TRY NOW!" goes through acceptOffer(), which calls
 * MiscUtils.showMessage and then dismiss(). dismiss() logs the result once as "Accept" or
 * "Cancel", starts the fade-out, and update() dismisses the screen when the overlay stops
 * animating.
 */
package com.solvelix.adventuresmash;

class WordChumsScene extends BaseScreen {
   static ChainedSubtractorF typeInfo;
   int creativeId = 0;
   Widget root = null;
   Widget overlay = null;
   boolean dismissed = false;
   boolean installRequested = false;
   /**
    * Seconds before tapping outside the panel or the exit button can close the offer. At 60 frames
    * per second with deltaTime about 0.0167, it runs out after about 60 frames.
    */
   float autoCloseTimer = 1.0F;

   @Override
   public final int update(float deltaTime) {
      if(this.dismissed) {
         // Waits for the overlay's closing animation before the screen is removed.
         if(!this.overlay.isAnimating(0)) {
            ScreenManager.dismiss(this, true);
         }
      } else if(this.autoCloseTimer > 0.0F) {
         this.autoCloseTimer -= deltaTime;
         if(this.autoCloseTimer <= 0.0F) {
            // Re-enables background node 1 and shows exit button 21, so both now reach dismiss()
            // through onMessage.
            this.getNode(1, true).setDisabled(false);
            this.getNode(21, true).setText("", 0.25F, false);
         }
      }

      return 0;
   }

   @Override
   public final int onMessage(int messageId, TouchEvent data1, TouchEvent data2) {
      if (!dismissed) {
         // Message 21 is the exit button, 1 is the background, and 40 is "TRY NOW!". Nothing is
         // handled once dismissed is set.
         if ((messageId == 21) || (messageId == 1)) {
            dismiss();
         } else if (messageId == 40) {
            acceptOffer();
         }
      }
      return 0;
   }

   public final WordChumsScene setup(int creativeIndex) {
      super.setName("WordChums");
      TextureLoader.load("spritesheet/", "wordchums.json", "art/", true);
      this.creativeId = creativeIndex;
      this.initScene();
      this.initLayers();
      this.root = this.getLayer(10, false);
      this.overlay = this.getGroup(1, false);
      this.root.setActive(true);
      this.root.fadeIn("", 0.25F);
      this.overlay.setText("", 0.25F, false);
      // Background node 1 starts disabled, so a tap outside the panel cannot close the offer until
      // update() re-enables it.
      this.getNode(1, true).setDisabled(true);
      ScreenManager.push(this);
      IconBarScene.setBadge(-1, false);
      return this;
   }

   @Override
   public final int build() {
      Widget2 background = this.getBackground();
      // BG overlay
      Widget2.create(background, 0.0F, 0.0F, 960.0F, 640.0F, 0, 1, 0).setScale(0.3F).setVisible(false);
      Widget2.create(background, 0.0F, 0.0F, 960.0F, 640.0F, 0, 1, "", "", false, 0.0F, false);
      // Root panel
      Widget2 rootPanel = Widget2.create(background, 0.0F, 0.0F, 600.0F, 620.0F, 126, 10, "art/panel", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).setVisible(false);
      // Panel shadow
      Widget2.create(rootPanel, 6.0F, 6.0F, 600.0F, 620.0F, 0, 11, "art/panel_shadow", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).setDepth(-1);
      // Logo
      Widget2.create(rootPanel, 0.0F, 27.0F, 193.0F, 90.0F, 24, 20, "art/wordchums_logo", -1, 0.0F, 0.0F, 1.0F, 1.0F);
      // Offer image
      Widget2.create(rootPanel, 0.0F, 122.0F, 555.0F, 375.0F, 24, 30, "art/wordchums_offer1", -1, 0.0F, 0.0F, 1.0F, 1.0F);
      Widget2.create(rootPanel, -10.0F, -10.0F, 178.0F, 178.0F, 10, 50, "art/wordchums_ad_sticker", -1, 0.0F, 0.0F, 1.0F, 1.0F);
      // Try now button
      Widget2.create(Widget2.create(rootPanel, 0.0F, 30.0F, 400.0F, 80.0F, 28, 40, "art/button_2", "button_1", true, 0.0F, true).setOrigin(0.5F, 0.5F),
         0.0F, 0.0F, 400.0F, 80.0F, 0, 40, "TRY NOW!", "hdr", 32.0F, 16777215, 9, 0, false);
      // Exit button
      Widget2.create(rootPanel, -10.0F, -10.0F, 60.0F, 60.0F, 114, 21, "art/redx", "button_1", true, 0.25F, false).setOrigin(0.5F, 0.5F).setVisible(false);
      // Foreground
      Widget2 overlay = this.getForeground();
      Widget2.create(overlay, 0.0F, 0.0F, 640.0F, 960.0F, 0, 1, 0).setScale(0.3F).setVisible(false);
      Widget2.create(overlay, 0.0F, 0.0F, 640.0F, 960.0F, 0, 1, "", "", false, 0.0F, false);
      // Foreground copy of the panel, attached to the background root panel.
      Widget2.create(overlay, 0.0F, 0.0F, 600.0F, 620.0F, 126, 10, "art/panel", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).setVisible(false).attachTo(rootPanel, true);
      this.layout(0.0F);
      return 0;
   }

   @Override
   public final ChainedSubtractorF getTypeInfo() {
       return typeInfo;
   }

   public final int dismiss() {
      // The dismissed flag ensures a single fade-out and a single analytics event, even when back
      // and a tap arrive together.
      if (!this.dismissed) {
         this.dismissed = true;
         IconBarScene.showButton(-1, false);
         this.root.fadeOut("", 0.25F);
         this.overlay.setText("", 0.25F, false, false);
         String action;
         // acceptOffer() sets installRequested before calling here, so a tap on "TRY NOW!" is
         // logged as "Accept" and every other way out as "Cancel".
         if (this.installRequested) {
            action = "Accept";
         } else {
            action = "Cancel";
         }
         AnalyticsManager.getConfig("Offer").setTimeout(0.0F).addStringArg("Offer", "WordChums").addIntArg("Creative", this.creativeId).addStringArg("Action", action).addIntArg("Level", 0).show();
      }
      return 0;
   }

   @Override
   public final boolean handleBackPressed() {
      this.dismiss();
      return true;
   }

   public final int acceptOffer() {
      this.installRequested = true;
      MiscUtils.showMessage("com.solvelix.wordchums", 517840944, false, false);
      this.dismiss();
      return 0;
   }
}
