/*
 * Shows a popup for one tournament level. It looks up the level and its data, builds a panel with
 * title, score, rank, stars and a ticket count on both the landscape and portrait roots, and grows
 * the panel out of a given point. Play starts the level at once when its count is zero; with
 * enough tokens it instead queues a level action behind a blocking spinner that update polls until
 * GameState reports back; with too few tokens it opens a shop whose completion callback retries.
 * Every close path goes through dismiss, which flips phase so that update removes the screen once
 * the panel's fade is done.
 */
package com.solvelix.adventuresmash;

class TournamentLevelSelect extends BaseScreen implements BoolCallbackAlt {

    Tournament tournament = null;
    /**
     * Shown as is in the title label, while goToLevel uses levelIndex - 1 as the tournament slot,
     * so index 3 selects slot 2.
     */
    int levelIndex = 0;
    ScoreSubmitter level = null;
    Level levelData = null;

    Widget root = null;
    /**
     * Point the panel grows from in layoutPanel and shrinks back to in animateOut.
     */
    float originX = 0.0f;
    float originY = 0.0f;

    // 0 while open, 1 once closing has started
    int phase = 0;
    /**
     * True from queueing a level action in startLevel until update sees GameState report back;
     * while true, the overlay and spinner block input.
     */
    boolean awaitingStore = false;

    @Override
    public final int update(float dt) {
        // After dismiss, the screen is kept until getWidget(10).hasChildVisible(0) turns false, so
        // the closing fade can play out; every path returns 0.
        if (phase != 0) {
            if (!getWidget(10, false).hasChildVisible(0)) {
                ScreenManager.dismissScreen(this, true);
            }
            return 0;
        } else if (awaitingStore && GameState.isBoostUnavailable()) {
            awaitingStore = false;
            AnimUtil.fadeTo(getActor(50, false), 0.0f, 0.33f, 131074);
            getSpinner(51, false).setVisible(false);
            setInteractive(true);
            if (GameState.isBoostExpired()) {
                goToLevel();
                return 0;
            } else {
                new YesNoScene().setup("Failed to contact store", "OKAY", -1, "", -1);
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public final int onEvent(int eventType, TouchEvent data1, TouchEvent data2) {
        // Types 2 and 20 close with the shrink animation; the red X is built with id 20 and the
        // play button with id 21. The two event arguments are not read.
        switch (eventType) {
            case 2:
            case 20:
                dismiss(true);
                return 0;
            case 21:
                startLevel(true);
                return 0;
            default:
                return 0;
        }
    }

    @Override
    public final int onComplete(boolean success) {
        // Called back by the shop opened in startLevel. Passing false means a purchase that still
        // leaves too few tokens does not reopen the shop, and a callback that arrives after
        // closing has begun is ignored.
        if (phase == 0 && success) {
            startLevel(false);
        }
        return 0;
    }

    public final TournamentLevelSelect setup(Tournament t, int index, float x, float y) {
        super.setName("TournamentLevelSelect");
        tournament = t;
        levelIndex = index;
        // Each failed lookup dismisses at once and returns before any widget is built, so the
        // fields after it stay null.
        if (t == null) {
            ScreenManager.dismissScreen(this);
            return this;
        }
        level = tournament.getLevel(index);
        if (level == null) {
            ScreenManager.dismissScreen(this);
            return this;
        }
        levelData = level.getLevelKey();
        if (levelData == null) {
            ScreenManager.dismissScreen(this);
            return this;
        }
        // buildPanels reads level.score, so it must follow the lookups, and root and the origin
        // must be set before layoutPanel animates from them.
        buildPanels();
        initLayout();
        root = getWidget(10, false);
        root.setVisible(true);
        originX = x;
        originY = y;
        layoutPanel();
        root.getLabel(40, false).setText("LEVEL " + String.valueOf(index));
        root.getLabel(41, false).setText(levelData.title.toUpperCase());
        if (level.score > 0) {
            root.getLabel(12, false).setText(MiscUtils.formatWithCommas(level.score));
            root.getLabel(13, false).setText("LEVEL RANK #" + String.valueOf(level.flag));
            // scoreRate lights that many of the three stars, so 2 gives star, star, darkstar.
            // Values outside 0..3 leave the icons as built, with all three lit.
            switch (level.scoreRate) {
                case 0:
                    root.getIcon(30, false).setText("art/darkstar");
                    root.getIcon(31, false).setText("art/darkstar");
                    root.getIcon(32, false).setText("art/darkstar");
                    break;
                case 1:
                    root.getIcon(30, false).setText("art/star");
                    root.getIcon(31, false).setText("art/darkstar");
                    root.getIcon(32, false).setText("art/darkstar");
                    break;
                case 2:
                    root.getIcon(30, false).setText("art/star");
                    root.getIcon(31, false).setText("art/star");
                    root.getIcon(32, false).setText("art/darkstar");
                    break;
                case 3:
                    root.getIcon(30, false).setText("art/star");
                    root.getIcon(31, false).setText("art/star");
                    root.getIcon(32, false).setText("art/star");
                    break;
            }
        }
        // The attempt count sits on the play button's ticket icon and is the same cost that
        // startLevel checks.
        root.getLabel(23, true).setText(String.valueOf(level.getAttemptCount()));
        ScreenManager.showScreen(this);
        IconBarScene.setBadge(-1, false);
        WheelSpinTween.obtain(getSpinner(51, false), 1.0f, -1);
        SoundSettings.playSound("open_options_menu", 0, 0, false);
        return this;
    }

    public final int dismiss(boolean animated) {
        // Guard so that repeated closes (back button, X, goToLevel, onDismiss) run the fade and
        // the phase change only once.
        if (phase != 0) {
            return 0;
        }
        setInteractive(false);
        IconBarScene.showButton(-1, false);
        // An animated close shrinks the panel back to the origin; otherwise root and the dim layer
        // just fade out in 0.25 s.
        if (animated) {
            animateOut();
        } else {
            AnimUtil.fadeTo(root, 0.0f, 0.25f, 2);
            AnimUtil.fadeTo(getActor(1, false), 0.0f, 0.25f, 2);
        }
        phase = 1;
        return 0;
    }

    public final int startLevel(boolean allowPurchase) {
        // Cost 0 starts at once. Cost 2 with 5 tokens queues the action and waits in update, while
        // cost 2 with 1 token opens the shop only when allowPurchase is true and otherwise does
        // nothing.
        int cost = level.getAttemptCount();
        if (cost == 0) {
            goToLevel();
        } else if (cost <= GameState.getTokens()) {
            awaitingStore = true;
            AnimUtil.fadeTo(getActor(50, false), 0.33f, 0.33f, 65538);
            getSpinner(51, false).setVisible(true);
            setInteractive(false);
            GameState.queueLevelAction(cost, tournament.tournamentId);
        } else if (allowPurchase) {
            new ShopScreen2().setup(null, 3, 0, this);
            return 0;
        }
        return 0;
    }

    public final int buildPanels() {
        Widget2 bg = getLandscapeRoot();
        // A scored level needs room for the stars, score and rank rows, so the panel grows from
        // 250 to 420 units tall.
        float height = 250.0f;
        if (level.score > 0) {
            height = 420.0f;
        }
        Widget2.create(bg, 0.0f, 0.0f, 960.0f, 640.0f, 0, 1, 0);
        Widget2 panel = Widget2.create(bg, 0.0f, 0.0f, 420.0f, height, 126, 10, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setPivot(0.5f, 0.5f);
        Widget2.create(panel, 6.0f, 6.0f, 420.0f, height, 0, 11, "art/panel_shadow", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setDepth(-1);
        Widget2.create(bg, 0.0f, 0.0f, 960.0f, 640.0f, 0, 2, "", "", false, 0.0f, false);
        Widget2.create(panel, -10.0f, -10.0f, 60.0f, 60.0f, 18, 20, "art/redx", "button_1", true, 0.0f, false).setPivot(0.5f, 0.5f);
        if (level.score <= 0) {
            Widget2.create(panel, 0.0f, 37.0f, 380.0f, 50.0f, 24, 40, "", "hdr", 50.0f, 0, 4, 0, false);
            Widget2.create(panel, 0.0f, 98.0f, 380.0f, 35.0f, 24, 41, "", "hdr", 35.0f, 0, 4, 0, true);
        } else {
            Widget2.create(panel, 0.0f, 32.0f, 380.0f, 45.0f, 24, 40, "", "hdr", 45.0f, 0, 4, 0, false);
            Widget2.create(panel, 0.0f, 78.0f, 380.0f, 30.0f, 24, 41, "", "hdr", 30.0f, 0, 4, 0, true);
            Widget2.create(panel, -125.0f, 100.0f, 130.0f, 130.0f, 24, 30, "art/star", -1, 0.0f, 0.0f, 1.0f, 1.0f);
            Widget2.create(panel, 0.0f, 100.0f, 130.0f, 130.0f, 24, 31, "art/star", -1, 0.0f, 0.0f, 1.0f, 1.0f);
            Widget2.create(panel, 125.0f, 100.0f, 130.0f, 130.0f, 24, 32, "art/star", -1, 0.0f, 0.0f, 1.0f, 1.0f);
            Widget2.create(panel, 0.0f, 236.0f, 380.0f, 40.0f, 24, 12, "", "hdr", 40.0f, 16777215, 9, 0, false);
            Widget2.create(panel, 0.0f, 282.0f, 380.0f, 28.0f, 24, 13, "", "hdr", 28.0f, 0, 4, 0, true);
        }
        Widget2 playButton = Widget2.create(panel, 0.0f, 25.0f, 225.0f, 80.0f, 28, 21, "art/button_2", "button_1", true, 0.0f, true).setPivot(0.5f, 0.5f);
        Widget2.create(playButton, 10.0f, 0.0f, 145.0f, 80.0f, 14, 21, "PLAY", "hdr", 32.0f, 16777215, 9, 0, false);
        Widget2.create(Widget2.create(playButton, 30.0f, 0.0f, 52.0f, 52.0f, 22, 22, "art/tournaments/icon_tickets_med_blank", -1, 0.0f, 0.0f, 1.0f, 1.0f), -3.0f, 2.0f, 50.0f, 50.0f, 30, 23, "X", "hdr", 24.0f, 16777215, 9, 0, false);
        // Id 50 is a full-screen layer kept at alpha 0 until startLevel fades it to 0.33 under
        // spinner 51 while waiting.
        Widget2.create(bg, 0.0f, 0.0f, 960.0f, 640.0f, 0, 50, 0).setAlpha(0.0f);
        Widget2.create(bg, 0.0f, 0.0f, 64.0f, 64.0f, 126, 51, "art/spinner2", -1, 0.5f, 0.5f, 1.0f, 1.0f).setVisible(false);
        Widget2 fg = getPortraitRoot();
        Widget2.create(fg, 0.0f, 0.0f, 640.0f, 960.0f, 0, 1, 0);
        // The portrait panel is attached to the landscape panel rather than given its own title,
        // star and button children.
        Widget2.create(fg, 0.0f, 0.0f, 420.0f, height, 126, 10, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).attachTo(panel, true).setPivot(0.5f, 0.5f);
        Widget2.create(fg, 0.0f, 0.0f, 640.0f, 960.0f, 0, 50, 0).setVisible(false);
        Widget2.create(fg, 0.0f, 0.0f, 64.0f, 64.0f, 126, 51, "art/spinner2", -1, 0.5f, 0.5f, 1.0f, 1.0f).setVisible(false);
        finishLayout(0.0f);
        return 0;
    }

    @Override
    public final boolean handleBack() {
        dismiss(true);
        return true;
    }

    public final int layoutPanel() {
        // The root's place is read before moving the root, so the tween can return to the laid-out
        // spot. The panel grows from the tap point at 7.5% scale to full size in 0.33 s.
        float px = root.getX();
        float py = root.getY();
        root.setPosition(originX, originY);
        root.setScale(0.075f, 0.075f);
        Tweener.tweenTo(root, px, py, 0.33f, 2);
        MoveAction.createFor(root, 1.0f, 1.0f, 0.33f, 2);
        Widget bgDim = getActor(1, false);
        bgDim.setAlpha(0.0f);
        AnimUtil.fadeTo(bgDim, 0.66f, 0.25f, 2);
        return 0;
    }

    public final int animateOut() {
        // Mirrors layoutPanel: over 0.33 s the panel moves back to the origin and scales to 7.5%
        // while fading.
        Tweener.tweenTo(root, originX, originY, 0.33f, 2);
        MoveAction.createFor(root, 0.075f, 0.075f, 0.33f, 2);
        AnimUtil.fadeTo(root, 0.0f, 0.33f, 2);
        AnimUtil.fadeTo(getActor(1, false), 0.0f, 0.33f, 2);
        return 0;
    }

    public final int goToLevel() {
        // If the tournament's current level already equals this slot, the selection is cleared;
        // otherwise this slot is selected before the battle starts with the level data and index.
        if (tournament.level == levelIndex - 1) {
            tournament.clearSelection();
        } else {
            tournament.selectSlot(levelIndex - 1);
        }
        new BattleScreen().startLevel(levelData, false, false, null, null, tournament, levelIndex);
        // A non-animated dismiss, so the popup fades in place while the battle screen opens.
        dismiss(false);
        return 0;
    }

    @Override
    public final int onDismiss() {
        dismiss(false);
        return 0;
    }
}
