/*
 * Shows the lost-level dialog over a BattleScreen. show builds both layouts, fades in the
 * background box (actor 1) and flashes in the panel (widget 10), and in standard mode opens the
 * leaderboard and takes a life. update waits for the panel's intro animation to end before placing
 * a tip scroll. After a choice it waits for actor 1's fade-out and then closes the screen. onEvent
 * handles the close (31), retry (32) and feedback (80) buttons.
 */
package com.solvelix.adventuresmash;

class GameOverScreen extends BaseScreen {
  BattleScreen game;
  int levelId;
  Widget overlay;
  /**
   * Set once a choice is made; after that, update closes the screen when actor 1 stops animating
   * and onEvent ignores any further input.
   */
  boolean finished;
  /**
   * True until the panel's intro animation ends; it is then cleared, after showAd in standard mode
   * or without it otherwise.
   */
  boolean introPending;

  GameOverScreen() {
    game = null;
    levelId = 0;
    overlay = null;
    finished = false;
    introPending = true;
  }

  @Override
  public final int update(float dt) {
    if (finished) {
      if (!getActor(1, false).isAnimating(0)) {
        ScreenManager.close(this, true);
      }
    } else if (introPending) {
      if (!overlay.isAnimating(0)) {
        if (game.isStandardMode()) {
          this.showAd();
        }
        introPending = false;
      }
    }
    return 0;
  }

  @Override
  public final int onEvent(int type, TouchEvent event, TouchEvent event2) {
    if (!finished) {
      // Both choices release the game's animation lock that show took, then fade the background
      // box and the panel to 0.
      if (type == 31 || type == 32) {
        EffectPlayer.play(1007, null, null, null);
        this.game.setAnimationLock(false);
        setInputEnabled(false);
        overlay.setDepth(getDepth());
        AnimUtil.fade(getActor(1, false), 0, 0.25f, 2);
        AnimUtil.fade(overlay, 0, 0.25f, 2);
        this.game.clearHighlight();
        if (type == 32) {
          // This check sees the count after the loseLife call in show, so with no lives left the
          // lives popup opens instead of a new level. finished is still set, so update closes this
          // screen once the fade ends.
          if (GameState.getLifeCount() <= 0) {
            finished = true;
            new LivesPopup().setup(this.game, levelId, this.game);
            return 0;
          }
          // A retry starts a fresh BattleScreen from the current game's level data, map, target,
          // tournament and combo.
          new BattleScreen().startLevel(this.game.getLevelData(), true, this.game.isFinished(), this.game.getMap(), this.game.getTarget(), this.game.getTournament(), this.game.getCombo());
        } else if (type == 31) {
          this.game.leaveGame();
        }
        finished = true;
      } else if (type == 80) {
        new FeedbackScreen().initFeedback(null, this.game.getLevelData().index, this.game.getLevelData().setName);
      }
    }
    return 0;
  }

  public final GameOverScreen show(BattleScreen game) {
    super.setName("GameLost");
    this.game = game;
    this.levelId = game.getLevelData().index;
    this.game.setAnimationLock(true);
    TutorialLayer.stopIfActive();
    this.buildLayout();
    this.refresh();
    // The panel is kept inactive while it flashes in, and update watches this animation to know
    // when the intro is over.
    overlay = getWidget(10, false);
    overlay.setActive(false);
    Animations.flash(overlay, 0.25f, 65538);
    Widget frame = getActor(1, false);
    frame.setAlpha(0.0f);
    AnimUtil.fade(frame, 0.66f, 0.25f, 2);
    SoundManager.playNamed("music_level_lose", 0, 1, 10, false, false);
    ScreenManager.open(this);
    // Raised two depth steps above the screen during the intro; onEvent lowers it back to the
    // screen's depth before fading it out.
    overlay.setDepth(getDepth() + 2);
    if(game.isStandardMode()) {
      new LeaderboardScreen().open(this,game.getLevelData().index,true,false);
    }
    if (game.isStandardMode()) {
      GameState.loseLife();
    }
    return this;
  }

  /**
   * Each root gets a full-screen box with id 1 (960x640 landscape, 640x960 portrait) and a panel
   * with id 10. The panel holds close button 31, retry button 32 and slot 100, where showAd puts
   * the tip scroll, so both orientations answer the same ids. Only landscape changes its wording
   * by mode (GAME OVER and RETRY, or TRY AGAIN? and YES), and both layouts keep the feedback
   * button 80 hidden.
   */
  public final int buildLayout() {
    Widget2 land = getLandscapeRoot();
    Widget2 panel;
    Widget2 portrait;
    Widget2.addBox(land, 0.0f, 0.0f, 960.0f, 640.0f, 0, 1, 0);
    if (game.isStandardMode()) {
      panel = Widget2.addImage(land, 425.0f, game.getSpeed(), 400.0f, 260.0f, 614, 10, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setVisible(false);
      Widget2.addImage(panel, 6.0f, 6.0f, 400.0f, 260.0f, 0, 11, "art/panel_shadow", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setZOrder(-1);
      Widget2.addLabel(panel, 0.0f, 33.0f, 400.0f, 40.0f, 0, 20, "GAME OVER", "hdr", 40.0f, 0, 4, 0, false);
      Widget2.addSprite(panel, 0.0f, 58.0f, 106.0f, 106.0f, 24, 20, "art/broken_heart", -1, 0.0f, 0.0f, 1.0f, 1.0f);
      portrait = Widget2.addButton(panel, 0.0f, 30.0f, 250.0f, 80.0f, 28, 32, "art/button_2", "button_1", true, 0.0f, true).setAnchor(0.5f, 0.5f);
      Widget2.addLabel(portrait, 0.0f, 0.0f, 250.0f, 80.0f, 0, 32, "RETRY", "hdr", 32.0f, 16777215, 9, 0, false);
    } else {
      panel = Widget2.addImage(land, 0.0f, game.getSpeed(), 400.0f, 200.0f, 126, 10, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setVisible(false);
      Widget2.addImage(panel, 6.0f, 6.0f, 400.0f, 200.0f, 0, 11, "art/panel_shadow", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setZOrder(-1);
      Widget2.addLabel(panel, 0.0f, 37.0f, 400.0f, 40.0f, 0, 20, "TRY AGAIN?", "hdr", 40.0f, 0, 4, 0, false);
      portrait = Widget2.addButton(panel, 0.0f, 30.0f, 250.0f, 80.0f, 28, 32, "art/button_2", "button_1", true, 0.0f, true).setAnchor(0.5f, 0.5f);
      Widget2.addLabel(portrait, 0.0f, 0.0f, 250.0f, 80.0f, 0, 32, "YES", "hdr", 32.0f, 16777215, 9, 0, false);
    }
    Widget2.addButton(panel, -10.0f, -10.0f, 60.0f, 60.0f, 18, 31, "art/redx", "button_1", true, 0.25f, false).setAnchor(0.5f, 0.5f);
    panel.addSlot(55.0f, -150.0f, 460.0f, 130.0f, 28, 100, null);

    Widget2.addButton(land, 80.0f, 0.0f, 71.0f, 70.0f, 1396, 80, "art/button_comment", "button_1", true, 0.0f, false).setAnchor(0.5f, 0.5f).setVisible(false);

    Widget2 land_p = getPortraitRoot();
    Widget2.addBox(land_p, 0.0f, 0.0f, 640.0f, 960.0f, 0, 1, 0);
    if (game.isStandardMode()) {
      panel = Widget2.addImage(land_p, 0.0f, game.getSpeed() - 30.0f, 400.0f, 260.0f, 126, 10, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215);
      panel.setVisible(false);
      Widget2.addImage(panel, 6.0f, 6.0f, 400.0f, 260.0f, 0, 11, "art/panel_shadow", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setZOrder(-1);
    } else {
      panel = Widget2.addImage(land_p, 0.0f, game.getSpeed() - 30.0f, 400.0f, 200.0f, 126, 10, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215);
      panel.setVisible(false);
      Widget2.addImage(panel, 6.0f, 6.0f, 400.0f, 200.0f, 0, 11, "art/panel_shadow", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setZOrder(-1);
    }
    Widget2.addLabel(panel, 0.0f, 33.0f, 400.0f, 40.0f, 0, 20, "GAME OVER", "hdr", 40.0f, 0, 4, 0, false);
    if (game.isStandardMode()) {
      Widget2.addSprite(panel, 0.0f, 58.0f, 106.0f, 106.0f, 24, 20, "art/broken_heart", -1, 0.0f, 0.0f, 1.0f, 1.0f);
    }
    Widget2.addButton(panel, -10.0f, -10.0f, 60.0f, 60.0f, 18, 31, "art/redx", "button_1", true, 0.25f, false).setAnchor(0.5f, 0.5f);
    portrait = Widget2.addButton(panel, 0.0f, 30.0f, 250.0f, 80.0f, 28, 32, "art/button_2", "button_1", true, 0.0f, true).setAnchor(0.5f, 0.5f);
    Widget2.addLabel(portrait, 0.0f, 0.0f, 250.0f, 80.0f, 0, 32, "RETRY", "hdr", 32.0f, 16777215, 9, 0, false);
    panel.addSlot(35.0f, -150.0f, 460.0f, 130.0f, 28, 100, null);

    Widget2.addButton(land_p, 80.0f, 0.0f, 71.0f, 70.0f, 1396, 80, "art/button_comment", "button_1", true, 0.0f, false).setAnchor(0.5f, 0.5f).setVisible(false);

    this.setAlpha(0.0f);
    return 0;
  }

  @Override
  public final boolean onBackPressed() {
    // Back acts exactly like the close button.
    onEvent(31, null, null);
    return true;
  }

  public final int showAd() {
    // Puts a TipScroll for the current level into slot 100 of the panel, then fades it in while it
    // stays inactive.
    Widget tip_parent = getWidget(10, false);
    TipScroll scroll = TipScroll.createFromSign(tip_parent, tip_parent.getLayout().findNode(100, false), this.game.getLevelData(), false);
    scroll.setActive(false);
    AnimUtil.fade(scroll, 1.0f, 0.25f, 65538);
    return 0;
  }
}
