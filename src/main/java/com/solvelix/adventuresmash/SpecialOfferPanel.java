/*
 * Offer button that is shown while a bundle offer is available. isEnabled looks up the offer,
 * onUpdate writes the remaining time into the badge tagged 702, and touch or message 700 opens a
 * PurchaseScreen with this panel as its callback. onComplete drops the offer after a successful
 * purchase. filter builds the widget tree whose tags 700 and 702 the other methods search for.
 */
package com.solvelix.adventuresmash;

class SpecialOfferPanel extends SceneNode implements BoolCallbackAlt {
    /**
     * Set by isEnabled and cleared by a successful purchase. A null offer makes onUpdate and the
     * touch handlers do nothing.
     */
    ShopOffer offer = null;

    @Override
    public final int onUpdate(float dt) {
        if (isActive() && offer != null) {
            if (offer.getEndTime() != 0) {
                Widget gfx = getGraphic();
                if (gfx != null) {
                    // Remaining time is the offer's end time minus MiscUtils.getFlags(). For
                    // example, 1000 - 940 shows 60. At 0 or below, the panel disables itself.
                    int remaining = offer.getEndTime() - MiscUtils.getFlags();
                    if (remaining <= 0) {
                        setEnabled(false);
                    } else {
                        gfx.findSprite(702, true).setVisible(true);
                        gfx.findLabel(702, true).setText(MiscUtils.formatTime(remaining, true, true));
                    }
                }
            } else {
                // Offers without an end time show the starter value instead, and the badge is
                // hidden when that value is 0.
                int remaining = offer.getStarterValue();
                if (remaining != 0) {
                    Widget gfx = getGraphic();
                    if (gfx != null) {
                        gfx.findSprite(702, true).setVisible(true);
                        gfx.findLabel(702, true).setText(MiscUtils.formatTime(remaining, true, true));
                    }
                } else {
                    Widget gfx = getGraphic();
                    if (gfx != null) {
                        gfx.findSprite(702, true).setVisible(false);
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public final int onMessage(int msg, TouchEvent wparam, TouchEvent lparam) {
        // Only message 700, the id given in setup, is handled, and only while the panel is
        // visible.
        if (msg != 700 || !isVisible()) {
            return 0;
        }
        if (offer != null) {
            Widget gfx = getGraphic();
            GameState.markChapterShown();
            // The purchase screen is anchored to the button's on-screen rectangle and calls back
            // into onComplete.
            new PurchaseScreen().setup(offer, gfx.getScreenX(), gfx.getScreenY(), gfx.getScreenWidth(), gfx.getScreenHeight(), null, this, 0.0f, 0.0f, 0.0f, 0.0f, true);
        }
        return 0;
    }

    @Override
    public final int onMessage4(int msg, TouchEvent wparam, TouchEvent lparam, TouchEvent aux) {
        if (isActive() && offer != null) {
            Widget gfx = getGraphic();
            // Touch input opens the same purchase screen, but only while the graphic is pressed.
            if (gfx != null && gfx.isPressed()) {
                GameState.markChapterShown();
                new PurchaseScreen().setup(offer, gfx.getScreenX(), gfx.getScreenY(), gfx.getScreenWidth(), gfx.getScreenHeight(), null, this, 0.0f, 0.0f, 0.0f, 0.0f, true);
            }
        }
        return 0;
    }

    @Override
    public final int onComplete(boolean ok) {
        // A cancelled or failed purchase keeps the offer and the panel as they are.
        if (ok) {
            offer = null;
            setEnabled(false);
        }
        return 0;
    }

    public final SpecialOfferPanel setup(NodeScene scene) {
        // The panel registers under flag 4194304 with frame id 700 and starts disabled until
        // isEnabled finds an offer.
        super.attachToScene(scene, 4194304, "special offer");
        setFrame(700);
        setEnabled(false);
        addEffect(1500);
        return this;
    }

    @Override
    public final Widget2 filter(Widget2 parent, boolean flag) {
        Widget2 base;
        // flag only moves the panel vertically, from 106 to 156. Sizes and children are the same
        // in both cases.
        if (flag) {
            base = Widget2.createPanel(parent, -5.0f, 156.0f, 106.0f, 106.0f, 114, 700).setInteractive(false);
        } else {
            base = Widget2.createPanel(parent, -5.0f, 106.0f, 106.0f, 106.0f, 114, 700).setInteractive(false);
        }
        Widget2 fx = Widget2.createParticles(base, 0.0f, 0.0f, 1.2f, 1.2f, 30, 700, "particles/aaoffer");
        fx.setDepth(-1);
        Widget2 btn = Widget2.createButton(base, 0.0f, 0.0f, 106.0f, 106.0f, 30, 700,
                "art/button_specials", "button_1", true, 0.0f, false);
        btn.setAnchor(0.5f, 0.5f);
        // The badge image and its label share tag 702, which onUpdate uses to show the badge and
        // write the countdown.
        Widget2 badge = Widget2.createImage(base, 0.0f, -4.0f, 80.0f, 24.0f, 28, 702,
                "art/price_window", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setInteractive(false);
        Widget2.createLabel(badge, 0.0f, 0.0f, 106.0f, 16.0f, 30, 702,
                "", "hdr", 16.0f, 16777215, 9, 3, true);
        return base;
    }

    @Override
    public final boolean isEnabled() {
        boolean gate = false;
        // With a positive capped level, each call looks up the bundle offer again and enables the
        // panel only if one exists. While a promo should show, or with no graphic, it returns
        // false without changing the panel.
        if (GameState.getLevelCapped(false) > 0) {
            if (!GameState.shouldShowPromo() && getGraphic() != null) {
                offer = ShopOffer.findBundleOffer();
                if (offer != null) {
                    setEnabled(true);
                    gate = true;
                } else {
                    setEnabled(false);
                }
            }
        } else {
            // At a capped level of 0, visibility alone decides the result.
            gate = isVisible();
        }
        return gate;
    }
}
