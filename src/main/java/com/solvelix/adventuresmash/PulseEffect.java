package com.solvelix.adventuresmash;

/**
 * The tutorial hand that shows a swap: setTarget puts it on the first point, shows it and slides
 * it to the second; reset stops and hides it.
 */
class PulseEffect {
    Widget hand = null;

    public final PulseEffect init(Widget hand) {
        this.hand = hand;
        return this;
    }

    public final int setTarget(float fromX, float fromY, float toX, float toY) {
        this.hand.clearActions(0);
        this.hand.setPosition(fromX, fromY);
        this.hand.setAlpha(1.0f);
        this.hand.setVisible(true);
        this.hand.moveTo(toX, toY, 1.0f, 2);
        return 0;
    }

    public final int reset() {
        this.hand.clearActions(0);
        this.hand.setVisible(false);
        return 0;
    }
}
