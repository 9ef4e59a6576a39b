package com.solvelix.adventuresmash;

/**
 * Modal load dialog. It fades in when opened. Once the timer runs out, target.isEmpty() is true
 * and sound is idle, it calls target.count() once, fades out and closes.
 */
class Overlay extends BaseScreen implements MusicFinishedCallback {
   static ChainedSubtractorF dialogTemplate;
   Interactive target = null;
   Widget node = null;
   boolean pendingAd = false;
   boolean adShowing = false;
   float timer = 0.0F;
   boolean dismissed = false;

   @Override
   public final int update(float delta) {
      if(this.dismissed) {
         // The screen is removed only after the fade-out on node has finished. Until then this
         // branch just waits.
         if(!this.node.isAnimating(0)) {
            ScreenManager.closeScreen(this, true);
         }
      } else {
         this.timer -= delta;
         // While an interstitial is visible the timer keeps counting down, but nothing else runs.
         if(this.adShowing) {
            if(PlatformBridge.isVisible()) {
               return 0;
            }

            this.adShowing = false;
            // pendingAd pairs the beginBatch from showLoadDialog with exactly one endBatch. Both
            // this method and onComplete clear it, so whichever runs first ends the batch and the
            // other does nothing.
            if(this.pendingAd) {
               SoundManager.endBatch();
               this.pendingAd = false;
            }
         }

         // The timer stays 0 unless a tip step set it. Without a tip, the dialog can close on the
         // first frame the target and sound are ready.
         if(this.timer <= 0.0F && this.target.isEmpty() && SoundManager.isIdle()) {
            AnimUtil.fadeTo(this.node, 0.0F, 0.25F, 2);
            AnimUtil.fadeTo(this.findRect(1, false), 0.0F, 0.25F, 2);
            // Setting dismissed right after means count() runs only once. Later frames only wait
            // for the fade.
            this.target.count();
            this.dismissed = true;
            return 0;
         }
      }

      return 0;
   }

   @Override
   public final int onComplete(boolean finished) {
      this.adShowing = false;
      if(this.pendingAd) {
         SoundManager.endBatch();
         this.pendingAd = false;
      }

      return 0;
   }

   public final Overlay showLoadDialog(Interactive nextTarget, boolean showTip, boolean showSpinner, Level level, boolean showAd) {
      super.initScreen("load dialog");
      this.target = nextTarget;
      this.createLayouts();
      this.fitToView();
      this.node = this.findGroup(100, false);
      if(showAd && GameState.canPlayOnline()) {
         SoundManager.beginBatch();
         this.pendingAd = true;
         // When showInterstitial returns false, the batch is ended at once, so no endBatch is left
         // owed.
         this.adShowing = GameState.tryCharacterUnlock(this);
         if(!this.adShowing) {
            SoundManager.endBatch();
            this.pendingAd = false;
         }
      }

      // Tips are skipped while an ad is showing.
      if(showTip && !this.adShowing) {
         TipEntry tip;
         if(level != null) {
            tip = TipManager.findTipForSign(level, false);
         } else {
            int characterId = GameState.getCharacterId();
            // Tips are capped at characterId * 15. For example, character 3 limits tips to level
            // 45 when the capped level is higher. Character 0 is not capped.
            int characterCap = characterId * 15;
            int maxLevel = GameState.getLevelCapped(false);
            if(characterId != 0 && characterCap < maxLevel) {
               maxLevel = characterCap;
            }

            // Each recognised channel keeps 63 and adds one bit: 127 = 63|64, 191 = 63|128, 319 =
            // 63|256, 575 = 63|512.
            int tipMask = 63;
            if(characterId > 0) {
               characterId--;
               IndexRange chapter = BoardRules.getChapterClamped(characterId);
               if(chapter != null) {
                  String channel = chapter.channel;
                  if(channel.compareTo("e") == 0) {
                     tipMask = 127;
                  } else if(channel.compareTo("k") == 0) {
                     tipMask = 191;
                  } else if(channel.compareTo("s") == 0) {
                     tipMask = 319;
                  } else if(channel.compareTo("w") == 0) {
                     tipMask = 575;
                  }
               }
            }

            tip = TipManager.pickRandomTip(maxLevel, tipMask, false);
         }

         if(tip != null) {
            TipScroll.createWithTip(this.node, this.node.getLayoutRoot().findChild(120, true), tip);
            // The dialog stays at least 3 seconds with a tip and 1 second when no tip was found.
            this.timer = 3.0F;
         } else {
            this.timer = 1.0F;
         }
      }

      AnimUtil.fadeTo(this.node, 1.0F, 0.25F, 65538);
      AnimUtil.fadeTo(this.findRect(1, false), 0.66F, 0.25F, 65538);
      if(showSpinner) {
         WheelSpinTween.obtain(this.findSprite(110, true), 1.0F, -1);
      } else {
         this.findSprite(110, true).setActive(false);
      }

      ScreenManager.openScreen(this);
      return this;
   }

   @Override
   public final int buildLayouts() {
      Widget2 landscape = super.landscapeLayout();
      Widget2.addRect(landscape, 0.0F, 0.0F, 960.0F, 640.0F, 0, 1, 0).setVisible(false);
      Widget2.addButton(landscape, 0.0F, 0.0F, 960.0F, 640.0F, 0, 2, "", "", false, 0.0F, false);
      Widget2 landscapeContent = Widget2.addGroup(landscape, 0.0F, 0.0F, 960.0F, 640.0F, 0, 100).setVisible(false);
      Widget2.addImage(landscapeContent, 0.0F, 0.0F, 64.0F, 64.0F, 126, 110, "art/spinner2", -1, 0.5F, 0.5F, 1.0F, 1.0F);
      landscapeContent.addTextBox(35.0F, 65.0F, 460.0F, 130.0F, 28, 120, null);
      Widget2 portrait = super.portraitLayout();
      Widget2.addRect(portrait, 0.0F, 0.0F, 640.0F, 960.0F, 0, 1, 0).setVisible(false);
      Widget2.addButton(portrait, 0.0F, 0.0F, 640.0F, 960.0F, 0, 2, "", "", false, 0.0F, false);
      Widget2 portraitContent = Widget2.addGroup(portrait, 0.0F, 0.0F, 640.0F, 960.0F, 0, 100).setVisible(false);
      Widget2.addImage(portraitContent, 0.0F, 0.0F, 64.0F, 64.0F, 126, 110, "art/spinner2", -1, 0.5F, 0.5F, 1.0F, 1.0F);
      portraitContent.addTextBox(35.0F, 65.0F, 460.0F, 130.0F, 28, 120, null);
      super.finishLayouts(0.0F);
      return 0;
   }

   @Override
   public final ChainedSubtractorF getTemplate() {
      return dialogTemplate;
   }

   public final int startClose() {
      // Calling this more than once is harmless. Unlike update, it never calls target.count().
      if(!this.dismissed) {
         AnimUtil.fadeTo(this.node, 0.0F, 0.25F, 2);
         AnimUtil.fadeTo(this.findRect(1, false), 0.0F, 0.25F, 2);
         this.dismissed = true;
      }

      return 0;
   }

   @Override
   public final boolean isModal() {
      return true;
   }
}
