/*
 * A settings overlay that builds a panel with sound, music and support buttons, plus optional
 * remove-ads and log-out rows, on both the landscape and portrait roots. show builds the widgets,
 * animates panel 110 in, fades backdrop 100 in and registers the screen with ScreenManager.
 * onButtonPressed dispatches on the widget tag. Closing goes through open, which animates the
 * panel out and sets opened; update then removes the screen once that animation ends. Tag 195 dims
 * the screen and blocks input until the store's owned-items query calls onItems.
 */
package com.solvelix.adventuresmash;

class OptionsMenu extends BaseScreen implements ItemArrayCallback {
    /**
     * Zero until open starts the closing animation; update polls the panel only after that.
     */
    int opened = 0;

    // Removes the screen once the closing animation of the panel has finished
    @Override
    public final int update(float delta) {
        if (opened != 0) {
            if (!getNineSlice(110, false).isAnimating(0)) {
                ScreenManager.removeScreen(this, true);
            }
        }

        return 0;
    }

    @Override
    public final int onButtonPressed(int tag, TouchEvent touch, TouchEvent node) {
        // Any button whose alpha is not exactly 1.0 counts as unavailable and only plays the
        // invalid sound.
        if (getButton(tag, true).getAlpha() == 1.0f) {
            SoundSettings.playSound("button_1", 3, 0, false);

            // Tag 120 is the red close button and 101 is the full-screen backdrop button, so both
            // close the panel.
            if ((tag == 120) || (tag == 101)) {
                open();
            } else if (tag == 240) {
                open();
                new HelpScene()
                        .init(-1);
            } else if (tag == 250) {
                SessionConfig.setExtras(GameState.getEmail(), GameState.getDisplayName(), GameState.getUserId(), "");
                SessionConfig.sendSession();
            } else if (tag == 130) {
                // Saving right after the toggle stores the new state before the icon is refreshed
                // to match it.
                SoundManager.setDisabled(!SoundManager.isDisabled());
                SaveManager.saveGame();
                updateSoundButton();
            } else if (tag == 135) {
                SoundManager.setPaused(!SoundManager.isPaused());
                SaveManager.saveGame();
                updateMusicButton();
            } else if (tag == 180) {
                GameState.getInstance().logOut(true);
                // Re-enters with the backdrop tag, so the close path goes through the same alpha
                // check and click sound.
                onButtonPressed(101, null, null);
            } else if (tag == 190) {
                open();
                OfferManager.showOffer(3);
            } else if (tag == 195) {
                // Dims layer 400, shows spinner 410 and turns input off; onItems undoes all three
                // when the query returns.
                AnimUtil.fade(getRect(400, false), 0.33f, 0.33f, 262146);
                getSprite(410, true)
                        .setShown(true);
                setInputEnabled(false);
                StoreManager.queryOwnedItems(this);
            } else if (tag == 185) {
                PlatformBridge.flush();
            }
        } else {
            SoundSettings.playSound("invalid_move", 3, 0, false);
        }

        return 0;
    }

    // Store query finished: hide the spinner and accept input again
    @Override
    public final int onItems(int id, StoreProduct[] products) {
        // The id and products are ignored; only the overlay state set by tag 195 is reversed.
        AnimUtil.fade(getRect(400, false), 0.0f, 0.25f, 2);
        getSprite(410, true)
                .setShown(false);
        setInputEnabled(true);
        return 0;
    }

    public final int buildLayout() {
        Widget2 scene = getLandscapeRoot();
        boolean facebook = GameState.isOnlineReady();
        // The remove-ads row needs no-ads to be off and offer 3 to be ready.
        boolean offer = (!GameState.isNoAds()) && (OfferManager.isOfferReady(3) != 0);
        Widget2.addRect(scene, 0, 0, 960, 640, 0, 100, 0).setVisible(false).setAlpha(0.66f);
        Widget2.addButton(scene, 0, 0, 960, 640, 0, 101, "", "", false, 0.0f, false);
        Widget2.addRect(scene, 0, 0, 960, 640, 0, 400, 0).setAlpha(0.0f);
        Widget2.addImage(scene, 0, 0, 64, 64, 126, 410, "art/spinner2", -1, 0.5f, 0.5f, 1.0f, 1.0f).setVisible(false);

        // The base height of 300 grows by 90 for each optional row, for example 480 when both
        // remove ads and log out are shown.
        float height = 300;

        if (facebook) height += 90;
        if (offer) height += 90;

        Widget2 panel = Widget2.addNineSlice(scene, 0, 0, 420, height, 126, 110, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0XFFFFFF).setVisible(false);
        Widget2.addNineSlice(panel, 6, 6, 420, height, 0, 111, "art/panel_shadow", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0XFFFFFF).setDepth(-1);
        Widget2.addLabel(panel, 0, 30, 500, 40, 24, 115, "SETTINGS", "hdr", 40f, 0, 4, 0, false);
        Widget2.addButton(panel, -60, 75, 80, 80, 24, 130, "art/menubutton_sound", "button_1", true, 0.0f, false).setPivot(0.5f, 0.5f);
        Widget2.addButton(panel, 60, 75, 80, 80, 24, 135, "art/menubutton_music", "button_1", true, 0.0f, false).setPivot(0.5f, 0.5f);
        Widget2.addLabel(Widget2.addButton(panel, 0, 165, 350, 80, 24, 250, "art/button_2", "button_1", true, 0.0f, true).setPivot(0.5f, 0.5f), 0, 0, 350, 80, 0, 250, "SUPPORT", "hdr", 32f, 0XFFFFFF, 9, 0, false);

        // Optional rows start at y 255, which is 90 below support at 165. When both are shown,
        // remove ads sits at 255 and log out at 345; otherwise whichever one is shown takes 255.
        int next = 255;

        if (offer) {
            Widget2 button = Widget2.addButton(panel, 0, next, 350, 80, 24, 190, "art/button_2", "button_1", true, 0.0f, true).setPivot(0.5f, 0.5f);
            Widget2.addImage(button, 20, 10, 60, 60, 0, 190, "art/offer_noads", -1, 0.00f, 0.00f, 1.0f, 1.0f);
            Widget2.addLabel(button, 10, 0, 350, 80, 0, 190, "REMOVE ADS", "hdr", 32f, 0XFFFFFF, 9, 0, false);
            next += 90;
        }

        if (facebook) {
            Widget2 button = Widget2.addButton(panel, 0, next, 350, 80, 24, 180, "art/button_2", "button_1", true, 0.0f, true).setPivot(0.5f, 0.5f);
            Widget2.addImage(button, 30, 20, 40, 40, 0, 180, "art/facebook", -1, 0.0f, 0.0f, 1.0f, 1.0f);
            Widget2.addLabel(button, 0, 0, 350, 80, 0, 180, "LOG OUT", "hdr", 32f, 0XFFFFFF, 9, 0, false);
            next += 90;
        }

        Widget2.addButton(panel, -10, -10, 60, 60, 18, 120, "art/redx", "button_1", true, 0.25f, false).setPivot(0.5f, 0.5f);
        Widget2.addLabel(panel, 0, 23, 150, 25, 284, 300, "Build 689", "hdr", 20f, 0XFFFFFF, 1, 0, false);

        // Portrait layout; the panel is shared with the landscape one
        Widget2 destroy = getPortraitRoot();
        Widget2.addRect(destroy, 0, 0, 640, 960, 0, 100, 0).setVisible(false).setAlpha(0.66f);
        Widget2.addButton(destroy, 0, 0, 640, 960, 0, 101, "", "", false, 0.0f, false);
        Widget2.addRect(destroy, 0, 0, 640, 960, 0, 400, 0).setAlpha(0.0f);
        Widget2.addImage(destroy, 0, 0, 64, 64, 126, 410, "art/spinner2", -1, 0.5f, 0.5f, 1.0f, 1.0f).setVisible(false);
        // The portrait panel is 440 wide, against 420 in landscape, but it reuses tag 110 and the
        // same height.
        Widget2.addNineSlice(destroy, 0, 0, 440, height, 126, 110, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0XFFFFFF).linkTo(panel, true).setVisible(false);
        updateLayout(0.00f);
        return 0;
    }

    @Override
    public final boolean open() {
        // The guard keeps repeated close presses from restarting the exit animation, and true is
        // returned either way.
        if (opened == 0) {
            setInputEnabled(false);

            getNineSlice(110, false)
                    .animateOut("", 0.25f);

            getRect(100, false)
                    .fadeOut("", 0.25f, false, false);

            IconBarScene.showButton(-1, false);
            opened = 1;
        }

        return true;
    }

    public final int updateSoundButton() {
        // Disabled sound shows the menubutton_sound3 image; updateMusicButton does the same for
        // paused music.
        if (SoundManager.isDisabled()) {
            getButton(130, true)
                    .setImage("art/menubutton_sound3");
        } else {
            getButton(130, true)
                    .setImage("art/menubutton_sound");
        }

        return 0;
    }

    public final int updateMusicButton() {
        if (SoundManager.isPaused()) {
            getButton(135, true)
                    .setImage("art/menubutton_music3");
        } else {
            getButton(135, true)
                    .setImage("art/menubutton_music");
        }

        return 0;
    }

    public final OptionsMenu show() {
        super.setName("Settings");
        // buildLayout must run first, because every getNineSlice, getRect and getButton lookup
        // below needs its widgets.
        buildLayout();
        applyLayout();
        NineSliceSprite panel = getNineSlice(110, false);
        panel.setVisible(true);
        panel.animateIn("open_options_menu", 0.25f);
        getRect(100, false).fadeIn("", 0.25f, false);
        // Button images are set here, after the widgets exist, so they match the current sound and
        // music state.
        updateSoundButton();
        updateMusicButton();
        // The spinner starts its tween here while still hidden, so it is already turning when tag
        // 195 shows it.
        WheelSpinTween.obtain(getSprite(410, false), 1.0f, -1);
        ScreenManager.addScreen(this);
        IconBarScene.setBadge(-1, false);
        return this;
    }
}
