/*
 * Modal question dialog with a message and either one centered answer button or two side-by-side
 * answers. setup() fills in the texts, hides the unused buttons, fades the panel in and pushes the
 * screen. Any onMessage() fades the dialog out and sets answered, and update() dismisses the
 * screen once panel layer 10 stops animating. Each answer stops the effect whose id was passed to
 * setup(), and a value of -1 means there is nothing to stop.
 */
package com.solvelix.adventuresmash;

class YesNoScene extends BaseScreen {
   static ChainedSubtractorF typeInfo;
   /**
    * Effect id stopped by buttons 21 and 23. A value of -1 means none.
    */
   int primaryId = -1;
   /**
    * Effect id stopped by button 22. A value of -1 means none.
    */
   int secondaryId = -1;
   /**
    * Non-zero after any message. update() then waits for the fade-out to finish before dismissing.
    */
   int answered = 0;
   private boolean centeredOnly = false;

   @Override
   public final int update(float deltaTime) {
      // The panel keeps animating during the 0.25 second fade, so dismissal waits until the fade
      // is done.
      if (this.answered != 0 && !this.getLayer(10, false).isAnimating(0)) {
         ScreenManager.dismiss(this, true);
      }
      return 0;
   }

   @Override
   public final int onMessage(int messageId, TouchEvent data1, TouchEvent data2) {
      if (messageId == 21) {
         if (this.primaryId > -1) {
            EffectPlayer.stop(this.primaryId, null, null, null);
         }
         // Button 21 and centered button 23 both stop the primary effect, while button 22 stops
         // the secondary effect. Each pressed button also gets a short timed sprite.
         TimedSprite.spawn(this.getNode(21, true), 1, 1.4F, 0.2F, 16777215, 131072);
      } else {
         if (messageId == 22) {
            if (this.secondaryId > -1) {
               EffectPlayer.stop(this.secondaryId, null, null, null);
            }
            TimedSprite.spawn(this.getNode(22, true), 1, 1.4F, 0.2F, 16777215, 131072);
         } else if (messageId == 23) {
            if (this.primaryId > -1) {
               EffectPlayer.stop(this.primaryId, null, null, null);
            }
            TimedSprite.spawn(this.getNode(23, true), 1, 1.4F, 0.2F, 16777215, 131072);
         }
      }
      // Reached for every message id, including ones that match no button, so any message closes
      // the dialog.
      AnimUtil.fade(this.getLayer(10, false), 0.0F, 0.25F, 2);
      AnimUtil.fade(this.getGroup(1, false), 0.0F, 0.25F, 2);
      this.answered = 1;
      return 0;
   }

   public final YesNoScene setup(String message, String primaryName, int primaryId, String secondaryName, int secondaryId) {
      super.setName("YesNo");
      Widget panel;
      this.primaryId = primaryId;
      this.secondaryId = secondaryId;
      // An empty secondary name selects the single centered layout, and back then maps to button
      // 23 instead of 22.
      this.centeredOnly = secondaryName.length() == 0;
      this.initScene();
      this.initLayers();
      this.getLabelNode(30, true).setText(message);
      panel = this.getLayer(10, false);
      // Without a second answer only the centered button is shown
      if (secondaryName.length() == 0) {
         panel.getButton(23, false).getLabel(23, false).setText(primaryName);
         panel.getButton(21, false).setVisible(false);
         panel.getButton(22, false).setVisible(false);
      } else {
         panel.getButton(23, false).setVisible(false);
         panel.getButton(21, false).getLabel(21, false).setText(primaryName);
         panel.getButton(22, false).getLabel(22, false).setText(secondaryName);
      }
      AnimUtil.fade(this.getLayer(10, false), 1.0F, 0.25F, 65538);
      AnimUtil.fade(this.getGroup(1, false), 0.66F, 0.25F, 65538);
      ScreenManager.push(this);
      return this;
   }

   @Override
   public final int build() {
      Widget2 canvas = this.getBackground();
      Widget2.create(canvas, 0.0F, 0.0F, 960.0F, 640.0F, 0, 1, 0).setVisible(false);
      Widget2 animNode = Widget2.create(canvas, 0.0F, 0.0F, 600.0F, 240.0F, 126, 10, "art/panel", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).setVisible(false);
      Widget2.create(animNode, 0.0F, 0.0F, 560.0F, 160.0F, 24, 30, "", "hdr", 32.0F, 0, 4, 0, true);

      // Left answer 21 at x -98 and right answer 22 at x 98, mirrored on the panel. Centered
      // button 23 sits between them at x 0.
      Widget2 greenBtn = Widget2.create(animNode, -98.0F, 30.0F, 175.0F, 80.0F, 28, 21, "art/button_2", "button_1", true, 0.0F, true).setOrigin(0.5F, 0.5F);
      Widget2.create(greenBtn, 0.0F, 0.0F, 175.0F, 80.0F, 0, 21, "", "hdr", 32.0F, 16777215, 9, 0, false);

      Widget2 blueBtn = Widget2.create(animNode, -(-98.0F), 30.0F, 175.0F, 80.0F, 28, 22, "art/button_2", "button_1", true, 0.0F, true).setOrigin(0.5F, 0.5F);
      Widget2.create(blueBtn, 0.0F, 0.0F, 175.0F, 80.0F, 0, 22, "", "hdr", 32.0F, 16777215, 9, 0, false);

      Widget2 centeredGreenBtn = Widget2.create(animNode, 0.0F, 30.0F, 175.0F, 80.0F, 28, 23, "art/button_2", "button_1", true, 0.0F, true).setOrigin(0.5F, 0.5F);
      Widget2.create(centeredGreenBtn, 0.0F, 0.0F, 175.0F, 80.0F, 0, 23, "", "hdr", 32.0F, 16777215, 9, 0, false);

      Widget2 foregroundNode = this.getForeground();
      Widget2.create(foregroundNode, 0.0F, 0.0F, 640.0F, 960.0F, 0, 1, 0).setVisible(false);
      // Foreground copy of the panel, attached to the background panel.
      Widget2.create(foregroundNode, 0.0F, 0.0F, 600.0F, 240.0F, 126, 10, "art/panel", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).attachTo(animNode, true).setVisible(false);
      this.layout(0.0F);
      return 0;
   }

   @Override
   public final ChainedSubtractorF getTypeInfo() {
       return typeInfo;
   }

   @Override
   public final boolean handleBackPressed() {
      // With only the centered button shown, back presses it. Otherwise back acts as the
      // second button (22).
      if (this.centeredOnly) {
         this.onMessage(23, null, null);
      } else {
         this.onMessage(22, null, null);
      }
      return true;
   }
}
