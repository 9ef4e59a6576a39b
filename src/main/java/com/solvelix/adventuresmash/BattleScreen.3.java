package com.solvelix.adventuresmash;

class BattleScreen extends BaseScreen implements GameHost, Countable, IntMapper {
    static BattleScreen instance;
    static int count;
    PlaybackScript overlay = null;
    Tournament tournament = null;
    int levelIndex = 0;
    int levelNumber = 0;
    Label target = null;
    String caption = "";
    int chapterBonus = 0;
    boolean firstLevel = false;
    boolean finished = false;
    int instanceId = 0;
    LevelData level = null;
    boolean active = false;
    int pending = 0;
    GameBoard2 board2 = null;
    IndexOfArray particles = new IndexOfArray().init();
    float elapsed = 0.0F;
    int selectedIndex = -1;
    float cameraY = 0.0F;
    int hoverSlot = -1;
    float originY = 0.0F;
    Widget enemyHealthBar = null;
    TileBoard board = null;
    Gear[][] abilityCards = new Gear[2][];
    boolean[][] enabledSlots = new boolean[2][];
    BattleActor[] effects = new BattleActor[0];
    int animTicks = 0;
    int cooldown = 0;
    boolean isAnimating = false;
    int state = 0;
    int pendingState = 0;
    int pendingSlot = -1;
    int[] powerIds = new int[3];
    Gear abilityText = null;
    int actionKind = 0;
    CharacterState selectedState = null;
    int lastSkillCount = -1;
    int lastRow = -1;
    Gear activeAbility = null;
    int abilityStep = 0;
    boolean abilityDone = false;
    int abilityLevel = 0;
    int frames = 0;
    int doubleHitFlag = 0;
    float pendingDelay = 0.0F;
    int queueX = -1;
    int endSlot = -1;
    boolean hasMulligan = false;
    boolean dragging = false;
    Piece dialog = null;
    float dialogTimer = 0.0F;
    int activePowerCount = 0;
    boolean[] powerUsed = new boolean[3];
    TileBoard glowBoard = null;
    float glowTimer = 0.0F;
    StoreCallback storeCallback = null;
    float messageDelay = 1.0F;
    float messageTimer = 0.0F;
    boolean clearListenerOnStart = true;
    float fadeTimer = 0.0F;
    int nextLevelUnlock = -1;
    String buildToken = "token_build";
    boolean metalPlan = false;
    String stoneToken = "token_stone";
    boolean secondPlan = false;
    int[] sideSelected = new int[2];
    int[] sideTarget = new int[2];
    int[] sideCount = new int[2];
    int[] sideHover = new int[2];
    int[][] slotOrder = new int[2][];
    int[][] slotQueue = new int[2][];
    boolean[][] slotLocked = new boolean[2][];
    int[] sideScore = new int[2];
    int[] sideBonus = new int[2];
    int[] sideCardCount = new int[2];
    int[] powerQueue = new int[3];
    int[] powerTarget = new int[3];
    int stoneGoal = 0;
    int planGoal = 0;
    int movesLeft = 0;
    IntroPanel introPanel = null;
    boolean quitPressed = false;
    boolean exiting = false;
    float endTimer = 0.0F;

    public final BattleScreen startLevel(LevelData level, boolean active, boolean finished, PlaybackScript overlay, Label target, Tournament tournament, int levelIndex) {
        super.initScreen("Game");
        this.overlay = overlay;
        this.tournament = tournament;
        this.levelIndex = levelIndex;
        if (tournament != null) {
            TournamentEntry entry = tournament.getEntry(levelIndex);
            if (entry == null) {
                // With no entry for levelIndex the screen takes itself off the stack and returns
                // before any other setup, so no other field is set.
                ScreenManager.remove(this);
                return this;
            }
            this.levelNumber = entry.levelNumber;
        }
        SessionTimer.start();
        this.target = target;
        if (this.target == null && !finished) {
            GameState.setOnlineMode(false);
        } else {
            GameState.setOnlineMode(true);
            this.caption = GameState.getOpponentName();
        }
        if (!finished && tournament == null) {
            if (this.target != null) {
                GameState.setCurrentLevel(GameState.getLevelProgress(false));
            } else {
                // levelNumber counts from 1 and the stored current level from 0, so level 5 is
                // stored as 4.
                GameState.setCurrentLevel(level.levelNumber - 1);
            }
        }
        LevelTracker.clear();
        if (this.target == null) {
            int progress = GameState.getLevelProgress(true);
            Chapter chapter = GameData.getChapter(progress);
            // The bonus is set only when this level directly follows the recorded progress. It
            // stores the chapter index plus 1, so 0 means no bonus even for chapter 0.
            if (chapter.contains(progress) && progress + 1 == level.levelNumber) {
                this.chapterBonus = chapter.index + 1;
            }
            // progress is incremented first, so with progress 4 only level 5 counts as the first
            // level.
            this.firstLevel = level.levelNumber == ++progress;
        }
        this.finished = finished;
        // instanceId takes the count before the increment, so the first screen made gets 0.
        instanceId = BattleScreen.count;
        BattleScreen.count++;
        this.level = level;
        this.active = active;
        if (this.target == null) {
            this.pending = GameState.getLevelScore(level.levelNumber - 1);
        }
        resetSelection();
        // nextLevelUnlock stays -1 unless an unlock index exists and this is the frontier level.
        // leaveGame relies on that -1.
        if (this.target == null && GameState.getUnlockIndex() >= 0 && level.levelNumber - 1 == GameState.getLevelProgress(false)) {
            nextLevelUnlock = GameData.getUnlockForLevel(level.levelNumber + 1);
        }
        currentLevel();
        if (level.goalType == 5 && ArrayUtil.length(level.plans) > 0) {
            PlanData plan = GameData.getPlan(level.plans[0].planId);
            if (plan != null) {
                buildToken = plan.tokenArt;
                if (plan.id.compareTo("plan_m") == 0) {
                    metalPlan = true;
                    stoneToken = "token_metal";
                } else if (plan.id.compareTo("plan2") == 0) {
                    secondPlan = true;
                    stoneToken = "token_metal";
                }
            }
        }
        // Each side gets 4 slots, and -1 marks an empty order or queue entry.
        for (int side = 0; side < 2; side++) {
            sideSelected[side] = -1;
            sideTarget[side] = -1;
            sideCount[side] = 0;
            sideHover[side] = -1;
            slotOrder[side] = new int[4];
            slotQueue[side] = new int[4];
            enabledSlots[side] = new boolean[4];
            for (int slot = 0; slot < 4; slot++) {
                slotOrder[side][slot] = -1;
                slotQueue[side][slot] = -1;
            }
            abilityCards[side] = new Gear[4];
            this.slotLocked[side] = new boolean[4];
            sideScore[side] = 0;
            sideBonus[side] = 0;
        }
        GameState.resetBattleStats();
        // Null cards are skipped and not counted. Empty particle names are not preloaded.
        for (int side = 0; side < ArrayUtil.length(level.sides); side++) {
            Gear[] cards = level.sides[side].cards;
            int slot = 0;
            while (slot < ArrayUtil.length(cards)) {
                Gear card = cards[slot];
                slot++;
                if (card != null) {
                    sideCardCount[side]++;
                    if (card.hitParticle.compareTo("") != 0) {
                        ParticleCache.preload("particles/" + card.hitParticle);
                    }
                    if (card.trailParticle.compareTo("") != 0) {
                        ParticleCache.preload("particles/" + card.trailParticle);
                    }
                }
            }
        }
        // -1 marks a power slot with no hero.
        for (int slot = 0; slot < 3; slot++) {
            powerIds[slot] = -1;
            powerUsed[slot] = false;
            powerQueue[slot] = -1;
            powerTarget[slot] = -1;
        }
        // Against a target, only the level's fixed hero can take a power slot. Gear slots outside
        // 0..2 are ignored, and a later hero with the same slot replaces an earlier one.
        if (this.target != null) {
            if (GameState.getHeroCount() > 0) {
                for (int hero = 0; hero < GameState.getHeroCount(); hero++) {
                    Gear gear = GameState.getHero(hero).getGear();
                    if (hero == level.fixedHero && gear.powerSlot >= 0 && gear.powerSlot < 3) {
                        powerIds[gear.powerSlot] = hero;
                    }
                }
            }
        } else if (GameState.getHeroCount() > 0 && GameState.getLevelProgress(false) > 0) {
            for (int hero = 0; hero < GameState.getHeroCount(); hero++) {
                HeroSlot heroSlot = GameState.getHero(hero);
                if (overlay != null || heroSlot.isEquipped()) {
                    int special;
                    // Boss levels in hard mode check allowedInSpecial. All other levels check
                    // allowedInNormal.
                    if (level.bossLevel && level.hardMode) {
                        special = 1;
                    } else {
                        special = 0;
                    }
                    Gear gear = heroSlot.getGear();
                    if ((special != 0 && gear.allowedInSpecial || special == 0 && gear.allowedInNormal) && gear.powerSlot >= 0 && gear.powerSlot < 3) {
                        powerIds[gear.powerSlot] = hero;
                    }
                }
            }
        }
        for (int slot = 0; slot < 3; slot++) {
            if (powerIds[slot] != -1) {
                this.activePowerCount++;
            }
        }
        prepareBoard();
        initLayout();
        glowBoard = TileBoard.create(findWidget(449, false), 451, layout().getNode(451, true), layout().getNode(459, true), "art/board_pieces2_glow", level, 13, 70);
        glowBoard.setAnchor(0.5F, 0.5F);
        glowBoard.setVisible(false);
        glowBoard.setAlpha(0.0F);
        glowBoard.setAdditive(true);
        board = TileBoard.create(findWidget(449, false), 450, layout().getNode(450, true), layout().getNode(460, true), "art/board_pieces2", level, 13, 70);
        board.setVisible(false);
        board.setAnchor(0.5F, 0.5F);
        layoutBoard();
        // The returned object is not kept. The lines below read board2, so it has to be in place
        // once this call returns.
        new GameBoard2().init(this, level);
        int goalType = level.goalType;
        currentLevel();
        if (goalType == 1) {
            setupScoreGoal();
        } else {
            currentLevel();
            if (goalType == 2) {
                int goalCount = ArrayUtil.length(level.collectGoals);
                // There are three collect slot widgets, 210 to 212. Unused ones are hidden.
                for (int goal = 0; goal < 3; goal++) {
                    Widget slotWidget = findWidget(goal + 210, true);
                    if (goal < goalCount) {
                        slotWidget.findImage(213, false).setImage("art/" + level.collectGoals[goal].item.icon);
                        slotWidget.findLabel(214, false).setText("0/" + String.valueOf(level.collectGoals[goal].amount));
                        if (goalCount == 1) {
                            // A single goal is moved midway to the second slot's x. Positions 100
                            // and 200 give 150.
                            slotWidget.setX((slotWidget.getX() + findWidget(211, true).getX()) / 2.0F);
                        }
                    } else {
                        slotWidget.setVisible(false);
                    }
                }
            } else {
                currentLevel();
                if (goalType == 3) {
                    int goalCount = ArrayUtil.length(level.defeatGoals);
                    // Defeat goals have only two slot widgets, 230 and 231.
                    for (int goal = 0; goal < 2; goal++) {
                        Widget slotWidget = findWidget(goal + 230, true);
                        if (goal < goalCount) {
                            slotWidget.findImage(232, false).setImage("art/" + level.defeatGoals[goal].getMonster().portrait);
                            if (level.defeatGoals[goal].getMonster().particle.length() != 0) {
                                slotWidget.findParticles(233, false).load("particles/" + level.defeatGoals[goal].getMonster().particle);
                                slotWidget.findParticles(233, false).setLooping(false);
                                slotWidget.findParticles(233, false).setActive(true);
                            }
                            slotWidget.findLabel(234, false).setText("0/" + String.valueOf(this.board2.getGoalProgress(goal)));
                            if (goalCount == 1) {
                                slotWidget.setX((slotWidget.getX() + findWidget(231, true).getX()) / 2.0F);
                            }
                        } else {
                            slotWidget.setVisible(false);
                        }
                    }
                } else {
                    currentLevel();
                    if (goalType == 5) {
                        stoneGoal = countStoneGoal();
                        planGoal = countPlanGoal();
                        setupBuildGoal();
                    } else {
                        currentLevel();
                        if (goalType == 6) {
                            int goalCount = ArrayUtil.length(level.collectGoals);
                            for (int goal = 0; goal < 3; goal++) {
                                Widget slotWidget = findWidget(goal + 210, true);
                                if (goal < goalCount) {
                                    // Goal type 6 matches type 2 but uses the item's alternate
                                    // icon.
                                    slotWidget.findImage(213, false).setImage("art/" + level.collectGoals[goal].item.iconAlt);
                                    slotWidget.findLabel(214, false).setText("0/" + String.valueOf(level.collectGoals[goal].amount));
                                    if (goalCount == 1) {
                                        slotWidget.setX((slotWidget.getX() + findWidget(211, true).getX()) / 2.0F);
                                    }
                                } else {
                                    slotWidget.setVisible(false);
                                }
                            }
                        }
                    }
                }
            }
        }
        // With fewer than two sides, the right-hand button 476 is hidden.
        if (ArrayUtil.length(level.sides) < 2) {
            findWidget(476, true).setVisible(false);
        }
        movesLeft = this.board2.getScene().getMovesLeft();
        if (findText(433, true) != null) {
            findText(433, true).setText(String.valueOf(movesLeft));
        }
        layoutHud();
        Widget leftButton = findWidget(475, true).findImage(140, true);
        if (leftButton != null) {
            leftButton.setPulse(true);
        }
        Widget rightButton = findWidget(476, true).findImage(140, true);
        if (rightButton != null) {
            rightButton.setPulse(true);
        }
        events().subscribe(1001);
        events().subscribe(1005);
        events().subscribe(1004);
        events().subscribe(1003);
        events().subscribe(401);
        events().subscribe(1009);
        ScreenManager.push(this);
        // effects is sized to the number of sides. The overlay and animation helpers ignore any
        // side past its end.
        effects = (BattleActor[]) ArrayUtil.resize(effects, ArrayUtil.length(level.sides), BattleActor.class);
        for (int side = 0; side < ArrayUtil.length(effects); side++) {
            effects[side] = new BattleActor().init(this, side);
        }
        if (GameState.getTheme() == 2) {
            FontLabel buttonLabel = findWidget(475, true).findFontLabel(140, true);
            if (buttonLabel != null) {
                buttonLabel.setFontPrefix("f_");
            }
        }
        initHints();
        // Tracking starts only for the frontier level, an online match or a finished run.
        if (level.levelNumber == GameState.getLevelProgress(false) + 1 || this.target != null || finished) {
            LevelTracker.begin(level.levelNumber);
        }
        initBanner();
        TextWidget hint = findText(418, true);
        hint.setWrap(true);
        Widget.align(hint.findChild(419, true), hint, 8, 0.0F, 0.0F, 0);
        initInput();
        instance = this;
        if (isTutorial() || this.clearListenerOnStart) {
            Store.setListener(null);
        }
        backButton().setVisible(false);
        boolean showIntro;
        // The intro flag is set only offline, when the last screen was also a game.
        if (this.target == null && !finished && ScreenManager.getLastScreenName().compareTo("Game") == 0) {
            showIntro = true;
        } else {
            showIntro = false;
        }
        // The level is passed to the intro only when a previous screen exists, it is not a game,
        // and some progress has been made.
        if (ScreenManager.getPreviousScreen() != null && ScreenManager.getPreviousScreen().getName().compareTo("Game") != 0 && GameState.getLevelProgress(false) > 0) {
            introPanel = new IntroPanel().show(this, true, true, level, showIntro);
        } else {
            introPanel = new IntroPanel().show(this, false, true, null, showIntro);
        }
        return this;
    }

    public final void setActorOverlay(int side, String name, float time) {
        if (side < ArrayUtil.length(effects)) {
            effects[side].setOverlay(name, time);
        }
    }

    public final void setActorOverlayVisible(int side, String name, boolean visible) {
        if (side < ArrayUtil.length(effects)) {
            effects[side].setOverlayVisible(name, visible);
        }
    }

    public final boolean isSlotEnabled(int side, int slot) {
        // A slot past the side's array reads as disabled. side must be 0 or 1.
        return slot < ArrayUtil.length(enabledSlots[side]) ? enabledSlots[side][slot] : false;
    }

    // Runs one phase of an ability use; phase 1 starts it, phase 10 ends it.
    public final boolean useAbility(int phase, int side, int slot, int targetX, int targetY) {
        int previousKind = actionKind;
        actionKind = phase;
        resetSelection();
        // Outside phase 1 the side and slot arguments are ignored and taken from the ability
        // already started. Before phase 1 succeeds, selectedState is null and side becomes -1.
        if (phase != 1) {
            side = selectedState != null ? selectedState.getIndex() : -1;
            slot = lastSkillCount;
        }
        if (phase == 1) {
            CharacterState character = this.board2.getScene().getSides()[side];
            checkBoardState();
            // Any failed check leaves the selection untouched, resets actionKind to 0 and returns
            // false. The caller must treat false as "not started".
            if (this.board2.getScene().isBusy() || this.board2.getScene().getActiveSide() != side || this.board2.getScene().getPhase() != 2 || !character.canUse(slot) || this.board2.getScene().isGameOver()
                    || this.board2.getScene().isPaused()) {
                actionKind = 0;
                return false;
            }
            lastSkillCount = slot;
            lastRow = slot + 110;
            activeAbility = character.getAbility(slot);
            selectedState = character;
            abilityStep = 0;
            abilityDone = false;
            abilityLevel = 0;
            frames = 0;
            // Both checks are needed: a repeatChance of zero would divide by zero in the weight
            // step, and maxRepeats of zero leaves frames at 0, so the ability runs once.
            if (activeAbility.maxRepeats > 0 && activeAbility.repeatChance > 0.0F) {
                // A nonzero doubleHitFlag replaces the roll with a fixed repeat count and is
                // cleared, so it applies to one use only.
                if (this.doubleHitFlag == 0) {
                    // Each extra repeat is repeatChance times less likely than the one before.
                    float[] thresholds = new float[activeAbility.maxRepeats + 1];
                    float weight = 1.0F;
                    float total = 0.0F;
                    for (int step = 0; step <= activeAbility.maxRepeats; step++) {
                        thresholds[step] = total + weight;
                        total += weight;
                        weight *= 1.0F / activeAbility.repeatChance;
                    }
                    // With maxRepeats 2 and repeatChance 0.5 the weights are 1, 2 and 4, so the
                    // thresholds are 1, 3 and 7 and the total is 7. A roll up to 1 gives two
                    // repeats (1 in 7), up to 3 gives one (2 in 7), and the rest gives none (4 in
                    // 7).
                    float roll = total * RandomUtil.nextFloat();
                    for (int step = 0; step < activeAbility.maxRepeats + 1; step++) {
                        if (roll <= thresholds[step]) {
                            frames = activeAbility.maxRepeats - step;
                            break;
                        }
                    }
                } else {
                    frames = this.doubleHitFlag;
                    this.doubleHitFlag = 0;
                }
            }
            if (activeAbility.startSound.length() != 0) {
                SoundPlayer.play(activeAbility.startSound, 2, 0, false);
            }
            if (activeAbility.targetCount > 1) {
                setSideHighlight(side, false);
                updateAbilityHud();
            }
            if (activeAbility.castAnimation.length() != 0) {
                playActorAnimation(side, activeAbility.castAnimation, 100, -1.0F, true);
            }
            if (activeAbility.castOverlay.length() != 0) {
                setActorOverlay(side, activeAbility.castOverlay, -1.0F);
            }
            // A slot on cooldown or needing charge goes to phase 3, which only shows the
            // description. Otherwise the charge is spent here, and abilityDone stops phase 6 from
            // spending it again.
            if (selectedState.isOnCooldown(slot)) {
                SoundPlayer.play("button_1", 3, 0, false);
                setState(30);
                useAbility(3, -1, -1, -1, -1);
            } else if (selectedState.needsCharge(slot)) {
                SoundPlayer.play("button_1", 3, 0, false);
                // A positive chargeDelay postpones charging through pendingDelay. Without one,
                // charging starts at once.
                if (activeAbility.chargeDelay > 0.0F) {
                    pendingDelay = activeAbility.chargeDelay;
                } else {
                    selectedState.setCharging(slot);
                }
                setState(31);
                useAbility(3, -1, -1, -1, -1);
            } else {
                this.board2.getScene().beginAction();
                selectedState.consume(slot);
                abilityDone = true;
                setState(32);
                // With a cast animation, a summon goes to phase 4, which does nothing here.
                // Without one, phase 5 summons immediately.
                if (activeAbility.summonId.length() != 0) {
                    if (activeAbility.castAnimation.length() != 0) {
                        useAbility(4, -1, -1, -1, -1);
                    } else {
                        useAbility(5, -1, -1, -1, -1);
                    }
                } else {
                    useAbility(6, -1, -1, -1, -1);
                }
            }
        } else if (phase == 2) {
            FadeOut.apply(findPanel(486, true), 0.3F, 262152);
            selectedState.setCharging(-1);
            useAbility(10, -1, -1, -1, -1);
        } else if (phase == 3) {
            findText(486, true).setText(activeAbility.description);
            FadeIn.apply(findPanel(486, true), 0.3F, 262160);
        } else if (phase != 4) {
            if (phase == 5) {
                this.board2.getScene().summon(side, activeAbility, GameData.getSummonData(activeAbility.summonId));
            } else if (phase == 6) {
                FadeOut.apply(findPanel(486, true), 0.3F, 262152);
                this.board2.getScene().beginAction();
                this.queueX = targetX;
                this.endSlot = targetY;
                if (!abilityDone) {
                    selectedState.consume(slot);
                    abilityDone = true;
                }
                if (activeAbility.attackAnimation.length() != 0) {
                    if (abilityLevel > 0) {
                        playActorAnimation(side, activeAbility.attackAnimation + "2", 100, 0.0F, true);
                    } else {
                        playActorAnimation(side, activeAbility.attackAnimation, 100, -1.0F, true);
                    }
                } else if (abilityLevel > 0) {
                    playActorAnimation(side, "ability_" + activeAbility.name + "2", 100, 0.0F, true);
                }
                if (abilityLevel > 0) {
                    BoardEvent.post(this, -1, -1, -1, -1, 31, null, side, -1, abilityLevel, 0, -1, "", activeAbility, null);
                    if (activeAbility.repeatSound.length() != 0) {
                        // The repeat sound name gets "_0" plus the level, so level 2 plays
                        // repeatSound + "_02".
                        SoundPlayer.play(activeAbility.repeatSound + "_0" + String.valueOf(abilityLevel), 2, 0, false);
                    }
                }
                // A projectile reports the impact later through event 24, so pendingDelay is set
                // to -1 instead of a time. Otherwise the impact waits for impactDelay or happens
                // at once in phase 7 with the same target.
                if (activeAbility.projectile.length() != 0) {
                    if (activeAbility.castOverlay.length() != 0) {
                        setActorOverlay(side, "", -1.0F);
                    }
                    BoardEvent.post(this, this.queueX, this.endSlot, slot, -1, 24, null, side, -1, 0, 0, -1, "ability", activeAbility, null);
                    pendingDelay = -1.0F;
                } else if (activeAbility.impactDelay > 0.0F) {
                    pendingDelay = activeAbility.impactDelay;
                } else {
                    useAbility(7, -1, -1, targetX, targetY);
                }
            } else if (phase == 7) {
                if (activeAbility.castOverlay.length() != 0) {
                    setActorOverlay(side, "", -1.0F);
                }
                if (activeAbility.impactSound.length() != 0) {
                    if (activeAbility.impactSoundVolume != 0.0F) {
                        SoundPlayer.play(activeAbility.impactSound, activeAbility.impactSoundVolume, 2, 0, false);
                    } else {
                        SoundPlayer.play(activeAbility.impactSound, 2, 0, false);
                    }
                }
                if (activeAbility.areaEffect.length() != 0) {
                    // This covers (2·areaWidth+1) by (2·areaHeight+1) tiles around the target,
                    // clipped to the board. Width and height 1 at corner (0,0) leave 4 tiles.
                    for (int row = targetY - activeAbility.areaHeight; row <= activeAbility.areaHeight + targetY; row++) {
                        for (int column = targetX - activeAbility.areaWidth; column <= activeAbility.areaWidth + targetX; column++) {
                            if (column >= 0 && column < this.board2.getColumns() && row >= 0 && row < this.board2.getRows()) {
                                spawnTileEffect(column, row, activeAbility.areaEffect, activeAbility.areaEffectTime);
                            }
                        }
                    }
                }
                if (activeAbility.centerEffect.length() != 0) {
                    spawnTileEffect(targetX, targetY, activeAbility.centerEffect, 0.0F);
                }
                boolean lastRepeat;
                // Only the final repeat, where abilityLevel equals frames, is passed as the last
                // one.
                if (abilityLevel == frames) {
                    lastRepeat = true;
                } else {
                    lastRepeat = false;
                }
                selectedState.applyAbility(slot, targetX, targetY, !abilityDone, lastRepeat, lastRepeat);
                // With no steps still pending, the ability ends straight away. Otherwise phase 10
                // has to be called later.
                if (abilityStep == 0) {
                    useAbility(10, -1, -1, -1, -1);
                }
            } else if (phase == 8) {
                FadeOut.apply(findPanel(486, true), 0.3F, 262152);
                if (activeAbility.attackAnimation.length() != 0) {
                    playActorAnimation(side, activeAbility.attackAnimation, 100, -1.0F, true);
                }
                useAbility(10, -1, -1, -1, -1);
            } else if (phase == 9) {
                setSideHighlight(side, false);
            } else if (phase == 10) {
                // While repeats remain, and the round and game are still running, this goes to
                // phase 9 and returns false without cleaning up. Setting abilityLevel to -1 forces
                // the cleanup below.
                if (abilityLevel != -1 && abilityLevel < frames && !this.board2.getScene().isRoundOver() && !this.board2.getScene().isGameOver()) {
                    useAbility(9, -1, -1, -1, -1);
                    return false;
                }
                setSideHighlight(side, true);
                if (activeAbility.castOverlay.length() != 0) {
                    setActorOverlay(side, "", -1.0F);
                }
                this.board2.getScene().endAbility();
                this.board2.getScene().endAction();
                activeAbility = null;
                selectedState = null;
                abilityStep = 0;
                actionKind = 0;
                if (state != 21) {
                    setState(21);
                }
                // The turn-end check runs last, after the ability fields are cleared and the state
                // is back to 21.
                this.board2.getScene().checkTurnEnd();
            }
        }
        return true;
    }

    public final boolean playActorAnimation(int side, String name, int track, float time, boolean loop) {
        boolean played;
        if (side < ArrayUtil.length(effects)) {
            // A looping animation whose track is already playing restarts at time 0 rather than at
            // the given time.
            float startTime = loop && isPlayingTrack(side, track) ? 0.0F : time;
            played = effects[side].playAnimation(name, track, startTime, loop);
        } else {
            played = false;
        }
        return played;
    }

    public final boolean hasCharges(Gear gear, int index) {
        // Null gear has no charges. index must lie within gear.charges.
        return gear != null && gear.charges[index] > 0;
    }

    public final boolean showMessage(String text, float delay, int nextState) {
        boolean shown = true;
        // Empty text skips the message and moves straight to nextState, returning false. Moving to
        // state 21 this way also sets isAnimating.
        if (text.length() == 0) {
            if (nextState == 21) {
                isAnimating = true;
            }
            setState(nextState);
            shown = false;
        } else {
            findText(902, true).setText(Localizer.translate(text));
            layoutMessage();
            // A shown message holds state 60 and parks nextState in pendingState until it
            // finishes.
            setState(60);
            this.messageDelay = delay;
            pendingState = nextState;
        }
        return shown;
    }

    public final int quitGame() {
        quitPressed = true;
        // The scene is forfeited before the game stops, and the quit message then leads to state
        // 65.
        board2.getScene().forfeit();
        stopGame();
        Telemetry.onQuit();
        showMessage("You pressed quit", 1.25F, 65);
        return 0;
    }

    public final int leaveGame() {
        exiting = true;
        saveProgress();
        // Destinations are checked in order: finished, tournament, replay overlay, unlock, then
        // the map.
        if (finished) {
            new FinishedScreen().open();
        } else if (tournament != null) {
            new TournamentScreen().open(tournament);
        } else if (overlay != null) {
            new MapScreen().open(false);
            // The replay path opens the map, the level select for the level's map and then the
            // replay, in that order.
            new LevelSelectScreen2().setup(level.mapId, 0.0F, 0.0F);
            new ReplayScreen().open(overlay.replayId, overlay.replaySeed, level.mapId, overlay.replayMode);
        } else if (nextLevelUnlock >= 0) {
            // The unlock screen opens only with a chapter bonus while in state 66. It records the
            // level after nextLevelUnlock.
            if (chapterBonus != 0 && state == 66) {
                GameState.setUnlockedLevel(nextLevelUnlock + 1);
                new UnlockScreen().open(false, false, false);
            } else {
                new MapScreen().open(false);
            }
        } else {
            new MapScreen().open(false);
        }
        return 0;
    }

    public final boolean allSlotsFilled() {
        boolean filled = false;
        int cardCount = ArrayUtil.length(board2.getScene().getSides()[0].getCards());
        for (int slot = 0; slot < cardCount; slot++) {
            // This returns false at the first empty card slot from 0 through sideCardCount[0]
            // inclusive. With 3 cards, slots 0 to 3 are checked.
            if (sideCardCount[0] >= slot && board2.getScene().getSides()[0].getCards()[slot] == null) {
                return filled;
            }
        }
        filled = true;
        return filled;
    }

    public final int hidePurchasePanel() {
        Panel panel = findPanel(1202, true);
        findPanel(1200, true).setVisible(false);
        panel.animate("", 0.25F, false, false);
        panel.animateOut("", 0.25F);
        return 0;
    }

    public final int cancelPurchase() {
        // Purchases act only in state 50. In any other state these calls do nothing.
        if (state == 50) {
            hidePurchasePanel();
            setState(21);
        }
        return 0;
    }

    public final int confirmPurchase() {
        if (state == 50) {
            if (Store.isAvailable()) {
                hidePurchasePanel();
                LoadingIndicator.show();
                // A failed purchase hides the loading indicator and returns to state 21. A
                // successful one is saved and waits in state 51.
                if (Store.purchase((PurchaseRequest) null)) {
                    GameState.savePurchase();
                    setState(51);
                } else {
                    LoadingIndicator.hide();
                    setState(21);
                }
            } else {
                cancelPurchase();
            }
        }
        return 0;
    }

    public final int finishPurchase() {
        // The callback is optional and fires only once, from state 51, before going back to 21.
        if (state == 51) {
            if (storeCallback != null) {
                storeCallback.onPurchased(this);
            }
            setState(21);
        }
        return 0;
    }

    public final int ignoreAction() {
        return 0;
    }

    public final int resetParticles() {
        ArrayCursor cursor = particles.cursor();
        while (cursor.hasNext()) {
            cursor.next().reset();
        }
        return 0;
    }

    public final boolean isShowingMessage() {
        // States 60 to 62 inclusive count as showing a message.
        return state >= 60 && state <= 62;
    }
}
