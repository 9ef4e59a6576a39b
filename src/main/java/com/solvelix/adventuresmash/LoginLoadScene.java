/*
 * Runs the startup loading screen. While the static stepIndex is not -1, update moves through a
 * fixed sequence of asset loads one step per frame. It then builds the next scene and, once at
 * least 1000 ms have passed since enter and the bar is full, waits for that scene and for sound to
 * go idle before handing over and closing. Progress has two layers: setProgress picks a target
 * fraction, updateBar moves shownProgress toward it by time or by pending loads, and barPosition
 * eases after shownProgress. barPosition slides bar group 65 inside the clipped group 64.
 */
package com.solvelix.adventuresmash;

class LoginLoadScene extends BaseScreen {
   static ChainedSubtractorF template;
   /**
    * Fraction from 0 to 1 that updateBar computes; barPosition follows it.
    */
   float shownProgress = 0.0F;
   /**
    * Value of shownProgress at the last setProgress call; the start of the current segment.
    */
   float progressBase = 0.0F;
   /**
    * Sum of every amount passed to setProgress; divided by 10 it gives the target.
    */
   float elapsed = 0.0F;
   float targetProgress = 0.0F;
   /**
    * Number of pending sound channels plus textures when a load-based segment began; 0 means the
    * segment is time-based.
    */
   int remainingTicks = 0;
   float progressDelta = 0.0F;
   /**
    * Drawn bar fraction, which lags shownProgress and never moves backward for a positive delta.
    */
   float barPosition = 0.0F;
   int startTime = 0;
   boolean started = false;
   AssetRequest loginRequest = null;
   boolean loginDone = false;
   boolean sceneReady = false;
   Interactive nextScene = null;
   /**
    * Static step counter for update's load sequence; -1 means the sequence has finished.
    */
   static int stepIndex;

   public final int loadScene() {
      HockeyAppBridge.sendFeedback("LoadScene");
      return 0;
   }

   /**
    * The amounts passed during startup add up to 10 (0.6 from enter, 0.6 from each of steps 10,
    * 15, 20 and 25, and 7.0 from step 35), so the target climbs 0.06 at a time and then reaches
    * exactly 1.
    */
   public final void setProgress(float amount, boolean timeBased) {
      this.progressBase = this.shownProgress;
      this.elapsed = this.elapsed + amount;
      this.targetProgress = this.elapsed / 10.0F;
      if(this.targetProgress > 1.0F) {
         this.targetProgress = 1.0F;
      }

      // Without time-based progress, progress follows the number of loads still pending
      if(timeBased) {
         this.remainingTicks = 0;
      } else {
         this.remainingTicks = SoundManager.getChannelCount() + TextureLoader.pendingCount();
      }

      // progressDelta is the span updateBar spreads across the pending loads of this segment.
      this.progressDelta = this.targetProgress - this.progressBase;
   }

   public final int updateBar(float delta) {
      if(this.shownProgress < 1.0F) {
         if(this.remainingTicks <= 0) {
            // Time-based: advances by delta / 10 per call, capped at the target.
            this.shownProgress += delta / 10.0F;
            if(this.shownProgress > this.targetProgress) {
               this.shownProgress = this.targetProgress;
            }
         } else {
            int pending = SoundManager.getChannelCount() + TextureLoader.pendingCount();
            if(pending > this.remainingTicks) {
               // If more loads are pending than when the segment began, the segment restarts from
               // the current progress, which keeps the fraction below from going negative.
               this.setProgress(0.0F, false);
            }

            // Example: with 8 loads at segment start and 2 still pending the fraction is 0.75;
            // with base 0.3 and delta 0.7 the bar reaches 0.3 + 0.525 = 0.825.
            float loadedFraction = 1.0F - (float)pending / this.remainingTicks;
            float base = this.progressBase;
            this.shownProgress = loadedFraction * this.progressDelta + base;
         }

         if(this.shownProgress > 1.0F) {
            this.shownProgress = 1.0F;
         }
      }

      if(this.barPosition < 1.0F) {
         float step = delta / 10.0F;
         float gap = this.shownProgress - (this.barPosition + step);
         // speed is the gap measured in units of 0.02. A gap of 0.1 gives 5, so a lagging bar
         // moves five steps at once, and a bar ahead by that much moves a fifth of a step.
         float speed = MathUtil.abs(gap) / 0.02F;
         if(gap > 0.02F) {
            this.barPosition = step * speed + this.barPosition;
         } else if(gap < -0.02F) {
            this.barPosition = step / speed + this.barPosition;
         } else {
            this.barPosition = step + this.barPosition;
         }

         if(this.barPosition > 1.0F) {
            this.barPosition = 1.0F;
         }
      }

      // An offset of 1 - barPosition slides the bar image inside the clipped group; 0 shows it
      // fully.
      this.findGroup(65, true).setOffset(1.0F - this.barPosition, 0.0F);
      return 0;
   }

   public final LoginLoadScene enter() {
      // Layouts must exist before the bar group can be found in updateBar.
      super.initScene("Load");
      this.loadScene();
      this.createLayouts();
      this.fitToView();
      ScreenManager.showScene(this);
      this.setBlocking(true);
      this.setProgress(0.6F, true);
      // updateBar(0) places the bar for the first frame; startTime begins the minimum 1000 ms
      // display.
      this.updateBar(0.0F);
      this.startTime = Clock.millis();
      return this;
   }

   @Override
   public final int buildLayouts() {
      Widget2 landscape = super.landscapeLayout();
      Widget2.addGroup(landscape, 0.0F, 0.0F, 960.0F, 640.0F, 0, 1);
      Widget2.addRect(landscape, 0.0F, 0.0F, 960.0F, 640.0F, 0, 1, 0);
      Widget2.addImage(landscape, 0.0F, -30.0F, 480.0F, 237.0F, 126, 1, "art/logo3.png", 16777215, 0.5F, 0.5F, 1.0F, 1.0F).keepAspect();
      Widget2.addLabel(landscape, 0.0F, 170.0F, 640.0F, 40.0F, 126, 40, "Please login to Facebook", "hdr", 32.0F, 16777215, -1, 0, false).setVisible(false);
      landscape.addTextBox(35.0F, 90.0F, 460.0F, 130.0F, 28, 50, null);
      Widget2 loadBar = Widget2.addGroup(landscape, 0.0F, 17.0F, 320.0F, 40.0F, 28, 60);
      Widget2.addTintedImage(loadBar, 0.0F, 0.0F, 320.0F, 40.0F, 0, 68, "art/load_frame.png", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).keepAspect();
      Widget2.addTintedImage(loadBar, 0.0F, 0.0F, 320.0F, 40.0F, 0, 62, "art/load_back.png", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).keepAspect();
      // Group 64 clips, so only the part of bar image 65 that has slid into view is drawn.
      Widget2.addTintedImage(Widget2.addGroup(Widget2.addGroup(loadBar, 0.0F, 0.0F, 306.0F, 20.0F, 30, 64).setClipping(true), 0.0F, 0.0F, 306.0F, 20.0F, 0, 65), 0.0F, 0.0F, 306.0F, 20.0F, 0, 65, "art/load_bar.png", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).keepAspect();
      Widget2 portrait = super.portraitLayout();
      Widget2.addGroup(portrait, 0.0F, 0.0F, 640.0F, 960.0F, 0, 1);
      Widget2.addRect(portrait, 0.0F, 0.0F, 640.0F, 960.0F, 0, 1, 0);
      Widget2.addImage(portrait, 0.0F, 0.0F, 480.0F, 237.0F, 126, 1, "art/logo3.png", 16777215, 0.5F, 0.5F, 1.0F, 1.0F).keepAspect();
      Widget2.addLabel(portrait, 0.0F, 230.0F, 640.0F, 40.0F, 126, 40, "Please login to Facebook", "hdr", 32.0F, 16777215, -1, 0, false).setVisible(false);
      portrait.addTextBox(35.0F, 165.0F, 460.0F, 130.0F, 28, 50, null);
      // The portrait bar copies the landscape bar's layout, so its children, including group 65,
      // come from that copy.
      Widget2.addGroup(portrait, 0.0F, 17.0F, 320.0F, 40.0F, 28, 60).copyLayout(loadBar, true);
      super.finishLayouts(0.0F);
      return 0;
   }

   @Override
   public final ChainedSubtractorF getTemplate() {
      return template;
   }

   @Override
   public final int handleEvent(int id, TouchEvent event, TouchEvent other) {
      return 0;
   }

   public final int showLoginPrompt() {
      // Outside the zero state a tip scroll is placed in text box 50; started is set either way.
      if(!GameState.isZeroState()) {
         TipScroll.create(this.getWidgets(), this.getActiveLayout().findChild(50, false), GameState.getLevelCapped(false), 63);
      }

      this.started = true;
      return 0;
   }

   public final void goToStartScreen() {
      // Same character test that createNextScene uses to choose between the chapter and map
      // scenes.
      boolean noChapter = GameState.getCharacterId() <= 0;
      if(noChapter) {
         MainGame.preloadScreen("chapter");
      } else {
         MainGame.preloadScreen("map");
      }

      MainGame.preloadScreen("panel");
      SoundSettings.preloadSounds();
   }

   public final int createNextScene() {
      // A positive clearCounter starts a battle directly, loading level clearCounter() - 1 with a
      // playback script read from two JSON strings.
      if(MainGame.clearCounter() > 0) {
         Level level = Level.loadLevel(MainGame.getEmptyText(), MainGame.clearCounter() - 1);
         WorldMap.ensureInstance();
         PlaybackScript script = new PlaybackScript().load(new JsonObject().parse(MainGame.getEmptyLabel()));
         script.read(new JsonObject().parse(MainGame.getEmptyTitle()));
         this.nextScene = (new BattleScreen()).startLevel(level, false, false, script, null, null, 0);
      } else if(GameState.getCharacterId() > 0) {
         WorldMap.ensureInstance();
         this.nextScene = (new MapScene()).enter(false);
      } else {
         this.nextScene = (new ChapterScene()).enter(false, false, true);
      }

      // The next scene took this one's place as the current scene; this one stays above it until
      // the hand-off.
      ScreenManager.openScreen(this);
      // Marks the scene as built, so update does not create it again on later frames.
      this.sceneReady = true;
      return 0;
   }

   /**
    * Puts every progress field at full and the bar offset at 0, so the bar shows complete at
    * hand-off.
    */
   public final void finishProgress() {
      this.shownProgress = 1.0F;
      this.remainingTicks = 0;
      this.targetProgress = 1.0F;
      this.progressBase = 1.0F;
      this.findGroup(65, true).setOffset(0.0F, 0.0F);
   }

   @Override
   public final int update(float delta) {
      int sinceStart = Clock.millis() - this.startTime;
      // Step numbers between the named cases only increment, so starting from 0 the first check at
      // 5 happens on the sixth frame.
      if(stepIndex != -1) {
         int step = stepIndex;
         if(step == 5) {
            // Waits until sprite 1 has loaded before loading assets and starting the music.
            if(this.findSprite(1, false).isLoaded()) {
               MainGame.instance.loadAssets();
               if(!SoundManager.isDisabled() && !SoundManager.isPaused()) {
                  MusicController2.playTrack("game_start_03", false);
               }

               stepIndex++;
            }
         } else if(step == 10) {
            // Repeats each frame until loadSpriteSheetStep reports no more work; step 20 does the
            // same with fonts.
            if(!MainGame.loadSpriteSheetStep()) {
               stepIndex++;
               this.setProgress(0.6F, true);
            }
         } else if(step == 15) {
            TipManager.loadTips();
            this.showLoginPrompt();
            stepIndex++;
            this.setProgress(0.6F, true);
         } else if(step == 20) {
            if(!MainGame.loadFontStep()) {
               stepIndex++;
               this.setProgress(0.6F, true);
            }
         } else if(step == 25) {
            this.loginRequest = SpineActor.loadAsset("luke", "luke", true);
            stepIndex++;
            this.setProgress(0.6F, true);
         } else if(step == 30) {
            // Waits for the asset request from step 25 to finish; a null request counts as done.
            if(this.loginRequest == null || this.loginRequest.isDone()) {
               stepIndex++;
            }
         } else if(step == 35) {
            this.goToStartScreen();
            // The 7.0 brings the total to 10 and the target to 1. The next call restarts the
            // segment so the rest follows the pending sound and texture loads.
            this.setProgress(7.0F, false);
            this.setProgress(0.0F, false);
            stepIndex = -1;
         } else {
            stepIndex++;
         }

         this.updateBar(delta);
      } else {
         if(!this.loginDone) {
            if(!this.sceneReady) {
               this.createNextScene();
            }

            // Hand-off needs at least 1000 ms since enter, the next scene built, and the bar drawn
            // full.
            if(sinceStart >= 1000) {
               boolean barFull = this.barPosition >= 1.0F;
               if(this.sceneReady && barFull) {
                  this.loginDone = true;
               }
            }
         } else if(this.nextScene != null && this.nextScene.isEmpty() && SoundManager.isIdle()) {
            this.nextScene.count();
            this.nextScene = null;
            this.finishProgress();
            ScreenManager.closeScene(this);
         }

         this.updateBar(delta);
      }

      return 0;
   }

   @Override
   public final int drawScene(float delta) {
      // In the zero state the scene closes itself instead of drawing.
      if(GameState.isZeroState()) {
         ScreenManager.closeScene(this);
      } else {
         super.drawScene(delta);
      }

      return 0;
   }
}
