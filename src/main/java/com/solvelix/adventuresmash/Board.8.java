package com.solvelix.adventuresmash;

/**
 * One match board and its turn and state flow. Every view-dependent step is guarded, so a board
 * with view null can run the same states without animation. The parent and pending copies made in
 * state 12 rely on that.
 */
class Board {
    /**
     * Static fields are shared by every Board instance, including the reshuffle copies, so one
     * board's contents can be replaced by another's.
     */
    static SearchableArray tileBatch;
    static TileCache tileCache;
    static SearchableArray spareTiles;
    static SearchableArray cascadeTiles;
    GameBoard2 level = null;
    Piece[] tiles = new Piece[0];
    Piece2[] pieces = new Piece2[0];
    int count = 0;
    int idleTicks = 0;
    TeamMember[] counters = new TeamMember[0];
    int score = 0;
    int hintCount = 0;
    boolean paused = false;
    boolean locked = false;
    PlaybackStep boardListener = null;
    PlaybackScript animator = null;
    int comboCount2 = 0;
    int bonusCount = 0;
    /**
     * These per-type arrays all have BoardRules.blockerCount entries, which lets advanceTurn copy
     * countByType into savedCounts index by index.
     */
    int[] collected = new int[BoardRules.blockerCount];
    int[] addedByType = new int[BoardRules.blockerCount];
    int[] countByType = new int[BoardRules.blockerCount];
    int state = 2;
    EventSink view = null;
    float idleTime = 0.0F;
    int frame = 0;
    boolean enabled = true;
    boolean dirty = false;
    Board parent = null;
    Board pending = null;
    AttackConfig currentAttack = null;
    boolean autoPlay = false;
    boolean deferredAction = false;
    PartySlot activeSlot = null;
    int lastBonusTurn = -1;
    boolean bonusGiven = false;
    boolean hasHint = false;
    PartySlot inactiveLane = null;
    int comboCount = 0;
    int bestRun = 0;
    int goalCounter = 0;
    int runsOfFive = 0;
    int multiplier = 0;
    int matchCount = 0;
    int difficulty = 0;
    int bonusScore = 0;
    int runsOfSix = 0;
    float announceTimer = 0.0F;
    int chainLength = 0;
    int[] tileRefs = new int[BoardRules.tokenCount];
    SearchableArray tileSet = new SearchableArray().self();
    PieceStack matchBuffer = new PieceStack().build();
    Piece2 hintSlot = null;
    TimerStack boostTimer = null;
    int selectedIndex = -1;
    PlaybackScript activeAnimator = null;
    boolean animating2 = false;
    boolean cascading = false;
    boolean autoPlay2 = false;
    float helpTimer = 0.0F;
    int lastRunIndex = -1;
    boolean boardActive = false;
    int[] savedCounts = new int[BoardRules.blockerCount];
    boolean pendingSwap = false;
    boolean pendingHint = false;
    int boardStep = 0;
    Board nextSnapshot = null;
    boolean loading = false;
    float scoreRatio = 1.0F;
    float delayScale = 1.0F;
    boolean isPreview = false;
    int pendingX2 = -1;
    int pendingY2 = -1;
    int pendingX1 = -1;
    int pendingY1 = -1;
    MatchEntryList actionQueue = new MatchEntryList().build();
    int dropFrames = 0;
    SearchableArray[] bonusTiles = new SearchableArray[0];
    int swapDirection = 0;
    Piece firstTile = null;
    Piece pendingPieceB = null;
    boolean overflowed = false;
    SpawnList animQueue = new SpawnList().build();
    boolean highlightAll = false;
    boolean boostActive = false;
    float stateAlpha = 0.0F;
    int bonusTotal = 0;
    int bonusStep = 0;
    int bonusSlot = -1;
    boolean blockedDrop = false;
    int lastY = 0;
    int bonusLevel = 0;
    Piece bonusTile = null;
    boolean skipIdle = false;
    boolean debugLog = false;
    int announceKind = 0;
    SearchableArray snapshotBoard = null;
    boolean hasBonus = false;
    int matchVoiceIndex = 1;

    /**
     * Always returns 0; assigning an unchanged level is a no-op.
     */
    public final int setBonusLevel(int bonusLevel) {
        if (this.bonusLevel != bonusLevel) {
            this.bonusLevel = bonusLevel;
        }
        return 0;
    }

    /**
     * Collects matching pieces row by row, trims the stack with limitCells, and returns the
     * smaller of the found count and limit. For example, 7 found with limit 5 returns 5. A limit
     * of 0 skips the scan and returns 0.
     */
    public final int takeMatches(int kind, int limit) {
        int taken = 0;
        if (limit != 0) {
            PieceStack found = new PieceStack().build();
            int foundCount = 0;
            for (int row = 0; row < this.level.getHeight(); row++) {
                for (int col = 0; col < this.level.getWidth(); col++) {
                    Piece2 piece = getPieceAt(col, row, kind);
                    if (piece != null) {
                        found.push(piece);
                        foundCount++;
                    }
                }
            }
            limitCells(found, limit);
            taken = foundCount <= limit ? foundCount : limit;
        }
        return taken;
    }

    /**
     * Ends the current turn. An active member with extra turns left spends one and keeps the slot.
     * Otherwise, when keepSlot is false and characters are enabled, the two party slots swap.
     */
    public final int advanceTurn(boolean keepSlot) {
        hasHint = false;
        // Captured before any swap, so the idle count and the start-of-turn test below refer to
        // the slot that just played.
        int slotBefore = activeSlot.getSlotIndex();
        queueEvent(TurnEvent.create(this, getCurrentPiece(), 1), 0);
        count++;
        clearTurnFlags();
        getCurrentPiece().resetTurn();
        if (getActiveMember() != null) {
            getActiveMember().onTurnStart();
        }
        boolean usedExtraTurn;
        boolean bonusTurnPending;
        // A recorded bonus turn bypasses the whole slot logic; neither the slot nor the extra-turn
        // count changes.
        if (lastBonusTurn == -1) {
            if (this.level.getLevel().charactersEnabled && getActiveMember() != null) {
                if (getActiveMember().getTotalTurns() != 0) {
                    TeamMember member = getActiveMember();
                    getActiveMember().setTotalTurns(member.getTotalTurns() - 1);
                    usedExtraTurn = true;
                } else {
                    if (slotBefore == 0) {
                        this.idleTicks++;
                    }
                    if (!keepSlot) {
                        // swap the active and inactive party slots
                        if (activeSlot == this.level.getPartySlots()[0]) {
                            activeSlot = this.level.getPartySlots()[1];
                            inactiveLane = this.level.getPartySlots()[0];
                            usedExtraTurn = false;
                        } else {
                            activeSlot = this.level.getPartySlots()[0];
                            inactiveLane = this.level.getPartySlots()[1];
                            usedExtraTurn = false;
                        }
                    } else {
                        usedExtraTurn = false;
                    }
                }
            } else {
                if (slotBefore == 0) {
                    this.idleTicks++;
                }
                usedExtraTurn = false;
            }
            if (activeSlot.getSlotIndex() == 0 && highlightAll) {
                startRound();
                bonusTurnPending = false;
            } else {
                bonusTurnPending = false;
            }
        } else {
            bonusTurnPending = true;
            usedExtraTurn = false;
        }
        autoPlay2 = false;
        // A new player turn starts only when keepSlot is false and either play just passed from
        // slot 0 to slot 1, slot 0 spent an extra turn, or, without characters, no bonus turn is
        // pending.
        if (!keepSlot && (this.level.getLevel().charactersEnabled && (activeSlot.getSlotIndex() == 1 && slotBefore == 0 || activeSlot.getSlotIndex() == 0 && usedExtraTurn) || !this.level.getLevel().charactersEnabled && !bonusTurnPending)) {
            startPlayerTurn(false);
        }
        refreshBoard();
        // Snapshot of the per-type counts at the end of the turn.
        for (int i = 0; i < BoardRules.blockerCount; i++) {
            savedCounts[i] = countByType[i];
        }
        return 0;
    }

    public final int getTotalPoints() {
        return score + comboCount2 + bonusCount;
    }

    /**
     * Central state machine. Many branches call this method again, so after any nested call
     * this.state may already differ from enteredState. That is why later steps test this.state
     * again before choosing a follow-up state.
     */
    public final int hasShape(int newState) {
        int currentState = this.state;
        // states 70 and 72 wait for pending view events, state 71 cannot be left here
        if (currentState != 70 && currentState != 72 ? currentState != 71 : view == null || view.pendingCount(false) <= 0) {
            int previousState = this.state;
            this.state = newState;
            if (view != null) {
                view.logState();
            }
            // idleTime restarts on entering any state other than 2. frame counts every accepted
            // transition.
            if (this.state != 2) {
                idleTime = 0.0F;
            }
            frame++;
            int enteredState = this.state;
            if (enteredState == 1) {
                enabled = false;
            } else if (enteredState == 2) {
                if (view != null && dirty) {
                    syncTiles();
                }
                if (!isStopped()) {
                    // The old autoPlay value is read once and the flag is cleared before
                    // branching. An auto-played step therefore never waits on pending view events.
                    boolean wasAutoPlay = autoPlay;
                    autoPlay = false;
                    if (deferredAction) {
                        deferredAction = false;
                        hasShape(40);
                    } else {
                        boolean finished;
                        if (!isLevelComplete() && !canContinue() && !bonusGiven) {
                            finished = false;
                        } else {
                            finished = true;
                        }
                        if (!finished && hasHint) {
                            // With a hint turn, the result is finished when progress is 0 and the
                            // bonus flag is 0, or progress is 1 and the flag is set; any other
                            // pairing counts as not finished.
                            if (getGoalProgress() == 0 && getBonusFlag() == 0 || getGoalProgress() == 1 && getBonusFlag() != 0) {
                                finished = true;
                            } else {
                                finished = false;
                            }
                        }
                        // Branch order is the priority: pending view events first, then the bonus
                        // phase, then an exhausted hint turn, then the no-moves check, then idle
                        // follow-ups.
                        if (!wasAutoPlay && !bonusGiven && view != null && view.pendingCount(finished) > 0) {
                            hasShape(15);
                        } else if (bonusGiven) {
                            if (this.comboCount2 > 0) {
                                hasShape(22);
                            }
                        } else if (hasHint && !isLevelComplete() && !canContinue()) {
                            advanceTurn(false);
                            hasShape(40);
                        } else if (!bonusGiven && !isLevelComplete() && !canContinue()) {
                            if (!skipIdle && noMovesLeft()) {
                                this.pendingSwap = false;
                                this.pendingHint = false;
                                if (activeSlot.getSlotIndex() == 0) {
                                    hasShape(11);
                                } else {
                                    // The inactive side gives up its remaining extra turns and its
                                    // bonus turn, and play passes to the other slot. Only if that
                                    // side has no move either does the board enter state 11.
                                    lastBonusTurn = -1;
                                    if (getActiveMember() != null) {
                                        getActiveMember().setTotalTurns(0);
                                    }
                                    autoPlay2 = false;
                                    advanceTurn(false);
                                    if (noMovesLeft()) {
                                        hasShape(11);
                                    } else if (view != null && !this.loading && !bonusGiven) {
                                        SoundSettings.playSound("no_possible_moves", 3, 0, false);
                                        MoveEffect.createAtCell(view, -1, -1, -1, -1, 8, null, -1, activeSlot.getSlotIndex(), 0, 0, -1, "", null, null);
                                    }
                                }
                            } else {
                                if (view != null && this.boardActive) {
                                    TutorialLayer.startTutorial((GameHost) view);
                                }
                                if (cascading) {
                                    cascading = false;
                                    if (view != null && activeSlot.getSlotIndex() == 0) {
                                        onCascadeFinished();
                                    }
                                } else if (this.pendingHint) {
                                    this.pendingHint = false;
                                    if (view != null && activeSlot.getSlotIndex() == 0) {
                                        playLaneAnnouncement();
                                    }
                                }
                            }
                        }
                    }
                    // Tested after all the nested transitions above, so the announcement timer is
                    // armed only if the board actually settled back in state 2.
                    if (this.state == 2 && this.comboCount2 > 0) {
                        announceTimer = 0.6F;
                    }
                }
            } else if (enteredState == 40) {
                enabled = true;
            } else if (enteredState == 3) {
                lastBonusTurn = -1;
                autoPlay2 = false;
                beginLevel("state_swap");
                // Only slot 0 clears its tile kind, next move and active ability when the level
                // begins.
                if (activeSlot.getSlotIndex() == 0) {
                    setTileKind((AttackConfig) null);
                    setNextMove((AttackConfig) null);
                    setActiveAbility((Gear) null);
                }
                enabled = true;
                afterSwap();
            } else if (enteredState == 41) {
                if (this.firstTile != null && this.pendingPieceB != null) {
                    int firstX = this.firstTile.getTile().getX();
                    int firstY = this.firstTile.getTile().getY();
                    int secondX = this.pendingPieceB.getTile().getX();
                    int secondY = this.pendingPieceB.getTile().getY();
                    SearchableArray matched = new SearchableArray().self();
                    checkMatchAt(secondX, secondY, 16, null, false, false, false, matched);
                    addSpecialTiles(matched);
                    checkMatchAt(firstX, firstY, 16, null, false, false, false, matched);
                    addSpecialTiles(matched);
                    checkMatchAt(secondX, secondY, 8, null, false, false, false, matched);
                    addSpecialTiles(matched);
                    checkMatchAt(firstX, firstY, 8, null, false, false, false, matched);
                    addSpecialTiles(matched);
                    checkMatchAt(secondX, secondY, -1, null, false, false, false, matched);
                    addSpecialTiles(matched);
                    checkMatchAt(firstX, firstY, -1, null, false, false, false, matched);
                    addSpecialTiles(matched);
                    TileIterator tileIterator = matched.toList();
                    while (tileIterator.hasNext()) {
                        Piece piece = tileIterator.next();
                        playPieceEffect(piece, "");
                        if (view != null) {
                            BlinkingSprite.create(piece.getEffect().getSprite(0), 0, 0.02F, 0.0F, 0.02F, 131072);
                        }
                    }
                    if (this.firstTile.getType().animation != null) {
                        playPieceEffect(this.firstTile, "");
                        if (view != null && this.firstTile.getEffect() != null) {
                            this.firstTile.getEffect().startEffect();
                        }
                    }
                    if (this.pendingPieceB.getType().animation != null) {
                        playPieceEffect(this.pendingPieceB, "");
                        if (view != null && this.pendingPieceB.getEffect() != null) {
                            this.pendingPieceB.getEffect().startEffect();
                        }
                    }
                }
                stateAlpha = 1.0F;
                getCurrentPiece().clearSelection();
            } else if (enteredState == 4) {
                flushMatches();
                // multiplier grows only for a batch that produced matches. difficulty keeps the
                // running total before matchCount is reset for the next batch.
                if (matchCount > 0) {
                    multiplier++;
                }
                difficulty += matchCount;
                matchCount = 0;
                updateBoostTimer();
                clearBonusTiles();
                matchBuffer.clear();
                resetLastSwap();
                tileSet.clear();
                if (this.firstTile != null && this.pendingPieceB != null) {
                    int firstX = this.firstTile.getTile().getX();
                    int firstY = this.firstTile.getTile().getY();
                    int secondX = this.pendingPieceB.getTile().getX();
                    int secondY = this.pendingPieceB.getTile().getY();
                    // Checks run with kinds 16, 8 and then -1, each at the second tile before the
                    // first. State 41 uses the same order, so effects and matches resolve
                    // consistently.
                    matchesAt(secondX, secondY, 16, true);
                    matchesAt(firstX, firstY, 16, true);
                    matchesAt(secondX, secondY, 8, true);
                    matchesAt(firstX, firstY, 8, true);
                    matchesAt(secondX, secondY, -1, true);
                    matchesAt(firstX, firstY, -1, true);
                } else {
                    checkLine(16, true);
                    checkLine(8, true);
                    checkLine(-1, true);
                }
                if (this.firstTile != null && this.pendingPieceB != null) {
                    for (int i = 0; i < 2; i++) {
                        Piece piece;
                        if (i == 0) {
                            piece = this.firstTile;
                        } else {
                            piece = this.pendingPieceB;
                        }
                        boolean found = false;
                        ActionIterator actionIterator = this.actionQueue.toList();
                        while (actionIterator.hasNext()) {
                            if (actionIterator.next().containsEntry(piece)) {
                                found = true;
                                break;
                            }
                        }
                        // A swapped tile that took part in a queued match records its kind, but
                        // only for slot 0: the first tile goes to setTileKind and the second to
                        // setNextMove. An unmatched animated tile plays its effect instead.
                        if (found) {
                            if (activeSlot.getSlotIndex() == 0) {
                                if (i == 0) {
                                    setTileKind(piece.getType().kind);
                                } else {
                                    setNextMove(piece.getType().kind);
                                }
                            }
                        } else if (piece.getType().animation != null) {
                            playPieceEffect(piece, "");
                            if (view != null && piece.getEffect() != null) {
                                piece.getEffect().startEffect();
                                if (this.state != 5) {
                                    hasShape(5);
                                }
                            }
                        }
                    }
                }
                // With no view, the animation states are skipped and resolution jumps straight to
                // state 9.
                if (view == null) {
                    hasShape(9);
                } else {
                    ActionIterator actionIterator = this.actionQueue.toList();
                    while (actionIterator.hasNext()) {
                        MatchEntry move = actionIterator.next();
                        PlacementSpec cell = move.auxOwner;
                        Effect effect = move.listener;
                        if (effect != null && effect.dropBlockers && cell != null && cell.getX() != -1 && cell.getY() != -1) {
                            // trigger every tile effect around the blocker-dropping cell
                            for (int row = cell.getY() - 1; row <= cell.getY() + 1; row++) {
                                for (int col = cell.getX() - 1; col <= cell.getX() + 1; col++) {
                                    Piece piece = getTile(col, row);
                                    if (piece != null && piece.getEffect() != null) {
                                        piece.getEffect().triggerEffect();
                                        if (this.state != 6) {
                                            hasShape(6);
                                        }
                                    }
                                }
                            }
                            if (this.state == 6) {
                                MoveEffect.createAtCell(view, cell.getX(), cell.getY(), -1, -1, 10, null, -1, activeSlot.getSlotIndex(), 0, 0, -1, "", null, null);
                            }
                        }
                    }
                    // Only moves on to 8 if nothing above already switched the board to 5 or 6;
                    // those states take over the flow.
                    if (this.state == 4) {
                        hasShape(8);
                    }
                }
            } else if (enteredState == 5) {
                stateAlpha = 0.2F;
            } else if (enteredState == 6) {
                stateAlpha = 0.3F;
            } else if (enteredState == 7) {
                stateAlpha = 0.4F;
            } else if (enteredState == 8) {
                if (debugLog) {
                    StringUtils3.logMessage(String.valueOf(Clock.currentTime()) + " enter STATE_MATCH2");
                }
            } else if (enteredState == 9) {
                hintSlot = null;
                restoreCounts();
                ActionIterator actionIterator = this.actionQueue.toList();
                while (actionIterator.hasNext()) {
                    resolveMove(actionIterator.next());
                }
                if (tileSet.size() > 0) {
                    TileIterator tileIterator = tileSet.toList();
                    while (tileIterator.hasNext()) {
                        settlePiece(tileIterator.next(), false, null, false, true, true);
                    }
                    tileSet.clear();
                }
                refreshPieces();
                if (getCurrentPiece().getSelectedKind() == 3) {
                    getCurrentPiece().clearSelection();
                }
                applyPendingSwap();
                int spawnedCount = 0;
                if (animQueue.size() > 0) {
                    SearchableArray spawned = null;
                    SpawnIterator spawnIterator = animQueue.toList();
                    while (spawnIterator.hasNext()) {
                        SimpleAction simpleAction = spawnIterator.next();
                        Piece oldPiece = getTile(simpleAction.owner.getX(), simpleAction.owner.getY());
                        if (oldPiece != null) {
                            // Any piece already occupying the target cell is reset before the
                            // replacement piece is created there.
                            oldPiece.resetPooled();
                        }
                        Piece piece = Piece.create(this, simpleAction.owner, simpleAction.source, 0.0F, 0.0F);
                        if (simpleAction.source.addsToSpawn) {
                            if (spawned == null) {
                                spawned = new SearchableArray().self();
                            }
                            spawned.add(piece);
                        }
                    }
                    resetLastSwap();
                    if (spawned != null) {
                        // Only spawns whose source has addsToSpawn are counted. A queue made
                        // entirely of other spawns still lets the board settle.
                        spawnedCount = spawned.size();
                        spawnPieces(spawned, -1, true, false, 0, true, "");
                        spawned.clear();
                    }
                }
                // Nothing matched and nothing spawned means the cascade is over. It goes to the
                // announcement in state 10 only when a view exists, goal progress is 0, at least
                // one batch matched, and the bonus phase has not started.
                if (matchCount == 0 && spawnedCount == 0) {
                    if (view != null && getGoalProgress() == 0 && multiplier > 0 && !bonusGiven) {
                        hasShape(10);
                    } else {
                        hasShape(2);
                    }
                } else if (view != null && hintSlot != null && hintSlot.isReady() && GameState.getBoosterValue(32) < 1 && this.level.getLevel().boosterLimit < 31) {
                    // Booster value 32 is set to 1 before the tutorial runs, so this tutorial
                    // appears at most once while the value stays at 1 or more.
                    GameState.setBoosterValue(32, 1);
                    view.updateAll();
                    bonusTile = Piece.create(this, cellAt(hintSlot.getColumn(), hintSlot.getRow()), BoardRules.getTokenById(52), 0.0F, 0.0F);
                    SearchableArray spawned = new SearchableArray().self();
                    spawned.add(bonusTile);
                    TutorialLayer.startTutorialAt(view, 4, spawned);
                }
            } else if (enteredState == 10) {
                announceKind = 0;
                // With no matches since the counters were last reset, nothing is announced. Score
                // modes 4 and 6 never announce, and the fallback uses bestRun only with extra
                // turns and more than one counter.
                if (difficulty > 0) {
                    int scoreMode = this.level.getLevel().scoreMode;
                    if (scoreMode == 1) {
                        // Example: with scoreMode 1 and runsOfSix at 12000, the value meets the
                        // 10000 tier but not 16000, so announceKind becomes 2.
                        if (runsOfSix >= 24000) {
                            announceKind = 4;
                        } else if (runsOfSix >= 16000) {
                            announceKind = 3;
                        } else if (runsOfSix >= 10000) {
                            announceKind = 2;
                        } else if (runsOfSix >= 6000) {
                            announceKind = 1;
                        }
                    } else if (scoreMode == 2) {
                        if (bonusScore >= 26) {
                            announceKind = 4;
                        } else if (bonusScore >= 18) {
                            announceKind = 3;
                        } else if (bonusScore >= 12) {
                            announceKind = 2;
                        } else if (bonusScore >= 8) {
                            announceKind = 1;
                        }
                    } else if (scoreMode == 3) {
                        if (goalCounter >= 7) {
                            announceKind = 4;
                        } else if (goalCounter >= 5) {
                            announceKind = 3;
                        } else if (goalCounter >= 3) {
                            announceKind = 2;
                        } else if (goalCounter >= 2) {
                            announceKind = 1;
                        }
                    } else if (scoreMode != 4) {
                        if (scoreMode == 5) {
                            if (runsOfFive >= 13) {
                                announceKind = 4;
                            } else if (runsOfFive >= 9) {
                                announceKind = 3;
                            } else if (runsOfFive >= 6) {
                                announceKind = 2;
                            } else if (runsOfFive >= 4) {
                                announceKind = 1;
                            }
                        } else if (scoreMode != 6 && this.level.getLevel().extraTurns && StringUtils3.arrayLength(this.counters) > 1) {
                            if (bestRun >= 26) {
                                announceKind = 4;
                            } else if (bestRun >= 18) {
                                announceKind = 3;
                            } else if (bestRun >= 12) {
                                announceKind = 2;
                            } else if (bestRun >= 8) {
                                announceKind = 1;
                            }
                        }
                    }
                }
                // Kind 0 returns straight to idle; otherwise the board stays in state 10 while the
                // announcement plays.
                if (announceKind == 0) {
                    hasShape(2);
                }
            } else if (enteredState == 11) {
                stateAlpha = 1.0F;
                enabled = false;
                if (view != null && !this.loading && !bonusGiven) {
                    MoveEffect.createAtCell(view, -1, -1, -1, -1, 4, null, -1, activeSlot.getSlotIndex(), 0, 0, -1, "", null, null);
                    SoundSettings.playSound("no_possible_moves", 3, 0, false);
                }
                if (view != null && activeSlot.getSlotIndex() == 0) {
                    this.pendingSwap = true;
                }
            } else if (enteredState == 12) {
                logLevelOver(false, false, false);
                beginLevel("state_clear");
                if (view != null) {
                    // The reshuffle boards are built once, and only when a view exists. pending
                    // shares the same bonusTiles array object as this board, so clearing cells
                    // below also clears the preview's lists.
                    if (parent == null) {
                        parent = new Board().load(this.level, null);
                        bonusTiles = new SearchableArray[this.level.getWidth() * this.level.getHeight()];
                    }
                    if (pending == null) {
                        pending = new Board().load(this.level, null);
                        pending.isPreview = true;
                        pending.bonusTiles = bonusTiles;
                    }
                }
                if (parent != null) {
                    beginSearch();
                    int attempts = 0;
                    // reshuffle until the board has a possible move, giving up after 200 tries
                    while (true) {
                        // The check runs before each try, so 199 reshuffles are attempted; on the
                        // 200th pass the board marks overflowed, moves to state 25, and still
                        // reaches endSearch before leaving the loop.
                        if (++attempts >= 200) {
                            overflowed = true;
                            hasShape(25);
                        } else {
                            parent.copyStateFrom(this);
                            parent.prepareBoard();
                            parent.removeTiles(snapshotBoard);
                            if (parent.noMovesLeft()) {
                                continue;
                            }
                            for (int row = 0; row < this.level.getHeight(); row++) {
                                for (int col = 0; col < this.level.getWidth(); col++) {
                                    // Cells are stored row-major. With width 8, column 3 of row 2
                                    // is index 8 * 2 + 3 = 19.
                                    SearchableArray cellTiles = bonusTiles[this.level.getWidth() * row + col];
                                    if (cellTiles != null) {
                                        cellTiles.clear();
                                    }
                                }
                            }
                            pending.copyStateFrom(this);
                            pending.logLevelOver(false, false, false);
                            pending.prepareBoard();
                            pending.copyTilesFrom(parent);
                        }
                        endSearch();
                        break;
                    }
                }
                // A no-moves stop by slot 0 in state 11 becomes a pending hint once the reshuffle
                // succeeds. State 2 then plays the lane announcement. If the reshuffle gave up,
                // the flag stays set.
                if (this.state != 25 && this.pendingSwap) {
                    this.pendingSwap = false;
                    this.pendingHint = true;
                }
                resetCounters();
                if (!bonusGiven) {
                    enabled = true;
                }
            } else if (enteredState == 13) {
                Piece firstPiece = getTile(pendingX1, pendingY1);
                Piece secondPiece = getTile(pendingX2, pendingY2);
                if (firstPiece != null) {
                    firstPiece.setState(9);
                }
                if (secondPiece != null) {
                    secondPiece.setState(9);
                }
                // The combo is tried from both pieces, first one then the other. The result is
                // always applied to the second piece's type and cell.
                Effect effect = firstPiece.comboWith(secondPiece);
                if (effect == null) {
                    effect = secondPiece.comboWith(firstPiece);
                }
                if (effect != null && effect.effectType != -1) {
                    applyEffectAt(effect, secondPiece.getType(), secondPiece.getTile());
                }
                applyPendingSwap();
                if (hasBonus) {
                    hasShape(31);
                } else {
                    hasShape(14);
                }
            } else if (enteredState == 14) {
                if (this.activeAnimator != null && animating2) {
                    advanceAnimation();
                    animating2 = false;
                } else if (animator != null && blockedDrop) {
                    if (this.boardListener != null) {
                        GameSettings.lastY = lastY;
                    }
                    blockedDrop = false;
                }
                this.dropFrames = 0;
                enabled = true;
            } else if (enteredState == 32) {
                if (view != null) {
                    if (this.firstTile != null && this.pendingPieceB != null) {
                        Piece piece = this.firstTile;
                        if (swapDirection == 2) {
                            piece = this.pendingPieceB;
                        }
                        // Delay is distance over 301.5, scaled by scoreRatio and clamped to 0.1 to
                        // 0.9. For example, distance 603 with scoreRatio 1 gives 2.0, clamped to
                        // 0.9; with delayScale 1, stateAlpha becomes 0.1 + 0.9 = 1.0.
                        float delay = view.distanceTo(piece) / 301.5F * scoreRatio;
                        if (delay < 0.1F) {
                            delay = 0.1F;
                        } else if (delay > 0.9F) {
                            delay = 0.9F;
                        }
                        stateAlpha = 0.1F * delayScale + delay;
                        view.playTileEffect(piece, delay, true);
                    } else {
                        stateAlpha = 0.1F;
                    }
                } else {
                    stateAlpha = 0.1F;
                }
            } else if (enteredState == 33) {
                if (view != null) {
                    stateAlpha = 0.22F * scoreRatio;
                    if (this.firstTile != null && this.pendingPieceB != null) {
                        Piece secondPiece = this.pendingPieceB;
                        // This picks the opposite tile from state 32: swapDirection 2 targets
                        // firstTile here but pendingPieceB there.
                        Piece piece = swapDirection == 2 ? this.firstTile : secondPiece;
                        view.playTileEffect(piece, 0.32F * scoreRatio, false);
                    }
                } else {
                    stateAlpha = 0.1F;
                }
                if (this.firstTile != null) {
                    // Hidden even when no view is attached, so the tile's hidden state matches in
                    // both modes.
                    this.firstTile.setHidden(true);
                }
            } else if (enteredState == 34) {
                if (view != null) {
                    // Same clamped-delay formula as state 32, measured to bonusSlot instead of a
                    // tile.
                    float delay = view.getDistanceTo(bonusSlot) / 301.5F * scoreRatio;
                    if (delay < 0.1F) {
                        delay = 0.1F;
                    } else if (delay > 0.9F) {
                        delay = 0.9F;
                    }
                    stateAlpha = 0.1F * delayScale + delay;
                    view.spawnEffectAt(bonusSlot, delay);
                } else {
                    stateAlpha = 0.1F;
                }
            } else if (enteredState == 35) {
                if (view != null) {
                    stateAlpha = 0.75F * delayScale;
                    getCurrentPiece().setAbilityUsed(bonusSlot, true);
                } else {
                    stateAlpha = 0.1F;
                }
            } else if (enteredState == 36) {
                if (view != null) {
                    stateAlpha = 0.1F;
                    EffectPlayer.playEffect(1100, null, null, null);
                } else {
                    stateAlpha = 0.1F;
                }
            } else if (enteredState != 15) {
                if (enteredState == 20) {
                    // Without a view, no results screen is shown and the board goes straight to
                    // the bonus start in state 50.
                    if (view != null) {
                        GameState.saveState();
                        view.prepareResults();
                        ResultsScreen.show(view);
                    } else {
                        hasShape(50);
                    }
                } else if (enteredState == 50) {
                    beginLevel("state_par_start");
                    if (this.activeAnimator != null) {
                        beginPhase(5, -1, -1, -1, -1, -1);
                    }
                    setBonusLevel(1);
                    if (this.level.getLevel().bonusStatMode != -1) {
                        bonusTotal = countBonusTiles();
                    } else if (this.level.getLevel().extraTurns && this.level.getLevel().charactersEnabled || this.level.getLevel().timedMode) {
                        // Integer division, so health 42 gives 8 bonus steps and health 4 gives 0,
                        // which skips straight to state 22.
                        bonusTotal = this.level.getScene().getSlots()[0].getHealth() / 5;
                    }
                    if (bonusTotal > 0) {
                        bonusStep = 1;
                        stateAlpha = 0.01F;
                        // tileBatch is static, so it is cleared and refilled with every animated
                        // piece on this board, whatever another Board instance left in it.
                        tileBatch.clear();
                        for (int row = 0; row < this.level.getHeight(); row++) {
                            for (int col = 0; col < this.level.getWidth(); col++) {
                                Piece piece = getTile(col, row);
                                if (piece != null && piece.getType().animation != null) {
                                    tileBatch.add(piece);
                                }
                            }
                        }
                        if (view != null) {
                            if (!SoundManager.isDisabled()) {
                                MusicController2.playTrack("bonus_sound_effect", false);
                                SoundSettings.playSound("announcement_smashing", 3, 0, false);
                            }
                            view.skipIntro();
                        }
                    } else {
                        hasShape(22);
                    }
                    if (view != null) {
                        EffectPlayer.playEffect(1100, null, null, null);
                    }
                } else if (enteredState == 21) {
                    stateAlpha = 0.01F;
                } else if (enteredState == 51) {
                    stateAlpha = 0.2F;
                    if (this.activeAnimator != null) {
                        beginPhase(6, -1, -1, -1, -1, -1);
                    }
                } else if (enteredState == 22) {
                    if (view != null) {
                        EffectPlayer.playEffect(1100, null, null, null);
                    }
                    Piece[] candidates = new Piece[this.level.getWidth() * this.level.getHeight()];
                    SearchableArray toSmash = new SearchableArray().self();
                    int candidateCount = 0;
                    for (int row = 0; row < this.level.getHeight(); row++) {
                        for (int col = 0; col < this.level.getWidth(); col++) {
                            Piece piece = getTile(col, row);
                            // Only idle pieces that have a piece frame can be smashed.
                            if (piece != null && piece.getBusyCount() == 0 && piece.getType().getPieceFrame() != null) {
                                candidates[candidateCount] = piece;
                                candidateCount++;
                                if (piece.isLocked()) {
                                    toSmash.add(piece);
                                }
                            }
                        }
                    }
                    if (candidateCount > 0) {
                        // All locked candidates are smashed together; only when none are locked is
                        // a single random candidate picked. The cast index must stay below
                        // candidateCount.
                        if (toSmash.size() == 0) {
                            toSmash.add(candidates[(int) randomValue((float) candidateCount)]);
                        }
                        // Voice index 1 to 9 plays "match3_01" to "match3_09", and 10 and 11 play
                        // "match3_10" and "match3_11". Past that, "match3_top" plays and the index
                        // drops back to 10 and is incremented to 11, so the clips then alternate
                        // between "match3_top" and "match3_11".
                        if (matchVoiceIndex < 10) {
                            SoundSettings.playSound("match3_0" + String.valueOf(matchVoiceIndex), 3, 0, false);
                        } else if (matchVoiceIndex <= 11) {
                            SoundSettings.playSound("match3_" + String.valueOf(matchVoiceIndex), 3, 0, false);
                        } else {
                            SoundSettings.playSound("match3_top", 3, 0, false);
                            matchVoiceIndex = 10;
                        }
                        matchVoiceIndex++;
                        spawnPieces(toSmash, -1, true, false, 0, true, "");
                        enabled = true;
                        stateAlpha = 0.25F;
                        // When every candidate went in this one batch, nothing is left to smash,
                        // so the board moves to state 14.
                        if (toSmash.size() == candidateCount) {
                            hasShape(14);
                        }
                    } else {
                        hasShape(23);
                    }
                } else if (enteredState == 16) {
                    // When the view is missing or already finished, the board skips ahead to state
                    // 25.
                    if (view != null && !view.isFinished()) {
                        hasHint = false;
                        lastBonusTurn = -1;
                        autoPlay2 = false;
                        // The board returns to slot 0 only when the goal is reached. inactiveLane
                        // is set only when the level has exactly two party slots.
                        if (getGoalProgress() != 0) {
                            this.idleTicks++;
                            activeSlot = this.level.getPartySlots()[0];
                            if (StringUtils3.arrayLength(this.level.getPartySlots()) == 2) {
                                inactiveLane = this.level.getPartySlots()[1];
                            }
                            if (highlightAll) {
                                startRound();
                            }
                            refreshBoard();
                        }
                        getOverlay();
                        view.setPhase(64);
                    } else {
                        hasShape(25);
                    }
                } else if (enteredState == 25) {
                    // Leftover combo points are announced through state 24 first; the finish
                    // sequence runs only once comboCount2 is 0.
                    if (this.comboCount2 > 0) {
                        announceTimer = 0.6F;
                        hasShape(24);
                    } else {
                        if (view != null) {
                            EffectPlayer.playEffect(1100, null, null, null);
                        }
                        bonusGiven = true;
                        startFinish();
                        // Records whether the level was completed at the moment the bonus phase
                        // ended.
                        boostActive = isLevelComplete();
                        if (this.activeAnimator != null) {
                            beginPhase(7, -1, -1, -1, -1, -1);
                        }
                        finishLevel(false, 0, 0);
                    }
                }
            }
        }
        return 0;
    }
}
