package com.solvelix.adventuresmash;

class BattleScreen extends BaseScreen implements GameHost, Countable, IntMapper {
    static int count;
    Overlay overlay = null;
    ScreenHandle handle = null;
    int moveCount = 0;
    int levelIndex = 0;
    PowerInfo powerInfo = null;
    String caption = "";
    int chapterBonus = 0;
    boolean finished = false;
    int levelNumber = 0;
    LevelState level = null;
    boolean active = false;
    int instanceId = 0;
    GameBoard2 board2 = null;
    EffectList bannerEffects = new EffectList().init();
    EffectList particleEffects = new EffectList().init();
    Widget cursor = null;
    float elapsed = 0.0F;
    int tileIndex = -1;
    float cameraY = 0.0F;
    int hoverSlot = -1;
    float originX = 0.0F;
    float originY = 0.0F;
    Widget enemyHealthBar = null;
    TileBoard board = null;
    EffectTrack[] effects = new EffectTrack[0];
    int resourceBase = 0;
    int[] comboCount = new int[2];
    Widget pointer = null;
    int state = 0;
    int pendingSlot = -1;
    int[] powerIds = new int[3];
    Gear abilityText = null;
    Gear activeAbility = null;
    boolean resultShown = false;
    int doubleHitFlag = 0;
    boolean[] portraitHighlighted = new boolean[2];
    boolean locked = false;
    boolean dragging = false;
    int touchColumn = -1;
    int abilityIndex = -1;
    Piece dialog = null;
    float shakeTime = 0.0F;
    int comboLevel = 0;
    boolean[] starShown = new boolean[3];
    TileBoard previewBoard = null;
    float fadeTime = 0.0F;
    TutorialStep tutorial = null;
    float timeScale = 1.0F;
    float shakeOffset = 0.0F;
    boolean autoPlay = true;
    float hintTimer = 0.0F;
    float idleTimer = 0.0F;
    float endTimer = 0.0F;
    int selectedIndex = -1;
    String buildToken = "token_build";
    boolean metalLevel = false;
    boolean secondStoneLevel = false;
    int[] stunCount = new int[2];
    int portraitIndex = 0;
    int lastLevel = 0;
    int bonusTicks = 0;
    boolean awaitingInput = false;
    int animationLock = 0;
    boolean hasRequestedExit = false;
    int pendingAction = -1;
    float balloonDelay = 0.0F;
    float balloonTimer = 0.0F;
    int pending = 0;
    int balloonCount = 0;
    float bonusTime = 0.0F;

    public final int clearSelection2() {
        refreshTurnDisplay();
        refreshGoalDisplay();
        setScrollOffset(0.0f);
        return 0;
    }

    /**
     * elapsed holds the tile size here, and getRowY and getMarkerPosition read it. The three
     * widgets are created on the first layout and only resized after that.
     */
    public final int layoutSprites() {
        this.originX = this.board.getOriginX();
        this.originY = this.board.getOriginY();
        this.elapsed = this.board.getTileSize();
        if (this.enemyHealthBar != null) {
            this.enemyHealthBar.setSize(this.board.getWidth(), this.board.getHeight());
        } else {
            this.enemyHealthBar = Widget.create(this.board, 453, 0.0f, 0.0f, this.board.getWidth(), this.board.getHeight(), 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0, 1.0f, 16777215);
        }
        if (this.cursor != null) {
            this.cursor.setSize(this.board.getWidth(), this.board.getHeight());
        } else {
            this.cursor = Widget.create(this.board, 454, 0.0f, 0.0f, this.board.getWidth(), this.board.getHeight(), 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0, 1.0f, 16777215);
        }
        // The cursor starts at originY and loses that much height, so it covers the board below
        // the origin.
        this.cursor.setBounds(0.0f, this.originY, this.cursor.getWidth(), this.cursor.getHeight() - this.originY);
        if (this.pointer != null) {
            this.pointer.setSize(this.board.getWidth(), this.board.getHeight());
        } else {
            this.pointer = Widget.create(this.board, 455, 0.0f, 0.0f, this.board.getWidth(), this.board.getHeight(), 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0, 1.0f, 16777215);
        }
        return 0;
    }

    public final int layoutPortraits() {
        getLabel(201, true).setText(Constants.formatNumber(this.level.targetScore));
        return 0;
    }

    /**
     * metalLevel takes precedence over secondStoneLevel. resourceBase is added in every case.
     */
    public final int getStoneCount() {
        int total = this.resourceBase;
        return this.metalLevel ? total + this.board2.getGrid().countItem(ItemIds.getId("metal"))
                : this.secondStoneLevel ? total + this.board2.getGrid().countItem(ItemIds.getId("stone2"))
                : total + this.board2.getGrid().countItem(ItemIds.getId("stone"));
    }

    /**
     * Stones on the grid also count as plans.
     */
    public final int getPlanCount() {
        return this.metalLevel ? 0 + this.board2.getGrid().countItem(ItemIds.getId("plan_m")) + this.board2.getGrid().countItem(ItemIds.getId("metal"))
                : this.secondStoneLevel ? 0 + this.board2.getGrid().countItem(ItemIds.getId("plan2")) + this.board2.getGrid().countItem(ItemIds.getId("plan3")) + this.board2.getGrid().countItem(ItemIds.getId("stone2"))
                : 0 + this.board2.getGrid().countItem(ItemIds.getId("plan")) + this.board2.getGrid().countItem(ItemIds.getId("stone"));
    }

    public final int updateMoveCounter() {
        getLabel(242, true).setText(String.valueOf(this.lastLevel) + "/" + String.valueOf(this.bonusTicks));
        return 0;
    }

    /**
     * Each bar is scaled against starScores[2], so the third bar always fills the full width. For
     * example, scores 100, 200 and 400 on a 300-wide bar give 75, 150 and 300. When the third
     * score is zero or less, the bar is hidden instead, which also avoids dividing by zero.
     */
    public final int updateHealthBars() {
        Widget bar = getActor(412, true);
        if (this.level.starScores[2] > 0) {
            for (int i2 = 0; i2 < 3; i2++) {
                bar.getBar(414 + i2, false).setWidth((float) this.level.starScores[i2] / this.level.starScores[2] * bar.getWidth());
            }
        } else {
            bar.setVisible(false);
        }
        return 0;
    }

    public final int refreshCardSlots() {
        this.level.resetState();
        for (int index = 0; index < StringUtils.arrayLength(this.level.players); index++) {
            refreshCardSlot(index);
        }
        return 0;
    }

    /**
     * When mirrored, children 140 and 481 of each hand are ordered the other way round. Missing
     * hands are skipped.
     */
    public final int flipHandSides() {
        for (int index = 0; index <= 1; index++) {
            Widget handWidget = getWidget(475 + index, true);
            if (handWidget != null) {
                if (ScreenManager.isMirrored()) {
                    handWidget.setChildOrder(handWidget.getChild(140, false), handWidget.getChild(481, false));
                } else {
                    handWidget.setChildOrder(handWidget.getChild(481, false), handWidget.getChild(140, false));
                }
            }
        }
        return 0;
    }

    /**
     * Level type 999 widens each side toward the center node by 70% of that side's gap. Other
     * levels use 40% of the gap between the two portraits. For example, a gap of 50 gives diff 20:
     * the left label and bar grow by 20, and the right ones shrink by 20. Nothing changes when the
     * gap is zero or negative.
     */
    public final int layoutPortraitsAndBars() {
        Widget2 portrait1 = getNode(475, true);
        Widget2 portrait2 = getNode(476, true);
        if (getLevelType() == 999) {
            Widget2 center = getNode(449, true);
            Widget2 centNode = center.findNode(450, true);
            if (portrait1 != null) {
                LabelButton label = getButton(90, true);
                if (label != null) {
                    float left = portrait1.getLeft();
                    float right = portrait1.getNodeWidth() + left;
                    // The gap runs from the left portrait's right edge to the center node's left,
                    // minus half the node's width.
                    float diff = (center.getLeft() + centNode.getLeft() - centNode.getNodeWidth() / 2.0f - right) * 0.7f;
                    if (diff > 0.0f) {
                        label.setWidth(label.getCurrentWidth() + diff);
                        Widget bar = getActor(130, true);
                        if (bar != null) {
                            bar.setWidth(diff + bar.getCurrentWidth());
                        }
                    }
                }
            }
            if (portrait2 != null) {
                LabelButton label2 = getButton(91, true);
                if (label2 != null) {
                    float centerRight = center.getLeft() + centNode.getLeft() + centNode.getNodeWidth() / 2.0f;
                    float diff = (portrait2.getLeft() - centerRight) * 0.7f;
                    if (diff > 0.0f) {
                        label2.setWidth(label2.getCurrentWidth() - diff);
                        Widget bar = getActor(131, true);
                        if (bar != null) {
                            bar.setWidth(bar.getCurrentWidth() - diff);
                        }
                    }
                }
            }
        } else {
            float right = portrait1.getLeft() + portrait1.getNodeWidth();
            float diff = (portrait2.getLeft() - right) * 0.4f;
            if (diff > 0.0f) {
                if (portrait1 != null) {
                    LabelButton label = getButton(90, true);
                    if (label != null) {
                        label.setWidth(label.getCurrentWidth() + diff);
                        Widget bar = getActor(130, true);
                        if (bar != null) {
                            bar.setWidth(bar.getCurrentWidth() + diff);
                        }
                    }
                }
                if (portrait2 != null) {
                    LabelButton label2 = getButton(91, true);
                    if (label2 != null) {
                        label2.setWidth(label2.getCurrentWidth() - diff);
                        Widget bar = getActor(131, true);
                        if (bar != null) {
                            bar.setWidth(bar.getCurrentWidth() - diff);
                        }
                    }
                }
            }
        }
        return 0;
    }

    public final int flashPortrait() {
        Animations.flash(getWidget(476, false).getChild(140, false), 0.3f, getFacingFlags(1) + 16);
        return 0;
    }

    /**
     * The flag makes repeated calls harmless: the purchase count drops once per awaitingInput
     * being set.
     */
    public final int clearHighlight() {
        if (this.awaitingInput) {
            GameState.addPurchaseCount(-1);
            this.awaitingInput = false;
        }
        return 0;
    }

    public final int resetAnnouncements() {
        this.level.updateState();
        SoundSettings.playOneShot("announcement_awesome", 0);
        SoundSettings.playOneShot("announcement_epic", 0);
        SoundSettings.playOneShot("announcement_heroic", 0);
        SoundSettings.playOneShot("announcement_powerful", 0);
        SoundSettings.playOneShot("announcement_smashing", 0);
        SoundSettings.playOneShot("countdown_decrease_bonus", 0);
        SoundSettings.playOneShot("noturns_left", 0);
        SoundSettings.playOneShot("1turn_left", 0);
        SoundSettings.playOneShot("2turns_left", 0);
        SoundSettings.playOneShot("3turns_left", 0);
        SoundSettings.playOneShot("score_accomplished", 0);
        SoundSettings.playOneShot("game_over_fail", 0);
        SoundSettings.playOneShot("music_level_lose", 0);
        SoundSettings.playOneShot("suggested_move_jiggle", 0);
        SoundSettings.playOneShot("game_over_fail", 0);
        SoundSettings.playOneShot("stars_1", 0);
        SoundSettings.playOneShot("stars_2", 0);
        SoundSettings.playOneShot("stars_3", 0);
        SoundSettings.playOneShot("swish", 0);
        SoundSettings.playOneShot("chest_jiggle", 0);
        SoundSettings.playOneShot("alert_low_hp", 0);
        Widget handWidget = getWidget(650, true);
        if (handWidget != null) {
            SpineActor spine = handWidget.getSpine(140, true);
            if (spine != null) {
                spine.fireEvent((AnimationListener) null);
            }
        }
        for (int index = 0; index < StringUtils.arrayLength(this.level.players); index++) {
            resetCardSlot(index);
        }
        return 0;
    }

    @Override
    public final int onIdle() {
        return 0;
    }

    public final boolean hasPendingAnimations() {
        return this.animationLock > 0;
    }

    /**
     * Stun text and effects are cleared only for sides with a nonzero stunCount. Player 0 plays
     * the combat defeat when health is zero or below, and the noncombat one otherwise; player 1
     * always plays the win. Each animation is followed by its queued idle.
     */
    public final int finishCombat() {
        SoundSettings.playSound("game_over_fail", 3, 0, false);
        hideHud();
        for (int index2 = 0; index2 < 2; index2++) {
            if (this.stunCount[index2] != 0) {
                Widget handWidget = getWidget(475 + index2, true);
                Widget text = handWidget.getText(485, true);
                SpineActor spine = handWidget.getSpine(140, true);
                text.setVisible(false);
                if (spine != null) {
                    spine.removeAttachment("stun_fx");
                    spine.unpause();
                }
            }
        }
        if (this.board2.getGrid().getPlayers()[0].getHealth() <= 0.0f) {
            playCharacterAnimation(0, "defeated_combat", 100, -1.0f, false);
            queueCharacterAnimation(0, "defeated_combat_idle", -1.0f);
        } else {
            playCharacterAnimation(0, "defeated_noncombat", 100, -1.0f, false);
            queueCharacterAnimation(0, "defeated_noncombat_idle", -1.0f);
        }
        playCharacterAnimation(1, "win", 100, -1.0f, false);
        queueCharacterAnimation(1, "win_idle", -1.0f);
        return 0;
    }

    /**
     * Ability buttons are numbered 110 + player * 4 + slot, so player 1 slot 2 is button 116, the
     * same button findWidget returns for "p1ability2". With y true, the button's vertical center
     * is returned; otherwise its Y.
     */
    public final float getAbilityY(int index, int index2, boolean y) {
        LabelButton label = getButton(index * 4 + 110 + index2, true);
        float z1 = label.getY();
        return y ? z1 + label.getHeight() * 0.5f : z1;
    }

    /**
     * Returns the vertical center of a row: (row + 0.5) * tile size. For example, row 2 with tile
     * size 40 gives 100 before the offset. With y true, the offset is the board's screen Y plus
     * originY; otherwise it is the board's own originY.
     */
    public final float getRowY(int index, boolean y) {
        float value = (index + 0.5f) * this.elapsed;
        return y ? value + (this.board.getScreenY() + this.originY) : value + this.board.getOriginY();
    }

    /**
     * Tweens keep running while locked. The base effects and every EffectTrack pause until
     * animationLock drops back to zero.
     */
    @Override
    public final int updateEffects(float elapsed) {
        TweenManager.update(elapsed);
        if (!hasPendingAnimations()) {
            super.updateEffects(elapsed);
            for (int index = 0; index < StringUtils.arrayLength(this.effects); index++) {
                this.effects[index].update(elapsed);
            }
        }
        return 0;
    }

    /**
     * Runs only in states 30 and 40 with no overlay. dragging is true while the finger stays over
     * the cell the touch began on (touchColumn, abilityIndex). The dialog piece is hidden exactly
     * while that holds, and it is only updated when the value changes.
     */
    @Override
    public final int onTouchMove(float x, float y) {
        if (this.overlay == null && (this.state == 30 || this.state == 40)) {
            int tileAtX = getTileAtX(x);
            int tileAtY = getTileAtY(y);
            boolean tested;
            if (tileAtX == this.touchColumn && tileAtY == this.abilityIndex) {
                tested = true;
            } else {
                tested = false;
            }
            if (tested != this.dragging) {
                this.dragging = tested;
                if (this.dialog != null) {
                    this.dialog.setHidden(tested);
                }
            }
        }
        return 0;
    }

    public final int setHoverIndex(int hoverSlot) {
        this.hoverSlot = hoverSlot;
        return 0;
    }

    public final int flashSlot(int index, float end) {
        Tweener.moveTo(getActor(496, false), getAbilityX(0, index, true), getAbilityY(0, index, true), end, 2);
        return 0;
    }

    /**
     * Offsets 2 to 5 pick a move mask, offset 1 fades the target out, and any other offset hides
     * it. Actions 7 and 8 target players 0 and 1, player 1 only when there are two players.
     * Otherwise portraitIndex picks child 650 + portraitIndex - 1, for example 650 for index 1,
     * and 0 selects no target.
     */
    public final int playBalloonSound(DialogAction action) {
        int mask = -1;
        if (action.offset == 2) {
            mask = 262144;
        } else if (action.offset == 3) {
            mask = 524288;
        } else if (action.offset == 4) {
            mask = 65536;
        } else if (action.offset == 5) {
            mask = 131072;
        }
        Widget target = null;
        if (action.action == 7) {
            target = getWidget(475, false).getChild(140, false);
        } else if (action.action == 8) {
            if (StringUtils.arrayLength(this.level.players) == 2) {
                target = getWidget(476, false).getChild(140, false);
            }
        } else if (this.portraitIndex > 0) {
            target = getWidget(600, false).getChild((650 + this.portraitIndex) - 1, false);
        }
        if (target != null) {
            if (mask != -1) {
                MoveAction.createFor(target, 0.3f, mask);
            } else if (action.offset == 1) {
                AnimUtil.fade(target, 0.0f, 0.5f, 131072);
            } else {
                target.setVisible(false);
            }
        }
        return 0;
    }

    /**
     * A null piece does nothing. A delay of zero or less snaps the arrow into place; otherwise it
     * tweens with mode 2 when ping is set and mode 0 when not.
     */
    public final int drawTargetArrow(Piece piece, float startDelay, boolean ping) {
        if (piece != null) {
            Widget arrow = getActor(496, false);
            float x = getColumnX(piece.getCell().getColumn(), true);
            float y = getRowY(piece.getCell().getRow(), true);
            if (startDelay <= 0.0f) {
                arrow.setPosition(x, y);
            } else if (ping) {
                Tweener.moveTo(arrow, x, y, startDelay, 2);
            } else {
                Tweener.moveTo(arrow, x, y, startDelay, 0);
            }
        }
        return 0;
    }

    public final int addParticle(MoveEffect effect) {
        this.particleEffects.add(effect);
        return 0;
    }

    /**
     * The "force_double_hit" id sets doubleHitFlag as a side effect. Every id, including that one,
     * returns 0.
     */
    @Override
    public final int getCount(String countId) {
        if (countId.compareTo("force_double_hit") == 0) {
            this.doubleHitFlag = 1;
        }
        return 0;
    }

    public final int setLocked(boolean locked) {
        this.locked = locked;
        return 0;
    }

    /**
     * The pivot is given as a fraction of the sprite size. Scale starts at delay and tweens to 1
     * over dur, while widget 1 fades in over twice dur. Returns the label's horizontal center and
     * its top plus scaled height.
     */
    public final Vec2 drawCastLine(Vec2 vec, float delay, float dur) {
        LabelButton label = getButton(90, true);
        float x = label.getX() + label.getScaledWidth() / 2.0f;
        float top = label.getY();
        float y = label.getScaledHeight() + top;
        getFocusSprite().setPosition(vec.x, vec.y);
        getFocusSprite().setPivot(x / getFocusSprite().getWidth(), y / getFocusSprite().getHeight());
        getFocusSprite().setVisibleRecursive(true, true);
        Tweener.moveTo(getFocusSprite(), x, y, dur, 2);
        getFocusSprite().setScale(delay, delay);
        ScaleAction.scaleTo(getFocusSprite(), 1.0f, 1.0f, dur, 2);
        getWidget(1, false).setAlpha(0.0f);
        AnimUtil.fade(getWidget(1, false), 1.0f, dur * 2.0f, 262146);
        return new Vec2().set(x, y);
    }

    /**
     * Returns "" when the index is past the players or the player has no character. An empty
     * portraitName falls back to a path built from the character id.
     */
    public final String getPortraitPath(int index, String imageBase) {
        return index < StringUtils.arrayLength(this.level.players) && this.level.players[index].character != null ? this.level.players[index].character.portraitName.length() != 0 ? "art/" + this.level.players[index].character.portraitName : "art/developer/portrait_" + this.level.players[index].character.id + "_full" : "";
    }

    /**
     * Indices past the effects array read as disabled.
     */
    public final boolean isEnabledAt(int index, int index2) {
        return index < StringUtils.arrayLength(this.effects) ? this.effects[index].hasFlag(index2) : false;
    }

    public final boolean canEndTurn() {
        return this.state == 21 && this.board2.getGrid().isIdle();
    }

    public final float getScaledTimeValue() {
        return getButton(90, true).getScaledHeight();
    }

    public final int getCurrentTurn() {
        return this.chapterBonus;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * False only in states 60, 61 and 62.
     */
    @Override
    public final boolean isReady() {
        return (this.state == 60 || this.state == 61 || this.state == 62) ? false : true;
    }

    public final int setCameraY(float cameraY) {
        this.cameraY = cameraY;
        return 0;
    }

    /**
     * The dialog is always shown again on release. The move is tried only if the finger ended on
     * the starting cell, and the selection is cleared either way.
     */
    @Override
    public final int onTouchUp(float x, float y) {
        if (this.overlay == null && (this.state == 30 || this.state == 40)) {
            if (this.dialog != null) {
                this.dialog.setHidden(false);
            }
            if (this.dragging) {
                tryPlayMove(this.touchColumn, this.abilityIndex);
            }
            clearSelection();
        }
        return 0;
    }

    public final int flashSlotAlt(int index, float end) {
        Tweener.moveTo(getActor(496, false), getCardX(index, true), getCardY(index, true), end, 2);
        return 0;
    }

    /**
     * Credits only the first of the first two goals whose type equals side. Later goals and
     * non-matching sides add nothing.
     */
    public final int addScore(int side, int score) {
        int count = StringUtils.arrayLength(this.level.goals);
        for (int index2 = 0; index2 < 2; index2++) {
            if (index2 < count && this.level.goals[index2].type == side) {
                this.comboCount[index2] += score;
                break;
            }
        }
        return 0;
    }

    public final int setEnabledSlot(int index, boolean enabled) {
        return index < StringUtils.arrayLength(this.effects) ? this.effects[index].getValue(enabled) : 0;
    }

    /**
     * Targets follow the same rules as playBalloonSound, using actions 10 and 11. With text2 set,
     * text plays once and text2 loops after it; otherwise text loops.
     */
    public final int showAnnouncement(DialogAction action) {
        Widget target = null;
        if (action.action == 10) {
            target = getWidget(475, false).getChild(140, false);
        } else if (action.action == 11) {
            if (StringUtils.arrayLength(this.level.players) == 2) {
                target = getWidget(476, false).getChild(140, false);
            }
        } else if (this.portraitIndex > 0) {
            target = getWidget(600, false).getChild((650 + this.portraitIndex) - 1, false);
        }
        if (target != null) {
            SpineActor spine = target.getSpine(140, true);
            if (spine != null) {
                if (action.text2.length() != 0) {
                    spine.playAnimation(action.text, false, -1.0f, false);
                    spine.setAnimation(action.text2, true, -1.0f, false);
                } else {
                    spine.playAnimation(action.text, true, -1.0f, false);
                }
            }
        }
        return 0;
    }

    public final int removeParticle(MoveEffect effect) {
        this.particleEffects.remove(effect);
        return 0;
    }

    public final int setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return 0;
    }

    /**
     * Defaults to the size of node 452. When a slot and an animation name are given and the spine
     * has that slot, the slot offset scaled by the spine is used instead.
     */
    public final Vec2 getTextSize(int slot, String animation) {
        Vec2 vec = new Vec2().set(0.0f, 0.0f);
        Widget2 text = getLayout().findNode(452, true);
        vec.x = text.getNodeWidth();
        vec.y = text.getNodeHeight();
        if (slot != -1 && animation.length() != 0) {
            SpineActor spine = getWidget(475 + slot, true).getSpine(140, true);
            if (spine != null) {
                Slot slot2 = spine.findSlot(animation);
                if (slot2 != null) {
                    vec.x = slot2.offsetX * spine.getScaleX();
                    vec.y = spine.getScaleY() * slot2.offsetY;
                }
            }
        }
        return vec;
    }

    /**
     * Ids are matched exactly and case-sensitively; unknown ids return null.
     */
    @Override
    public final Widget findWidget(String widgetId) {
        return widgetId.compareTo("mulligan") == 0 ? getButton(490, true) : widgetId.compareTo("swap") == 0 ? getButton(492, true) : widgetId.compareTo("shuffle") == 0 ? getButton(491, true) : widgetId.compareTo("stun") == 0 ? getButton(491, true) : widgetId.compareTo("finger") == 0 ? getActor(495, true) : widgetId.compareTo("my health") == 0 ? getWidget(475, false).getBar(484, false) : widgetId.compareTo("enemy health") == 0 ? getWidget(476, false).getBar(484, false) : widgetId.compareTo("goal") == 0 ? getWidget(470, true) : widgetId.compareTo("turn") == 0 ? getWidget(483, true) : widgetId.compareTo("score bar") == 0 ? getLabel(201, true) : widgetId.compareTo("p0ability0") == 0 ? getButton(110, true) : widgetId.compareTo("p0ability1") == 0 ? getButton(111, true) : widgetId.compareTo("p0ability2") == 0 ? getButton(112, true) : widgetId.compareTo("p0ability3") == 0 ? getButton(113, true) : widgetId.compareTo("p1ability0") == 0 ? getButton(114, true) : widgetId.compareTo("p1ability1") == 0 ? getButton(115, true) : widgetId.compareTo("p1ability2") == 0 ? getButton(116, true) : widgetId.compareTo("p1ability3") == 0 ? getButton(117, true) : widgetId.compareTo("portrait0") == 0 ? getWidget(475, false).getPortrait(90, true) : widgetId.compareTo("portrait1") == 0 ? getWidget(476, false).getPortrait(91, true) : null;
    }

    public final CharacterData getCharacter(int index) {
        return StringUtils.arrayLength(this.level.players) > index ? this.level.players[index].character : null;
    }

    /**
     * The speed is forced to 0.5 whenever the current scene is named "Map".
     */
    @Override
    public final float getScaledTime(float speed) {
        if (SceneManager.getCurrentScene() != null && SceneManager.getCurrentScene().getName().compareTo("Map") == 0) {
            speed = 0.5f;
        }
        return super.getScaledTime(speed);
    }

    /**
     * Only index 0 moves. On show, player 0's hand is offset from its layout position by its
     * distance to player 1's hand; on hide, it returns to the layout position. Index 1 only
     * records the flag.
     */
    public final int setPortraitHighlight(int index, boolean show) {
        portraitHighlighted[index] = show;
        if (index == 0) {
            Widget handWidget = getWidget(475, false).getChild(140, false);
            Widget2 handNode = handWidget.getLayoutNode();
            if (show) {
                Widget otherHand = getWidget(476, false).getChild(140, false);
                handWidget.setPosition(handNode.getLeft() + (otherHand.getX() - handWidget.getX()), handNode.getTop() + (otherHand.getY() - handWidget.getY()));
            } else {
                handWidget.setPosition(handNode.getLeft(), handNode.getTop());
            }
        }
        return 0;
    }

    /**
     * Allows at most three balloons; further calls do nothing. Sprite ids are 681 plus the balloon
     * count, shifted by 3 for player 0 and by 6 for player 1. For example, player 1's second
     * balloon uses 681 + 1 + 6 = 688.
     */
    public final int spawnBalloon(DialogAction action) {
        if (this.balloonCount < 3) {
            int index = 681 + this.balloonCount;
            int indexX;
            if (action.action == 1) {
                index = index + 3;
                indexX = 0;
            } else if (action.action == 2) {
                index = index + 6;
                indexX = 1;
            } else {
                indexX = -1;
            }
            // Looks through level.styles for a queued action 4 (player 0) or 5 (player 1).
            if (indexX == 0 || indexX == 1) {
                StyleIterator iterator = this.level.styles.iterator();
                boolean empty = true;
                while (iterator.hasNext()) {
                    DialogAction dialogAct = iterator.next();
                    if ((indexX == 0 && dialogAct.action == 4) || (indexX == 1 && dialogAct.action == 5)) {
                        empty = false;
                        break;
                    }
                }
                // Flash the speaker's portrait only when no matching action is queued
                if (empty) {
                    if (indexX == 0) {
                        Animations.flash(getWidget(475, false).getChild(140, false), 0.3f, getFacingFlags(0) + 16);
                    } else if (indexX == 1) {
                        Animations.flash(getWidget(476, false).getChild(140, false), 0.3f, getFacingFlags(1) + 16);
                    }
                }
            }
            // The sound is picked before the count is incremented, so balloonCount 1 means the
            // second balloon. Sounds play only while active is false.
            if (!this.active && indexX != -1) {
                CharacterData char2 = this.level.players[indexX].character;
                if (this.balloonCount == 1) {
                    SoundSettings.playSound(char2.secondBalloonSound, 2, 0, false);
                } else {
                    SoundSettings.playSound(char2.balloonSound, 2, 0, false);
                }
            }
            NineSliceSprite sprite = getWidget(600, false).getSprite(index, false);
            if (indexX == 0) {
                // Level type 998 draws player 0 balloons with the plain nine-slice texture instead
                // of a numbered one.
                if (getLevelType() == 998) {
                    sprite.setTextureName("art/balloon0");
                    sprite.setNineSlice(0.5f, 0.5f, 1.0f, 1.0f);
                } else {
                    // Texture numbers start at 1, so the first balloon uses suffix _1.
                    sprite.setTextureName("art/balloon1_" + String.valueOf(this.balloonCount + 1));
                }
            } else if (indexX == 1) {
                sprite.setTextureName("art/balloon2_" + String.valueOf(this.balloonCount + 1));
            } else {
                sprite.setTextureName("art/balloon0");
            }
            sprite.setVisible(true);
            sprite.setScale(0.0f, 0.0f);
            ScaleAction.scaleTo(sprite, 1.0f, 1.0f, 0.3f, 16);
            // Matches the 0.3 second scale-in tween above.
            this.balloonDelay = 0.3f;
            this.balloonCount++;
        }
        return 0;
    }

    public final int addBanner(MoveEffect effect) {
        this.bannerEffects.remove(effect);
        return 0;
    }

    public final int playFocusEffect(boolean repeat) {
        if (repeat) {
            BlinkingSprite.create(this.getFocusSprite(), 5, 0.006f, 0.006f, 0.015f, 0);
        } else {
            BlinkingSprite.create(this.getFocusSprite(), 5, 0.006f, 0.006f, 0.033f, 131072);
        }
        return 0;
    }

    /**
     * Lifts the anchor by two tiles, for example 80 units with tile size 40.
     */
    public final Vec2 getMarkerPosition(int index) {
        Vec2 pos = getAnchorPosition(index, 0, -1);
        pos.y -= this.elapsed * 2.0f;
        return pos;
    }

    public final Widget getHealthBar() {
        return this.cursor;
    }

    /**
     * An out-of-range index returns false. Checks the first card, then the second, then the rest
     * of the cards.
     */
    public final boolean hasMatchingCard(int index, int handValue) {
        if (StringUtils.arrayLength(this.board2.getGrid().getPlayers()) > index) {
            DiceContainer state = this.board2.getGrid().getPlayers()[index];
            if (matchesCard(state.getFirstCard(), handValue)) {
                return true;
            }
            if (matchesCard(state.getSecondCard(), handValue)) {
                return true;
            }
            int total = StringUtils.arrayLength(state.getCards());
            for (int index2 = 0; index2 < total; index2++) {
                if (matchesCard(state.getCards()[index2], handValue)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Restricted abilities need an existing piece in state 0 at the cell. Otherwise the invalid
     * sound plays and the state is left as it was. activeAbility must be set in state 30, and
     * abilityText in state 40.
     */
    public final int tryPlayMove(int x, int y) {
        if (this.overlay == null) {
            PathAction cell = this.board2.getGrid().getCell(x, y);
            if (cell != null) {
                if ((this.state == 30 && !this.activeAbility.unrestricted) || (this.state == 40 && !this.abilityText.unrestricted)) {
                    Piece piece = this.board2.getGrid().getPiece(x, y);
                    if (piece == null || piece.getState() != 0) {
                        SoundSettings.playSound("invalid_move", 3, 0, false);
                        return 0;
                    }
                }
                if (this.state == 30) {
                    setPhase(21);
                    handleAction(6, -1, -1, cell.getColumn(), cell.getRow());
                } else if (this.state == 40) {
                    // pendingSlot holds a button id, so 490, 491 and 492 map to powerIds 0 to 2.
                    int index = this.pendingSlot - 490;
                    int ability = this.powerIds[index];
                    // The phase only advances to 21 when the power is accepted. A refused power
                    // leaves state 40 and the pending slot unchanged.
                    if (this.board2.getGrid().getPlayers()[0].usePower(ability, cell.getColumn(), cell.getRow())) {
                        setPhase(21);
                        this.pendingSlot = -1;
                        this.abilityText = null;
                        MoveAction.createFor(getButton(486, true), 0.3f, 262152);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Without a character, the defaults are -180 for player 0 and -230 for any other index.
     */
    public final int getPortraitColor(int index, boolean hover) {
        if (index >= StringUtils.arrayLength(this.level.players) || this.level.players[index].character == null) {
            return index == 0 ? -180 : -230;
        }
        return hover ? this.level.players[index].character.portraitOffsetHover : this.level.players[index].character.portraitOffset;
    }

    /**
     * Counts nested lock requests, so each true must be matched by one false. Extra releases at
     * zero are ignored, and the count never goes below zero.
     */
    public final int setAnimationLock(boolean active) {
        if (active) {
            this.animationLock++;
        } else if (this.animationLock > 0) {
            this.animationLock--;
        }
        return 0;
    }

    /**
     * Returns null outside 0 to the card count minus one. Slots are widgets 210 onward.
     */
    public final Widget getCardSlot(int index) {
        int total = StringUtils.arrayLength(this.level.cards);
        return (index < 0 || index >= total) ? null : getWidget(210 + index, true);
    }

    /**
     * Always reports the cancel as handled, even in states that do nothing.
     */
    @Override
    public final boolean onCancel() {
        switch (this.state) {
            case 1:
            case 2:
            case 21:
                finishTurn(true);
                break;
            case 10:
                break;
            case 22:
            case 23:
                showPopup(806, null, null);
                break;
            case 30:
            case 31:
            case 40:
            case 41:
                showPopup(487, null, null);
                break;
            case 32:
            case 33:
            case 42:
                break;
            case 60:
            case 61:
            case 62:
                showPopup(900, null, null);
                break;
            default:
                break;
        }
        return true;
    }

}
