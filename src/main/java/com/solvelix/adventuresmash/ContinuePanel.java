/*
 * Shows a continue offer when a battle runs short of health or turns, and lets the player pay
 * coins, watch a video, take a free first-chapter continue or give up. The begin method works out
 * how much health and how many turns the board needs, builds the panel, fills its badges and
 * texts, and shows the screen. Button, shop and item callbacks then run the chosen path; coin
 * purchases and video results are polled in tick. The static continueOpen flag keeps a second
 * panel from opening. Once actionDone is set, input is ignored and tick closes the screen when the
 * panel animation ends.
 */
package com.solvelix.adventuresmash;

/**
 * Serves as a button handler, the shop completion callback (onComplete) and an item callback
 * (onItem). It reads the owning BattleScreen and changes its phase and board.
 */
class ContinuePanel extends BaseScreen implements BoolCallbackAlt, ItemCallback
{
    /**
     * Stays null when begin hands off to an offer screen instead.
     */
    BattleScreen level = null;
    /**
     * Set to -1 for tournaments, so analytics, which send levelIndex + 1, report level 0 there.
     */
    int levelIndex = 0;
    /**
     * Amount added to the board on a paid or free continue; 0 means this resource is not short.
     */
    int healthNeeded = 0;
    int turnsNeeded = 0;
    boolean videoOffered = false;
    /**
     * Free first-chapter mode: the close and paid buttons are hidden, only button 37 is shown, and
     * back is refused.
     */
    boolean optionsShown = false;
    Widget panel = null;
    int coinCost = 0;
    SoundInstance outOfTurnsAnim = null;
    /**
     * Once true, onButton returns at once, and tick closes the screen after the panel animation
     * ends.
     */
    boolean actionDone = false;
    /**
     * Set when a coin spend is queued. Cleared in tick once GameState reports the boost as done.
     */
    boolean purchasePending = false;
    boolean waitingForAd = false;
    /**
     * Seconds left to wait for the ad platform before giving up and giving input back.
     */
    float countdown = 0.0f;
    /**
     * Static, so it covers every instance. It is cleared in tick and in onClose.
     */
    static boolean continueOpen = false;
    
    public final ContinuePanel begin(final BattleScreen battleScreen) {
        super.setScreenName("Continue");
        RewardRule offer;
        // An offer found here takes over completely: this screen is discarded, and the fields keep
        // their defaults.
        if ((offer = OfferManager.findOffer(battleScreen)) != null) {
            new OutOfHealthOffer().setUp(battleScreen, offer);
            ScreenManager.discard(this);
            return this;
        }
        this.level = battleScreen;
        if (battleScreen.getTournament() == null) {
            this.levelIndex = battleScreen.getLevelData().index;
        }
        else {
            this.levelIndex = -1;
        }
        // If a panel is already open, begin returns without building or showing anything.
        if (!ContinuePanel.continueOpen) {
            ContinuePanel.continueOpen = true;
            // "more" config holds "<turns>,<health>"
            final String config = AnalyticsManager.getStringConfig("more", "");
            int extraTurns;
            int extraHealth;
            String[] split;
            // Both values must be present. Integer.parseInt throws NumberFormatException if a
            // trimmed part is not a whole number.
            if (config.length() != 0 && StringUtils.arrayLength(split = StringUtils.split(config, ",")) >= 2) {
                extraTurns = Integer.parseInt(split[0].trim());
                extraHealth = Integer.parseInt(split[1].trim());
            }
            else {
                extraTurns = 2;
                extraHealth = 10;
            }
            if (battleScreen.getLevelData().combatMode) {
                // Only combat levels compute health. Example: extraHealth 10 and counter health 3
                // give 7; counter health 12 gives -2, which is clamped to 0.
                this.healthNeeded = extraHealth;
                this.healthNeeded -= battleScreen.getBoard().getCounters()[0].getHealth();
                if (this.healthNeeded < 0) {
                    this.healthNeeded = 0;
                }
            }
            // A turn limit of -1 leaves turnsNeeded at 0. Example: extraTurns 2 and 0 remaining
            // moves give 2.
            if (battleScreen.getLevelData().turnLimit != -1) {
                this.turnsNeeded = extraTurns;
                this.turnsNeeded -= battleScreen.getBoard().getRemainingMoves2();
                if (this.turnsNeeded < 0) {
                    this.turnsNeeded = 0;
                }
            }
            // A video is offered only if at least one of the two amounts is zero, so both
            // resources being short rules it out.
            if (PlatformBridge.isRunning() && battleScreen.isVisible() && (this.healthNeeded == 0 || this.turnsNeeded == 0)) {
                this.videoOffered = true;
            }
            // The first-chapter flag is used up here, and the video is turned off for the free
            // option.
            if (GameState.isFirstChapterAvailable() && battleScreen.getBoard().isFirstChapter()) {
                GameState.clearFirstChapter();
                this.videoOffered = false;
                this.optionsShown = true;
            }
            // Widget must be built after videoOffered and the needed amounts are final, because
            // the panel height and the video group depend on them.
            this.buildPanel();
            this.initLayout();
            TutorialLayer.stopIfActive();
            // Id 11 is the panel built in buildPanel. It is hidden first so showAnimated can play
            // its entrance.
            this.panel = this.widget(11, false);
            this.panel.setVisible(false);
            this.panel.showAnimated("", 0.25f);
            this.overlay(10, false).fadeIn("", 0.25f, false);
            // If both resources are short, the side-by-side badges 34 and 33 are used; otherwise
            // the single health badge 32 or turns badge 31 is shown.
            if (this.healthNeeded != 0 && this.turnsNeeded != 0) {
                this.panel.group(34, false).setVisible(true);
                this.panel.group(33, false).setVisible(true);
                this.panel.group(34, false).label(35, false).setText("+" + String.valueOf(this.healthNeeded));
                this.panel.group(33, false).label(35, false).setText("+" + String.valueOf(this.turnsNeeded));
                this.panel.label(20, false).setText("OUT OF TURNS & HEALTH!");
            }
            else if (this.healthNeeded != 0) {
                this.panel.group(32, false).setVisible(true);
                this.panel.group(32, false).label(35, false).setText("+" + String.valueOf(this.healthNeeded));
                this.panel.label(20, false).setText("OUT OF HEALTH!");
            }
            else if (this.turnsNeeded != 0) {
                this.panel.group(31, false).setVisible(true);
                this.panel.group(31, false).label(35, false).setText("+" + String.valueOf(this.turnsNeeded));
                this.panel.label(20, false).setText("OUT OF TURNS!");
            }
            // The text matches what watchVideo grants: 5 health if health is short, otherwise 1
            // turn.
            if (this.videoOffered) {
                if (this.healthNeeded != 0) {
                    this.panel.label(60, true).setText("Watch a video for 5 health?");
                }
                else {
                    this.panel.label(60, true).setText("Watch a video for 1 turn?");
                }
            }
            // The config default is 0, so without a config the paid continue costs no coins.
            this.coinCost = AnalyticsManager.getIntConfig("continue", 0);
            if (this.optionsShown) {
                this.button(40, true).setVisible(false);
                this.button(30, true).setVisible(false);
                this.button(37, true).setVisible(true);
                this.panel.label(38, true).setText(String.valueOf(this.coinCost));
                SoundSettings.playSound("open_options_menu", 0, 0, false);
            }
            else {
                // Kept in a field so stopAnim can stop and recycle the looping sound on any exit
                // path.
                this.outOfTurnsAnim = SoundManager.playNamed("out_of_turns", 0, 1.0f, 10, true, true);
                this.panel.label(36, true).setText(String.valueOf(this.coinCost));
            }
            ScreenManager.show(this);
        }
        return this;
    }
    
    /**
     * Builds matching landscape and portrait trees that use the same ids, so id lookups work in
     * either orientation. The portrait panel clones the children of the landscape panel node, so
     * anything added to panelNode before that clone appears in both trees.
     */
    public final int buildPanel() {
        final Widget2 landscape = this.landscapeRoot();
        float panelWidth;
        if (0 != 0 && this.turnsNeeded != 0) {
            panelWidth = 590.0f;
        }
        else {
            panelWidth = 420.0f;
        }
        float panelHeight;
        // The extra 110 leaves room for the video group. Example: with a video offered, the height
        // is 405.
        if (this.videoOffered) {
            panelHeight = 295.0f + 110.0f;
        }
        else {
            panelHeight = 295.0f;
        }
        // Id 10 is the dimming overlay faded in by begin. Id 50 is the overlay shown while a coin
        // purchase is pending. Both start hidden at 0.3 alpha.
        Widget2.addRect(landscape, 0.0f, 0.0f, 960.0f, 640.0f, 0, 10, 0).alpha(0.3f).visible(false);
        Widget2.addRect(landscape, 0.0f, 0.0f, 960.0f, 640.0f, 0, 50, 0).alpha(0.3f).visible(false);
        final Widget2 panelNode = Widget2.addTintedImage(landscape, 0.0f, this.level.getSpeed(), panelWidth, panelHeight, 126, 11, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).visible(false);
        Widget2.addTintedImage(panelNode, 6.0f, 6.0f, panelWidth, panelHeight, 30, 12, "art/panel_shadow", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).depth(-1);
        Widget2.addButton(panelNode, -10.0f, -10.0f, 60.0f, 60.0f, 18, 40, "art/redx", "button_1", true, 0.25f, false).pivot(0.5f, 0.5f);
        Widget2.addLabel(panelNode, 0.0f, 30.0f, 450.0f, 40.0f, 24, 20, "", "hdr", 40.0f, 0, 4, 0, false);
        // Health badge id 32 and turns badge id 31 each hold a label with id 35, which begin fills
        // with "+amount".
        final Widget2 healthBadge = Widget2.addImage(panelNode, 0.0f, 78.0f, 100.0f, 100.0f, 26, 32, "art/more", -1, 0.0f, 0.0f, 1.0f, 1.0f).visible(false);
        Widget2.addImage(healthBadge, 0.0f, 0.0f, 99.0f, 48.0f, 30, 1, "art/health", -1, 0.0f, 0.0f, 1.0f, 1.0f);
        Widget2.addLabel(healthBadge, 22.0f, 1.0f, 64.0f, 64.0f, 30, 35, "", "hdr", 24.0f, 16777215, 9, 0, false);
        final Widget2 turnsBadge = Widget2.addImage(panelNode, 0.0f, 78.0f, 100.0f, 100.0f, 26, 31, "art/more", -1, 0.0f, 0.0f, 1.0f, 1.0f).visible(false);
        Widget2.addImage(turnsBadge, 2.0f, 1.0f, 127.0f, 62.0f, 30, 1, "art/hud_center", -1, 0.0f, 0.0f, 1.0f, 1.0f);
        Widget2.addLabel(turnsBadge, -3.0f, 4.0f, 100.0f, 100.0f, 30, 35, "", "hdr", 32.0f, 16777215, 2, 0, false);
        // combined badges shown when both health and turns ran out
        Widget2.addImage(panelNode, -50.0f, 78.0f, 100.0f, 100.0f, 26, 34, "art/more", -1, 0.0f, 0.0f, 1.0f, 1.0f).visible(false).cloneChildren(healthBadge, true);
        Widget2.addImage(panelNode, 50.0f, 78.0f, 100.0f, 100.0f, 26, 33, "art/more", -1, 0.0f, 0.0f, 1.0f, 1.0f).visible(false).cloneChildren(turnsBadge, true);
        if (this.videoOffered) {
            // This group exists only when a video is offered. begin looks up label 60 only in that
            // case.
            final Widget2 videoGroup = Widget2.addGroup(panelNode, 0.0f, 265.0f, 350.0f, 110.0f, 26, 60);
            Widget2.addLabel(videoGroup, 0.0f, 0.0f, 250.0f, 30.0f, 26, 0, "OR", "hdr", 30.0f, 0, 4, 0, false);
            Widget2.addRect(videoGroup, 25.0f, 14.0f, 100.0f, 2.0f, 10, 1, 0);
            Widget2.addRect(videoGroup, 25.0f, 14.0f, 100.0f, 2.0f, 18, 2, 0);
            Widget2.addLabel(Widget2.addButton(videoGroup, 0.0f, 0.0f, 350.0f, 80.0f, 28, 60, "art/button_2", "button_1", true, 0.0f, true).pivot(0.5f, 0.5f), 0.0f, 0.0f, 300.0f, 100.0f, 30, 60, "Watch a video for 1 turn?", "hdr", 22.0f, 16777215, 9, 0, true);
        }
        Widget2.addImage(panelNode, -227.0f, 190.0f, 128.0f, 100.0f, 122, 70, "art/totem", -1, 0.0f, 0.0f, 1.0f, 1.0f);
        // Paid continue button id 30. Label 36 shows coinCost.
        final Widget2 playButton = Widget2.addButton(panelNode, 0.0f, 185.0f, 350.0f, 80.0f, 26, 30, "art/button_green", "button_1", true, 0.0f, true).pivot(0.5f, 0.5f);
        Widget2.addLabel(playButton, 0.0f, 2.0f, 192.0f, 80.0f, 0, 30, "PLAY ON", "hdr", 32.0f, 16777215, 9, 2, false);
        Widget2.addImage(playButton, 202.0f, 20.0f, 38.0f, 38.0f, 0, 36, "art/coin", -1, 0.0f, 0.0f, 1.0f, 1.0f);
        Widget2.addLabel(playButton, 240.0f, 2.0f, 100.0f, 80.0f, 0, 36, "", "hdr", 32.0f, 16777215, 9, 1, false);
        // Free continue button id 37. It shows the price struck through (id 38) and a FREE! label
        // (id 39).
        final Widget2 freeButton = Widget2.addButton(panelNode, 0.0f, 185.0f, 350.0f, 80.0f, 26, 37, "art/button_green", "button_1", true, 0.0f, true).pivot(0.5f, 0.5f).visible(false);
        Widget2.addLabel(freeButton, 0.0f, 2.0f, 192.0f, 80.0f, 0, 37, "PLAY ON", "hdr", 32.0f, 16777215, 9, 2, false);
        // red line drawn across the regular coin price
        Widget2.addRect(Widget2.addImage(freeButton, 222.0f, 16.0f, 22.0f, 22.0f, 0, 38, "art/coin", -1, 0.0f, 0.0f, 1.0f, 1.0f).depth(1), -4.0f, 0.0f, 74.0f, 2.0f, 14, 38, 16711680);
        Widget2.addLabel(freeButton, 240.0f, -11.0f, 100.0f, 20.0f, 14, 38, "", "hdr", 20.0f, 16777215, 9, 1, false);
        Widget2.addLabel(freeButton, 216.0f, 12.0f, 100.0f, 20.0f, 14, 39, "FREE!", "hdr", 24.0f, 16777215, 9, 1, false);
        // Spinner id 51 is shown while a coin purchase is pending.
        Widget2.addImage(panelNode, 0.0f, 0.0f, 64.0f, 64.0f, 126, 51, "art/spinner2", -1, 0.5f, 0.5f, 1.0f, 1.0f).visible(false);
        final Widget2 portrait = this.portraitRoot();
        Widget2.addRect(portrait, 0.0f, 0.0f, 640.0f, 960.0f, 0, 10, 0).alpha(0.3f).visible(false);
        Widget2.addRect(portrait, 0.0f, 0.0f, 640.0f, 960.0f, 0, 50, 0).alpha(0.3f).visible(false);
        Widget2.addTintedImage(portrait, 0.0f, this.level.getSpeed(), panelWidth, panelHeight, 126, 11, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).visible(false).cloneChildren(panelNode, true);
        Widget2.addImage(panelNode, 0.0f, 0.0f, 64.0f, 64.0f, 126, 51, "art/spinner2", -1, 0.5f, 0.5f, 1.0f, 1.0f).visible(false);
        this.refreshLayout(0.0f);
        return 0;
    }
    
    @Override
    public final int onItem(final int itemId, final StoreProduct source, final String text) {
        if (itemId == 0) {
            this.setInputEnabled(false);
            this.stopAnim();
            GameState.clearFirstChapter();
            this.panel.hideAnimated("", 0.25f);
            this.overlay(10, false).fadeOut("", 0.25f, false, false);
            this.level.setActorOverlay(0, "", -1.0f);
            this.level.setPhase(21);
            this.level.getBoard().finishTurn(this.healthNeeded, this.turnsNeeded);
            // Booster type 2 is logged when health was short, otherwise type 1.
            if (this.healthNeeded > 0) {
                GameState.noopBooster(2);
            }
            else {
                GameState.noopBooster(1);
            }
            int tournament;
            if (this.level != null && this.level.getTournament() != null) {
                tournament = 1;
            }
            else {
                tournament = 0;
            }
            // This is logged only when a video was offered, so it records that the video was
            // passed over for a purchase.
            if (this.videoOffered) {
                AnalyticsManager.getConfig("TurnVideo").addStringArg("Action", "Purchase").addIntArg("Level", this.levelIndex + 1).addIntArg("Tournament", tournament).show();
            }
            if (this.healthNeeded > 0) {
                // The coin cost is logged with the quantity of health if health was short,
                // otherwise with the quantity of turns.
                AnalyticsManager.getConfig("Coin Purchase").setTimeout(this.coinCost).addStringArg("Item", "health").addIntArg("Quantity", this.healthNeeded).addIntArg("Cost", this.coinCost).addIntArg("Level", this.levelIndex + 1)
                        .addIntArg("Tournament", tournament).show();
            }
            else {
                AnalyticsManager.getConfig("Coin Purchase").setTimeout(this.coinCost).addStringArg("Item", "turns").addIntArg("Quantity", this.turnsNeeded).addIntArg("Cost", this.coinCost).addIntArg("Level", this.levelIndex + 1)
                        .addIntArg("Tournament", tournament).show();
            }
            this.actionDone = true;
        }
        return 0;
    }
    
    @Override
    public final int onButton(final int buttonId, final TouchEvent touchEvent, final TouchEvent touchEvent2) {
        if (this.actionDone) {
            return 0;
        }
        if (buttonId == 40) {
            if (this.actionDone) {
                return 0;
            }
            this.setInputEnabled(false);
            this.stopAnim();
            this.panel.fadeOut("", 0.25f, false, false);
            this.overlay(10, false).fadeOut("", 0.25f, false, false);
            // The board is only touched if it still exists, because tick also calls this path when
            // the level or board has gone away.
            if (this.level != null && this.level.getBoard() != null) {
                this.level.setPhase(21);
                this.level.getBoard().hasShape(25);
            }
            int tournament;
            if (this.level == null || this.level.getTournament() == null) {
                tournament = 0;
            }
            else {
                tournament = 1;
            }
            if (this.videoOffered) {
                AnalyticsManager.getConfig("TurnVideo").addStringArg("Action", "Cancelled").addIntArg("Level", this.levelIndex + 1).addIntArg("Tournament", tournament).show();
            }
            this.actionDone = true;
        }
        else if (buttonId == 37) {
            if (this.actionDone) {
                return 0;
            }
            // The free continue adds both needed amounts without any coin charge or analytics.
            this.level.setActorOverlay(0, "", -1.0f);
            this.level.setPhase(21);
            this.level.getBoard().finishTurn(this.healthNeeded, this.turnsNeeded);
            this.setInputEnabled(false);
            this.panel.hideAnimated("", 0.25f);
            this.overlay(10, false).fadeOut("", 0.25f, false, false);
            this.actionDone = true;
        }
        else if (buttonId == 30) {
            if (this.actionDone) {
                return 0;
            }
            this.stopAnim();
            // Example: a cost of 9 with 4 coins opens the shop asking for 5 more; onComplete then
            // retries the purchase.
            if (this.coinCost <= GameState.getCoinCount()) {
                this.purchasePending = true;
                GameState.queueAction(this.coinCost, 0, 0, -1, 0, -1, 0, -1, 0, -1, 0);
                this.overlay(50, true).fadeIn("", 0.25f, false);
                this.image(51, true).setVisible(true);
                this.setInputEnabled(false);
            }
            else {
                new ShopScreen2().setup(this.level, 1, this.coinCost - GameState.getCoinCount(), this);
            }
        }
        else if (buttonId == 60) {
            // Sound stays paused while the ad runs and is resumed on every exit path in tick.
            SoundManager.setPaused(true);
            // A false result resumes sound at once and leaves the panel usable.
            if (PlatformBridge.registerCloseCallback(null)) {
                GameState.resetIdleMark();
                this.waitingForAd = true;
                this.countdown = 1.0f;
                this.setInputEnabled(false);
            }
            else {
                SoundManager.setPaused(false);
            }
        }
        return 0;
    }
    
    @Override
    public final int onComplete(final boolean success) {
        if (!this.actionDone && success && this.coinCost <= GameState.getCoinCount()) {
            this.purchasePending = true;
            GameState.queueAction(this.coinCost, 0, 0, -1, 0, -1, 0, -1, 0, -1, 0);
            this.overlay(50, true).fadeIn("", 0.25f, false);
            this.image(51, true).setVisible(true);
            this.setInputEnabled(false);
        }
        return 0;
    }
    
    /**
     * Safe to call repeatedly: the field is nulled after recycling.
     */
    public final int stopAnim() {
        if (this.outOfTurnsAnim != null) {
            this.outOfTurnsAnim.isActive();
            this.outOfTurnsAnim.recycle();
            this.outOfTurnsAnim = null;
        }
        return 0;
    }
    
    @Override
    public final int tick(final float delta) {
        // If the board leaves mode 16, or the level or board is gone, before the player acts, this
        // acts as a press of close button 40.
        if (!this.actionDone && (this.level == null || this.level.getBoard() == null || this.level.getBoard().getMode() != 16)) {
            this.onButton(40, null, null);
        }
        else if (this.actionDone && !this.panel.isAnimating(0)) {
            ScreenManager.close(this, true);
            ContinuePanel.continueOpen = false;
        }
        else {
            // Ad polling. If isEnabled, the reward is granted. If isVisible, the wait is
            // cancelled. Otherwise the one-second countdown runs down and then cancels.
            if (this.waitingForAd && !PlatformBridge.isSoundOff()) {
                if (PlatformBridge.isEnabled()) {
                    SoundManager.setPaused(false);
                    this.watchVideo();
                    PlatformBridge.registerCallbackE(null);
                    this.waitingForAd = false;
                }
                else if (PlatformBridge.isVisible()) {
                    SoundManager.setPaused(false);
                    PlatformBridge.registerCallbackE(null);
                    this.setInputEnabled(true);
                    this.waitingForAd = false;
                }
                else {
                    this.countdown -= delta;
                    if (this.countdown <= 0.0f) {
                        SoundManager.setPaused(false);
                        PlatformBridge.registerCallbackE(null);
                        this.setInputEnabled(true);
                        this.waitingForAd = false;
                    }
                }
            }
            // When the queued spend finishes, the spinner and overlay are cleared, and the
            // continue is granted if isNotBoost is true. Otherwise a failure dialog is shown.
            if (this.purchasePending && GameState.isBoostDone()) {
                this.purchasePending = false;
                if (!this.actionDone) {
                    AnimUtil.fade(this.overlay(50, false), 0.0f, 0.25f, 2);
                    this.image(51, true).setVisible(false);
                    this.setInputEnabled(true);
                }
                if (GameState.isNotBoost()) {
                    this.onItem(0, null, "");
                }
                else if (!this.actionDone) {
                    new YesNoScene().setup("Failed to contact store", "OKAY", -1, "", -1);
                }
            }
        }
        return 0;
    }
    
    @Override
    public final int onClose() {
        ContinuePanel.continueOpen = false;
        return 0;
    }
    
    @Override
    public final boolean onBack() {
        if (this.optionsShown) {
            SoundSettings.playSound("invalid_move", 0, 0, false);
            this.button(37, true).shake("", 0.1f, 0.05f);
        }
        else if (!this.waitingForAd) {
            this.onButton(40, null, null);
        }
        return true;
    }
    
    /**
     * Grants the video reward, which is fixed amounts rather than healthNeeded or turnsNeeded. It
     * takes the battle out of suspension and hides the panel.
     */
    public final int watchVideo() {
        if (!this.actionDone) {
            this.level.setSuspended(false);
            this.level.setActorOverlay(0, "", -1.0f);
            this.level.setPhase(21);
            if (this.healthNeeded != 0) {
                this.level.getBoard().finishTurn(5, 0);
            }
            else {
                this.level.getBoard().finishTurn(0, 1);
            }
            this.stopAnim();
            this.panel.hideAnimated("", 0.25f);
            this.overlay(10, false).fadeOut("", 0.25f, false, false);
            int tournament;
            if (this.level == null || this.level.getTournament() == null) {
                tournament = 0;
            }
            else {
                tournament = 1;
            }
            AnalyticsManager.getConfig("TurnVideo").addStringArg("Action", "Watched").addIntArg("Level", this.levelIndex + 1).addIntArg("Tournament", tournament).show();
            this.actionDone = true;
        }
        return 0;
    }
}
