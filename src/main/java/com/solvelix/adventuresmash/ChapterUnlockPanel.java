/*
 * Runs a modal panel that offers to unlock the next chapter by paying coins, by earning enough
 * stars in the previous chapter, or by waiting out a countdown. init works out the chapter and
 * star figures, builds the layout, and either unlocks at once or shows the panel. Button clicks
 * and the shop callback queue a coin purchase and set purchasePending. update polls each frame
 * until the purchase finishes and refreshes the countdown. Every way out goes through
 * markUnlocked, which sets locked, and update then removes the screen once the dimming backdrop
 * (actor 1) stops animating.
 */
package com.solvelix.adventuresmash;

class ChapterUnlockPanel extends BaseScreen implements BoolCallbackAlt, ItemCallback {
  static ChainedSubtractorF screenInfo;
  ChapterScene myscene;
  int level;
  int chapter;
  int earnedStars;
  int totalStars;
  int requiredStars;
  int unlockCost;
  boolean locked;
  int lastRemaining;
  boolean timerActive;
  boolean busy;
  boolean purchasePending;
  
  public ChapterUnlockPanel() {
    myscene = null;
    level = 0;
    chapter = 0;
    earnedStars = 0;
    totalStars = 0;
    requiredStars = 0;
    unlockCost = 0;
    locked = false;
    lastRemaining = 0;
    timerActive = false;
    busy = false;
    purchasePending = false;
  }

  @Override
  public final int update(float elapsed) {
    // Once locked is set, the screen is only removed after the fade or slide started by
    // markUnlocked has finished on actor 1, so the exit animation is not cut short.
    if (locked) {
      if (!findActor(1, false).isAnimating(0))
        ScreenManager.removeScreen(this, true);
    } else {
      // The purchase queued by onButtonClick or onComplete is checked here each frame. On success
      // the shared onItem(0, ...) unlock path runs; otherwise an error dialog is shown. The busy
      // overlay is cleared in both cases.
      if (purchasePending && GameState.isBoostDone()) {
        purchasePending = false;
        setHighlight(false);
        if (GameState.isNotBoost())
          onItem(0, null, "");
        else if (!locked)
          new YesNoScene().setup("Failed to contact store", "OKAY", -1, "", -1);
      }
      if (timerActive)
        updateTimer();
    }
    return 0;
  }

  @Override
  public final int onItem(int result, StoreProduct product, String state) {
    // Only result 0 unlocks. It sets the max unlocked level, closes the panel with the slide-out,
    // advances the scene to this chapter and logs the coin spend.
    if (result == 0) {
      GameState.setMaxUnlockedLevel(level);
      GameState.getTopTokens(7);
      markUnlocked(false);
      myscene.advanceChapter(chapter);
      AnalyticsManager.getConfig("Coin Purchase").setTimeout(unlockCost).addStringArg("Item", "chapter").addIntArg("Cost", unlockCost).addIntArg("Chapter", chapter).addIntArg("Level", level + 1).addIntArg("Tournament", 0).show();
    }
    return 0;
  }

  @Override
  public final int onButtonClick(int id, TouchEvent event1, TouchEvent event2) {
    // Ids 14 and 2 are the close button and the full-screen backdrop button built in buildLayout.
    if (id == 14 || id == 2) {
      GameState.setBaFlag();
      markUnlocked(false);
    } else if (id == 52) {
      Animations.slideOut(findGroup(20, true), .4f, 262146);
      Animations.slideIn(findGroup(60, true), .4f, 524290);
      AnimUtil.fadeTo(findButton(14, true), 0, .25f, 131072).setDelay(.15f);
      AnimUtil.fadeTo(findButton(65, true), 1, .25f, 65536).setDelay(.15f);
    } else if (id == 89) {
      Animations.slideIn(findGroup(20, true), .4f, 262146);
      Animations.slideOut(findGroup(80, true), .4f, 524290);
      AnimUtil.fadeTo(findButton(14, true), 1, .25f, 65536).setDelay(.15f);
      AnimUtil.fadeTo(findButton(89, true), 0, .25f, 131072).setDelay(.15f);
    } else if (id == 30) {
      Animations.slideOut(findGroup(20, true), .4f, 262146);
      Animations.slideIn(findGroup(80, true), .4f, 524290);
      AnimUtil.fadeTo(findButton(14, true), 0, .25f, 131072).setDelay(.15f);
      AnimUtil.fadeTo(findButton(89, true), 1, .25f, 65536).setDelay(.15f);
    } else if (id == 88) {
      // Sends the scene back to the previous chapter, then closes the panel with a fade instead of
      // a slide.
      GameState.setBaFlag();
      myscene.selectChapter(chapter - 1);
      markUnlocked(true);
    } else if (id == 64 || id == 66) {
      if (unlockCost <= GameState.getCoinCount()) {
        purchasePending = true;
        GameState.queueAction(unlockCost, 0, 0, -1, 0, -1, 0, -1, 0, -1, 0);
        setHighlight(true);
      } else
        new ShopScreen2().setup(null, 1, unlockCost - GameState.getCoinCount(), this);
    }
    return 0;
  }

  @Override
  public final int onComplete(boolean confirmed) {
    // Called back after the shop closes. The coin check is repeated because the player may have
    // confirmed without buying enough, and the locked check stops a purchase on a panel that is
    // already closing.
    if (!locked && confirmed && unlockCost <= GameState.getCoinCount()) {
      purchasePending = true;
      GameState.queueAction(unlockCost, 0, 0, -1, 0, -1, 0, -1, 0, -1, 0);
      setHighlight(true);
    }
    return 0;
  }

  public final ChapterUnlockPanel init(ChapterScene scene, int level) {
    super.setScreenName("Unlock");
    myscene = scene;
    this.level = level;
    // The chapter is one-based and taken from the one-based level after this one. For example, if
    // level + 1 falls in chapter index 2, chapter is 3 and its previous chapter has index 1.
    chapter = BoardRules.getChapterIndex(this.level + 1) + 1;
    if (chapter >= 2) {
      earnedStars = GameState.getStageLifeTotal(chapter - 2);
      totalStars = BoardRules.getChapterClamped(chapter - 2).length() * 3;
      // The star target is the previous chapter's maximum (3 per level) minus the remote "stars"
      // setting. For example, 10 levels and a setting of 5 give 30 - 5 = 25. For chapter 1
      // requiredStars stays 0, which turns off the free unlock below.
      requiredStars = totalStars - AnalyticsManager.getIntConfig("stars", 0);
    }
    createLayout();
    updateLayout();
    NineSliceSprite panelSprite = findPanel(10, false);
    panelSprite.setActive(true);
    panelSprite.labelAt(25, true).setText(BoardRules.getChapterClamped(chapter - 1).name);
    panelSprite.imageAt(22, true).setImage("art/pic_ch" + String.valueOf(chapter) + ".png");
    unlockCost = AnalyticsManager.getIntConfig("unlock", 0);
    panelSprite.labelAt(64, true).setText(String.valueOf(unlockCost));
    if (chapter >= 2) {
      BoardRules.getChapterClamped(chapter - 1);
      panelSprite.imageAt(90, true).setImage("art/pic_ch" + String.valueOf(chapter - 1) + ".png");
      panelSprite.labelAt(86, true).setText(String.valueOf(earnedStars) + "/" + String.valueOf(requiredStars));
      if (requiredStars - earnedStars == 1)
        panelSprite.labelAt(87, true).setText("Unlock new levels for free by earning " + String.valueOf(requiredStars - earnedStars) + " more \u2206 in the previous adventure!");
      else
        panelSprite.labelAt(87, true).setText("Unlock new levels for free by earning " + String.valueOf(requiredStars - earnedStars) + " more \u2206's in the previous adventure!");
      panelSprite.labelAt(30, true).setText("FREE UNLOCK  \u2206" + String.valueOf(earnedStars) + "/" + String.valueOf(requiredStars));
    }
    // When enough stars are already earned, the chapter unlocks without the panel ever being
    // shown. locked is set so that update removes the screen.
    if (requiredStars > 0 && earnedStars >= requiredStars) {
      GameState.setMaxUnlockedLevel(level);
      myscene.advanceChapter(chapter);
      locked = true;
      ScreenManager.closeScreen(this);
    } else {
      // A positive remote "unlock_time" shows the countdown in block 131 and starts polling from
      // update. Otherwise the "OR" divider (23) is shown, the countdown block is hidden, and the
      // cost moves from element 64 to element 66.
      if (AnalyticsManager.getIntConfig("unlock_time", 0) > 0) {
        updateTimer();
        timerActive = true;
      } else {
        panelSprite.childAt(23, true).show(true);
        panelSprite.blockAt(131, true).show(false);
        panelSprite.labelAt(64, true).show(false);
        panelSprite.labelAt(66, true).show(true);
        panelSprite.labelAt(66, true).setText(String.valueOf(unlockCost));
      }
      Animations.slideIn(findPanel(10, false), .25f, 131074);
      Widget actor = findActor(1, false);
      actor.setAlpha(0);
      // The backdrop starts transparent and fades to 0.66 while the panel slides in.
      AnimUtil.fadeTo(actor, .66f, .25f, 2);
      ScreenManager.showScreen(this);
      IconBarScene.setBadge(-1, false);
    }
    return this;
  }

  @Override
  public final int buildLayout() {
    // Ids used elsewhere are 1 (dim backdrop), 2 (backdrop close button), 10 (panel), 20 and 80
    // (main and stars pages), 131 (countdown block), 220 (busy overlay) and 221 (spinner).
    Widget2 root = getLandscapeRoot();
    Widget2.addRect(root, 0, 0, 960, 640, 0, 1, 0);
    Widget2.addButton(root, 0, 0, 960, 640, 0, 2, "", "", false, 0, false);
    Widget2 r2 = Widget2.addNineSlice(root, 0, 0, 540, 560, 126, 10, "art/panel", 0, .5f, .5f, 1, 1, 16777215).setVisible(false);
    Widget2.addTintedImage(r2, 6, 6, 540, 560, 0, 11, "art/panel_shadow", 0, .5f, .5f, 1, 1, 16777215).setZOrder(-1);
    // The clipped container keeps the pages inside the panel while they slide between 20 and 80.
    Widget2 r3 = Widget2.addContainer(r2, 10, 10, 520, 540, 0, 12).setClip(true);
    {
      Widget2 r4 = Widget2.addContainer(r3, 0, 0, 520, 540, 0, 20);
      {
        Widget2.addText(r4, 0, 21, 520, 40, 0, 25, "", "hdr", 36, 0, 4, 0, false);
        Widget2.addImage(r4, 0, 40, 260, 260, 26, 22, "", -1, 0, 0, 1, 1);
        Widget2.addText(Widget2.addButton(r4, 0, 180, 440, 80, 28, 30, "art/button_2", "button_1", true, 0, true).setPivot(.5f, .5f),
            0, 0, 440, 80, 30, 30, "FREE UNLOCK WITH STARS", "hdr", 28, 16777215, 9, 0, false);
        Widget2.addText(Widget2.addTintedImage(r4, 0, 25, 435, 70, 28, 131, "art/block", 0, .5f, .5f, 1, 1, 16777215),
            0, 0, 425, 60, 30, 131, "", "txt", 26, 16777215, 9, 0, true);
        Widget2 r5 = Widget2.addContainer(r4, 0, 100, 350, 80, 28, 23).setVisible(false);
        {
          Widget2.addRect(r5, 20, 0, 120, 2, 14, 0, 0);
          Widget2.addRect(r5, 20, 0, 120, 2, 22, 1, 0);
          Widget2.addText(r5, 0, 0, 70, 40, 30, 23, "OR", "hdr", 33, 0, 4, 0, false);
        }
        Widget2 r5b = Widget2.addButton(r4, 0, 100, 440, 80, 28, 64, "art/button_green", "button_1", true, 0, true).setPivot(.5f, .5f);
        Widget2.addText(r5b, -80, 0, 240, 80, 30, 0, "UNLOCK NOW", "hdr", 28, 16777215, 9, 2, false);
        Widget2.addImage(r5b, 65, 0, 38, 38, 30, 1, "art/coin", -1, 0, 0, 1, 1);
        Widget2.addText(r5b, 123, 0, 80, 80, 30, 64, "", "hdr", 28, 16777215, 9, 1, false);
        Widget2 r6 = Widget2.addButton(r4, 0, 20, 440, 80, 28, 66, "art/button_green", "button_1", true, 0, true).setPivot(.5f, .5f).setVisible(false);
        {
          Widget2.addText(r6, -80, 0, 240, 80, 30, 0, "UNLOCK NOW", "hdr", 28, 16777215, 9, 2, false);
          Widget2.addImage(r6, 65, 0, 38, 38, 30, 1, "art/coin", -1, 0, 0, 1, 1);
          Widget2.addText(r6, 123, 0, 80, 80, 30, 66, "", "hdr", 28, 16777215, 9, 1, false);
        }
      }
      Widget2 r7 = Widget2.addContainer(r3, 0, 0, 520, 540, 0, 80).setVisible(false);
      {
        Widget2.addText(r7, 0, 55, 460, 80, 24, 87, "", "txt", 28, 0, 4, 0, true);
        Widget2 r8 = Widget2.addImage(r7, 0, 140, 340, 340, 24, 90, "", -1, 0, 0, 1, 1);
        Widget2.addImage(r8, -50, 0, 65, 64.5f, 30, 86, "art/star", -1, 0, 0, 1, 1);
        Widget2.addText(r8, 52, 3, 150, 40, 30, 86, "", "hdr", 32, 16777215, 2, 1, false);
        Widget2.addText(r7, 0, 470, 480, 44, 24, 91, "TIP: You can earn up to 3\u2206's per level depending on how well you do.", "txt", 22, 0, 4, 0, true);
      }
      Widget2.addButton(r2, -10, -10, 60, 60, 114, 14, "art/redx", "button_1", true, .25f, false).setPivot(.5f, .5f);
      Widget2.addButton(r2, -10, -10, 60, 60, 114, 89, "art/button_left", "button_1", true, 0, false).setPivot(.5f, .5f).setVisible(false);
    }
    Widget2.addRect(root, 0, 0, 960, 640, 0, 220, 0).setVisible(false);
    Widget2.addImage(r2, 0, 0, 64, 64, 126, 221, "art/spinner2", -1, .5f, .5f, 1, 1).setVisible(false);
    // portrait layout reuses the landscape panel
    Widget2 portraitRoot = getPortraitRoot();
    Widget2.addRect(portraitRoot, 0, 0, 640, 960, 0, 1, 0);
    Widget2.addButton(portraitRoot, 0, 0, 640, 960, 0, 2, "", "", false, 0, false);
    Widget2.addNineSlice(portraitRoot, 0, 0, 540, 560, 126, 10, "art/panel", 0, .5f, .5f, 1, 1, 16777215)
        .linkTo(r2, true).setVisible(false);
    Widget2.addRect(portraitRoot, 0, 0, 640, 960, 0, 220, 0).setVisible(false);
    // The whole screen starts fully transparent. The animations in init bring it in.
    setOpacity(0);
    return 0;
  }

  /**
   * Dismisses the panel with a fade of backdrop and panel when the argument is true, or a
   * slide-out when false. The locked guard makes repeated calls no-ops. Input is disabled first so
   * nothing else can be clicked during the exit.
   */
  public final int markUnlocked(boolean hasCurve) {
    if (!locked) {
      {
        setInputEnabled(false);
        AnimUtil.fadeTo(findActor(220, false), 0, .25f, 131074);
        findImage(221, true).show(false);
        // busy is reset directly instead of through setHighlight, because the overlay has already
        // been faded here.
        busy = false;
        if (hasCurve) {
          AnimUtil.fadeTo(findActor(1, false), 0, .25f, 2);
          AnimUtil.fadeTo(findPanel(10, false), 0, .25f, 2);
        } else {
          Animations.slideOut(findPanel(10, false), .25f, 131074);
          AnimUtil.fadeTo(findActor(1, false), 0, .25f, 2);
        }
        IconBarScene.setBadge(-1, false);
      }
      locked = true;
    }
    return 0;
  }

  public final int setHighlight(boolean yes) {
    // Toggles the busy overlay and spinner, and blocks input while a purchase is pending. Calls
    // that would not change busy do nothing, and so do all calls after the panel starts closing.
    if (!locked && busy != yes) {
      {
        busy = yes;
        if (yes) {
          AnimUtil.fadeTo(findActor(220, false), .33f, .33f, 65538);
          findImage(221, true).show(true);
          setInputEnabled(false);
        } else {
          AnimUtil.fadeTo(findActor(220, false), 0, .25f, 131074);
          findImage(221, true).show(false);
          setInputEnabled(true);
        }
      }
    }
    return 0;
  }

  @Override
  public final ChainedSubtractorF getScreenInfo() {
    return screenInfo;
  }

  public final int updateTimer() {
    // Work is done only when the remaining seconds differ from the last reading, so the label is
    // rebuilt at most once per change rather than every frame.
    int time = GameState.getUnlockRemaining(chapter);
    if (lastRemaining != time) {
      lastRemaining = time;
      // A countdown at or below zero unlocks the chapter in the same way as a successful purchase.
      if (time <= 0) {
        GameState.setMaxUnlockedLevel(level);
        myscene.advanceChapter(chapter);
        markUnlocked(false);
      } else {
        String str = "";
        int lastval = 1;
        // The seconds are split into days, hours, minutes and seconds. For example, 90061 gives 1
        // day, 1 hour, 1 minute and 1 second.
        int days = time / (60 * 60 * 24);
        int hours = time / (60 * 60) - days * 24;
        int mins = time / 60 - days * 60 * 24 - hours * 60;
        int secs = time - days * 60 * 60 * 24 - hours * 60 * 60 - mins * 60;
        // lastval counts how many units may still be printed, so the text shows at most two
        // consecutive units starting from the largest. For example, 90061 gives " 1 day and 1
        // hour", 3700 gives " 1 hour and 1 minute", and exactly one day gives " 1 day".
        if (days > 0) {
          if (days > 1)
            str += " " + String.valueOf(days) + " days";
          else if (days == 1)
            str += " " + String.valueOf(days) + " day";
          lastval = 1;
        } else
          lastval = 2;
        // With days present (lastval 1), the hours step always uses up the second slot, even at
        // zero hours, so minutes and seconds never follow a day count.
        if (lastval == 1 || lastval == 2 && hours > 0) {
          if (lastval == 1 && hours > 0)
            str += " and";
          if (hours > 1)
            str += " " + String.valueOf(hours) + " hours";
          else if (hours == 1)
            str += " " + String.valueOf(hours) + " hour";
          --lastval;
        }
        if (lastval == 1 || lastval == 2 && mins > 0) {
          if (lastval == 1 && mins > 0)
            str += " and";
          if (mins > 1)
            str += " " + String.valueOf(mins) + " minutes";
          else if (mins == 1)
            str += " " + String.valueOf(mins) + " minute";
          --lastval;
        }
        if (lastval == 1 || lastval == 2 && secs > 0) {
          if (lastval == 1 && secs > 0)
            str += " and";
          if (secs > 1)
            str += " " + String.valueOf(secs) + " seconds";
          else if (secs == 1)
            str += " " + String.valueOf(secs) + " second";
          --lastval;
        }
        findLabel(131, true).setText("Automatic unlock in\r" + str);
      }
    }
    return 0;
  }

  @Override
  public final boolean onBack() {
    // Back closes the panel and reports the event as handled.
    markUnlocked(false);
    return true;
  }
}
