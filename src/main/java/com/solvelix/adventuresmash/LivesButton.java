/*
 * Draws and refreshes the lives button: an art overlay that shows how many lives remain, a number
 * or a regeneration countdown, and a small circle badge with the friend count. filter builds the
 * widget tree, and onUpdate finds those widgets by the ids given there (31 to 36), redrawing parts
 * only when a cached value changed. onEvent and onFrame move a count of lives held back from
 * display, so the shown count is the game's life count minus usedLives.
 */
package com.solvelix.adventuresmash;

class LivesButton extends SceneNode {

    /**
     * Last friend count drawn; starting at -1 makes the first active update redraw the badge
     * unless the count is itself -1.
     */
    int displayedValue = -1;
    /**
     * Lives subtracted from the game's count before display; onEvent raises it and onFrame lowers
     * it again.
     */
    int usedLives = 0;
    /**
     * Last life count shown, -1 at start so the first update redraws the overlay and texts.
     */
    int remainingLives = -1;


    public final LivesButton init(SceneNode node) {
        super.attachTo(node, 2, "lives");
        setKind(4);
        setFrame(30);
        return this;
    }

    @Override
    public final int onUpdate(float dt) {
        if (isActive()) {
            Widget graphic = getGraphic();
            if (graphic != null) {
                int friendCount = FacebookSession.friendCount();
                if (friendCount != displayedValue) {
                    displayedValue = friendCount;
                    // A count of zero hides the badge instead of showing 0.
                    if (displayedValue == 0) {
                        graphic.findNode(34, true).setVisible(false);
                    } else {
                        graphic.findNode(34, true).setVisible(true);
                        graphic.findText(36, true).setText(String.valueOf(displayedValue));
                    }
                }
                // Example: 4 lives with usedLives 1 shows 3 and overlay art 3; 7 lives with none
                // used shows 7 with overlay 5, the highest art.
                int lives = GameState.getLifeCount() - usedLives;
                if (lives != remainingLives) {
                    remainingLives = lives;
                    Widget btn = graphic.findWidget(31, true);
                    if (remainingLives > 0) {
                        if (remainingLives > 5) {
                            btn.setText("art/button_lives_overlay_5");
                        } else {
                            btn.setText("art/button_lives_overlay_" + String.valueOf(remainingLives));
                        }
                    } else {
                        btn.setText("art/button_lives_bg");
                    }
                    if (remainingLives > 0) {
                        graphic.findText(33, true).setVisible(false);
                        graphic.findText(32, true).setVisible(true);
                        graphic.findText(32, true).setText(String.valueOf(remainingLives));
                    } else {
                        graphic.findText(33, true).setVisible(true);
                        graphic.findText(32, true).setVisible(false);
                    }
                }
                // Runs on every active update while at zero, outside the change check, so the
                // countdown text keeps being rewritten.
                if (remainingLives == 0) {
                    graphic.findText(33, true).setText(MiscUtils.formatTime(GameState.getLifeRegenTime(), false, false));
                }
            }
        }
        return 0;
    }

    @Override
    public final Widget2 filter(Widget2 graphic, boolean visible) {
        // graphic becomes the result of the chained attach calls, the button (id 31) under the
        // untouchable container (id 30), so the two texts and the badge below attach to the
        // button.
        graphic = Widget2.attach(Widget2.attach(graphic, 0.0f, 0.0f, 106.0f, 106.0f, 30, 30).setTouchable(false), 0.0f, 0.0f, 106.0f, 106.0f, 0, 31, "art/button_lives_bg", "button_1", true, 0.0f, false).setPivot(0.5f, 0.5f);
        Widget2.attach(graphic, -3.0f, 2.0f, 106.0f, 106.0f, 24, 32, "", "hdr", 22.0f, 16777215, 9, 0, false);
        Widget2.attach(graphic, -2.0f, -7.0f, 106.0f, 106.0f, 0, 33, "", "hdr", 18.0f, 16777215, 9, 0, false);
        // Badge circle (id 34) with its count text (id 36) attached inside it; onUpdate toggles 34
        // and writes into 36.
        Widget2.attach(Widget2.attach(graphic, 10.0f, 20.0f, 30.0f, 30.0f, 12, 34, "art/circle_overlay", -1, 0.0f, 0.0f, 1.0f, 1.0f), -2.0f, 2.0f, 26.0f, 26.0f, 30, 36, "", "hdr", 20.0f, 16777215, 9, 0, false);
        return graphic;
    }

    @Override
    public final int onEvent(int data) {
        // data lives are held back from the displayed count until onFrame returns them.
        usedLives = usedLives + data;
        return 0;
    }

    @Override
    public final int onFrame(int data) {
        usedLives = usedLives - data;
        if (null != getGraphic()) {
            // Plays a timed effect on label 22 when lives are returned; skipped when no graphic is
            // attached.
            TimedSprite.spawn(getGraphic().findLabel(22, false), 1, 1.3f, 0.3f, 16777215, 131072);
        }
        return 0;
    }

}
