/*
 * Panel on the battle screen that shows one Booster's name, description and icon, and lets the
 * player use it. configure must run first: it builds both orientation layouts, finds the panel (id
 * 20) and backdrop (id 10), starts their entry animations and fills the text and image by booster
 * type. Button 110 passes the booster to the owning BattleScreen through onAbilityPressed and then
 * closes the panel. Buttons 100 and 10 and the back key only close it. close starts the exit
 * animations and sets closed, and update then removes the screen once the panel's animation has
 * stopped.
 */
package com.solvelix.adventuresmash;

class PowerPanel extends BaseScreen {
    Widget menu = null;
    Widget overlay = null;
    BattleScreen owner = null;
    Booster item = null;
    /**
     * Set once by close and never cleared, so the exit animations run at most once per panel.
     */
    boolean closed = false;

    @Override
    public final int update(float deltaTime) {
        // once closed, remove the screen as soon as the panel animation has finished
        if (this.closed) {
            // Until closed is set this check is skipped, so the screen stays up however long the
            // entry animation lasts.
            if (this.menu.isAnimating(0) == false) {
                ScreenManager.remove(this, true);
            }
        }
        return 0;
    }

    @Override
    public final int onButton(int button, TouchEvent e, TouchEvent t) {
        // Id 110 is the "USE NOW!" button built in buildLayout. The owner is notified before
        // close, so the ability fires even though the panel is still animating out.
        if (button == 110) {
            this.owner.onAbilityPressed(this.item);
            this.close();
        } else if (button == 100 || button == 10) {
            this.close();
        }
        return 0;
    }

    /**
     * Widget must be built and applied before findPanel and findBackdrop can locate ids 20 and 10.
     */
    public final PowerPanel configure(BattleScreen parent, Booster item) {
        super.setScreenName("Power");
        this.buildLayout();
        this.applyLayout();
        this.menu = this.findPanel(20, false);
        this.overlay = this.findBackdrop(10, false);
        this.menu.animateIn("open_options_menu", 0.25f);
        this.overlay.fadeIn("", 0.25f, false);
        this.owner = parent;
        this.item = item;
        // With a null item no text is filled in and the screen goes to ScreenManager.dismiss
        // rather than show. menu and overlay have already started animating either way.
        if (item != null) {
            this.findLabel(31, true).setText(item.getInfo().name);
            // Types 0 to 3 each set a description and icon under id 33. Any other type keeps the
            // empty text and image set in buildLayout.
            int t = item.getType();
            if (t == 2) {
                this.findLabel(33, true).setText("Stun your enemy allowing you to take three turns in a row!");
                this.findImage(33, true).setImage("art/newitem_sleep");
            } else if (t == 1) {
                this.findLabel(33, true).setText("Shuffle the board randomly without using up a turn!");
                this.findImage(33, true).setImage("art/newitem_shuffle");
            } else if (t == 0) {
                this.findLabel(33, true).setText("Swap any two tokens on the board without using up a turn!");
                this.findImage(33, true).setImage("art/newitem_swap");
            } else if (t == 3) {
                this.findLabel(33, true).setText("Rewind the game back a turn and gives that turn back to you!");
                this.findImage(33, true).setImage("art/newitem_mulligan");
            }
            ScreenManager.show(this);
        } else {
            ScreenManager.dismiss(this);
        }
        return this;
    }

    /**
     * Builds the portrait tree under getPortraitRoot and the landscape tree under
     * getLandscapeRoot. Both reuse the same ids, so the later find calls work in either
     * orientation.
     */
    public final int buildLayout() {
        // portrait layout
        Widget2 portrait = this.getPortraitRoot();
        // Dimming rectangle with id 10 that covers the whole 640 by 960 screen. It is made
        // non-touchable so that the button added next gets the taps.
        Widget2.addRect(portrait, 0.0f, 0.0f, 640.0f, 960.0f, 0, 10, 0).setAlpha(0.3f).setTouchable(false);
        Widget2.addButton(portrait, 0.0f, 0.0f, 640.0f, 960.0f, 0, 10, "", "", false, 0.0f, false);
        // The panel carries id 20 for findPanel. Its children use ids 21, 100, 31, 33 and 110,
        // which configure and onButton depend on.
        Widget2 panel = Widget2.addTintedImage(portrait, 0.0f, 0.0f, 500.0f, 460.0f, 126, 20, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215)
                .setTouchable(false);
        Widget2.addTintedImage(panel, 6.0f, 6.0f, 500.0f, 460.0f, 0, 21, "art/panel_shadow", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setDepth(-1);
        Widget2.addButton(panel, -10.0f, -10.0f, 60.0f, 60.0f, 18, 100, "art/redx", "button_1", true, 0.25f, false).setAnchor(0.5f, 0.5f);
        Widget2.addLabel(panel, 0.0f, 40.0f, 460.0f, 50.0f, 26, 31, "", "hdr", 45.0f, 0, 4, 0, false).setTextAlign(12);
        // The image and the description label both use id 33. configure reaches them separately
        // through findImage and findLabel.
        Widget2.addImage(panel, 0.0f, 100.0f, 119.0f, 124.0f, 26, 33, "", -1, 0.0f, 0.0f, 1.0f, 1.0f);
        Widget2.addLabel(panel, 0.0f, 225.0f, 460.0f, 110.0f, 26, 33, "", "hdr", 30.0f, 0, 4, 0, false).setLineGap(12);
        Widget2 useButton = Widget2.addButton(panel, 0.0f, 30.0f, 300.0f, 80.0f, 28, 110, "art/button_2", "button_1", true, 0.0f, true)
                .setAnchor(0.5f, 0.5f);
        Widget2.addLabel(useButton, 0.0f, 0.0f, 300.0f, 80.0f, 30, 0, "USE NOW!", "hdr", 32.0f, 16777215, 9, 0, false);
        // landscape layout reuses the portrait panel's contents
        Widget2 landscape = this.getLandscapeRoot();
        Widget2.addRect(landscape, 0.0f, 0.0f, 960.0f, 640.0f, 0, 10, 0).setAlpha(0.3f).setTouchable(false);
        Widget2.addButton(landscape, 0.0f, 0.0f, 960.0f, 640.0f, 0, 10, "", "", false, 0.0f, false);
        // The landscape panel gets no children of its own and takes the portrait panel's through
        // shareChildren, so changes to the portrait children show in both layouts.
        Widget2.addTintedImage(landscape, 0.0f, 20.0f, 500.0f, 460.0f, 126, 20, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215)
                .setTouchable(false)
                .shareChildren(panel, true);
        // Starts fully transparent. The fade and animate calls in configure bring it into view.
        this.setOpacity(0.0f);
        return 0;
    }

    @Override
    public final boolean onBack() {
        // Returns true whether or not the panel was already closing, so the back press is always
        // reported as handled.
        this.close();
        return true;
    }

    public final int close() {
        // Further button presses during the exit animation do nothing here. setInteractive(false)
        // also stops input to the screen.
        if (this.closed == false) {
            this.setInteractive(false);
            this.menu.animateOut("", 0.25f);
            this.overlay.fadeOut("", 0.25f, false, false);
            this.closed = true;
        }
        return 0;
    }
}
