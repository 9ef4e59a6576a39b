/*
 * Runs the shop overlay. It builds a landscape and a portrait widget tree, loads four offer lists
 * from ShopOffer, and fills one snap-scroll list per tab with offer cards separated by spacer
 * templates. onAction routes numeric widget ids: tab buttons go to selectTab, and card taps open a
 * PurchaseScreen sized from the tapped card and from group 37, whose result returns through
 * onComplete. fillCard and onAction index the OfferList fields by card index, so a refresh method
 * must run after each loadPackages call. Closing is two-phase: dismiss starts the exit animation
 * and sets state, and update removes the screen once the animation has ended.
 */
package com.solvelix.adventuresmash;

/**
 * The screen passes itself as the listener to every PurchaseScreen it opens, so a finished
 * purchase comes back to this object.
 */
class ShopScreen extends BaseScreen implements BoolCallbackAlt {
    /**
     * Shared by every instance and handed out unchanged by getSceneType.
     */
    static ChainedSubtractorF sceneType;
    /**
     * The panel with id 12, found in open. It stays null until open runs, so update, onAction,
     * selectTab and the refresh methods all depend on open having run first.
     */
    Widget rootGroup = null;
    /**
     * The dim backdrop rectangle with id 10. It is faded in by open and faded out by dismiss, in
     * step with rootGroup.
     */
    Widget panel = null;
    /**
     * One OfferList per tab, each replaced wholesale by loadPackages. A card's index in its scroll
     * list is used directly as the offer index here.
     */
    OfferList coinPackages = null;
    OfferList powerPackages = null;
    OfferList ticketPackages = null;
    OfferList bundlePackages = null;
    /**
     * -1 means no tab has been chosen yet. selectTab uses this to skip the click sound on its
     * first call, and adds 50 and 61 to it to find the tab button and its content group.
     */
    int selectedTab = -1;
    /**
     * 0 while the shop is open and 1 once dismiss has started closing it. update and dismiss both
     * branch on this value.
     */
    int state = 0;
    /**
     * Set by fillCard when a bundle countdown reaches zero. update then reloads all lists on the
     * next frame instead of during the fill.
     */
    boolean pendingRefresh = false;
    /**
     * The offer whose PurchaseScreen was opened last. onComplete reads its needsRefresh flag and
     * clears it on a successful result.
     */
    ShopOffer selectedPackage = null;

    /**
     * Called each frame. While closing it only polls the animation; while open it only services a
     * pending reload. It always returns 0.
     */
    @Override
    public final int update(float dt) {
        // once closing, wait for the closing animation before removing the screen
        if (this.state != 0) {
            // state only becomes 1 in dismiss, right after popOut starts, so this check waits for
            // the end of that exit animation.
            if (!this.rootGroup.isAnimating(0)) {
                ScreenManager.removeScreen(this, true);
            }
        } else if (pendingRefresh) {
            // The lists are reloaded before the refresh calls because each refresh reads the size
            // of the new list to lay out its cards.
            loadPackages();
            refreshBundles();
            refreshPowers();
            refreshTickets();
            refreshCoins();
            // The flag is cleared only after the rebuild, so a reload is done at most once per
            // frame.
            pendingRefresh = false;
        }
        return 0;
    }

    @Override
    public final int onAction(int action, TouchEvent e0, TouchEvent e1) {
        // 30 is the red close button and 11 is the full-screen button behind the panel, so a tap
        // outside the panel also closes the shop.
        if (action == 30 || action == 11) {
            onBack();
        } else if (action == 40) {
            new FreeCoinsScreen().show();
        } else if (action == 50) {
            // Tab ids map to indexes in reverse of their left-to-right order: 50 SPECIALS→0, 51
            // ITEMS/POWERS→1, 52 COINS→2, 53 TICKETS→3. selectTab then shows group idx+61, for
            // example 2→63, the coin panel.
            selectTab(0);
        } else if (action == 51) {
            selectTab(1);
        } else if (action == 52) {
            selectTab(2);
        } else if (action == 53) {
            selectTab(3);
        } else if (action == 402) {
            // The same index selects the card through findActiveView(idx, 402) and the offer in
            // coinPackages, so it has to count 402 cards only. The 600 and 601 spacers added
            // between cards must not shift it, or the purchase opens for the wrong offer.
            int idx = e0.getIndex();
            // The tapped card's screen rectangle is the first rectangle passed to PurchaseScreen.
            // The second comes from the empty group 37 placed near the totem in both layouts.
            PooledSlotWidget item = this.rootGroup.<SnapScrollList>findList(400, true).findActiveView(idx, 402);
            Widget panel = this.rootGroup.findWidget(37, true);
            // The same index that located the card view picks the offer, so the card and the
            // purchase refer to the same entry.
            this.selectedPackage = this.coinPackages.get(e0.getIndex());
            new PurchaseScreen().setup(this.selectedPackage, item.getScreenX(), item.getScreenY(), item.getScreenWidth(), item.getScreenHeight(), null, this, panel.getScreenX(), panel.getScreenY(), panel.getScreenWidth(), panel.getScreenHeight(), true);
        } else if (action == 202) {
            // Same flow as the coin branch, using scroll list 200, card type 202 and
            // powerPackages.
            int idx = e0.getIndex();
            PooledSlotWidget item = this.rootGroup.<SnapScrollList>findList(200, true).findActiveView(idx, 202);
            Widget panel = this.rootGroup.findWidget(37, true);
            this.selectedPackage = this.powerPackages.get(e0.getIndex());
            new PurchaseScreen().setup(this.selectedPackage, item.getScreenX(), item.getScreenY(), item.getScreenWidth(), item.getScreenHeight(), null, this, panel.getScreenX(), panel.getScreenY(), panel.getScreenWidth(), panel.getScreenHeight(), true);
        } else if (action == 303) {
            // Same flow using scroll list 300, card type 303 and ticketPackages.
            int idx = e0.getIndex();
            PooledSlotWidget item = this.rootGroup.<SnapScrollList>findList(300, true).findActiveView(idx, 303);
            Widget panel = this.rootGroup.findWidget(37, true);
            this.selectedPackage = this.ticketPackages.get(e0.getIndex());
            new PurchaseScreen().setup(this.selectedPackage, item.getScreenX(), item.getScreenY(), item.getScreenWidth(), item.getScreenHeight(), null, this, panel.getScreenX(), panel.getScreenY(), panel.getScreenWidth(), panel.getScreenHeight(), true);
        } else if (action == 102) {
            // Same flow using scroll list 100, card type 102 and bundlePackages.
            int idx = e0.getIndex();
            PooledSlotWidget item = this.rootGroup.<SnapScrollList>findList(100, true).findActiveView(idx, 102);
            Widget panel = this.rootGroup.findWidget(37, true);
            this.selectedPackage = this.bundlePackages.get(e0.getIndex());
            new PurchaseScreen().setup(this.selectedPackage, item.getScreenX(), item.getScreenY(), item.getScreenWidth(), item.getScreenHeight(), null, this, panel.getScreenX(), panel.getScreenY(), panel.getScreenWidth(), panel.getScreenHeight(), true);
        }
        return 0;
    }

    @Override
    public final int fillCard(PooledSlotWidget item, int idx, int cardType, boolean recycled) {
        if (!recycled) {
            ShopOffer pkg = null;
            if (cardType == 102) {
                pkg = this.bundlePackages.get(idx);
            } else if (cardType == 303) {
                pkg = this.ticketPackages.get(idx);
            } else if (cardType == 402) {
                pkg = this.coinPackages.get(idx);
            } else if (cardType == 202) {
                pkg = this.powerPackages.get(idx);
            }
            if (pkg != null) {
                // A zero amount leaves label 505 with the template's empty text. On a bundle card
                // that label can still be overwritten below by the countdown.
                if (pkg.amount != 0) {
                    item.findLabel(505, true).setText("x" + String.valueOf(pkg.amount));
                }
                // Card art, icon, price and title come straight from the offer; ids 500 to 504 are
                // the children of the bundleCard template that every card type copies.
                item.findSlicedImage(500, true).setTextureName(pkg.cardPath);
                item.findSprite(502, true).setImage(pkg.iconPath);
                item.findLabel(503, true).setText(pkg.priceText);
                item.findLabel(504, true).setText(pkg.title);
                // badge and savingsText must not be null, since their length is read directly.
                // Empty text keeps the ribbon hidden.
                if (pkg.badge.length() != 0) {
                    item.findSprite(506, true).setShown(true);
                    item.findLabel(506, true).setText(pkg.badge);
                }
                if (pkg.savingsText.length() != 0) {
                    item.findSprite(507, true).setShown(true);
                    item.findLabel(507, true).setText(pkg.savingsText);
                }
                // The crossed-out old quantity appears only when rank is above 0.
                if (pkg.rank > 0) {
                    // Group 508 starts hidden in the template, and it is shown only here.
                    item.findWidget(508, true).setShown(true);
                    Widget oldLabel = item.findLabel(508, true);
                    oldLabel.setText("x" + String.valueOf(pkg.rank));
                    // the strike-through line spans the old quantity text
                    Widget spriteNode = item.findRect(508, true);
                    float textWidth = oldLabel.getTextWidth();
                    // Width is twice the horizontal gap between label and rect, plus the text
                    // width. With the template values, label x 0 and rect x -5, and a 40 px text,
                    // the line is 5*2+40 = 50 px, so it overhangs the text by the same gap on both
                    // sides.
                    spriteNode.setWidth(MathUtil.abs(oldLabel.getX() - spriteNode.getX()) * 2.0f + textWidth);
                }
            }
        }
        // This part sits outside the recycled check so that a visible bundle card gets fresh
        // countdown text on every call.
        if (cardType == 102) {
            // The offer is fetched again because the pkg above is scoped to the first block.
            ShopOffer pkg = this.bundlePackages.get(idx);
            if (pkg.getEndTime() > 0) {
                // Remaining value is end time minus MiscUtils.getFlags(). For example, an end of
                // 1000 and a result of 940 give 60, which formatTime renders into label 505.
                int countdown = pkg.getEndTime() - MiscUtils.getFlags();
                // At zero or below, the lists are not rebuilt in the middle of a cell fill.
                // Setting the flag defers the reload to update.
                if (countdown <= 0) {
                    this.pendingRefresh = true;
                } else {
                    item.findLabel(505, true).setText(MiscUtils.formatTime(countdown, true, true));
                }
            }
        }
        return 0;
    }

    @Override
    public final int onComplete(boolean result) {
        IconBarScene.setBarVisibleStatic(true);
        if (result) {
            // Lists are rebuilt only when the purchased offer says so, and the null check covers a
            // result arriving with no offer selected. The load-then-refresh order is the same as
            // in update.
            if (this.selectedPackage != null && this.selectedPackage.needsRefresh) {
                loadPackages();
                refreshBundles();
                refreshPowers();
                refreshTickets();
                refreshCoins();
            }
            // Cleared only on success; after a false result the previous offer stays in this field
            // until the next card tap replaces it.
            this.selectedPackage = null;
            // Id 31 is the totem image in both layouts. It pulses as feedback once the purchase
            // has succeeded.
            Widget glow = this.rootGroup.findSprite(31, true);
            if (glow != null) {
                glow.pulse("", 0.25f, 1.25f);
            }
        }
        return 0;
    }

    /**
     * Switches the visible tab. Button ids are idx+50 and content groups are idx+61, so valid
     * indexes are 0 to 3.
     */
    public final void selectTab(int idx) {
        // On the first call from open, selectedTab is still -1, so no click sound plays for the
        // initial tab.
        if (this.selectedTab >= 0) {
            SoundSettings.playSound("click", 0, 0, false);
        }
        // Selecting the tab that is already active changes no widgets; only the click sound above
        // plays.
        if (this.selectedTab != idx) {
            // With selectedTab at -1 this looks up id 49, which buildLayout never creates, and the
            // null check is what lets that first call skip the previous-tab step.
            Widget prevButton = this.rootGroup.findWidget(this.selectedTab + 50, true);
            if (prevButton != null) {
                // An inactive tab goes to z 25, behind the inset frame at z 50. The active tab
                // goes to 75, in front of it.
                prevButton.setZOrder(25);
                prevButton.setImage("art/shop_tab_off");
                Widget prevIcon = this.rootGroup.findWidget(this.selectedTab + 61, true);
                if (prevIcon != null) {
                    prevIcon.setShown(false);
                }
            }
            Widget currentButton = this.rootGroup.findWidget(idx + 50, true);
            if (currentButton != null) {
                currentButton.setZOrder(75);
                currentButton.setImage("art/shop_tab");
                Widget currentIcon = this.rootGroup.findWidget(idx + 61, true);
                if (currentIcon != null) {
                    currentIcon.setShown(true);
                }
            }
            this.selectedTab = idx;
        }
    }

    @Override
    public final int buildLayout() {
        Widget2 main = getLandscapeLayout();
        // Id 10 is the dim backdrop that open stores in panel and fades in at 0.4 alpha.
        Widget2.addRect(main, 0.0f, 0.0f, 960.0f, 640.0f, 0x0, 10, 0).setAlpha(0.4f).setVisible(false);
        // Id 11 is a full-screen, imageless button under the panel, so taps outside the panel
        // reach onAction as action 11.
        Widget2.addButton(main, 0.0f, 0.0f, 960.0f, 640.0f, 0x0, 11, "", "", false, 0.0f, false);
        // Id 12 is the panel that open stores in rootGroup. It starts hidden and is popped in by
        // open.
        Widget2 panel = Widget2.addSlicedPanel(main, 0.0f, 160.0f, 914.0f, 396.0f, 122, 12, "art/shop_frame", 0x0, 0.3333f, 0.6667f, 0.3333f, 0.6667f, 16777215).setVisible(false);
        Widget2.addSlicedImage(panel, 6.0f, 6.0f, 914.0f, 396.0f, 0x0, 13, "art/shop_frame_shadow", 0x0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setZOrder(-2);
        Widget2.addButton(panel, -10.0f, -10.0f, 60.0f, 60.0f, 18, 30, "art/redx", "button_1", true, 0.25f, false).setAnchor(0.5f, 0.5f);
        Widget2.addImage(panel, 32.0f, -6.0f, 129.0f, 100.0f, 0x0, 31, "art/shop_totem", -1, 0.0f, 0.0f, 1.0f, 1.0f).setZOrder(100).setAnchor(0.5f, 0.9f);
        Widget2.addLabel(Widget2.addImage(panel, 117.0f, -30.0f, 299.0f, 143.0f, 0x0, 32, "art/shop_header", -1, 0.0f, 0.0f, 1.0f, 1.0f).setZOrder(99), -4.0f, 0.0f, 135.0f, 46.0f, 30, 32, "SHOP", "hdr", 46.0f, 16777215, 9, 0x0, false);
        Widget2.addImage(panel, 60.0f, -22.0f, 118.0f, 79.0f, 18, 33, "art/shop_vines01", -1, 0.0f, 0.0f, 1.0f, 1.0f);
        Widget2.addImage(panel, 0.0f, -20.0f, 150.0f, 53.0f, 12, 34, "art/shop_vines02", -1, 0.0f, 0.0f, 1.0f, 1.0f).setZOrder(99);
        Widget2.addImage(panel, 0.0f, -27.0f, 218.0f, 61.0f, 28, 35, "art/shop_vines03", -1, 0.0f, 0.0f, 1.0f, 1.0f).setZOrder(99);
        Widget2.addImage(panel, -3.0f, 0.0f, 162.0f, 46.0f, 20, 36, "art/shop_vines04", -1, 0.0f, 0.0f, 1.0f, 1.0f).setZOrder(99);
        // Group 37 has no children. It only supplies a screen rectangle, which onAction passes to
        // PurchaseScreen.
        Widget2.addGroup(panel, 130.0f, 10.0f, 80.0f, 80.0f, 0x0, 37).setAnchor(0.5f, 0.5f);
        // The free-coins group (id 40) is popped in by open only when ConnectionManager is ready.
        Widget2 freeCoinsButton = Widget2.addButton(Widget2.addSlicedImage(Widget2.addGroup(panel, 8.0f, -66.0f, 230.0f, 66.0f, 20, 40).setZOrder(-1), 0.0f, 0.0f, 230.0f, 100.0f, 28, 40, "art/shop_frame", 0x0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setVisible(false), 0.0f, 4.0f, 214.0f, 60.0f, 28, 40, "art/button_2", "button_1", true, 0.0f, true).setAnchor(0.5f, 0.5f);
        Widget2.addImage(freeCoinsButton, 12.0f, 0.0f, 42.5f, 40.0f, 22, 40, "art/freecoins", -1, 0.0f, 0.0f, 1.0f, 1.0f);
        Widget2.addLabel(freeCoinsButton, 12.0f, 0.0f, 154.0f, 24.0f, 14, 40, "FREE COINS!", "hdr", 24.0f, 16777215, 9, 0x2, false);
        // Left to right the tabs are 53, 52, 51 and 50. Their labels share the button's id, so
        // selectTab can find the button with findWidget(idx+50).
        Widget2.addLabel(Widget2.addButton(panel, 34.0f, 52.0f, 117.0f, 74.0f, 18, 53, "art/shop_tab_off", "", false, 0.0f, false).setZOrder(25), 10.0f, 10.0f, 87.0f, 32.0f, 10, 53, "TICKETS", "hdr", 18.0f, 16777215, 9, 0x0, false);
        Widget2.addLabel(Widget2.addButton(panel, 154.0f, 52.0f, 117.0f, 74.0f, 18, 52, "art/shop_tab_off", "", false, 0.0f, false).setZOrder(25), 10.0f, 10.0f, 87.0f, 32.0f, 10, 52, "COINS", "hdr", 18.0f, 16777215, 9, 0x0, false);
        Widget2.addLabel(Widget2.addButton(panel, 274.0f, 52.0f, 117.0f, 74.0f, 18, 51, "art/shop_tab_off", "", false, 0.0f, false).setZOrder(25), 10.0f, 10.0f, 87.0f, 32.0f, 10, 51, "ITEMS", "hdr", 18.0f, 16777215, 9, 0x0, false);
        Widget2.addLabel(Widget2.addButton(panel, 394.0f, 52.0f, 117.0f, 74.0f, 18, 50, "art/shop_tab_off", "", false, 0.0f, false).setZOrder(25), 10.0f, 10.0f, 87.0f, 32.0f, 10, 50, "SPECIALS", "hdr", 18.0f, 16777215, 9, 0x0, false);
        // The inset frame at z 50 is the layer that active and inactive tabs sit in front of and
        // behind.
        Widget2 insetFrame = Widget2.addSlicedImage(panel, 0.0f, 96.0f, 884.0f, 286.0f, 26, 60, "art/shop_inset", 0x0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setZOrder(50);
        // Content groups 61 to 64 start hidden. selectTab reveals one as the tab index plus 61.
        Widget2 bundlePanel = Widget2.addGroup(insetFrame, 0.0f, 0.0f, 880.0f, 286.0f, 30, 61).setVisible(false);
        // The refresh method shows or hides this empty-list label (id 101) depending on whether
        // any offers are loaded.
        Widget2.addLabel(bundlePanel, 0.0f, 0.0f, 734.0f, 286.0f, 30, 101, "NO BUNDLE PACKAGES ARE AVAILABLE AT THIS TIME.", "hdr", 40.0f, 16777215, 9, 0x0, true);
        Widget2 bundleList = Widget2.addScrollList(bundlePanel, 0.0f, 0.0f, 880.0f, 266.0f, 6, 100, true);
        // Template 102 defines the card, and its child ids 500 to 508 are the ones fillCard writes
        // into.
        Widget2 bundleCard = Widget2.addTemplate(bundleList, 0.0f, 0.0f, 220.0f, 266.0f, 0x0, 102);
        Widget2.addSlicedImage(bundleCard, 0.0f, 0.0f, 220.0f, 266.0f, 0x0, 500, "art/store_card_blue", 0x0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215);
        Widget2.addImage(bundleCard, 0.0f, 0.0f, 220.0f, 266.0f, 0x1E, 501, "art/store_texture", -1, 0.0f, 0.0f, 1.0f, 1.0f);
        Widget2.addImage(bundleCard, 0.0f, 0.0f, 220.0f, 266.0f, 0x1E, 502, "", -1, 0.0f, 0.0f, 1.0f, 1.0f);
        Widget2.addLabel(bundleCard, 0.0f, 14.0f, 200.0f, 22.0f, 26, 504, "Name", "hdr", 18.0f, 16777215, 9, 0x3, true);
        Widget2.addLabel(Widget2.addSlicedImage(bundleCard, 0.0f, 14.0f, 140.0f, 34.0f, 28, 503, "art/price_window", 0x0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215), 0.0f, 2.0f, 120.0f, 24.0f, 30, 503, "Cost", "hdr", 24.0f, 16777215, 9, 0x0, false);
        Widget2.addLabel(bundleCard, 30.0f, 185.0f, 180.0f, 30.0f, 18, 505, "", "hdr", 30.0f, 16777215, 9, 0x2, true);
        Widget2.addLabel(Widget2.addImage(bundleCard, 0.0f, 40.0f, 224.0f, 33.0f, 26, 506, "art/store_banner", -1, 0.0f, 0.0f, 1.0f, 1.0f).setVisible(false), 0.0f, 1.0f, 200.0f, 26.0f, 30, 506, "", "hdr", 26.0f, 16777215, 9, 0x0, false);
        Widget2.addLabel(Widget2.addImage(bundleCard, 0.0f, -1.0f, 79.0f, 90.0f, 20, 507, "art/shop_bonus_banner", -1, 0.0f, 0.0f, 1.0f, 1.0f).setVisible(false), 0.0f, -28.0f, 111.0f, 28.0f, 12, 507, "", "hdr", 16.0f, 16777215, 9, 0x0, false).setRotation(50.0f);
        // The label and the strike-through rect in this group share id 508 with the group itself;
        // fillCard tells them apart by calling findWidget, findLabel and findRect.
        Widget2 bundleBar = Widget2.addGroup(bundleCard, 30.0f, 164.0f, 180.0f, 20.0f, 18, 508).setVisible(false);
        Widget2.addLabel(bundleBar, 0.0f, 0.0f, 180.0f, 20.0f, 22, 508, "", "hdr", 20.0f, 16777215, 9, 0x2, true).setAnchor(1.0f, 0.0f);
        Widget2.addRect(bundleBar, -5.0f, 0.0f, 180.0f, 2.0f, 22, 508, 16711680).setZOrder(1).setAnchor(1.0f, 0.0f);
        // Spacers: 600 (10 wide) sits between cards and 601 (7 wide) caps both ends of each list.
        Widget2.addTemplate(bundleList, 0.0f, 0.0f, 10.0f, 266.0f, 0x0, 600);
        Widget2.addTemplate(bundleList, 0.0f, 0.0f, 7.0f, 266.0f, 0x0, 601);
        Widget2 powerPanel = Widget2.addGroup(insetFrame, 0.0f, 0.0f, 880.0f, 286.0f, 30, 62).setVisible(false);
        Widget2.addLabel(powerPanel, 0.0f, 0.0f, 734.0f, 286.0f, 30, 201, "NO POWER PACKAGES ARE AVAILABLE AT THIS TIME.", "hdr", 40.0f, 16777215, 9, 0x0, true);
        Widget2 powerList = Widget2.addScrollList(powerPanel, 0.0f, 0.0f, 880.0f, 266.0f, 6, 200, true);
        // copyFrom gives the power cards the same children as bundleCard, so fillCard handles all
        // four card types with one set of ids.
        Widget2.addTemplate(powerList, 0.0f, 0.0f, 220.0f, 266.0f, 0x0, 202).copyFrom(bundleCard, true);
        Widget2.addTemplate(powerList, 0.0f, 0.0f, 10.0f, 266.0f, 0x0, 600);
        Widget2.addTemplate(powerList, 0.0f, 0.0f, 7.0f, 266.0f, 0x0, 601);
        Widget2 coinPanel = Widget2.addGroup(insetFrame, 0.0f, 0.0f, 880.0f, 286.0f, 30, 63).setVisible(false);
        Widget2.addLabel(coinPanel, 0.0f, 0.0f, 734.0f, 286.0f, 30, 401, "NO COIN PACKAGES ARE AVAILABLE AT THIS TIME.", "hdr", 40.0f, 16777215, 9, 0x0, true);
        Widget2 coinList = Widget2.addScrollList(coinPanel, 0.0f, 0.0f, 880.0f, 266.0f, 6, 400, true);
        Widget2.addTemplate(coinList, 0.0f, 0.0f, 220.0f, 266.0f, 0x0, 402).copyFrom(bundleCard, true);
        Widget2.addTemplate(coinList, 0.0f, 0.0f, 10.0f, 266.0f, 0x0, 600);
        Widget2.addTemplate(coinList, 0.0f, 0.0f, 7.0f, 266.0f, 0x0, 601);
        Widget2 ticketPanel = Widget2.addGroup(insetFrame, 0.0f, 0.0f, 880.0f, 286.0f, 30, 64).setVisible(false);
        Widget2.addLabel(ticketPanel, 0.0f, 0.0f, 734.0f, 286.0f, 30, 302, "NO TICKET PACKAGES ARE AVAILABLE AT THIS TIME.", "hdr", 40.0f, 16777215, 9, 0x0, true);
        Widget2 ticketList = Widget2.addScrollList(ticketPanel, 0.0f, 0.0f, 880.0f, 266.0f, 6, 300, true);
        Widget2.addTemplate(ticketList, 0.0f, 0.0f, 220.0f, 266.0f, 0x0, 303).copyFrom(bundleCard, true);
        Widget2.addTemplate(ticketList, 0.0f, 0.0f, 10.0f, 266.0f, 0x0, 600);
        Widget2.addTemplate(ticketList, 0.0f, 0.0f, 7.0f, 266.0f, 0x0, 601);
        // The portrait tree reuses every id from the landscape tree with narrower lists (580
        // instead of 880). Here tab 51 is labelled POWERS rather than ITEMS.
        Widget2 mainP = getPortraitLayout();
        Widget2.addRect(mainP, 0.0f, 0.0f, 640.0f, 960.0f, 0x0, 10, 0).setAlpha(0.4f).setVisible(false);
        Widget2.addButton(mainP, 0.0f, 0.0f, 640.0f, 960.0f, 0x0, 11, "", "", false, 0.0f, false);
        Widget2 panelP = Widget2.addSlicedPanel(mainP, 0.0f, 0.0f, 614.0f, 419.0f, 126, 12, "art/shop_frame", 0x0, 0.3333f, 0.6667f, 0.3333f, 0.6667f, 16777215).setVisible(false);
        Widget2.addSlicedImage(panelP, 6.0f, 6.0f, 614.0f, 419.0f, 0x0, 13, "art/shop_frame_shadow", 0x0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setZOrder(-1);
        Widget2.addButton(panelP, -10.0f, -10.0f, 60.0f, 60.0f, 18, 30, "art/redx", "button_1", true, 0.25f, false).setAnchor(0.5f, 0.5f);
        Widget2.addImage(panelP, 44.0f, -47.0f, 154.0f, 120.0f, 0x0, 31, "art/shop_totem", -1, 0.0f, 0.0f, 1.0f, 1.0f).setZOrder(100).setAnchor(0.5f, 0.9f);
        Widget2.addLabel(Widget2.addImage(panelP, 0.0f, -53.0f, 299.0f, 143.0f, 26, 32, "art/shop_header", -1, 0.0f, 0.0f, 1.0f, 1.0f).setZOrder(99), -4.0f, 0.0f, 162.0f, 46.0f, 30, 32, "SHOP", "hdr", 46.0f, 16777215, 9, 0x0, false);
        Widget2.addImage(panelP, 60.0f, -22.0f, 118.0f, 79.0f, 18, 33, "art/shop_vines01", -1, 0.0f, 0.0f, 1.0f, 1.0f);
        Widget2.addImage(panelP, -22.0f, 10.0f, 150.0f, 53.0f, 10, 34, "art/shop_vines02", -1, 0.0f, 0.0f, 1.0f, 1.0f).setZOrder(99);
        Widget2.addImage(panelP, -4.0f, -18.0f, 218.0f, 61.0f, 12, 35, "art/shop_vines03", -1, 0.0f, 0.0f, 1.0f, 1.0f).setZOrder(99);
        Widget2.addImage(panelP, -4.0f, 0.0f, 162.0f, 46.0f, 20, 36, "art/shop_vines04", -1, 0.0f, 0.0f, 1.0f, 1.0f).setZOrder(99);
        Widget2.addGroup(panelP, 142.0f, -31.0f, 80.0f, 80.0f, 0x0, 37).setAnchor(0.5f, 0.5f);
        Widget2 freeCoinsButtonP = Widget2.addButton(Widget2.addSlicedImage(Widget2.addGroup(panelP, 8.0f, -66.0f, 230.0f, 66.0f, 20, 40).setZOrder(-1), 0.0f, 0.0f, 230.0f, 100.0f, 28, 40, "art/shop_frame", 0x0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setVisible(false), 0.0f, 4.0f, 214.0f, 60.0f, 28, 40, "art/button_2", "button_1", true, 0.0f, true).setAnchor(0.5f, 0.5f);
        Widget2.addImage(freeCoinsButtonP, 12.0f, 0.0f, 42.5f, 40.0f, 22, 40, "art/freecoins", -1, 0.0f, 0.0f, 1.0f, 1.0f);
        Widget2.addLabel(freeCoinsButtonP, 12.0f, 0.0f, 154.0f, 24.0f, 14, 40, "FREE COINS!", "hdr", 24.0f, 16777215, 9, 0x2, false);
        Widget2.addLabel(Widget2.addButton(panelP, 32.0f, 67.0f, 137.0f, 87.0f, 18, 53, "art/shop_tab_off", "", false, 0.0f, false).setZOrder(25), 12.0f, 12.0f, 102.0f, 38.0f, 10, 53, "TICKETS", "hdr", 21.0f, 16777215, 9, 0x0, false);
        Widget2.addLabel(Widget2.addButton(panelP, 169.0f, 67.0f, 137.0f, 87.0f, 18, 52, "art/shop_tab_off", "", false, 0.0f, false).setZOrder(25), 12.0f, 12.0f, 102.0f, 38.0f, 10, 52, "COINS", "hdr", 21.0f, 16777215, 9, 0x0, false);
        Widget2.addLabel(Widget2.addButton(panelP, 306.0f, 67.0f, 137.0f, 87.0f, 18, 51, "art/shop_tab_off", "", false, 0.0f, false).setZOrder(25), 12.0f, 12.0f, 102.0f, 38.0f, 10, 51, "POWERS", "hdr", 21.0f, 16777215, 9, 0x0, false);
        Widget2.addLabel(Widget2.addButton(panelP, 443.0f, 67.0f, 137.0f, 87.0f, 18, 50, "art/shop_tab_off", "", false, 0.0f, false).setZOrder(25), 12.0f, 12.0f, 102.0f, 38.0f, 10, 50, "SPECIALS", "hdr", 21.0f, 16777215, 9, 0x0, false);
        Widget2 insetFrameP = Widget2.addSlicedImage(panelP, 0.0f, 119.0f, 584.0f, 286.0f, 26, 60, "art/shop_inset", 0x0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setZOrder(50);
        Widget2 bundlePanelP = Widget2.addGroup(insetFrameP, 0.0f, 0.0f, 580.0f, 286.0f, 30, 61).setVisible(false);
        Widget2.addLabel(bundlePanelP, 0.0f, 0.0f, 500.0f, 286.0f, 30, 101, "NO BUNDLE PACKAGES ARE AVAILABLE AT THIS TIME.", "hdr", 40.0f, 16777215, 9, 0x0, true);
        Widget2 bundleListP = Widget2.addScrollList(bundlePanelP, 0.0f, 0.0f, 580.0f, 266.0f, 6, 100, true);
        // Portrait card templates copy the landscape bundleCard, so changes to the card layout
        // only need to be made once.
        Widget2.addTemplate(bundleListP, 0.0f, 0.0f, 220.0f, 266.0f, 0x0, 102).copyFrom(bundleCard, true);
        Widget2.addTemplate(bundleListP, 0.0f, 0.0f, 10.0f, 266.0f, 0x0, 600);
        Widget2.addTemplate(bundleListP, 0.0f, 0.0f, 7.0f, 266.0f, 0x0, 601);
        Widget2 powerPanelP = Widget2.addGroup(insetFrameP, 0.0f, 0.0f, 580.0f, 286.0f, 30, 62).setVisible(false);
        Widget2.addLabel(powerPanelP, 0.0f, 0.0f, 500.0f, 286.0f, 30, 201, "NO POWER PACKAGES ARE AVAILABLE AT THIS TIME.", "hdr", 40.0f, 16777215, 9, 0x0, true);
        Widget2 powerListP = Widget2.addScrollList(powerPanelP, 0.0f, 0.0f, 580.0f, 266.0f, 6, 200, true);
        Widget2.addTemplate(powerListP, 0.0f, 0.0f, 220.0f, 266.0f, 0x0, 202).copyFrom(bundleCard, true);
        Widget2.addTemplate(powerListP, 0.0f, 0.0f, 10.0f, 266.0f, 0x0, 600);
        Widget2.addTemplate(powerListP, 0.0f, 0.0f, 7.0f, 266.0f, 0x0, 601);
        Widget2 coinPanelP = Widget2.addGroup(insetFrameP, 0.0f, 0.0f, 580.0f, 286.0f, 30, 63).setVisible(false);
        Widget2.addLabel(coinPanelP, 0.0f, 0.0f, 500.0f, 286.0f, 30, 401, "NO COIN PACKAGES ARE AVAILABLE AT THIS TIME.", "hdr", 40.0f, 16777215, 9, 0x0, true);
        Widget2 coinListP = Widget2.addScrollList(coinPanelP, 0.0f, 0.0f, 580.0f, 266.0f, 6, 400, true);
        Widget2.addTemplate(coinListP, 0.0f, 0.0f, 220.0f, 266.0f, 0x0, 402).copyFrom(bundleCard, true);
        Widget2.addTemplate(coinListP, 0.0f, 0.0f, 10.0f, 266.0f, 0x0, 600);
        Widget2.addTemplate(coinListP, 0.0f, 0.0f, 7.0f, 266.0f, 0x0, 601);
        Widget2 ticketPanelP = Widget2.addGroup(insetFrameP, 0.0f, 0.0f, 580.0f, 286.0f, 30, 64).setVisible(false);
        Widget2.addLabel(ticketPanelP, 0.0f, 0.0f, 500.0f, 286.0f, 30, 302, "NO TICKET PACKAGES ARE AVAILABLE AT THIS TIME.", "hdr", 40.0f, 16777215, 9, 0x0, true);
        Widget2 ticketListP = Widget2.addScrollList(ticketPanelP, 0.0f, 0.0f, 580.0f, 266.0f, 6, 300, true);
        Widget2.addTemplate(ticketListP, 0.0f, 0.0f, 220.0f, 266.0f, 0x0, 303).copyFrom(bundleCard, true);
        Widget2.addTemplate(ticketListP, 0.0f, 0.0f, 10.0f, 266.0f, 0x0, 600);
        Widget2.addTemplate(ticketListP, 0.0f, 0.0f, 7.0f, 266.0f, 0x0, 601);
        // Both trees exist by this point, so the initial layout pass can run.
        refreshLayout(0.0f);
        return 0;
    }

    /**
     * Builds, shows and registers the screen, then loads and lays out all lists and picks the
     * starting tab from scene. It returns this for chaining.
     */
    public final ShopScreen open(int scene) {
        // Layouts must be set up and the orientation applied before findPanel, or rootGroup and
        // panel would come from the wrong tree.
        super.initScreen("shop");
        setupLayouts();
        applyOrientation();
        this.rootGroup = findPanel(12, false);
        this.panel = findBackground(10, false);
        this.rootGroup.popIn("", 0.25f);
        this.panel.fadeIn("", 0.25f, false);
        this.rootGroup.setVisible(true);
        SoundSettings.playSound("open_options_menu", 0, 0, false);
        ScreenManager.pushScreen(this);
        IconBarScene.showButton(212, true);
        // Hides the bar badge one level deeper than this screen's depth.
        IconBarScene.hideBadge(getDepth() + 1);
        GameState.stampChestTime();
        IconBarScene.setBarVisibleStatic(true);
        // Offers are loaded before the refresh calls, which read the list sizes.
        loadPackages();
        refreshBundles();
        refreshPowers();
        refreshTickets();
        refreshCoins();
        refreshSpecials();
        if (ConnectionManager.isReady()) {
            findNode(40, true).popIn("", 0.5f, 0.5f);
        }
        // These scrolls run before a tab is chosen, so the coin and ticket lists are already
        // positioned when their tabs are first shown.
        this.rootGroup.<SnapScrollList>findList(400, true).scrollToItem(6, true, 0.5f, 0.6f);
        this.rootGroup.<SnapScrollList>findList(300, true).scrollToItem(4, true, 0.5f, 0.6f);
        // Scene 1 opens COINS; scenes 6, 4, 7 and 5 open the powers tab, each scrolled to a
        // different item (15, 3, 21, 9); scene 3 opens TICKETS; anything else opens SPECIALS.
        if (scene == 1) {
            selectTab(2);
        } else if (scene == 6) {
            selectTab(1);
            this.rootGroup.<SnapScrollList>findList(200, true).scrollToItem(15, true, 0.5f, 0.6f);
        } else if (scene == 4) {
            selectTab(1);
            this.rootGroup.<SnapScrollList>findList(200, true).scrollToItem(3, true, 0.5f, 0.6f);
        } else if (scene == 7) {
            selectTab(1);
            this.rootGroup.<SnapScrollList>findList(200, true).scrollToItem(21, true, 0.5f, 0.6f);
        } else if (scene == 5) {
            selectTab(1);
            this.rootGroup.<SnapScrollList>findList(200, true).scrollToItem(9, true, 0.5f, 0.6f);
        } else if (scene == 3) {
            selectTab(3);
        } else {
            selectTab(0);
        }
        return this;
    }

    @Override
    public final ChainedSubtractorF getSceneType() {
        return sceneType;
    }

    /**
     * Replaces all four lists. A refresh method must follow for each list, or cells laid out for
     * the old sizes would index the new lists.
     */
    public final int loadPackages() {
        this.coinPackages = ShopOffer.buildCoinOffers();
        // The power list comes from the general builder with argument -1, while the other three
        // lists use dedicated builders.
        this.powerPackages = ShopOffer.buildOffers(-1);
        this.ticketPackages = ShopOffer.buildTicketOffers();
        this.bundlePackages = ShopOffer.buildBundleOffers();
        return 0;
    }

    @Override
    public final boolean onBack() {
        dismiss();
        return true;
    }

    /**
     * Rebuilds list 100 from bundlePackages. n offers give 601, card, then (600, card) n-1 times,
     * then 601, which is 2n+1 items. For n = 3 that is 601,102,600,102,600,102,601.
     */
    public final int refreshBundles() {
        SnapScrollList list = this.rootGroup.findList(100, true);
        // Old layout info is cleared first so that items are not appended after the previous
        // build.
        list.clearLayoutInfo();
        // An empty list gets no items at all, only the empty-list message.
        if (this.bundlePackages.isEmpty()) {
            this.rootGroup.findLabel(101, true).setShown(true);
        } else {
            int n = this.bundlePackages.size();
            list.insertItems(601, 1, -1);
            list.insertItems(102, 1, -1);
            for (int i = 1; i < n; i++) {
                list.insertItems(600, 1, -1);
                list.insertItems(102, 1, -1);
            }
            list.insertItems(601, 1, -1);
            this.rootGroup.findLabel(101, true).setShown(false);
        }
        // Reset runs in both branches, so an empty list is still reset after its layout info has
        // been cleared.
        list.reset(false);
        return 0;
    }

    /**
     * Same layout as refreshBundles, using list 200, card type 202 and label 201.
     */
    public final int refreshPowers() {
        SnapScrollList list = this.rootGroup.findList(200, true);
        list.clearLayoutInfo();
        if (this.powerPackages.isEmpty()) {
            this.rootGroup.findLabel(201, true).setShown(true);
        } else {
            int n = this.powerPackages.size();
            list.insertItems(601, 1, -1);
            list.insertItems(202, 1, -1);
            for (int i = 1; i < n; i++) {
                list.insertItems(600, 1, -1);
                list.insertItems(202, 1, -1);
            }
            list.insertItems(601, 1, -1);
            this.rootGroup.findLabel(201, true).setShown(false);
        }
        list.reset(false);
        return 0;
    }

    /**
     * Same layout, using list 300, card type 303 and label 302.
     */
    public final int refreshTickets() {
        SnapScrollList list = this.rootGroup.findList(300, true);
        list.clearLayoutInfo();
        if (this.ticketPackages.isEmpty()) {
            this.rootGroup.findLabel(302, true).setShown(true);
        } else {
            int n = this.ticketPackages.size();
            list.insertItems(601, 1, -1);
            list.insertItems(303, 1, -1);
            for (int i = 1; i < n; i++) {
                list.insertItems(600, 1, -1);
                list.insertItems(303, 1, -1);
            }
            list.insertItems(601, 1, -1);
            this.rootGroup.findLabel(302, true).setShown(false);
        }
        list.reset(false);
        return 0;
    }

    /**
     * Same layout, using list 400, card type 402 and label 401.
     */
    public final int refreshCoins() {
        SnapScrollList list = this.rootGroup.findList(400, true);
        list.clearLayoutInfo();
        if (this.coinPackages.isEmpty()) {
            this.rootGroup.findLabel(401, true).setShown(true);
        } else {
            int n = this.coinPackages.size();
            list.insertItems(601, 1, -1);
            list.insertItems(402, 1, -1);
            for (int i = 1; i < n; i++) {
                list.insertItems(600, 1, -1);
                list.insertItems(402, 1, -1);
            }
            list.insertItems(601, 1, -1);
            this.rootGroup.findLabel(401, true).setShown(false);
        }
        list.reset(false);
        return 0;
    }

    public final int refreshSpecials() {
        return 0;
    }

    @Override
    public final int stopSounds() {
        SoundSettings.stopSound("click", 0);
        return 0;
    }

    /**
     * Starts closing. The state check makes repeated back presses or close taps start the exit
     * only once.
     */
    public final int dismiss() {
        if (this.state == 0) {
            // Input is turned off so that no tap can open a purchase during the exit animation.
            setInputEnabled(false);
            this.rootGroup.popOut("", 0.25f);
            this.panel.fadeOut("", 0.25f, false, false);
            // Sets the bar entry with id 212, the same id that open showed.
            IconBarScene.setBadge(212, true);
            IconBarScene.refreshBar();
            IconBarScene.setBarVisibleStatic(false);
            // Setting state to 1 makes update wait for the popOut animation to finish before
            // removing the screen.
            this.state = 1;
        }
        return 0;
    }
}
