/*
 * Shows the victory panel after a won battle, reveals the stars the score earned one at a time,
 * and counts up coin rewards for newly earned stars. start reads the score from the BattleScreen,
 * works out the bonus coins, calls buildPanel to lay out widgets by numeric id, pushes the screen
 * and enters state 1. Each update first consumes the pending flags, which chain a star's arrival
 * into its burst and then a coin slot's flight into addCoins, and then advances the state machine
 * from 1 to 6. Button presses and back go through handleAction, which moves to state 6, and state
 * 6 removes the screen once the panel's animations end.
 */
package com.solvelix.adventuresmash;

class LevelWinScreen extends BaseScreen {
    /**
     * The finished battle; it also supplies the level data, the replay arguments and the animation
     * lock released in state 6.
     */
    BattleScreen level;
    /**
     * Decides whether buildPanel offers NEXT instead of DONE and REPLAY, and what onBack does.
     */
    boolean hasNextLevel;
    /**
     * Stars held before this win; coin rewards and coin slots for stars up to this count are not
     * granted again.
     */
    int previousStars;
    /**
     * The battle's flag count, compared against the level's star thresholds.
     */
    int score;
    /**
     * Coins for stars newly reached in this win, summed in start before buildPanel reads it.
     */
    int bonusCoins;
    /**
     * Panel widget with id 10; every star, coin and label lookup goes through it, so it must be
     * set before the first setState call.
     */
    Widget stage;
    /**
     * Step of the reveal sequence, from 1 to 6; see update and setState.
     */
    int state;
    /**
     * Countdown in seconds used by states 2 to 4.
     */
    float timer;
    /**
     * Stars revealed so far; it is also the index of the next threshold that unlockStar tests.
     */
    int starCount;
    /**
     * Running total shown in the id-52 label, raised by addCoins.
     */
    int coins;
    Level levelInfo;
    /**
     * Each star flag is set by animateStar and cleared by update once that star's overlay stops
     * animating, so playStarAward fires once per star.
     */
    boolean star3Pending;
    boolean star2Pending;
    boolean star1Pending;
    /**
     * Each earn flag is set by playStarAward and cleared by update when the coin slot's flight
     * ends, and that is when its coins are added.
     */
    boolean earn1Pending;
    boolean earn3Pending;
    boolean earn2Pending;

/**
 * Leaves everything empty; start must run before the screen is updated.
 */
public LevelWinScreen(){
    level = null;
    hasNextLevel = false;
    levelInfo = null;
    previousStars = 0;
    score = 0;
    bonusCoins = 0;
    stage = null;
    state = 0;
    timer = 0.0F;
    starCount = 0;
    star1Pending = false;
    star2Pending = false;
    star3Pending = false;
    earn1Pending = false;
    earn2Pending = false;
    earn3Pending = false;
    coins = 0;
}

@Override
public final int update(float t){
    // Overlay ids 70 to 72 are stars 1 to 3; the burst waits until the fly-in started by
    // animateStar has finished.
    if(star1Pending && !this.stage.getActor(70, false).isRunning(0)) {
        this.playStarAward(this.stage.getActor(70, false), 1);
        this.star1Pending = false;
    }

    if(this.star2Pending && !this.stage.getActor(71, false).isRunning(0)) {
        this.playStarAward(this.stage.getActor(71, false), 2);
        this.star2Pending = false;
    }

    if(this.star3Pending && !this.stage.getActor(72, false).isRunning(0)) {
        this.playStarAward(this.stage.getActor(72, false), 3);
        this.star3Pending = false;
    }

    // Coin slots 60 to 62 belong to stars 1 to 3; the amount added is read from config again
    // rather than taken from bonusCoins.
    if(this.earn1Pending && !this.stage.getActor(60, false).isRunning(0)) {
        AnimUtil.fade(this.stage.getActor(60, false), 0.0F, 0.25F, 131074);
        this.earn1Pending = false;
        this.addCoins(AnalyticsManager.getIntConfig("earn1", 0));
    }

    if(this.earn2Pending && !this.stage.getActor(61, false).isRunning(0)) {
        AnimUtil.fade(this.stage.getActor(61, false), 0.0F, 0.25F, 131074);
        this.earn2Pending = false;
        this.addCoins(AnalyticsManager.getIntConfig("earn2", 0));
    }

    if(this.earn3Pending && !this.stage.getActor(62, false).isRunning(0)) {
        AnimUtil.fade(this.stage.getActor(62, false), 0.0F, 0.25F, 131074);
        this.earn3Pending = false;
        this.addCoins(AnalyticsManager.getIntConfig("earn3", 0));
    }

    // State 1 waits for the panel's opening animation to end.
    if(this.state == 1) {
        if(!this.stage.isRunning(0)) {
            this.setState(2);
        }
    } else if(this.state == 2) {
        this.timer = this.timer - t;
        if(this.timer < 0.0F) {
            this.setState(3);
        }
    } else if(this.state == 3) {
        // Entering state 3 sets the timer to 0, so the first reached star appears on the next
        // frame and later stars follow 0.8 seconds apart. Once unlockStar reports that nothing is
        // left, the screen waits 0.2 seconds in state 4. Example: with thresholds 1000, 2000 and
        // 3000 and a score of 2500, two stars are revealed and then state 4 begins.
        this.timer = this.timer - t;
        if(this.timer < 0.0F) {
            if(this.unlockStar(false) != 0) {
                this.setState(4);
                this.timer = 0.2F;
            } else {
                this.timer = 0.8F;
            }
        }
    } else if(this.state == 4) {
        this.timer = this.timer - t;
        if(this.timer < 0.0F) {
            this.setState(5);
        }
    } else if(this.state != 5) {
        // State 5 idles until a button or back leads to state 6, which waits for the stage to stop
        // animating before removing the screen.
        if(this.state == 6) {
            if(!this.stage.isRunning(0)) {
                ScreenManager.remove(this, true);
            }
        }
    }

    return 0;
}

/**
 * Entry actions run only on a real change of state; asking for the current state does nothing.
 */
public final int setState(int n) {
    if(this.state != n) {
        // Closing from any state other than 5 first runs the state-5 entry, so the remaining
        // stars, the final score, the leaderboard and the enabled buttons are set up even when the
        // reveal is cut short. The nested call sets state to 5, and the next line overwrites it
        // with 6.
        if(n == 6 && this.state != 5) {
            this.setState(5);
        }

        this.state = n;
        if(this.state == 1) {
            // Fades the full-screen id-1 widget from buildPanel to alpha 0.66 while the panel
            // flashes in.
            Animations.flash(this.stage, 0.4F, 65538);
            AnimUtil.fade(this.getPanelWidget(1, false), 0.66F, 0.4F, 65538);
        } else if(this.state == 2) {
            // Pops the id-20 banner and holds for 0.3 seconds before the stars start.
            TimedSprite.spawn(this.stage.getChild(20, true), 1, 1.5F, 0.4F, 16777215, 0);
            this.timer = 0.3F;
        } else if(this.state == 3) {
            this.timer = 0.0F;
        } else {
            Widget s;
            LevelScene fx;
            if(this.state == 5) {
                // With all set, every star that was reached but not yet revealed is awarded at
                // once.
                this.unlockStar(true);
                s = this.stage.getChild(80, false);
                Widget w = s.getWidget();
                // Replaces the threshold numbers shown during the reveal with the actual score.
                s.setText(MiscUtils.formatWithCommas(this.score));
                TimedSprite.spawn(s, 1, 1.8F, 0.4F, 16777215, 0);
                fx = LevelScene.createAt(s, 0, s.getWidth() / 2.0F, s.getHeight() / 2.0F, "particles/victoryscore", w.getWidth() * 1.5F, w.getHeight() * 1.5F);
                fx.setAutoReset(true);
                fx.setLayer(-1);
                // The extra fireworks play only for a three-star result.
                if(this.starCount == 3) {
                    fx = LevelScene.createAt(this.stage, 0, s.getX(), s.getY(), "particles/victory4", w.getWidth() * 1.3F, w.getHeight() * 1.3F);
                    fx.setAutoReset(true);
                    fx.setLayer(1);
                    fx.setDelay(0.6F);
                    SoundSettings.playSoundAt("fireworks_victory4", 0.6F, 0, 0, false);
                }

                Widget coinIcon;
                // Coin slots whose star was neither earned now nor before are faded to 0.5, and
                // their labels are set to frame 0 and alpha 0.7.
                if(this.starCount < 3 && this.previousStars < 3) {
                    coinIcon = this.stage.getActor(62, false);
                    AnimUtil.fade(coinIcon, 0.5F, 0.25F, 262146);
                    coinIcon.getChild(62, false).setFrame(0);
                    coinIcon.getChild(62, false).setAlpha(0.7F);
                }

                if(this.starCount < 2 && this.previousStars < 2) {
                    coinIcon = this.stage.getActor(61, false);
                    AnimUtil.fade(coinIcon, 0.5F, 0.25F, 262146);
                    coinIcon.getChild(61, false).setFrame(0);
                    coinIcon.getChild(61, false).setAlpha(0.7F);
                }

                if(this.starCount < 1 && this.previousStars < 1) {
                    coinIcon = this.stage.getActor(60, false);
                    AnimUtil.fade(coinIcon, 0.5F, 0.25F, 262146);
                    coinIcon.getChild(60, false).setFrame(0);
                    coinIcon.getChild(60, false).setAlpha(0.7F);
                }

                (new LeaderboardScreen()).open(this, this.level.getLevelData().index, true, false);
                // Moves the panel onto the id-11 frame of the active layout; buildPanel places
                // that frame at x 345 in landscape and at x 0 in portrait.
                this.stage.transitionTo(this.getActiveLayout().findChild(11, true), 0.25F);
                SoundSettings.playSound("fireworks_short", 0, 0, false);
                // The action buttons are null-checked because buildPanel creates ids 300 and 301
                // only for some button sets.
                if(this.stage.findChild(301, false) != null) {
                    this.stage.findChild(301, false).setEnabled(true);
                }

                if(this.stage.findChild(300, false) != null) {
                    this.stage.findChild(300, false).setEnabled(true);
                }

                // The share button is built hidden and appears only for a logged-in session.
                if(FacebookSession.isLoggedIn()) {
                    AnimUtil.fade(this.getButtonWidget(302, true), 1.0F, 0.25F, 65538);
                }
            } else if(this.state == 6) {
                EffectPlayer.playEffect(1007, null, null, null);
                this.setInteractive(false);
                // Drops the panel back to the screen's own depth, undoing the +2 set in start.
                this.stage.setDepth(this.getDepth());
                AnimUtil.fade(this.getPanelWidget(1, false), 0.0F, 0.25F, 2);
                AnimUtil.fade(this.getStageWidget(10, false), 0.0F, 0.25F, 2);
                // Bonus coins are handed to the icon bar from the screen rectangle of the id-51
                // icon, which is then hidden.
                if(this.bonusCoins != 0) {
                    Widget coinIcon = this.stage.getActor(51, true);
                    IconBarScene.spawnCoinButton(this.bonusCoins, coinIcon.getScreenX(), coinIcon.getScreenY(), coinIcon.getScreenWidth(), coinIcon.getScreenHeight());
                    coinIcon.setVisible(false);
                }

                // Releases the lock taken in start.
                this.level.setAnimationLock(false);
            }
        }
    }

    return 0;
}

@Override
public final int handleAction(int n, TouchEvent p, TouchEvent p2) {
    // 301 is the NEXT, COLLECT or DONE button. After closing, a finished level opens the editor. A
    // level whose current turn is above 0 plays the chapter cinematic for the selected character,
    // stored as index plus 1, or goes to the map when nothing is selected. Otherwise the game is
    // left. Example: turn 4 with index 0 sets character 1 and plays cinematic_4_2.
    if(n == 301) {
        this.setState(6);
        this.level.clearHighlight();
        if(this.level.isFinished()) {
            (new LevelEditor()).create();
        } else if(this.level.getCurrentTurn() > 0) {
            if(this.level.getSelectedIndex() >= 0) {
                GameState.setCharacterId(this.level.getSelectedIndex() + 1);
                (new CinematicScene()).playMovie("cinematic_" + String.valueOf(this.level.getCurrentTurn()) + "_2", "chapter", true, false, false);
            } else {
                (new MapScene()).enter(false);
            }
        } else {
            this.level.leaveGame();
        }
    } else if(n == 300) {
        // 300 is REPLAY: a new BattleScreen restarts the same level with the battle's map, target,
        // tournament and combo.
        this.setState(6);
        this.level.clearHighlight();
        (new BattleScreen()).startLevel(this.level.getLevelData(), true, this.level.isFinished(), this.level.getMap(), this.level.getTarget(), this.level.getTournament(), this.level.getCombo());
    } else if(n == 30 || n == 2) {
        // Ids 30 and 2 close the screen and leave; onBack sends 2 when there is no next level.
        this.setState(6);
        this.level.leaveGame();
    } else if(n == 302) {
        // Shares the battle's current flag count and level number without changing state; id 90
        // below opens feedback for this level and set, again without closing.
        FacebookSession.publishStory("I scored " + String.valueOf(this.level.getEngine().getFlagCount()) + " points on level " + String.valueOf(this.level.getLevelData().levelNumber) + " in Adventure Smash!", "", "https://apps.facebook.com/adventuresmash", "https://share.example/img/share_score.jpg");
    } else if(n == 90) {
        (new FeedbackScreen()).initFeedback(null, this.level.getLevelData().index, this.level.getLevelData().setName);
    }

    return 0;
}

/**
 * Turns an empty overlay into a star that starts at alpha 0 and 15 times scale, with a different
 * anchor for each slot. It then fades in over 0.1 seconds while MoveAction and NodeMover run over
 * 0.4 seconds. The pending flag hands the star to update, which calls playStarAward once this
 * animation stops. An n outside 1 to 3 gets no anchor and no flag, so no burst follows.
 */
public final int animateStar(Widget star, int n) {
    if(star != null) {
        star.getWidget();
        star.setTexture("art/star");
        star.setAlpha(0.0F);
        star.setScale(15.0F, 15.0F);
        if(n == 1) {
            star.setAnchor(1.5F, 1.3F);
            this.star1Pending = true;
        } else if(n == 2) {
            star.setAnchor(0.0F, 1.5F);
            this.star2Pending = true;
        } else if(n == 3) {
            star.setAnchor(-1.5F, 1.3F);
            this.star3Pending = true;
        }

        AnimUtil.fade(star, 1.0F, 0.1F, 2);
        MoveAction.createFor(star, 1.0F, 1.0F, 0.4F, 2);
        NodeMover.createMover(star, 0.5F, 0.5F, 0.4F, 2);
        // Sound names run from get_stars_01 to get_stars_03, matching stopSounds.
        SoundSettings.playSoundAt("get_stars_0" + String.valueOf(n), 0.333F, 0, 0, false);
    }

    return 0;
}

// Returns 0 right after awarding a single star, 1 once no further star is reached.
public final int unlockStar(boolean all) {
    // With all set, the recursive call's result is discarded, so this returns 1 even after
    // awarding stars. Testing starCount below 3 before indexing keeps the lookup within the first
    // three thresholds. Example: with thresholds 1000, 2000 and 3000 and a score of 2500, stars 1
    // and 2 are awarded and then stars[2] fails.
    int result = 1;
    if(this.starCount < 3 && this.score >= this.levelInfo.stars[this.starCount]) {
        // The overlay id is 70 plus the zero-based star index, while animateStar takes the
        // one-based number.
        this.animateStar(this.stage.getActor(this.starCount + 70, false), this.starCount + 1);
        ++this.starCount;
        if(all) {
            this.unlockStar(all);
        } else {
            result = 0;
        }
    }

    return result;
}

/**
 * Runs once on a new screen. buildPanel reads level, previousStars, hasNextLevel and bonusCoins,
 * so those are set first, and stage can only be fetched after buildPanel and onEnter.
 */
public final LevelWinScreen start(BattleScreen battle, boolean nextLevel) {
    this.setScreenName("GameWon");
    this.level = battle;
    this.hasNextLevel = nextLevel;
    this.levelInfo = battle.getLevelData();
    this.previousStars = battle.getStars();
    // Held until state 6 releases it.
    battle.setAnimationLock(true);
    TutorialLayer.stopIfActive();
    this.score = battle.getEngine().getFlagCount();
    // p counts the thresholds the score meets, and each threshold is checked on its own.
    int p = this.score >= this.levelInfo.stars[2]?1:0;
    if(this.score >= this.levelInfo.stars[1]) {
        ++p;
    }

    if(this.score >= this.levelInfo.stars[0]) {
        ++p;
    }

    // Only stars above previousStars pay out. Example: with previousStars 1 and p 3, earn3 and
    // earn2 are added but earn1 is not.
    if(p == 3 && this.previousStars < 3) {
        this.bonusCoins += AnalyticsManager.getIntConfig("earn3", 0);
    }

    if(p >= 2 && this.previousStars < 2) {
        this.bonusCoins += AnalyticsManager.getIntConfig("earn2", 0);
    }

    if(p >= 1 && this.previousStars < 1) {
        this.bonusCoins += AnalyticsManager.getIntConfig("earn1", 0);
    }

    this.buildPanel();
    this.onEnter();
    this.stage = this.getStageWidget(10, false);
    ScreenManager.push(this);
    this.stage.setDepth(this.getDepth() + 2);
    SoundSettings.playOneShot("music_level_win", 0, false);
    SoundManager.playNamed("music_level_win", 0, 1.0F, 11, false, false);
    // Coin slots for stars earned in an earlier win are hidden, matching the payout rule above.
    if(this.previousStars >= 1) {
        this.stage.getActor(60, false).setVisible(false);
    }

    if(this.previousStars >= 2) {
        this.stage.getActor(61, false).setVisible(false);
    }

    if(this.previousStars >= 3) {
        this.stage.getActor(62, false).setVisible(false);
    }

    // A slot whose configured reward is 0 is hidden; otherwise its child label with the same id
    // shows the amount.
    for(int i = 0; i < 3; ++i) {
        int amount = AnalyticsManager.getIntConfig("earn" + String.valueOf(i + 1), 0);
        if(amount == 0) {
            this.stage.getActor(i + 60, false).setVisible(false);
        } else {
            this.stage.getChild(i + 60, true).setText(String.valueOf(amount));
        }
    }

    this.setState(1);
    return this;
}

/**
 * Called with each slot's configured reward as its coin flight lands. The sound plays only for
 * positive amounts, but the label and icon update even for 0.
 */
public final int addCoins(int n) {
    if(n > 0) {
        SoundSettings.playSound("coins_added", 0, 0, false);
    }

    this.coins += n;
    // Ids 51 and 52 exist only when buildPanel saw nonzero bonusCoins.
    this.stage.getChild(52, true).setText(String.valueOf(this.coins));
    this.stage.getActor(51, false).setVisible(true);
    return 0;
}

/**
 * Called from update once per star, after its fly-in ends.
 */
public final int playStarAward(Widget star, int n) {
    if(star != null) {
        Widget starWidget = star.getWidget();
        if(starWidget != null) {
            // A coin reward wobbles toward the id-51 icon only for a star newly earned in this win
            // with a positive configured amount. Its earn flag then lets update fade the slot and
            // add the coins. The x offsets -0.25, 0 and 0.25 differ per star.
            if(n > this.previousStars && AnalyticsManager.getIntConfig("earn" + String.valueOf(n), 0) > 0) {
                Widget coinTarget = this.getCoinWidget(51, true);
                if(n == 1) {
                    WobbleEffect.create(this.stage.getActor(60, false), coinTarget.getX(), coinTarget.getY(), -0.25F, 0.5F, 2).setLayer(1);
                    this.earn1Pending = true;
                } else if(n == 2) {
                    WobbleEffect.create(this.stage.getActor(61, false), coinTarget.getX(), coinTarget.getY(), 0.0F, 0.5F, 2).setLayer(1);
                    this.earn2Pending = true;
                } else if(n == 3) {
                    WobbleEffect.create(this.stage.getActor(62, false), coinTarget.getX(), coinTarget.getY(), 0.25F, 0.5F, 2).setLayer(1);
                    this.earn3Pending = true;
                }
            }

            LevelScene fx = LevelScene.createAt(star, 0, star.getWidth() / 2.0F, star.getHeight() / 2.0F, "particles/whip_explode", 2.0F * starWidget.getWidth(), 2.0F * starWidget.getHeight());
            fx.setAutoReset(true);
            fx.setLayer(1);
            fx = LevelScene.createAt(star, 0, star.getWidth() / 2.0F, star.getHeight() / 2.0F, "particles/victoryshards", 1.3F * starWidget.getWidth(), 1.3F * starWidget.getHeight());
            fx.setAutoReset(true);
            fx.setLayer(2);
            BlinkingSprite.create(this.stage, 4, 0.015F, 0.0F, 0.015F, 0);
            Widget s = this.stage.getChild(80, false);
            // During the reveal the score label shows the threshold of the star just reached, such
            // as stars[0] for star 1; state 5 later replaces it with the real score.
            s.setText(MiscUtils.formatWithCommas(this.levelInfo.stars[n - 1]));
            TimedSprite.spawn(s, 1, 1.2F, 0.4F, 16777215, 131072);
        }
    }

    return 0;
}

/**
 * Builds the same panel under the landscape and portrait roots. Widgets are found later by the id
 * each Widget2.add call receives: 10 for the panel, 70 to 72 for star overlays, 60 to 62 for coin
 * slots and 80 for the score.
 */
public final int buildPanel() {
    Widget2 canvas = this.getLandscapeRoot();
    Widget2.add(canvas, 0.0F, 0.0F, 960.0F, 640.0F, 0, 1, 0).setVisible(false);
    boolean loggedIn = FacebookSession.isLoggedIn();
    // An extra 55 units of height make room for the share button when logged in.
    float offset = 0.0F;
    if(loggedIn) {
        offset += 55.0F;
    }

    float panelHeight = offset + 445.0F;
    // Example: logged in, with getWave() 2 above previousStars 1, the height is 445 + 55 + 35 =
    // 535.
    if(this.level.getWave() > this.previousStars) {
        panelHeight += 35.0F;
    }

    Widget2 panel = Widget2.add(canvas, 0.0F, this.level.getSpeed(), 460.0F, panelHeight, 126, 10, "art/panel", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215);
    panel.setVisible(false);
    Widget2.add(panel, 6.0F, 6.0F, 460.0F, panelHeight, 0, 12, "art/panel_shadow", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).setDepth(-1);
    Widget2 banner = Widget2.add(panel, 0.0F, 24.0F, 512.0F, 128.0F, 26, 20, "art/newitem_banner", -1, 0.0F, 0.0F, 1.0F, 1.0F);
    banner.setPivot(0.5F, 0.75F);
    Widget2.add(banner, 0.0F, -22.0F, 512.0F, 80.0F, 30, 20, "VICTORY!", "hdr", 48.0F, 16777215, 9, 0, false).setPivot(0.5F, 0.5F);
    // Dark stars 40 to 42 sit at x -115, 0 and 115, with the middle one 25 units higher. Overlays
    // 70 to 72 reuse those positions and have no texture until animateStar sets one.
    Widget2 starSlot = Widget2.add(panel, -115.0F, 120.0F, 130.0F, 130.0F, 24, 40, "art/darkstar", -1, 0.0F, 0.0F, 1.0F, 1.0F);
    starSlot.setPivot(0.5F, 0.5F);
    starSlot = Widget2.add(panel, 0.0F, 95.0F, 130.0F, 130.0F, 24, 41, "art/darkstar", -1, 0.0F, 0.0F, 1.0F, 1.0F);
    starSlot.setPivot(0.5F, 0.5F);
    starSlot = Widget2.add(panel, 115.0F, 120.0F, 130.0F, 130.0F, 24, 42, "art/darkstar", -1, 0.0F, 0.0F, 1.0F, 1.0F);
    starSlot.setPivot(0.5F, 0.5F);
    starSlot = Widget2.add(panel, -115.0F, 120.0F, 130.0F, 130.0F, 24, 70, "", -1, 0.0F, 0.0F, 1.0F, 1.0F);
    starSlot.setPivot(0.5F, 0.5F);
    starSlot = Widget2.add(panel, 0.0F, 95.0F, 130.0F, 130.0F, 24, 71, "", -1, 0.0F, 0.0F, 1.0F, 1.0F);
    starSlot.setPivot(0.5F, 0.5F);
    starSlot = Widget2.add(panel, 115.0F, 120.0F, 130.0F, 130.0F, 24, 72, "", -1, 0.0F, 0.0F, 1.0F, 1.0F);
    starSlot.setPivot(0.5F, 0.5F);
    // Coin slots 60 to 62 sit 36 units below their stars, each with a text child that shares its
    // id and that start fills with the reward.
    Widget2 coinSlot = Widget2.add(panel, -115.0F, 156.0F, 70.0F, 70.0F, 24, 60, "art/coin_flat", -1, 0.0F, 0.0F, 1.0F, 1.0F);
    coinSlot.setPivot(0.5F, 0.5F);
    Widget2.add(coinSlot, 0.0F, -2.0F, 70.0F, 70.0F, 0, 60, "", "hdr", 26.0F, 16777215, 9, 0, false);
    coinSlot = Widget2.add(panel, 0.0F, 131.0F, 70.0F, 70.0F, 24, 61, "art/coin_flat", -1, 0.0F, 0.0F, 1.0F, 1.0F);
    coinSlot.setPivot(0.5F, 0.5F);
    Widget2.add(coinSlot, 0.0F, -2.0F, 70.0F, 70.0F, 0, 61, "", "hdr", 26.0F, 16777215, 9, 0, false);
    coinSlot = Widget2.add(panel, 115.0F, 156.0F, 70.0F, 70.0F, 24, 62, "art/coin_flat", -1, 0.0F, 0.0F, 1.0F, 1.0F);
    coinSlot.setPivot(0.5F, 0.5F);
    Widget2.add(coinSlot, 0.0F, -2.0F, 70.0F, 70.0F, 0, 62, "", "hdr", 26.0F, 16777215, 9, 0, false);

    Widget2 button;
    if(loggedIn) {
        button = Widget2.add(panel, 0.0F, 25.0F, 120.0F, 45.0F, 28, 302, "art/button_fb_frame", "button_1", false, 0.0F, true);
        button.setPivot(0.5F, 0.5F);
        button.setVisible(false);
        Widget2.add(button, 8.0F, 9.0F, 29.0F, 29.0F, 0, 302, "art/button_fb_logo", -1, 0.0F, 0.0F, 1.0F, 1.0F);
        Widget2.add(button, 41.0F, 13.0F, 77.0F, 25.0F, 0, 302, "Share", "txt", 25.0F, 16777215, -1, 0, false);
    }

    // The first matching case chooses the buttons. A positive clear counter gives REPLAY only,
    // bonus coins give COLLECT, a next level gives NEXT, and otherwise DONE and REPLAY sit side by
    // side. COLLECT, NEXT and DONE all use id 301.
    int clearCount = MainGame.clearCounter();
    if(clearCount > 0) {
        button = Widget2.add(panel, 0.0F, 30.0F + offset, 200.0F, 80.0F, 28, 300, "art/button_2", "button_1", false, 0.0F, true);
        button.setPivot(0.5F, 0.5F);
        Widget2.add(button, 0.0F, 0.0F, 200.0F, 80.0F, 0, 300, "REPLAY", "hdr", 32.0F, 16777215, 9, 0, false);
    } else if(this.bonusCoins > 0) {
        button = Widget2.add(panel, 0.0F, 30.0F + offset, 200.0F, 80.0F, 28, 301, "art/button_2", "button_1", false, 0.0F, true);
        button.setPivot(0.5F, 0.5F);
        Widget2.add(button, 0.0F, 0.0F, 200.0F, 80.0F, 0, 301, "COLLECT", "hdr", 32.0F, 16777215, 9, 0, false);
    } else if(this.hasNextLevel) {
        button = Widget2.add(panel, 0.0F, 30.0F + offset, 200.0F, 80.0F, 28, 301, "art/button_2", "button_1", false, 0.0F, true);
        button.setPivot(0.5F, 0.5F);
        Widget2.add(button, 0.0F, 0.0F, 200.0F, 80.0F, 0, 301, "NEXT", "hdr", 32.0F, 16777215, 9, 0, false);
    } else {
        button = Widget2.add(panel, -98.0F, 30.0F + offset, 175.0F, 80.0F, 28, 301, "art/button_2", "button_1", false, 0.0F, true);
        button.setPivot(0.5F, 0.5F);
        Widget2.add(button, 0.0F, 0.0F, 175.0F, 80.0F, 0, 301, "DONE", "hdr", 32.0F, 16777215, 9, 0, false);
        button = Widget2.add(panel, 98.0F, 30.0F + offset, 175.0F, 80.0F, 28, 300, "art/button_2", "button_1", false, 0.0F, true);
        button.setPivot(0.5F, 0.5F);
        Widget2.add(button, 0.0F, 0.0F, 175.0F, 80.0F, 0, 300, "REPLAY", "hdr", 32.0F, 16777215, 9, 0, false);
    }

    // With a bonus, the score label moves lower to make room for the coin icon (51) and the count
    // (52); without a bonus, those ids are never created.
    if(this.bonusCoins != 0) {
        Widget2.add(panel, 0.0F, 185.0F + offset, 160.0F, 60.0F, 28, 80, "", "hdr", 48.0F, 16777215, 9, 0, false).setPivot(0.5F, 0.5F);
        Widget2 coinIcon = Widget2.add(panel, 0.0F, 116.0F + offset, 70.0F, 70.0F, 28, 51, "art/coin_flat", -1, 0.0F, 0.0F, 1.0F, 1.0F);
        coinIcon.setPivot(0.5F, 0.5F);
        coinIcon.setVisible(false);
        Widget2.add(panel, 0.0F, 118.0F + offset, 70.0F, 70.0F, 28, 52, "", "hdr", 26.0F, 16777215, 9, 0, false);
    } else {
        Widget2.add(panel, 0.0F, 128.0F + offset, 160.0F, 60.0F, 28, 80, "", "hdr", 48.0F, 16777215, 9, 0, false).setPivot(0.5F, 0.5F);
    }

    Widget2 commentButton = Widget2.add(canvas, 80.0F, 0.0F, 71.0F, 70.0F, 1396, 90, "art/button_comment", "button_1", true, 0.0F, false);
    commentButton.setPivot(0.5F, 0.5F);
    commentButton.setVisible(false);
    // Frame 11 copies the panel's layout, and state 5 moves the stage onto the active layout's
    // frame 11.
    canvas.addFrame(345.0F, this.level.getSpeed(), 460.0F, panelHeight, 614, 11, null).copyFrom(panel, true);
    // The portrait root repeats the backdrop, the frame, a hidden panel copy and the comment
    // button.
    Widget2 backdrop = this.getPortraitRoot();
    Widget2.add(backdrop, 0.0F, 0.0F, 640.0F, 960.0F, 0, 1, 0);
    backdrop.addFrame(0.0F, this.level.getSpeed(), 460.0F, panelHeight, 126, 11, null).copyFrom(panel, true);
    Widget2.add(backdrop, 0.0F, this.level.getSpeed(), 460.0F, panelHeight, 126, 10, "art/panel", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).copyFrom(panel, true).setVisible(false);
    Widget2 backdropComment = Widget2.add(backdrop, 80.0F, 0.0F, 71.0F, 70.0F, 1396, 90, "art/button_comment", "button_1", true, 0.0F, false);
    backdropComment.setPivot(0.5F, 0.5F);
    backdropComment.setVisible(false);
    this.refreshLayout(0.0F);
    return 0;
}

@Override
public final boolean onBack() {
    // Back acts as the main button when a next level exists and otherwise leaves the game;
    // returning true marks it as handled.
    if(this.hasNextLevel) {
        this.handleAction(301, null, null);
    } else {
        this.handleAction(2, null, null);
    }

    return true;
}

@Override
public final int stopSounds() {
    // Stops the named sounds this screen starts, including the three get_stars variants.
    SoundSettings.stopSound("coins_added", 0);
    SoundSettings.stopSound("get_stars_01", 0);
    SoundSettings.stopSound("get_stars_02", 0);
    SoundSettings.stopSound("get_stars_03", 0);
    SoundSettings.stopSound("fireworks_short", 0);
    SoundSettings.stopSound("fireworks_victory4", 0);
    SoundSettings.stopSound("music_level_win", 0);
    return 0;
}

}
