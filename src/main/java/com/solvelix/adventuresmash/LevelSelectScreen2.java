package com.solvelix.adventuresmash;

/**
 * Level detail popup for a beaten map level: number, title and stars, and PLAY to replay it. The
 * panel slides out of the tapped pin (x, y) and back into it on close.
 */
class LevelSelectScreen2 extends BaseScreen {

    int levelIndex = 0;
    Level levelData = null;

    Widget root = null;
    float originX = 0.0f;
    float originY = 0.0f;

    // 0 while open, 1 once closing has started
    int phase = 0;

    @Override
    public final int update(float dt) {
        // While closing, the screen is removed once its fades have run out.
        if (phase != 0 && getWidget(10, false).isDone()) {
            ScreenManager.dismissScreen(this, true);
        }
        return 0;
    }

    @Override
    public final int onEvent(int eventType, TouchEvent data1, TouchEvent data2) {
        // 2 is the backdrop, 20 the close button and 21 the play button.
        if (eventType == 2 || eventType == 20) {
            dismiss(true);
        } else if (eventType == 21) {
            startLevel();
        }
        return 0;
    }

    public final LevelSelectScreen2 setup(int index, float x, float y) {
        super.setName("LevelSelect");
        levelIndex = index;
        levelData = Level.getLevel(index);
        // An unknown level closes the screen before any widgets are built.
        if (levelData == null) {
            ScreenManager.dismissScreen(this);
            return this;
        }
        buildPanels();
        root = getWidget(10, false);
        root.setVisible(true);
        originX = x;
        originY = y;
        layoutPanel();
        root.getLabel(40, false).setText("LEVEL " + String.valueOf(index + 1));
        root.getLabel(41, false).setText(levelData.title.toUpperCase());
        int stars = GameState.getLevelStars(index);
        root.getIcon(30, false).setText(stars >= 1 ? "art/star" : "art/darkstar");
        root.getIcon(31, false).setText(stars >= 2 ? "art/star" : "art/darkstar");
        root.getIcon(32, false).setText(stars >= 3 ? "art/star" : "art/darkstar");
        ScreenManager.showScreen(this);
        IconBarScene.setBadge(-1, false);
        SoundSettings.playSound("open_options_menu", 0, 0, false);
        return this;
    }

    public final int dismiss(boolean animated) {
        if (phase != 0) {
            return 0;
        }
        setInteractive(false);
        IconBarScene.showButton(-1, false);
        if (animated) {
            Tweener.tweenTo(root, originX, originY, 0.33f, 2);
        }
        AnimUtil.fadeTo(root, 0.0f, 0.33f, 2);
        AnimUtil.fadeTo(getActor(1, false), 0.0f, 0.33f, 2);
        phase = 1;
        return 0;
    }

    /**
     * With no lives left the lives popup opens instead, as for the pin of the current level.
     */
    public final int startLevel() {
        if (GameState.getLifeCount() <= 0) {
            new LivesPopup().setup(null, levelIndex, null);
        } else {
            new BattleScreen().startLevel(levelData, false, false, null, null, null, 0);
            dismiss(false);
        }
        return 0;
    }

    public final int buildPanels() {
        Widget2 bg = getLandscapeRoot();
        Widget2.create(bg, 0.0f, 0.0f, 960.0f, 640.0f, 0, 1, 0);
        Widget2 panel = Widget2.create(bg, 0.0f, 0.0f, 420.0f, 360.0f, 126, 10, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setPivot(0.5f, 0.5f);
        Widget2.create(panel, 6.0f, 6.0f, 420.0f, 360.0f, 0, 11, "art/panel_shadow", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setDepth(-1);
        Widget2.create(bg, 0.0f, 0.0f, 960.0f, 640.0f, 0, 2, "", "", false, 0.0f, false);
        Widget2.create(panel, -10.0f, -10.0f, 60.0f, 60.0f, 18, 20, "art/redx", "button_1", true, 0.0f, false).setPivot(0.5f, 0.5f);
        Widget2.create(panel, 0.0f, 32.0f, 380.0f, 45.0f, 24, 40, "", "hdr", 45.0f, 0, 4, 0, false);
        Widget2.create(panel, 0.0f, 78.0f, 380.0f, 30.0f, 24, 41, "", "hdr", 30.0f, 0, 4, 0, true);
        Widget2.create(panel, -125.0f, 100.0f, 130.0f, 130.0f, 24, 30, "art/star", -1, 0.0f, 0.0f, 1.0f, 1.0f);
        Widget2.create(panel, 0.0f, 100.0f, 130.0f, 130.0f, 24, 31, "art/star", -1, 0.0f, 0.0f, 1.0f, 1.0f);
        Widget2.create(panel, 125.0f, 100.0f, 130.0f, 130.0f, 24, 32, "art/star", -1, 0.0f, 0.0f, 1.0f, 1.0f);
        Widget2 playButton = Widget2.create(panel, 0.0f, 25.0f, 225.0f, 80.0f, 28, 21, "art/button_2", "button_1", true, 0.0f, true).setPivot(0.5f, 0.5f);
        Widget2.create(playButton, 0.0f, 0.0f, 225.0f, 80.0f, 14, 21, "PLAY", "hdr", 32.0f, 16777215, 9, 0, false);
        Widget2 fg = getPortraitRoot();
        Widget2.create(fg, 0.0f, 0.0f, 640.0f, 960.0f, 0, 1, 0);
        Widget2.create(fg, 0.0f, 0.0f, 420.0f, 360.0f, 126, 10, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).attachTo(panel, true).setPivot(0.5f, 0.5f);
        return 0;
    }

    public final int layoutPanel() {
        // The laid-out spot, read before the root moves to the pin, is where the panel slides to.
        float px = root.getX();
        float py = root.getY();
        root.setPosition(originX, originY);
        Tweener.tweenTo(root, px, py, 0.33f, 2);
        Widget bgDim = getActor(1, false);
        bgDim.setAlpha(0.0f);
        AnimUtil.fadeTo(bgDim, 0.66f, 0.25f, 2);
        return 0;
    }

    @Override
    public final boolean handleBack() {
        dismiss(true);
        return true;
    }
}
