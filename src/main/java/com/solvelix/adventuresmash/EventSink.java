package com.solvelix.adventuresmash;

class EventSink extends BaseScreen implements GameHost, Countable, IntMapper {
    static EventSink activeInstance;
    static int instanceCount;
    EventData eventData = null;
    TournamentData tournamentData = null;
    int levelNumber = 0;
    int stageIndex = 0;
    VersusData versusData = null;
    String panelText = "";
    int idleTimer = 0;
    boolean spawnComplete = false;
    boolean turnOver = false;
    int roundNumber = 0;
    LevelData level = null;
    boolean bonusEvent = false;
    int liveEnemies = 0;
    BattleSession session = null;
    EffectList activeEffects = new EffectList().init();
    EffectList pendingEffects = new EffectList().init();
    Widget overlayNode = null;
    float cellSize = 0.0F;
    int selectedIndex = -1;
    float selectionTimer = 0.0F;
    int hoverIndex = -1;
    float hoverTimer = 0.0F;
    float boardOffsetX = 0.0F;
    float boardOffsetY = 0.0F;
    Widget boardNode = null;
    BoardView boardView = null;
    Ability[][] hand = new Ability[2][];
    boolean[][] enabledSlots = new boolean[2][];
    int handSize = 0;
    SlotMarker[] slotMarkers = new SlotMarker[0];
    int slotMarkerCount = 0;
    int[] playerScores = new int[2];
    int scoreTotal = 0;
    Widget scoreNode = null;
    boolean specialRequested = false;
    int state = 0;
    int previousState = 0;
    int selectedPowerView = -1;
    int[] powerIds = new int[3];
    Ability selectedAbility = null;
    int abilityPhase = 0;
    AbilityContext abilityContext = null;
    int targetRow = -1;
    int targetColumn = -1;
    Ability activeAbility = null;
    int abilityStep = 0;
    boolean abilityFinished = false;
    int pendingHits = 0;
    int hitCount = 0;
    int damageDealt = 0;
    boolean[] sideReady = new boolean[2];
    float shakeTimer = 0.0F;
    int dragRow = -1;
    int dragColumn = -1;
    boolean dragging = false;
    boolean aiming = false;
    int aimRow = -1;
    int aimColumn = -1;
    Projectile aimShot = null;
    float powerPulse = 0.0F;
    int readyPowerCount = 0;
    boolean[] powerPending = new boolean[3];
    BoardView previewBoard = null;
    float previewTimer = 0.0F;
    Headstart headstart = null;
    float timeScale = 1.0F;
    float elapsedTime = 0.0F;
    boolean inputEnabled = true;
    float layoutScale = 0.0F;
    float layoutOffsetX = 0.0F;
    float layoutOffsetY = 0.0F;
    float layoutWidth = 0.0F;
    int tokenIndex = -1;
    String buildTokenName = "token_build";
    boolean buildTokenUsed = false;
    String stoneTokenName = "token_stone";
    boolean stoneTokenUsed = false;
    int[] tokenCounts = new int[2];
    int[] tokenTargets = new int[2];
    int[] tokenBonus = new int[2];
    int[] tokenSpent = new int[2];
    int[][] tokenRows = new int[2][];
    int[][] tokenColumns = new int[2][];
    boolean[][] tokenFlags = new boolean[2][];
    int[] sideHealth = new int[2];
    int[] sideMaxHealth = new int[2];
    int[] sideShield = new int[2];
    int[] powerCharges = new int[3];
    int[] powerCosts = new int[3];
    ParticleField particles = null;
    int turnCount = 0;
    int moveCount = 0;
    int matchCount = 0;
    int bestCombo = 0;
    Portrait[] portraits = new Portrait[2];
    TutorialController tutorial = null;
    boolean tutorialActive = false;
    int tutorialStep = 0;
    boolean victory = false;
    boolean defeat = false;
    boolean resultShown = false;
    int resultIndex = -1;
    float resultTimer = 0.0F;
    float resultFade = 0.0F;
    int rewardAmount = 0;
    float rewardTimer = 0.0F;
    int rewardIndex = -1;
    int starCount = 0;
    int highlightedColumn = -1;
    boolean highlightVisible = false;
    float hintTimer = -1.0F;
    int hintColumn = -1;
    boolean hintShown = false;
    boolean hintDismissed = false;
    Popup popup = null;
    int[] rewardIds = new int[3];
    int[] sideRewards = new int[2];
    int[] rewardCounts = new int[3];
    int rewardCount = 0;
    int pendingRow = -1;
    int pendingColumn = -1;
    int spawnCount = 0;
    int spawnTarget = 0;
    boolean spawnQueued = false;
    float spawnTimer = 0.0F;
    int spawnIndex = -1;
    float scrollOffset = 0.0F;
    int scrollIndex = 0;
    float scrollSpeed = 12.0F;
    int frameCount = 0;

    public static int getActiveLevelId() {
        return activeInstance != null && activeInstance.level != null ? activeInstance.level.levelId : -1;
    }

    public static String getTokenArt(int i) {
        return i == 0 ? "art/token_defense"
                : i == 1 ? "art/token_luck" : i == 2 ? "art/token_brain" : i == 3 ? "art/token_speed" : "";
    }

    public final int getState() {
        return state;
    }

    public final int advanceAbilityAnimation() {
        abilityStep++;
        int caster = abilityContext.getCasterIndex();
        if (abilityStep == 1) {
            // Step 1 is tested first, so an ability with stepCount 1 plays only its start clip and
            // never its end clip.
            playAnimation(caster, "ability_" + activeAbility.name + "_start", 100, 0.0F, true);
        } else if (abilityStep == activeAbility.stepCount) {
            playAnimation(caster, "ability_" + activeAbility.name + "_end", 100, 0.0F, false);
        } else if (activeAbility.stepCount == 3) {
            playAnimation(caster, "ability_" + activeAbility.name + "_middle", 100, 0.0F, false);
        } else {
            playAnimation(caster, "ability_" + activeAbility.name + "_middle" + String.valueOf(abilityStep - 1), 100, 0.0F, false);
        }
        // Every step calls applyAbilityHit, but the flag is true only on hitStep.
        if (abilityStep == activeAbility.hitStep) {
            applyAbilityHit(caster, true);
        } else {
            applyAbilityHit(caster, false);
        }
        return 0;
    }

    public final boolean isDragging() {
        return dragging;
    }

    public final int cancelSelection() {
        // With a pending action in state 41, only that action is cancelled and the power selection
        // stays as it is.
        if (state == 41 && session.getMatch().hasPendingAction()) {
            session.getMatch().cancelPendingAction();
        } else {
            session.getMatch().cancelPendingAction();
            if (state != 40 && state != 41) {
                if (state == 30 || state == 31) {
                    resetSelection(2, -1, -1, -1, -1);
                }
            } else {
                // power buttons use view ids 490..492
                int slot = selectedPowerView - 490;
                PowerInventory.setSelected(powerIds[slot], false);
                setState(21);
                selectedPowerView = -1;
                selectedAbility = null;
                setIdleAnimation(0, "", -1.0F);
                AnimUtil.fade(findSprite(486, true), 0.3F, 262152);
            }
        }
        return 0;
    }

    public final int clearAim() {
        aiming = false;
        aimRow = -1;
        aimColumn = -1;
        aimShot = null;
        return 0;
    }

    public final int pulsePowerButtons() {
        powerPulse = 0.8F;
        Widget firstButton = findNode(475, true);
        if (firstButton != null) {
            Widget icon = firstButton.getChildNode(481, true);
            Widget image = firstButton.getChildImage(484, true);
            if (icon != null) {
                AnimUtil.create(icon, 1, 0.08F, 0.0F, 0.025F, 65536);
            }
            if (image != null) {
                AnimUtil.create(image, 1, 0.08F, 0.0F, 0.025F, 65536);
            }
        }
        Widget secondButton = findNode(476, true);
        if (secondButton != null) {
            Widget icon = secondButton.getChildNode(481, true);
            Widget image = secondButton.getChildImage(484, true);
            if (icon != null) {
                AnimUtil.create(icon, 1, 0.08F, 0.0F, 0.025F, 65536);
            }
            if (image != null) {
                AnimUtil.create(image, 1, 0.08F, 0.0F, 0.025F, 65536);
            }
        }
        Widget badge = findNode(449, true);
        if (badge != null) {
            // 0.08 * 0.28 gives the badge a bounce of 0.0224, much weaker than the buttons'.
            AnimUtil.create(badge, 1, 0.08F * 0.28F, 0.0F, 0.025F, 65536);
        }
        // Only the first power found in state 3 is refreshed per call, because the method returns
        // right after it.
        if (readyPowerCount > 0) {
            for (int i = 0; i < 3; i++) {
                int powerId = powerIds[i];
                if (powerId != -1) {
                    PowerSlot power = PowerInventory.getPower(powerId);
                    if (power.getState() == 3) {
                        powerPending[i] = false;
                        // The loop index becomes the button view id (slot 1 gives 491); the early
                        // return means the loop never resumes with it.
                        i += 490;
                        Widget button = findSprite(i, true);
                        button.setImage("art/power_" + power.getType().name);
                        if (power.getCount() > 0) {
                            button.getChildText(494, false).setText(String.valueOf(power.getCount()));
                        } else {
                            button.getChildText(494, false).setText("");
                        }
                        if (button.hasEffect(65544)) {
                            button.startEffect(65544);
                        }
                        return 0;
                    }
                }
            }
        }
        return 0;
    }

    public final int layoutStoneRows() {
        NodeList rows = new NodeList().init();
        Widget container = findNode(600, false);
        StyleIterator styles = this.level.styles.iterator();
        int count = 0;
        while (styles.hasNext()) {
            DialogAction entry = styles.next();
            if (entry.action != 1 && entry.action != 2 && entry.action != 3) {
                continue;
            }
            // each action type has its own block of three row views
            int viewId = count + 681;
            // The row count spans all three action types, so the second matching entry (count 1)
            // with action 2 uses view 688, action 1 uses 685 and action 3 uses 682.
            if (entry.action == 1) {
                viewId += 3;
            } else if (entry.action == 2) {
                viewId += 6;
            }
            Widget row = container.getChildLayout(viewId, false);
            Widget label = row.getChildText(690, false);
            Widget wrapLabel = row.getChildText(691, false);
            label.setText(entry.text);
            float extraWidth;
            float extraHeight;
            // Widget that overflows the label but still fits the wrap label's width widens the label
            // by the overflow, and the wrap label is emptied.
            if (label.getTextWidth() > label.getWidth() && label.getTextWidth() < wrapLabel.getWidth()) {
                extraWidth = label.getTextWidth() - label.getWidth();
                label.setWidth(label.getWidth() + extraWidth);
                wrapLabel.setText("");
                extraHeight = 0.0F;
            } else if (label.getTextWidth() > label.getWidth()) {
                // text too long for one line: move it to the wrapping label
                wrapLabel.setWidth((label.getTextWidth() * 0.5F <= wrapLabel.getWidth() ? label.getTextWidth() * 0.5F
                        : label.getTextWidth() * 0.65F <= wrapLabel.getWidth() ? label.getTextWidth() * 0.65F
                        : label.getTextWidth() * 0.8F <= wrapLabel.getWidth() ? label.getTextWidth() * 0.8F : wrapLabel.getWidth()) + label.getWidth());
                wrapLabel.setText(label.getText());
                extraWidth = 5.0F + (wrapLabel.getTextWidth() - label.getWidth());
                wrapLabel.setWidth(label.getWidth() + extraWidth);
                if (wrapLabel.getTextHeight() > label.getTextHeight()) {
                    extraHeight = wrapLabel.getTextHeight() - label.getTextHeight();
                    wrapLabel.setHeight(wrapLabel.getHeight() + extraHeight);
                } else {
                    extraHeight = 0.0F;
                }
                label.setText("");
            } else {
                wrapLabel.setText("");
                extraHeight = 0.0F;
                extraWidth = 0.0F;
            }
            // The row is resized only when one of its labels grew.
            if (extraWidth != 0.0F || extraHeight != 0.0F) {
                row.setSize(extraWidth + row.getWidth(), extraHeight + row.getHeight());
            }
            rows.add(row);
            count++;
        }
        if (count != 0) {
            // stack the rows upwards from the bottom of the list area
            Widget2 listArea = getRootNode().findWidget(692, true);
            float y = listArea.getBottom() + listArea.getSpacing();
            count--;
            // Rows are walked in reverse, so the last entry sits lowest. With y 500, height 40 and
            // anchorY 0.5, rowY is 480, and the next y is 460 minus the spacing.
            for (; count >= 0; count--) {
                Widget rowNode = rows.get(count);
                float rowY = y - rowNode.getHeight() * (1.0F - rowNode.getAnchorY());
                rowNode.setY(rowY);
                float height = rowNode.getHeight();
                y = rowY - rowNode.getAnchorY() * height - listArea.getSpacing();
            }
        }
        return 0;
    }

    public final int refresh() {
        return 0;
    }

    public final int updateEnabledSlots() {
        // The enabledSlots rows are created empty, so each must already hold at least 4 entries
        // before this runs.
        for (int side = 0; side < 2; side++) {
            for (int slot = 0; slot < 4; slot++) {
                enabledSlots[side][slot] = isSlotUsable(side, slot);
            }
        }
        return 0;
    }

    public final LevelData getLevel() {
        return level;
    }

    public final boolean isStandardMode() {
        // True only outside versus, tournament and event play and while the turn is not over.
        return !turnOver && versusData == null && tournamentData == null && eventData == null;
    }

    public final EventData getEventData() {
        return eventData;
    }

    public final boolean isTurnOver() {
        return turnOver;
    }

    public final VersusData getVersusData() {
        return versusData;
    }

    public final TournamentData getTournamentData() {
        return tournamentData;
    }

    public final int ensureHeadstart() {
        if (headstart == null) {
            String saved = Prefs.getString("headstart", "");
            // A non-empty saved "headstart" preference restores the previous state; otherwise a
            // fresh one is built.
            if (saved.length() != 0) {
                headstart = new Headstart().init(saved, this);
            } else {
                headstart = new Headstart().init(this);
            }
        }
        return 0;
    }

    public final boolean isHeadstartAvailable() {
        // configure runs only when the headstart is first created here. Later calls reuse that
        // setup, and level must be non-null on that first call.
        if (headstart == null) {
            ensureHeadstart();
            headstart.configure(level.characterId, tournamentData != null, versusData != null);
        }
        return headstart.isAvailable();
    }

    public final int playHeadstartTransition() {
        Widget panel = findSprite(1202, true);
        findSprite(1200, true).setVisible(true);
        SoundSettings.play("swish", 0, 0, false);
        panel.fadeOut("", 0.25F);
        panel.slideOut("", 0.25F, false);
        return 0;
    }

    public final int tryStartHeadstart() {
        // Nothing happens while the app is busy. The transition plays before the headstart is
        // applied, and the state then moves to 50.
        if (!AppState.isBusy() && isHeadstartAvailable() && HeadstartConfig.isEnabled()) {
            playHeadstartTransition();
            PowerInventory.applyHeadstart();
            setState(50);
        }
        return 0;
    }

    public final int updateTurnIndicator() {
        // Turn indicators move only in levels with opponent turns while the match runs. The active
        // side's indicator fades in and its power button is layered on top.
        if (level.hasOpponentTurns && !session.getMatch().isOver()) {
            if (session.getMatch().getCurrentSide() == 0) {
                AnimUtil.fade(findImage(130, true), 1.0F, 0.3F, 65538);
                AnimUtil.fade(findImage(131, true), 0.0F, 0.3F, 131074);
                getLayerOrder().placeAbove(findNode(475, false), findNode(476, false));
            } else {
                AnimUtil.fade(findImage(130, true), 0.0F, 0.3F, 131074);
                AnimUtil.fade(findImage(131, true), 1.0F, 0.3F, 65538);
                getLayerOrder().placeAbove(findNode(476, false), findNode(475, false));
            }
        } else {
            Widget firstButton = findNode(475, false);
            Widget secondButton = findNode(476, false);
            // With no turn switching, button 475 stays above 476 whenever both exist.
            if (firstButton != null && secondButton != null) {
                getLayerOrder().placeAbove(firstButton, secondButton);
            }
        }
        return 0;
    }

    public final boolean isInputEnabled() {
        return inputEnabled;
    }

    public final float getLayoutScale() {
        return layoutScale;
    }

    public final int resetEffects() {
        EffectIterator effects = activeEffects.iterator();
        while (effects.hasNext()) {
            effects.next().reset();
        }
        return 0;
    }

    public final int hideTurnIndicators() {
        // Each indicator is checked for null, so this works on screens without them.
        Widget turnText = findText(433, true);
        if (turnText != null) {
            turnText.startFade(40, 100, true);
        }
        Widget heroIndicator = findImage(130, true);
        if (heroIndicator != null) {
            AnimUtil.fade(heroIndicator, 0.0F, 0.3F, 131074);
        }
        Widget enemyIndicator = findImage(131, true);
        if (enemyIndicator != null) {
            AnimUtil.fade(enemyIndicator, 0.0F, 0.3F, 131074);
        }
        Hints.hideAll();
        return 0;
    }

    public final int layoutLevelTitle() {
        Widget title = findText(902, true);
        Widget titleBox = findLayout(902, true);
        // scale relative to a 960 wide reference layout
        float scale = titleBox.getParent().getWidth() / 960.0F;
        title.setX(40.0F * scale);
        titleBox.setWidth(title.getTextWidth() + 80.0F * scale);
        titleBox.setX(titleBox.getParent().getWidth() / 2.0F - titleBox.getWidth() / 2.0F);
        findLayout(901, true).setWidth(title.getTextWidth() + scale * 80.0F);
        return 0;
    }

    public final int playVictory() {
        SoundSettings.play("score_accomplished", 3, 0, false);
        hideTurnIndicators();
        showMessage(level.winMessage, 1.25F, 21);
        playAnimation(0, "win", 100, -1.0F, false);
        setIdleAnimation(0, "win_idle", -1.0F);
        // The opponent reacts only when there is more than one combatant.
        if (Lists.count(session.getCombatants()) > 1) {
            int damageStage = session.getMatch().getSides()[1].getCharacter().getData().stats.damageStage;
            // A positive damageStage plays "damageN" (stage 2 gives "damage2") and leaves the idle
            // animation unchanged; otherwise the defeated clip and idle play.
            if (damageStage > 0) {
                playAnimation(1, "damage" + String.valueOf(damageStage), 1, -1.0F, false);
            } else {
                playAnimation(1, "defeated", 100, -1.0F, false);
                setIdleAnimation(1, "defeated_idle", -1.0F);
            }
        }
        return 0;
    }

    public final float getSlotX(int side, int slot, boolean offset) {
        // Slot views run four per side from 110, so side 1, slot 2 is view 116.
        Widget slotView = findSprite(side * 4 + 110 + slot, true);
        float x = slotView.getScreenX();
        if (offset) {
            // The offset puts the point 70% across a side 0 slot and 30% across a side 1 slot.
            if (side == 0) {
                x += slotView.getWidth() * 0.7F;
            } else {
                x += slotView.getWidth() * 0.3F;
            }
        }
        return x;
    }

    public final float getColumnX(int column, boolean onScreen) {
        // This is the column centre: column 2 with cellSize 60 gives 150 before the board origin
        // is added.
        float x = (column + 0.5F) * cellSize;
        return onScreen ? x + (boardView.getScreenX() + boardOffsetX) : x + boardView.getLocalX();
    }

    public final float getTravelDistance(Projectile projectile) {
        Widget origin = findImage(495, true);
        float dx = getColumnX(projectile.getTargetCell().getColumn(), true) - origin.getCenterX();
        float dy = getRowY(projectile.getTargetCell().getRow(), true) - origin.getCenterY();
        // The distance is measured in reference cells of 67 units, or 62 in event play. With
        // cellSize 134 outside events, 200 on screen gives 100.
        return (float) Math.sqrt(dy * dy + dx * dx) / (eventData != null ? cellSize / 62.0F : cellSize / 67.0F);
    }
}
