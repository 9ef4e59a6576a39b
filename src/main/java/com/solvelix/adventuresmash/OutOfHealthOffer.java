/*
 * Runs a modal offer shown during a battle while the board is in mode 16. It sells extra turns or
 * extra health, plus up to two bonus items or tickets, for the offer's coin count. setUp builds
 * and pushes the screen, loadBonuses works out the amounts and layoutRewards fills the widgets
 * from them. Pressing widget 70 calls tryPurchase, which either queues the purchase with GameState
 * or opens a shop for the missing coins, and the shop retries through onComplete. onUpdate polls
 * each frame: once a queued purchase is done it applies the reward through onItem, and after
 * finish has run it waits for the footer fade before closing the screen.
 */
package com.solvelix.adventuresmash;

class OutOfHealthOffer extends BaseScreen implements BoolCallbackAlt, ItemCallback {

    /**
     * Static, so every instance returns this same value from getType.
     */
    static ChainedSubtractorF screen;
    /**
     * Supplies the price (count), the primary and secondary reward types and their amounts; set in
     * setUp and read by almost every method afterwards.
     */
    RewardRule offer = null;
    BattleScreen game = null;
    /**
     * Container 10 slides in and out with the offer; footer widget 1 is faded, and onUpdate waits
     * for its fade-out before closing the screen.
     */
    Widget panel = null;
    Widget footer = null;
    /**
     * Amounts passed to finishTurn. After loadBonuses at most one of them is nonzero, and it
     * already includes any turn or health bonus from the offer.
     */
    int extraTurns = 0;
    int extraHealth = 0;
    /**
     * Base amounts taken before the offer's bonuses are added, so layoutRewards can show the base
     * and the bonus as separate badges.
     */
    int grantedTurns = 0;
    int grantedHealth = 0;
    /**
     * Ticket amount from rewards of type 2; passed to queueAction next to the price.
     */
    int itemBonus = 0;
    /**
     * In a tournament the id becomes 1 and level becomes -1, so analytics, which sends level + 1,
     * reports level 0.
     */
    int tournamentId = 0;
    int level = 0;
    /**
     * Looping sound started in setUp and released in dispose.
     */
    SoundInstance outOfTurnsEffect = null;
    /**
     * Set once by finish. After that the input handlers ignore events and onUpdate only waits for
     * the footer animation.
     */
    boolean finished = false;
    /**
     * Decides whether finish logs "Accept" or "Cancel".
     */
    boolean accepted = false;
    /**
     * True between tryPurchase queueing a purchase and onUpdate seeing GameState report it done.
     */
    boolean purchasePending = false;
    /**
     * Tracks whether the darkener 115 and spinner 120 are shown; while it is true, input is
     * disabled.
     */
    boolean detailsShown = false;

    @Override
    public final int onUpdate(float f) {
        // If the battle or its board is gone, or the board has left mode 16 while the offer is
        // open, the offer is cancelled through the same path as the close button.
        if(!this.finished && (this.game == null || this.game.getBoard() == null || this.game.getBoard().getMode() != 16)) {
            closeOffer();
        } else if(this.finished) {
            // Closing only after the footer fade started in dispose has ended keeps the screen
            // from vanishing mid-animation.
            if(!this.footer.isAnimating(0)) {
                ScreenManager.close(this, true);
            }
        } else if(this.purchasePending && GameState.isBoostDone()) {
            this.purchasePending = false;
            setDetailsShown(false);
            // When isNotBoost is true, the reward is applied through onItem with code 0. Otherwise
            // an error dialog is shown and the offer stays open, so the player can retry or close
            // it.
            if(GameState.isNotBoost()) {
                onItem(0, null, "");
            } else if(!this.finished) {
                YesNoScene yesno = new YesNoScene();
                yesno.setup("Failed to contact store", "OKAY", -1, "", -1);
            }
        }

        return 0;
    }

    /**
     * Uses booster slot i with the given amount and then calls noopBooster with the slot's type
     * plus 3; for example, type 2 gives code 5. Types outside 0 to 3 make no second call.
     */
    public final int purchasePower(int i, int power) {
        GameState.useBoosterSlot(i, power, 0);
        SoundSettings.playSound("purchase_powers", 0, 0, false);

        int type = 0;
        type = GameState.getBoosterSlot(i).getType();
        if(type == 0) {
            GameState.noopBooster(3);
        } else if(type == 1) {
            GameState.noopBooster(4);
        } else if(type == 2) {
            GameState.noopBooster(5);
        } else if(type == 3) {
            GameState.noopBooster(6);
        }

        return 0;
    }

    @Override
    public final int onItem(int i, StoreProduct sp, String s) {
        int type = 0;
        if(i == 0) {
            if(this.game != null) {
                this.game.setActorOverlay(0, "", -1F);
                this.game.setPhase(21);
                if(this.game.getLevelData().combatMode) {
                    // In combat mode the health of counter 0 is taken off the offered health,
                    // clamped at zero: 15 offered with 4 left gives 11.
                    this.extraHealth -= this.game.getBoard().getCounters()[0].getHealth();
                    if(this.extraHealth < 0) {
                        this.extraHealth = 0;
                    }
                }

                if(this.game.getLevelData().turnLimit != -1) {
                    // Turns still left are taken off the offered turns and clamped at zero, the
                    // same way health is handled above.
                    this.extraTurns -= this.game.getBoard().getRemainingMoves2();
                    if(this.extraTurns < 0) {
                        this.extraTurns = 0;
                    }
                }

                // Phase 21 is set before this call, matching closeOffer.
                this.game.getBoard().finishTurn(this.extraHealth, this.extraTurns);
                // Item types 9, 7, 8 and 6 map to booster slots 2, 0, 1 and 3, the same mapping
                // tryPurchase sends to queueAction; other types, such as turns, health or tickets,
                // add no booster.
                type = this.offer.primaryType;
                if(type == 9) {
                    purchasePower(2, this.offer.amount);
                } else if(type == 7) {
                    purchasePower(0, this.offer.amount);
                } else if(type == 8) {
                    purchasePower(1, this.offer.amount);
                } else if(type == 6) {
                    purchasePower(3, this.offer.amount);
                }

                type = this.offer.secondaryType;
                if(type == 9) {
                    purchasePower(2, this.offer.secondAmount);
                } else if(type == 7) {
                    purchasePower(0, this.offer.secondAmount);
                } else if(type == 8) {
                    purchasePower(1, this.offer.secondAmount);
                } else if(type == 6) {
                    purchasePower(3, this.offer.secondAmount);
                }

                // Code 2 marks a health purchase and code 1 a turns purchase, keyed only on
                // whether any health remains after the clamp above.
                if(this.extraHealth > 0) {
                    GameState.noopBooster(2);
                } else {
                    GameState.noopBooster(1);
                }

                // The quantity reported is the adjusted amount after the clamps, not the amount
                // shown on the badges.
                if(this.extraHealth > 0) {
                    AnalyticsManager.getConfig("Coin Purchase").setTimeout(this.offer.count).addStringArg("Item", "health").addIntArg("Quantity", this.extraHealth).addIntArg("Cost", this.offer.count).addIntArg("Level", this.level + 1).addIntArg("Tournament", this.tournamentId).show();
                } else {
                    AnalyticsManager.getConfig("Coin Purchase").setTimeout(this.offer.count).addStringArg("Item", "turns").addIntArg("Quantity", this.extraTurns).addIntArg("Cost", this.offer.count).addIntArg("Level", this.level + 1).addIntArg("Tournament", this.tournamentId).show();
                }
            }

            // Setting accepted before finish makes the analytics event record "Accept".
            this.accepted = true;
            finish();
        }

        return 0;
    }

    @Override
    public final int onKey(int i, TouchEvent touchevent, TouchEvent touchevent1) {
        // The ids 80 and 70 are the red X and PLAY ON buttons built in buildLayout.
        if(!this.finished) {
            if(i == 80) {
                closeOffer();
            } else if(i == 70) {
                // Passing true lets a coin shortfall open the shop instead of doing nothing.
                tryPurchase(true);
            }
        }

        return 0;
    }

    @Override
    public final int onComplete(boolean b) {
        // Runs when the shop opened by tryPurchase reports back. It retries only on success and
        // only if coins now cover the price, and it passes false so a remaining shortfall cannot
        // open the shop again.
        if(!this.finished && b && (this.offer.count <= GameState.getCoinCount())) {
            tryPurchase(false);
        }

        return 0;
    }

    /**
     * game and rr must be non-null, since loadBonuses and layoutRewards dereference both. The
     * screen must be loaded before panel 10 and footer 1 are looked up, and loadBonuses must run
     * before layoutRewards because the layout reads the amounts it sets. The screen is pushed
     * last, and this is returned so calls can be chained.
     */
    public final OutOfHealthOffer setUp(BattleScreen game, RewardRule rr) {
        super.initScreen("Offers");
        this.offer = rr;
        this.game = game;
        this.prepareScreen();
        this.loadScreen();
        TutorialLayer.stopIfActive();
        this.panel = this.findContainer(10, false);
        this.footer = this.findWidget(1, false);
        this.panel.setTouchable(true);
        this.panel.slideIn("", 0.25F);
        this.footer.fadeIn("", 0.25F, false);
        SoundSettings.playSound("open_options_menu", 0, 0, false);
        this.loadBonuses();
        this.layoutRewards();
        // Starts the spin on spinner node 120, which stays hidden until setDetailsShown(true).
        WheelSpinTween.obtain(this.findNode(120, true), 1F, -1);
        this.outOfTurnsEffect = SoundManager.playNamed("out_of_turns", 0, 1F, 10, true, true);
        IconBarScene.showButton(80, true);
        IconBarScene.setBarVisibleStatic(false);
        ScreenManager.push(this);
        return this;
    }

    /**
     * Types with no icon, such as 4 and 5 (turns and health), give an empty string, which
     * layoutRewards uses to leave a bonus group hidden.
     */
    public final String getIconPath(int type) {
        return type == 6 ? "art/newitem_mulligan" : (type == 7 ? "art/newitem_swap" : (type == 8 ? "art/newitem_shuffle" : (type == 9 ? "art/newitem_sleep" : (type == 2 ? "art/tournaments/icon_tickets_med_blank" : ""))));
    }

    @Override
    public final int buildLayout() {
        Widget2 pe = this.getLandscapeRoot();
        // The seventh argument is the id later looked up by findContainer, findLabel, findNode and
        // onKey; for example, 10 is the panel, 22 the title, 70 PLAY ON, 72 its price, 80 close,
        // 115 the darkener and 120 the spinner.
        Widget2 page = Widget2.addRect(pe, 0, 0, 960, 640, 0, 1, 0);
        page.visible(false);
        page.alpha(0.3F);
        // A full-screen button behind the panel that takes taps so they do not reach the board
        // beneath.
        Widget2.addButton(pe, 0, 0, 960, 640, 0, 1, "", "", false, 0, false);
        Widget2 darkener = Widget2.addRect(pe, 0, 0, 960, 640, 0, 115, 0);
        darkener.visible(false);
        darkener.alpha(0.3F);
        Widget2 panel = Widget2.addTintedImage(pe, 0, 0, 460, 380, 126, 10, "art/panel", 0, 0.5F, 0.5F, 1, 1, 0xffffff);
        panel.visible(false);
        Widget2 panelshad = Widget2.addTintedImage(panel, 6, 6, 460, 380, 0, 11, "art/panel_shadow", 0, 0.5F, 0.5F, 1, 1, 0xffffff);
        panelshad.zOrder(-1);
        Widget2.addLabel(panel, 0, 27, 391, 40, 26, 22, "OUT OF HEALTH!", "hdr", 40, 0, 4, 0, false);
        Widget2.addImage(panel, -95, 45, 176, 134, 10, 21, "art/totem", -1, 0, 0, 1, 1);
        Widget2 specialBanner = Widget2.addImage(panel, 0, 65, 391, 62, 26, 20, "art/offer_banner", -1, 0, 0, 1, 1);
        Widget2.addLabel(specialBanner, 0, 0, 391, 62, 30, 20, "SPECIAL OFFER!", "hdr", 36, 0xffffff, 9, 0, false);
        // Badges 40/42 (turns, with counters 50/52 and captions 51/53) and 45/46 (health) are laid
        // out in pairs on either side of the "+" label 41. layoutRewards decides which of them are
        // shown.
        Widget2 offerTurnsA = Widget2.addImage(panel, -80, 132, 137, 137, 26, 40, "art/offer_turns", -1, 0, 0, 1, 1);
        Widget2.addLabel(offerTurnsA, -4, 0, 137, 137, 30, 40, "", "hdr", 40, 0xffffff, 9, 0, false);
        Widget2 turnCounterA= Widget2.addLabel(offerTurnsA, -4, -10, 100, 40, 30, 50, "", "hdr", 40, 0xffffff, 9, 0, false);
        turnCounterA.visible(false);
        Widget2.addLabel(offerTurnsA, -2, 15, 100, 20, 30, 51, "TURNS", "hdr", 18, 0xffffff, 9, 0, false).visible(false);
        Widget2 offerHealth = Widget2.addImage(panel, -102, 149, 179, 100, 26, 45, "art/offer_health", -1, 0, 0, 1, 1);
        offerHealth.visible(false);
        Widget2.addLabel(offerHealth, 75, 2, 104, 100, 14, 45, "", "hdr", 40, 0xffffff, 9, 1, false);
        Widget2.addLabel(panel, -3, 185, 30, 30, 26, 41, "+", "txt", 40, 0, 4, 0, false);
        Widget2 offerTurnsB = Widget2.addImage(panel, 80, 132, 137, 137, 26, 42, "art/offer_turns", -1, 0, 0, 1, 1);
        Widget2.addLabel(offerTurnsB, -4, 0, 137, 137, 30, 42, "", "hdr", 40, 0xffffff, 9, 0, false);
        Widget2.addLabel(offerTurnsB, -4, -10, 100, 40, 30, 52, "", "hdr", 40, 0xffffff, 9, 0, false).visible(false);
        Widget2.addLabel(offerTurnsB, -2, 15, 100, 20, 30, 53, "TURNS", "hdr", 18, 0xffffff, 9, 0, false).visible(false);
        Widget2 offerHealthB = Widget2.addImage(panel, 102, 149, 179, 100, 26, 46, "art/offer_health", -1, 0, 0, 1, 1);
        offerHealthB.visible(false);
        Widget2.addLabel(offerHealthB, 75, 2, 104, 100, 14, 46, "", "hdr", 40, 0xffffff, 9, 1, false);
        // Bonus groups 43 and 44 each hold icon 60, item count 61 and ticket count 62.
        Widget2 offerPanelB = Widget2.addGroup(panel, 102, 149, 100, 100, 26, 43);
        offerPanelB.visible(false);
        Widget2.addImage(offerPanelB, 0, 0, 100, 100, 0, 60, "", -1, 0, 0, 1, 1);
        Widget2.addLabel(offerPanelB, 0, 0, 100, 30, 20, 61, "", "hdr", 30, 0xffffff, 9, 2, false).visible(false);
        Widget2.addLabel(offerPanelB, 0, 0, 100, 30, 30, 62, "", "hdr", 30, 0xffffff, 9, 0, false).visible(false);
        Widget2 offerPanelA = Widget2.addGroup(panel, 152, 149, 100, 100, 26, 44);
        offerPanelA.visible(false);
        // The second bonus slot reuses the contents of the first one
        offerPanelA.copyFrom(offerPanelB, true);

        Widget2 playonbtn = Widget2.addButton(panel, 0, 30, 350, 80, 28, 70, "art/button_green", "button_1", true, 0, true);
        playonbtn.anchor(0.5F, 0.5F);
        Widget2.addLabel(playonbtn, 0, 2, 192, 80, 0, 70, "PLAY ON", "hdr", 32, 0xffffff, 9, 2, false);
        Widget2.addImage(playonbtn, 202, 20, 38, 38, 0, 71, "art/coin", -1, 0, 0, 1, 1);
        Widget2.addLabel(playonbtn, 240, 2, 100, 80, 0, 72, "", "hdr", 32, 0xffffff, 9, 1, false);
        Widget2 xbtn = Widget2.addButton(panel, -10, -10, 60, 60, 18, 80, "art/redx", "button_1", true, 0.25F, false);
        xbtn.anchor(0.5F, 0.5F);
        Widget2 spinner = Widget2.addImage(panel, 0, 0, 64, 64, 126, 120, "art/spinner2", -1, 0.5F, 0.5F, 1, 1);
        spinner.visible(false);
        // The portrait root repeats the backdrop and copies the landscape panel, so both
        // orientations share the same ids.
        Widget2 shop = this.getPortraitRoot();
        Widget2.addRect(shop, 0, 0, 640, 960, 0, 1, 0).visible(false).alpha(0.3F);
        Widget2.addButton(shop, 0, 0, 640, 960, 0, 1, "", "", false, 0, false);
        Widget2.addRect(shop, 0, 0, 640, 960, 0, 115, 0).visible(false).alpha(0.3F);
        Widget2 bg = Widget2.addTintedImage(shop, 0, 0, 460, 370, 126, 10, "art/panel", 0, 0.5F, 0.5F, 1, 1, 0xffffff);
        bg.visible(false);
        bg.copyFrom(panel, true);
        this.finishLayout(0.0F);
        return 0;
    }

    public final int setDetailsShown(boolean flag) {
        // Does nothing once finished or when the state is unchanged, so repeated calls do not
        // restart the fades.
        if(!this.finished && this.detailsShown != flag) {
            this.detailsShown = flag;
            // Input stays blocked while the purchase spinner is shown
            boolean boolVal = true;
            if(this.detailsShown) {
                this.findWidget(115, true).fadeIn("", 0.25F, false);
                boolVal = false;
            } else {
                this.findWidget(115, true).fadeOut("", 0.25F, false, false);
            }

            this.findNode(120, true).setVisible(this.detailsShown);
            this.setInputEnabled(boolVal);
        }

        return 0;
    }

    /**
     * On enough coins the purchase is queued and finishes later in onUpdate; otherwise the shop
     * opens only if shopScreen is true.
     */
    public final int tryPurchase(boolean shopScreen) {
        int outempItem = 0;
        int outsubt1 = 0;
        int outempItem2 = 0;
        int outsubt2 = 0;
        if(this.offer.count <= GameState.getCoinCount()) {
            this.purchasePending = true;
            // Each reward type maps to a booster slot: 9 to 2, 7 to 0, 8 to 1 and 6 to 3. Any
            // other type gives -1 with amount 0.
            int offertype1 = this.offer.primaryType;
            if(offertype1 == 9) {
                outempItem = this.offer.amount;
                outsubt1 = 2;
            } else if(offertype1 == 7) {
                outempItem = this.offer.amount;
                outsubt1 = 0;
            } else if(offertype1 == 8) {
                outempItem = this.offer.amount;
                outsubt1 = 1;
            } else if(offertype1 == 6) {
                outempItem = this.offer.amount;
                outsubt1 = 3;
            } else {
                outsubt1 = -1;
            }

            offertype1 = this.offer.secondaryType;
            if(offertype1 == 9) {
                outempItem2 = this.offer.secondAmount;
                outsubt2 = 2;
            } else if(offertype1 == 7) {
                outempItem2 = this.offer.secondAmount;
                outsubt2 = 0;
            } else if(offertype1 == 8) {
                outempItem2 = this.offer.secondAmount;
                outsubt2 = 1;
            } else if(offertype1 == 6) {
                outempItem2 = this.offer.secondAmount;
                outsubt2 = 3;
            } else {
                outsubt2 = -1;
            }

            // The price and ticket bonus are followed by slot and amount pairs for the primary and
            // secondary rewards.
            GameState.queueAction(this.offer.count, this.itemBonus, 0, outsubt1, outempItem, outsubt2, outempItem2, -1, 0, -1, 0);
            // Shows the spinner and blocks input until onUpdate sees the purchase done.
            this.setDetailsShown(true);
        } else if(shopScreen) {
            ShopScreen2 shop = new ShopScreen2();
            // The shop is asked only for the shortfall: a price of 50 with 30 coins requests 20.
            shop.setup(this.game, 1, this.offer.count - GameState.getCoinCount(), this);
        }

        return 0;
    }

    @Override
    public final ChainedSubtractorF getType() {
        return screen;
    }

    public final int loadBonuses() {
        // Defaults of 2 turns and 10 health hold unless config "more" holds at least two
        // comma-separated values, such as "3,15" giving 3 turns and 15 health. A value that is not
        // a number makes parseInt throw NumberFormatException.
        this.extraTurns = 2;
        this.extraHealth = 10;
        String offersData = AnalyticsManager.getStringConfig("more", "");
        if(offersData.length() != 0) {
            String[] parts = StringUtils.split(offersData, ",");
            if(StringUtils.arrayLength(parts) >= 2) {
                this.extraTurns = Integer.parseInt(parts[0].trim());
                this.extraHealth = Integer.parseInt(parts[1].trim());
            }
        }

        // A nonzero out-of-moves flag makes this a turns offer, with health zeroed; otherwise it
        // is a health offer, with turns zeroed.
        if(this.game.getBoard().getOutOfMovesFlag() != 0) {
            this.extraHealth = 0;
        } else {
            this.extraTurns = 0;
        }

        // Taken before bonuses: in a turns offer with primary type 4 and amount 3, grantedTurns
        // stays 2 while extraTurns becomes 5.
        this.grantedTurns = this.extraTurns;
        this.grantedHealth = this.extraHealth;
        if(this.offer.primaryType == 4) {
            // A bonus of the wrong kind is dropped; for example, bonus turns are not added to a
            // health offer.
            if(this.extraTurns > 0) {
                this.extraTurns += this.offer.amount;
            }
        } else if(this.offer.primaryType == 5) {
            if(this.extraHealth > 0) {
                this.extraHealth += this.offer.amount;
            }
        } else if(this.offer.primaryType == 2) {
            this.itemBonus += this.offer.amount;
        }

        if(this.offer.secondaryType == 4) {
            if(this.extraTurns > 0) {
                this.extraTurns += this.offer.secondAmount;
            }
        } else if(this.offer.secondaryType == 5) {
            if(this.extraHealth > 0) {
                this.extraHealth += this.offer.secondAmount;
            }
        } else if(this.offer.secondaryType == 2) {
            this.itemBonus += this.offer.secondAmount;
        }

        // Outside tournaments, level is the level data's index.
        if(this.game.getTournament() != null) {
            this.tournamentId = 1;
            this.level = -1;
        } else {
            this.level = this.game.getLevelData().index;
        }

        return 0;
    }

    @Override
    public final boolean onBackPressed() {
        this.closeOffer();
        return true;
    }

    public final int layoutRewards() {
        // Otherwise the title keeps "OUT OF HEALTH!".
        if(this.game.getBoard().getOutOfMovesFlag() != 0) {
            this.panel.findText(22, true).setText("OUT OF TURNS!");
        }

        // A secondary type of 0 means a single-reward offer.
        if(this.offer.secondaryType == 0) {
            // Bonus turns: base turns go on the left badge through counter 50, and the bonus
            // amount goes on the right badge through counter 52.
            if(this.offer.primaryType == 4) {
                this.findLabel(40, true).setVisible(false);
                this.findLabel(50, true).setVisible(true);
                Widget tn = this.findLabel(50, true);
                StringBuilder sb = new StringBuilder();
                sb.append("+");
                sb.append(String.valueOf(this.grantedTurns));
                tn.setText(sb.toString());
                this.findLabel(51, true).setVisible(true);
                this.findLabel(42, true).setVisible(false);
                this.findLabel(52, true).setVisible(true);
                tn = this.findLabel(52, true);
                sb = new StringBuilder();
                sb.append("+");
                sb.append(String.valueOf(this.offer.amount));
                tn.setText(sb.toString());
                this.findLabel(53, true).setVisible(true);
            } else if(this.offer.primaryType == 5) {
                this.findNode(45, true).setVisible(true);
                this.findNode(46, true).setVisible(true);
                this.findNode(40, true).setVisible(false);
                this.findNode(42, true).setVisible(false);
                Widget tn = this.findLabel(45, true);
                StringBuilder sb = new StringBuilder();
                sb.append("+");
                sb.append(String.valueOf(this.grantedHealth));
                tn.setText(sb.toString());
                tn = this.findLabel(46, true);
                sb = new StringBuilder();
                sb.append("+");
                sb.append(String.valueOf(this.offer.amount));

                tn.setText(sb.toString());
            } else if(this.offer.primaryType == 6 || this.offer.primaryType == 7 || this.offer.primaryType == 8 || this.offer.primaryType == 9 || this.offer.primaryType == 2) {
                if(this.grantedTurns > 0) {
                    this.findLabel(40, true).setVisible(false);
                    this.findLabel(50, true).setVisible(true);
                    Widget tn = this.findLabel(50, true);
                    StringBuilder sb = new StringBuilder();
                    sb.append("+");
                    sb.append(String.valueOf(this.grantedTurns));

                    tn.setText(sb.toString());
                    this.findLabel(51, true).setVisible(true);
                }

                if(this.grantedHealth > 0) {
                    this.findNode(45, true).setVisible(true);
                    this.findNode(45, true).shift(-0.1F, 0);
                    this.findNode(40, true).setVisible(false);
                    Widget tn = this.findLabel(45, true);
                    StringBuilder sb = new StringBuilder();
                    sb.append("+");
                    sb.append(String.valueOf(this.extraHealth));
                    tn.setText(sb.toString());
                }

                this.findLabel(41, true).shift(-1.0F, 0);
                this.findNode(42, true).setVisible(false);
                Widget bonusA = this.findGroup(43, true);
                bonusA.setVisible(true);
                bonusA.findImage(60, true).setImage(this.getIconPath(this.offer.primaryType));
                // Tickets use the count label 62 and items use 61, so each keeps its own styling.
                if(this.offer.primaryType == 2) {
                    bonusA.findText(62, true).setText(String.valueOf(this.offer.amount));
                    bonusA.findText(62, true).setVisible(true);
                } else {
                    bonusA.findText(61, true).setText(String.valueOf(this.offer.amount));
                    bonusA.findText(61, true).setVisible(true);
                }
            }
        } else {
            // With two rewards, the left badge shows the base turns or health, and up to two item
            // groups fill the right side.
            if(this.extraTurns > 0) {
                this.findNode(40, true).shift(0.1F, 0);
                this.findLabel(40, true).setVisible(false);
                this.findLabel(50, true).setVisible(true);
                Widget tn = this.findLabel(50, true);
                StringBuilder sb = new StringBuilder();
                sb.append("+");
                sb.append(String.valueOf(this.grantedTurns));

                tn.setText(sb.toString());
                this.findLabel(51, true).setVisible(true);
            } else {
                this.findNode(45, true).setVisible(true);
                this.findNode(40, true).setVisible(false);
                Widget tn = this.findLabel(45, true);
                StringBuilder sb = new StringBuilder();
                sb.append("+");
                sb.append(String.valueOf(this.extraHealth));
                tn.setText(sb.toString());
            }

            this.findNode(42, true).setVisible(false);
            String bonusTurnsIcon = this.getIconPath(this.offer.primaryType);
            String bonusHealthIcon = this.getIconPath(this.offer.secondaryType);
            Widget bonusA = this.findGroup(43, true);
            Widget bonusB = this.findGroup(44, true);
            // A group is only shown for a reward type that has an icon, so turn or health bonuses
            // here add no group.
            if(bonusTurnsIcon.length() != 0) {
                bonusA.findImage(60, true).setImage(bonusTurnsIcon);
                bonusA.setVisible(true);
                if(this.offer.primaryType == 2) {
                    bonusA.findText(62, true).setText(String.valueOf(this.offer.amount));
                    bonusA.findText(62, true).setVisible(true);
                } else {
                    bonusA.findText(61, true).setText(String.valueOf(this.offer.amount));
                    bonusA.findText(61, true).setVisible(true);
                }
            }

            if(bonusHealthIcon.length() != 0) {
                bonusB.findImage(60, true).setImage(bonusHealthIcon);
                bonusB.setVisible(true);
                if(this.offer.secondaryType == 2) {
                    bonusB.findText(62, true).setText(String.valueOf(this.offer.secondAmount));
                    bonusB.findText(62, true).setVisible(true);
                } else {
                    bonusB.findText(61, true).setText(String.valueOf(this.offer.secondAmount));
                    bonusB.findText(61, true).setVisible(true);
                }
            }

            // With both groups shown, group 43 is shifted to make room. Otherwise the "+" label is
            // moved instead.
            if(bonusTurnsIcon.length() != 0 && bonusHealthIcon.length() != 0) {
                bonusA.shift(0.5F, 0);
            } else {
                this.findLabel(41, true).shift(-1.5F, 0);
            }
        }

        // Price label on the PLAY ON button.
        this.findLabel(72, true).setText(String.valueOf(this.offer.count));
        return 0;
    }

    public final int dispose() {
        this.setInputEnabled(false);
        this.panel.slideOut("", 0.25F);
        this.footer.fadeOut("", 0.25F, false, false);
        // The looping sound is recycled and the reference cleared, so this block runs once.
        if(this.outOfTurnsEffect != null) {
            this.outOfTurnsEffect.isActive();
            this.outOfTurnsEffect.recycle();
            this.outOfTurnsEffect = null;
        }

        // Restores the icon bar that setUp hid and the button it changed.
        IconBarScene.setBadge(80, true);
        IconBarScene.refreshBar();
        return 0;
    }

    public final int finish() {
        // Guarded so the analytics event and dispose run once, even if the accept and cancel paths
        // both reach here.
        if(!this.finished) {
            String action = this.accepted ? "Accept" : "Cancel";
            AnalyticsManager.getConfig("Offer").setTimeout(0.0F).addStringArg("Offer", this.offer.describe("Continue")).addStringArg("Action", action).addIntArg("Level", this.level + 1).addIntArg("Cost", this.offer.count).show();
            this.dispose();
            // Set after dispose so onUpdate begins waiting on the footer fade that dispose just
            // started.
            this.finished = true;
        }

        return 0;
    }

    public final int closeOffer() {
        // Sets phase 21 like the accept path in onItem; finish then logs "Cancel" unless the offer
        // was already accepted.
        if(this.game != null && this.game.getBoard() != null) {
            this.game.setPhase(21);
            this.game.getBoard().hasShape(25);
        }

        this.finish();
        return 0;
    }
}
