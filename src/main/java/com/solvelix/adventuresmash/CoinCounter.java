/*
 * Shows the player's coin count minus a held-back amount on a coins button, and rewrites the label
 * only when the shown value changes. onEvent holds coins back from the display, and onFrame
 * releases them with a pulse and a sound. filter builds the button (id 22) and the label (id 23)
 * that onFrame and onUpdate look up.
 */
package com.solvelix.adventuresmash;

class CoinCounter extends SceneNode {
    int baseCoins = 0;
    int lastShown = -1;

    @Override
    public final int onUpdate(float delta) {
        if (this.isActive()) {
            Widget graphic;
            if ((graphic = this.getGraphic()) != null) {
                // Example: 120 coins with 20 held back shows 100; onFrame(20) then raises it to
                // 120.
                int shown = GameState.getCoinCount() - this.baseCoins;
                if (shown != this.lastShown) {
                    this.lastShown = shown;
                    graphic.getTextChild(23, true).setText(String.valueOf(this.lastShown));
                    // Values above 9999 use the smaller 20-point font.
                    if (this.lastShown > 9999) {
                        graphic.getTextChild(23, true).setFontSize(20.0f);
                    } else {
                        graphic.getTextChild(23, true).setFontSize(22.0f);
                    }
                }
            }
        }

        return 0;
    }

    @Override
    public final int onEvent(int amount) {
        this.baseCoins += amount;
        return 0;
    }

    public final CoinCounter initCoins(SceneNode parent) {
        super.attachTo(parent, 16, "coins");
        this.setKind(4);
        this.setFrame(20);
        return this;
    }

    @Override
    public final Widget2 filter(Widget2 parent, boolean flag) {
        Widget2 button = Widget2.add(Widget2.add(parent, 0.0f, 0.0f, 106.0f, 106.0f, 30, 20).setVisible(false), 0.0f, 0.0f, 106.0f, 106.0f, 0, 22, "art/button_coins", "button_1", true, 0.0f, false).setOrigin(0.5f, 0.5f);
        Widget2.add(button, -3.0f, 2.0f, 106.0f, 106.0f, 0, 23, "", "hdr", 22.0f, 16777215, 9, 0, false);
        return button;
    }

    @Override
    public final int onFrame(int amount) {
        baseCoins -= amount;
        if (getGraphic() != null) {
            TimedSprite.spawn((getGraphic()).getChildAt(22, false), 1, 1.3f, 0.3f, 16777215, 131072);
            SoundSettings.playSound("purchase_coins", 0, 0, false);
        }
        return 0;
    }
}
