package com.solvelix.adventuresmash;

class Board {
    static SearchableArray sharedTiles;
    GameBoard2 level = null;
    Piece[] tiles = new Piece[0];
    Piece2[] pieces = new Piece2[0];
    int count = 0;
    int idleTicks = 0;

    CharacterState[] counters = new CharacterState[0];
    int score = 0;
    int hintCount = 0;

    boolean paused = false;
    boolean locked = false;

    PlaybackStep boardListener = null;
    PlaybackScript animator = null;

    int comboCount2 = 0;

    int bonusCount = 0;

    int[] collected = new int[GameData.blockerCount];

    int[] addedByType = new int[GameData.blockerCount];

    int[] countByType = new int[GameData.blockerCount];
    int state = 2;

    BattleScreen view = null;
    float idleTime = 0.0f;
    int frame = 0;
    boolean enabled = true;
    boolean dirty = false;
    Board parent = null;

    Board pending = null;

    AttackConfig activeMove = null;
    boolean over = false;

    int bonusMoves = 0;

    PartySlot activeLane = null;

    int lastBonusTurn = -1;

    boolean bonusGiven = false;

    PartySlot inactiveLane = null;

    boolean animating = false;
    int baseIndex = -1;

    int[] scores = new int[GameData.blockerCount];

    int[] cellHits = StringUtils.emptyInts;

    int lastSwapIndex = -1;
    int selY = -1;
    Board nextSnapshot = null;
    float minTime = 0.0f;
    int maxStage = 0;
    SearchableArray[] bonusTiles = new SearchableArray[0];
    LevelData levelData = null;

    Board queuedSnapshot = null;
    int pendingAction = -1;

    boolean needsRefresh = false;
    int playbackIndex = 0;

    boolean goalMet = false;
    boolean hintShown = false;
    boolean cascading2 = false;

    boolean settled = false;
    float elapsed = 0.0f;

    Board undoneBoard = null;
    int continues = 0;

    /**
     * Pushes idleTime forward so it is never more than one second short of the step's end. minTime
     * wins when positive; otherwise the step's durationMs is converted to seconds, so 2500 ms
     * gives at least 1.5. The flag is always stored, even with no listener.
     */
    public final int update(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
        if (this.boardListener != null) {
            if (this.minTime > 0f) {
                if (this.idleTime < this.minTime - 1f) {
                    this.idleTime = this.minTime - 1f;
                }
            } else if (this.idleTime < this.boardListener.durationMs * 0.001f - 1f) {
                this.idleTime = this.boardListener.durationMs * 0.001f - 1f;
            }
        }
        return 0;
    }

    public final PlacementSpec getCellAt(int col, int row) {
        return this.findCellBetween(col, row, this.level.getMoveCount(), this.level.getStartCount());
    }

    /**
     * Ignored once the bonus is given, outside state 2, or when the stage is already current. The
     * stage is clamped to 1..maxStage+1 and count trails it by one, so a request for 0 becomes
     * stage 1 with count 0.
     */
    public final int setStage(int stage) {
        if (!this.bonusGiven && this.state == 2 && stage != this.playbackIndex) {
            this.playbackIndex = stage;
            if (this.playbackIndex < 1) {
                this.playbackIndex = 1;
            } else if (this.playbackIndex > this.maxStage + 1) {
                this.playbackIndex = this.maxStage + 1;
            }

            this.count = this.playbackIndex - 1;

            this.goalMet = false;
            this.elapsed = 0f;
            this.hintShown = false;
            this.cascading2 = false;
            this.settled = false;

            // The per-stage flags must be reset before the new step is installed, because
            // update(true) then reads that step's timing.
            this.boardListener = this.animator.steps.get(this.playbackIndex);
            this.update(true);
        }
        return 0;
    }

    public final TokenData pollPiece(int col, int row) {
        if (this.parent != null) {
            SearchableArray queued = this.bonusTiles[this.level.getWidth() * row + col];
            if (queued != null && !queued.isEmpty()) {
                Piece piece = queued.get(0);
                queued.removeAt(0);
                return piece.getType();
            }
        }

        TokenData token;
        // Queued level tokens are consumed from the front before the level's own key source is
        // used. The cell queue above only applies when parent is set and is indexed row-major, so
        // col 2, row 1 on a width-7 board is slot 9.
        if (this.levelData == null || this.levelData.size() <= 0) {
            // once the bonus is given, only tokens carrying a bonus are accepted
            do {
                token = this.level.getCurrentKey();
            } while (this.bonusGiven && token.bonus == null);
            return token;
        }

        token = this.levelData.get(0);
        this.levelData.removeAt(0);
        if (this.levelData.size() == 0) {
            // Runs only when the last queued token is taken, not on every poll.
            GameSettings.currentLevel = MiscUtils.getLevel();
        }
        return token;
    }

    public final GameBoard2 getLevel() {
        return this.level;
    }

    public final int getScore(int blockerId) {
        return this.scores[GameData.getBlockerById(blockerId).index];
    }

    public final boolean isLevelComplete() {
        // Starts true, so a paused or locked board reports complete without any goal check.
        boolean complete = true;
        boolean goalReached = false;
        if (!this.paused && !this.locked) {
            if (this.boardListener != null) {
                if (this.boardListener.phase < 5) {
                    return false;
                }
                // From version 4 the recorded step decides the outcome and the goal rules below
                // are skipped.
                if (this.animator.version >= 4) {
                    return this.boardListener.won;
                }
            }

            int goalType = this.level.getLevel().goalType;
            goalCheck: {
                if (goalType == 1) {
                    if (this.getFillCount() >= this.level.getLevel().targetValue) {
                        goalReached = true;
                    }
                } else {
                    if (goalType == 2) {
                        int goalCount = StringUtils.arrayLength(this.level.getLevel().skillGoals);
                        for (int index = 0; index < goalCount; index++) {
                            if (this.counters[0].getSkillLevel(index) < this.level.getLevel().skillGoals[index].required) {
                                break goalCheck;
                            }
                        }
                    } else if (goalType == 3) {
                        BlockSpec[] goals = this.level.getLevel().collectGoals;
                        int goalIndex = 0;
                        int index = 0;
                        while (index < StringUtils.arrayLength(goals)) {
                            BlockSpec goal = goals[index];
                            index++;
                            // goalIndex advances in step with index, so getCount is read for the
                            // same goal position.
                            if (this.collected[GameData.getBlockerById(goal.blockId).index] < this.level.getCount(goalIndex)) {
                                break goalCheck;
                            }
                            goalIndex++;
                        }
                    } else if (goalType == 4) {
                        BlockSpec[] goals = this.level.getLevel().addGoals;
                        for (int index = 0; index < StringUtils.arrayLength(goals); index++) {
                            BlockSpec goal = goals[index];
                            if (this.addedByType[GameData.getBlockerById(goal.blockId).index] < goal.count) {
                                break goalCheck;
                            }
                        }
                    } else if (goalType == 5) {
                        BlockSpec[] goals = this.level.getLevel().rangeGoals;
                        for (int index = 0; index < StringUtils.arrayLength(goals); index++) {
                            BlockSpec goal = goals[index];
                            int amount = this.countByType[GameData.getBlockerById(goal.blockId).index];
                            // A bound of -1 means that side is unbounded. A goal with both bounds
                            // at -1 always passes.
                            if ((goal.maxCount != -1 && amount > goal.maxCount) || (goal.minCount != -1 && amount < goal.minCount)) {
                                break goalCheck;
                            }
                        }
                    } else if (goalType == 6) {
                        int goalCount = StringUtils.arrayLength(this.level.getLevel().skillGoals);
                        for (int index = 0; index < goalCount; index++) {
                            if (this.counters[0].getItemLevel(index) < this.level.getLevel().skillGoals[index].required) {
                                break goalCheck;
                            }
                        }
                    } else {
                        // An unknown goal type never counts as reached.
                        break goalCheck;
                    }
                    goalReached = true;
                }
            }

            // in versus mode a defeated opponent also completes the level
            if (goalReached || !this.level.getLevel().versusMode || StringUtils.arrayLength(this.counters) <= 1 || this.counters[1].getEffectiveHealth() != 0) {
                // complete stays true only when the goal is unmet and a versus opponent in slot 1
                // has zero effective health.
                complete = goalReached;
            }
        }
        return complete;
    }

    public final boolean hasValidMove(int col, int row) {
        boolean v1 = false;
        if (this.activeMove == null) {
            return this.checkMatchAt(col, row, -1, null, false, false, false, null);
        }

        TokenProgress[] v3 = this.level.getLevel().tokens;
        int v4 = StringUtils.arrayLength(v3);
        int v2 = 0;
        while (v2 < v4) {
            AttackConfig v0 = v3[v2].token.color;
            // With a type already chosen, a move counts only if some other token colour of the
            // level can match here.
            if ((v0 != this.activeMove) && (this.checkMatchAt(col, row, -1, v0, false, false, false, null))) {
                v1 = true;
                break;
            }

            ++v2;
        }

        return v1;
    }

    public final int getMode() {
        return this.state;
    }

    public final int setPendingAction(int action) {
        if (!this.isInactive()) {
            this.pendingAction = action;
            this.updateCounts(34);
        }

        return 0;
    }

    public final boolean isSelected(int col, int row) {
        return (this.lastSwapIndex == col) && (this.selY == row);
    }

    public final int getCollectedCount(int blockerId) {
        return this.collected[GameData.getBlockerById(blockerId).index];
    }

    public final int selectTile(int col, int row) {
        this.lastSwapIndex = col;
        this.selY = row;

        if (this.isOver()) {
            Piece v0 = this.getTile(this.lastSwapIndex, this.selY);
            if (v0 != null) {
                v0.setHidden(true);
                if (this.view != null) {
                    if (this.getOverlay().getState() == 41) {
                        SoundSettings.playSound("swap_token_highlight", 3, 0, false);

                        EffectPlayer.play(1100, null, null, null);
                        TutorialLayer.startTutorial((TutorialScreen) this.view);
                    } else if (this.getOverlay().getState() == 31) {
                        SoundSettings.playSound("swap_token_highlight", 3, 0, false);
                    } else {
                        SoundSettings.playSound("button_1", 3, 0, false);
                    }
                }
            }
        }

        return 0;
    }

    public final BattleScreen getOverlay() {
        return this.view;
    }

    public final int setTurnsTaken(int turns) {
        this.idleTicks = turns;
        return 0;
    }

    public final int attemptSwap(int col, int row) {
        boolean v5 = true;
        if (this.isOver()) {
            if (this.getOverlay() != null && this.getOverlay().getState() == 41 && (this.lastSwapIndex != col || this.selY != row)) {
                if (!this.isSameCell(col, row, this.lastSwapIndex, this.selY)) {
                    SoundSettings.playSound("invalid_move", 3, 0, false);

                    Piece v0 = this.getTile(this.lastSwapIndex, this.selY);
                    Piece v1_1 = this.getTile(col, row);
                    if ((v0 != null) && (v0.getEffect() != null)) {
                        v0.getEffect().shake("", 0.1f, 0.03f);
                    }

                    if ((v1_1 != null) && (v1_1.getEffect() != null)) {
                        v1_1.getEffect().shake("", 0.1f, 0.03f);
                    }
                }
            } else if (MathUtil.abs(this.lastSwapIndex - col) + MathUtil.abs(this.selY - row) == 1) {
                boolean v4 = false;
                int v2 = -1;
                // In state 41 the overlay's ability value rides along with the swap. Elsewhere -1
                // and false are passed.
                if (this.getOverlay() != null && this.getOverlay().getState() == 41) {
                    v2 = this.getOverlay().getAbilityValue();
                    v4 = true;
                }

                boolean result = this.trySwap(col, row, this.lastSwapIndex, this.selY, false, v4, v2, 1);
                if (this.getOverlay() != null && this.getOverlay().getState() == 31) {
                    BattleScreen v0_3 = this.getOverlay();
                    if (result) {
                        v5 = false;
                    }

                    // In state 31 the selection is cancelled with true only when the swap failed.
                    v0_3.cancelSelection(v5);
                }
            } else if (this.getOverlay() != null) {
                SoundSettings.playSound("invalid_move", 3, 0, false);

                Piece v0_1 = this.getTile(this.lastSwapIndex, this.selY);
                Piece v1 = this.getTile(col, row);
                if ((v0_1 != null) && (v0_1.getEffect() != null)) {
                    v0_1.getEffect().shake("", 0.1f, 0.03f);
                }

                if ((v1 != null) && (v1.getEffect() != null)) {
                    v1.getEffect().shake("", 0.1f, 0.03f);
                }

                if (this.getOverlay().getState() == 31) {
                    this.getOverlay().cancelSelection(true);
                }
            }

            // Every branch taken while isOver() holds ends here, including rejected swaps.
            this.refreshBoard();
        } else {
            // Without an active selection the tap only becomes the new selection.
            this.selectTile(col, row);
        }

        return 0;
    }

    public final AttackConfig getSelectedType() {
        return this.activeMove;
    }

    public final int finishTurn(int healAmount, int refundMoves) {
        ++this.continues;

        if (healAmount > 0) {
            this.getCounters()[0].adjustHealth(healAmount, true);
        }

        if (refundMoves > 0) {
            // A refund lowers the used-turn count, for example 12 used with 3 refunded leaves 9.
            // Nothing here keeps the result from going negative.
            this.setTurnsTaken(this.getMovesUsed() - refundMoves);
        }

        this.updateCounts(2);
        // The counts and snapshot must be taken before rotation, which then drops the undone board
        // and promotes the queued one.
        this.snapshotBoard();

        this.undoneBoard = this.nextSnapshot;
        this.nextSnapshot = this.queuedSnapshot;
        this.queuedSnapshot = null;
        return 0;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Needs both parent and pending. Only cells holding a tile in parent but none in pending get a
     * new piece.
     */
    public final int syncTiles() {
        this.dirty = false;

        for (int v4 = 0; v4 < this.level.getHeight(); v4++) {
            for (int v3 = 0; v3 < this.level.getWidth(); v3++) {
                PlacementSpec v2 = this.cellAt(v3, v4);
                if (v2 != null) {
                    Piece v0 = this.parent.getTile(v3, v4);
                    Piece v1 = this.pending.getTile(v3, v4);
                    if ((v0 != null) && (v1 == null)) {
                        Piece v0_1 = Piece.create(this, v2, v0.getType(), 0f, 0f);
                        this.setTile(v3, v4, v0_1);
                        v0_1.getEffect().show();
                    }
                }
            }
        }

        return 0;
    }

    public final int addCollected(int slot, int amount) {
        // Whichever snapshots exist both receive the amount, and slot must index bonusCounts.
        if (this.nextSnapshot != null) {
            this.nextSnapshot.bonusCounts[slot] += amount;
        }

        if (this.queuedSnapshot != null) {
            this.queuedSnapshot.bonusCounts[slot] += amount;
        }

        return 0;
    }

    public final boolean isStopped() {
        return this.locked || this.over;
    }

    public final int getFreeMoveFlag() {
        // Returns 1 only in versus mode once the player's effective health reaches zero.
        return (this.level.getLevel().versusMode) && (this.counters[0].getEffectiveHealth() == 0) ? 1 : 0;
    }

    public final int getRemainingMoves2() {
        int v0 = 1;
        // A moveLimit of -1 means unlimited and always reports 1 remaining. Bonus moves are spent
        // like used turns, so limit 20 with 15 used and 3 bonus leaves 2. An overdraw reports 0.
        if (this.level.getLevel().moveLimit != -1) {
            int v1 = this.level.getLevel().moveLimit - (this.idleTicks + this.bonusMoves);
            if (v1 >= 0) {
                v0 = v1;
            } else {
                v0 = 0;
            }
        }

        return v0;
    }

    public final int getGoalProgress() {
        return this.activeLane != null ? this.activeLane.getSlotIndex() : -1;
    }

    public final int getOutOfMovesFlag() {
        // No moves left counts as out of moves unless the active slot is 0 while no bonus turn has
        // been recorded.
        return (this.level.getLevel().moveLimit != -1) && (this.getRemainingMoves2() <= 0) && ((this.getGoalProgress() != 0) || (this.lastBonusTurn == -1)) ? 1 : 0;
    }

    public final boolean canContinue() {
        boolean v0 = true;
        // A board already over can always continue. From version 4 a won step cannot.
        if (!this.over) {
            if (this.boardListener != null) {
                if (this.boardListener.phase < 5) {
                    return false;
                }
                if (this.animator.version >= 4) {
                    if (this.boardListener.won) {
                        v0 = false;
                    }

                    return v0;
                }
            }

            if ((this.getFreeMoveFlag() == 0) && (this.getOutOfMovesFlag() == 0)) {
                v0 = false;
            }
        }

        return v0;
    }

    public final CharacterState getSelectedPiece() {
        // Returns null unless there are exactly two counters.
        return StringUtils.arrayLength(this.counters) == 2 ? this.counters[this.inactiveLane.getSlotIndex()] : null;
    }

    public final int getBonusFlag() {
        // Returns 0 only when no bonus turn is recorded, the level needs a partner check, and the
        // inactive lane's piece is at tier 0.
        return (this.lastBonusTurn == -1) && (this.level.getLevel().partnerCheck) && (this.getSelectedPiece() != null) && (this.getSelectedPiece().getTier() == 0) ? 0 : 1;
    }

    public final CharacterState getCurrentPiece() {
        return this.counters[this.activeLane.getSlotIndex()];
    }

    public final int getDisplayIndex() {
        // A baseIndex of -1 means no offset, so count is shown as is.
        return this.baseIndex == -1 ? this.count : this.count - this.baseIndex;
    }

    public final float getTime() {
        return GameSettings.getTime();
    }
}
